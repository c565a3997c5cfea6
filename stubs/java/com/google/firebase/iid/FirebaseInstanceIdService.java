package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Instance ID's token service: not the real library. A plain Service whose
 * onTokenRefresh() the app overrides (service/FirebaseInstanceActivity); a token event is
 * delivered by creating the service and calling onTokenRefresh(). Nothing in this stand-in does
 * that by itself.
 */
public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the install's token is issued or changed; the new token is
     * FirebaseInstanceId.getInstance().getToken(). Does nothing here.
     */
    public void onTokenRefresh() {
    }

    /** Not bound to: returns null. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
