/*
 * Receives Firebase instance-ID token refreshes: on each refresh it reads the current token from
 * FirebaseInstanceId and saves it through SharedPrefManager as the device token.
 */
package com.obrefen.iops.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceActivity extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseInstanceId";

    public FirebaseInstanceActivity() {
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshToken = FirebaseInstanceId.getInstance().getToken();
        storeToken(refreshToken);
    }

    public void storeToken(String token){
        SharedPrefManager.getmInstance(getApplicationContext()).saveDeviceToken(token);
    }
}
