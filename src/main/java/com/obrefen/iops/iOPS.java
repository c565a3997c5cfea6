package com.obrefen.iops;

import android.app.Application;
import android.os.Build;

import com.androidnetworking.AndroidNetworking;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.obrefen.iops.service.MyGcmJobService;
import com.obrefen.iops.service.MyJobService;

/**
 * The application class (android:name=".iOPS" in the manifest). It keeps the one JobManager that
 * every upload job is queued on, and whether a screen of the app is in front.
 */
public class iOPS extends Application {

    private static iOPS instance;

    /**
     * Set by activityResumed and cleared by activityPaused. A flag rather than a counter, because
     * the calls are not always paired one to one (ChecklistItemLogActivity resumes twice).
     */
    private static volatile boolean activityVisible = false;

    private JobManager jobManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The PDF downloads of the checklist detail screens go through AndroidNetworking.
        AndroidNetworking.initialize(getApplicationContext());
    }

    public static iOPS getInstance() {
        return instance;
    }

    /**
     * The one JobManager of the app, built on first use. Its scheduler wakes MyJobService (API 21
     * and up) or MyGcmJobService to run persisted jobs when their network constraint is met.
     */
    public synchronized JobManager getJobManager() {
        if (jobManager == null) {
            Configuration.Builder builder = new Configuration.Builder(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.scheduler(FrameworkJobSchedulerService.createSchedulerFor(this, MyJobService.class), true);
            } else {
                builder.scheduler(GcmJobSchedulerService.createSchedulerFor(this, MyGcmJobService.class), true);
            }
            jobManager = new JobManager(builder.build());
        }
        return jobManager;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }
}
