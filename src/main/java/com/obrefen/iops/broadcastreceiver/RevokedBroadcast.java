package com.obrefen.iops.broadcastreceiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrefen.iops.database.DatabaseHelper;

/**
 * The "Clear" action of the cache-size notification: clears the stored data the server no longer
 * shows on mobile, then removes the notification.
 */
public class RevokedBroadcast extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		DatabaseHelper.getInstance(context).clearDatabaseMobileFlag();

		// Action buttons do not cancel their notification by themselves.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(DatabaseSizeCheckingBroadcast.NOTIFICATION_ID);
	}
}
