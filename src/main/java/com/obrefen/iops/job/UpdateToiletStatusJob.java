/*
 * Queues the resolution of toilet feedback for a location, sending the chosen option, the user and
 * the modification time through Engine.resolveToiletFeedback once a network is available. The
 * values are fixed at construction and persisted with the job. The "update_toilet_feedback" group
 * makes these jobs run one at a time in the order added.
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

public class UpdateToiletStatusJob extends Job {

    private String locationID, userID, optionID;
    private long dateModified;


    public UpdateToiletStatusJob(String locationID, String optionID, String userID, long dateModified) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("update_toilet_feedback"));
        this.locationID = locationID;
        this.userID = userID;
        this.optionID = optionID;
        this.dateModified = dateModified;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Here the callback is the last argument, unlike the other Engine calls in these jobs. Its
        // empty body ignores the reply.
        Engine.resolveToiletFeedback(getApplicationContext(), locationID, optionID, userID, dateModified, new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject json) {

            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.RETRY;
    }
}
