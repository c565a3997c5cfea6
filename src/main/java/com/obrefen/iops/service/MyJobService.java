package com.obrefen.iops.service;

import android.support.annotation.NonNull;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.obrefen.iops.iOPS;

public class MyJobService extends FrameworkJobSchedulerService {
    @NonNull
    @Override
    protected JobManager getJobManager() {
        // Lets the job queue library's framework scheduler run queued jobs, using the same
        // iOPS.getInstance() call as MyGcmJobService.
        return iOPS.getInstance().getJobManager();
    }
}
