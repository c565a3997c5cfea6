package com.obrefen.iops.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Request;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.RequestTemplate;

import org.json.JSONObject;

public class UpdateRequestRequesterJob extends Job {

    private String requestID;


    public UpdateRequestRequesterJob(String requestID) {
        // One queued instance per request id. The row is read at run time, so the kept job sends
        // current data.
        // The single id carries the group name, so a queued job of another type with the same
        // id does not make this one be dropped.
        super(new Params(Priority.MID).requireNetwork().persist().singleInstanceBy("update_request_requester" + requestID).groupBy("update_request_requester"));
        this.requestID = requestID;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The request must still exist. A null result throws below and is retried.
        Request r = DatabaseHelper.getInstance(getApplicationContext()).getRequestById(requestID);
        // Sends the requester-side fields: description and status, with the stored updater and
        // update time.
        Engine.updateRequestRequester(getApplicationContext(), new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject json) {

            }
        }, null, r.getLast_updated_by(), r.getRequest_id(), r.getDescription(), r.getLast_update_datetime(),
                r.getStatus());
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    /**
     * Every failure is retried, up to maxRunCount.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.RETRY;
    }
}
