/*
 * Dismisses the cache-size notification: any broadcast it receives cancels the notification posted
 * under DatabaseSizeCheckingBroadcast.NOTIFICATION_ID, which is the target of that notification's
 * Dismiss action.
 */
package com.obrefen.iops.broadcastreceiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CancelBroadcast extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(DatabaseSizeCheckingBroadcast.NOTIFICATION_ID);
	}
}
