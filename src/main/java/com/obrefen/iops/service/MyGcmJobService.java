package com.obrefen.iops.service;

import android.support.annotation.NonNull;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.obrefen.iops.iOPS;

public class MyGcmJobService extends GcmJobSchedulerService {
    @NonNull
    @Override
    protected JobManager getJobManager() {
        // Lets the job queue library's GCM scheduler run queued jobs, using the JobManager
        // returned by iOPS.getInstance().
        return iOPS.getInstance().getJobManager();
    }
}
