/*
 * Queues an alert status change for upload, calling Engine.updateAlertData with the values given
 * at construction once a network is available. Jobs in the "update_alert_status" group run one at
 * a time in the order added. Each queued change is kept, so the server receives every step in
 * sequence.
 */
package com.obrefen.iops.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.RequestTemplate;

import org.json.JSONObject;

public class UpdateAlertStatusJob extends Job {

    private String alertID, status, propertyID, lastBy;
    private long lastDatetime;


    public UpdateAlertStatusJob(String alertID, String status, String propertyID, String lastBy, long lastDatetime) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("update_alert_status"));
        this.alertID = alertID;
        this.status = status;
        this.propertyID = propertyID;
        this.lastBy = lastBy;
        this.lastDatetime = lastDatetime;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Engine.updateAlertData(getApplicationContext(), new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject json) {

            }
        }, alertID, status, propertyID, lastBy, lastDatetime);
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Any throw from onRun is retried. The reply callback is empty, so only a throw marks the
        // send as failed.
        return RetryConstraint.RETRY;
    }
}
