package com.obrefen.iops.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push (FCM) device token in its own preferences file. It is sent as device_id at
 * login. The OAuth tokens are kept elsewhere (Function.writeTokens).
 */
public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "iOPSDeviceToken";
    private static final String KEY_DEVICE_TOKEN = "deviceToken";

    private static SharedPrefManager mInstance;
    private final Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context.getApplicationContext();
    }

    public static synchronized SharedPrefManager getmInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * Stores the device token, replacing the previous one.
     *
     * @return true when the value was written.
     */
    public boolean saveDeviceToken(String token) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString(KEY_DEVICE_TOKEN, token).commit();
    }

    /**
     * @return the stored device token, or null when none has been received yet.
     */
    public String getDeviceToken() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_DEVICE_TOKEN, null);
    }
}
