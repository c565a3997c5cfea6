package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for Google Play services' GCM network manager: not the real library. Only what the job
 * queue's GcmScheduler calls. schedule() starts the task's service once the task's window opens,
 * timed on the main looper of this process, so a task does not outlive the process;
 * cancelAllTasks() drops the tasks of one service that have not started yet.
 */
public class GcmNetworkManager {

    private static GcmNetworkManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager(context.getApplicationContext());
        }
        return instance;
    }

    public void schedule(final Task task) {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, task.service);
                intent.putExtra(GcmTaskService.EXTRA_TASK_EXTRAS, task.extras);
                context.startService(intent);
            }
        }, task.service, SystemClock.uptimeMillis() + task.windowStartSeconds * 1000L);
    }

    public void cancelAllTasks(Class<? extends GcmTaskService> gcmTaskService) {
        handler.removeCallbacksAndMessages(gcmTaskService);
    }
}
