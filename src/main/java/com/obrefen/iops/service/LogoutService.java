package com.obrefen.iops.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.obrefen.iops.activity.LoginActivity;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The service starts its work only in onCreate, and onCreate runs only when the service is not
 * already running, so starting it again while it is alive repeats nothing.
 */
public class LogoutService extends Service {

    public static final long INTERVAL = 5000;
    public Handler handler = new Handler();
    private Timer mTimer = null;
    private Context context = this;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logoutWhenVisible();
                    }
                });
            }
        }, 0, INTERVAL);
    }

    /** Runs every INTERVAL on the main thread; once an activity is visible it signs out and stops. */
    private void logoutWhenVisible() {
        if(iOPS.isActivityVisible()) {
            String username = Function.readUsername(getApplicationContext());
            String password = Function.readPassword(getApplicationContext());

            // The stored credentials are rewritten before login is shown, so the login screen
            // starts from the rewritten values.
            Function.writeUsernamePassword(getApplicationContext(), username, "", password, "");

            Intent i = new Intent(this, LoginActivity.class);
            // CLEAR_TASK drops the existing back stack so Back cannot return to a signed-in
            // screen.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            mTimer.cancel();
            stopSelf();
        }

    }
}
