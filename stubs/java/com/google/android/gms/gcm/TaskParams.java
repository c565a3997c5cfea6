package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Stand-in for Google Play services' GCM task parameters: not the real library. Carries the extras
 * a task was scheduled with (OneoffTask.Builder.setExtras) to GcmTaskService.onRunTask; the job
 * queue reads only getExtras().
 */
public class TaskParams {

    private final Bundle extras;

    TaskParams(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
