package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Stand-in for Google Play services' one-off GCM task: not the real library. Only the builder calls
 * the job queue's GcmScheduler makes.
 */
public class OneoffTask extends Task {

    OneoffTask(Builder builder) {
        super(builder.service, builder.extras, builder.windowStartSeconds);
    }

    public static class Builder {

        Class<? extends GcmTaskService> service;
        Bundle extras;
        long windowStartSeconds;

        public Builder() {
        }

        /**
         * Accepted and not acted on: the task runs whatever the network, and the job queue checks
         * the network itself before it runs a job.
         */
        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        /**
         * Accepted and not acted on: the task is kept in memory only, so it does not outlive the
         * process; the job queue keeps its persistent jobs itself and asks again when it starts.
         */
        public Builder setPersisted(boolean isPersisted) {
            return this;
        }

        public Builder setService(Class<? extends GcmTaskService> gcmTaskService) {
            service = gcmTaskService;
            return this;
        }

        /** Accepted and not acted on: nothing here looks a task up by its tag. */
        public Builder setTag(String tag) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /** The task runs at the window's start, in seconds from now; the end is not used. */
        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            this.windowStartSeconds = windowStartSeconds;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
