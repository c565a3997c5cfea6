package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Stand-in for Google Play services' GCM task: not the real library. What GcmNetworkManager.schedule
 * needs of a task: the service to start, the extras to hand it and how long to wait first.
 */
public abstract class Task {

    final Class<? extends GcmTaskService> service;
    final Bundle extras;
    final long windowStartSeconds;

    Task(Class<? extends GcmTaskService> service, Bundle extras, long windowStartSeconds) {
        this.service = service;
        this.extras = extras;
        this.windowStartSeconds = windowStartSeconds;
    }
}
