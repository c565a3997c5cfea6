/*
 * On each broadcast, compares the local database size against a limit stored in the "Cache Size"
 * key-value entry. When the size is larger, it posts a maximum-priority notification with sound
 * and vibration. The notification's Clear action broadcasts to RevokedBroadcast, and its Dismiss
 * action broadcasts to CancelBroadcast, which cancels it by the shared NOTIFICATION_ID. Nothing is
 * posted when the entry is missing or the size is within the limit.
 */
package com.obrefen.iops.broadcastreceiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.MobileKeyvalue;

public class DatabaseSizeCheckingBroadcast extends BroadcastReceiver
{
	/**
	 * Shared with CancelBroadcast; posting again under this id replaces the existing notification
	 * instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 1234;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, RevokedBroadcast.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent cancelIntent = new Intent(context, CancelBroadcast.class);

		// Both pending intents use request code 0 but target different receiver classes, so they
		// stay separate intents.
		PendingIntent revokedIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent dismissIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, 0);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

		double dbSize = dbHelper.checkDatabaseSize();
		Log.d("Pocari: ", String.valueOf(dbSize));
		// Logs the size truncated to two decimals, e.g. 12.3456 becomes floor(1234.56) / 100 =
		// 12.34.
		Log.d("Pocari: ", String.valueOf(Math.floor(dbSize * 100) / 100));

		MobileKeyvalue valueFromCache = dbHelper.getKeyvalueById("Cache Size");

		if (valueFromCache != null) {

			// Only the first element of the stored value is used; text that is not numeric throws
			// NumberFormatException.
			double realValue = Double.parseDouble(valueFromCache.getValue()[0]);

			// The test is strict, so a size equal to the limit posts nothing.
			if (dbSize > realValue) {

				// Auto-cancel removes the notification when its body is tapped; the two actions
				// handle clearing or dismissing it.
				notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context).setSmallIcon(R.drawable.iops_logo_hr).setWhen(0).setAutoCancel(true)
						.setSound(alarmSound).setVibrate(new long[] { 1000, 1000, 1000, 1000 }).setContentTitle("iOPS Cache Size").setContentText("Cache size is more than " + String.valueOf(realValue) + " MB ")
						.addAction(R.drawable.tick_blank, "Clear", revokedIntent).addAction(R.drawable.cross_blank_, "Dismiss", dismissIntent).setPriority(NotificationCompat.PRIORITY_MAX).build());
			} else {
				Log.d("database: ", "Database not more than " + realValue);
			}
		}
	}
}
