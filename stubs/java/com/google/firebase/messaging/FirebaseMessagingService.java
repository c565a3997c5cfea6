package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's receiving service: not the real library; push delivery
 * is a service that is not rebuilt here. A plain Service whose onMessageReceived(RemoteMessage)
 * the app overrides (service/MyFirebaseMessagingService); a message is delivered by creating the
 * service and calling onMessageReceived with a RemoteMessage built from its data map.
 */
public class FirebaseMessagingService extends Service {

    /** Called for each data message. Does nothing here. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Not bound to: returns null. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
