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
		// Must equal DatabaseSizeCheckingBroadcast.NOTIFICATION_ID, or this will not dismiss the
		// cache-size notification.
		int NOTIFICATION_ID = 1234;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
	}
}
