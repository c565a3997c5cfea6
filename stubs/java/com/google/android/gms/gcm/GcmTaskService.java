package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' GCM task service: not the real library; Play services is not
 * rebuilt here. It is the base of the job queue's GcmJobSchedulerService (and so of
 * service/MyGcmJobService), which overrides onRunTask.
 * <p>
 * GcmNetworkManager (this stand-in's) starts the service with the task's extras; each start runs
 * onRunTask on its own worker thread, because the job queue's onRunTask blocks until its jobs are
 * done, and then stops the service for that start. The result is not acted on: the job queue asks
 * for a new wake-up by itself when jobs remain.
 */
public abstract class GcmTaskService extends Service {

    /** onRunTask result: the task is done. */
    public static final int RESULT_SUCCESS = 0;
    /** onRunTask result: run the task again later. */
    public static final int RESULT_RESCHEDULE = 1;
    /** onRunTask result: the task failed. */
    public static final int RESULT_FAILURE = 2;

    static final String EXTRA_TASK_EXTRAS = "com.google.android.gms.gcm.TASK_EXTRAS";

    /** Runs one task on a worker thread; returns one of the RESULT_ constants. */
    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final TaskParams params = new TaskParams(intent.getBundleExtra(EXTRA_TASK_EXTRAS));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onRunTask(params);
                } finally {
                    stopSelf(startId);
                }
            }
        }, getClass().getSimpleName()).start();
        return START_NOT_STICKY;
    }

    /** Not bound to: returns null. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
