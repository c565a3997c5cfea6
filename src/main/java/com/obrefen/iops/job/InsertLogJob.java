/*
 * Queues one remark or log entry for upload, sending it through Engine.insertRemarks once a
 * network is available. Every value, including a base64 image, is taken when the job is built and
 * persisted with it, so the job sends exactly what was passed in, even after an app restart. Jobs
 * in the "insert_log" group run one at a time in the order added. There is no single-instance key,
 * so every queued entry is sent.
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

public class InsertLogJob extends Job {

    private String awsId, checklistItemId, dailyChecklistItemId, taskId, requestId, picId, remarks,
            type, imageBase64, object_id, objectType;
    private Long actionDate;


    public InsertLogJob(Long actionDate, String awsId, String checklistItemId, String dailyChecklistItemId,
                        String requestId, String taskId, String imageBase64, String picId, String remarks, String type, String object_id, String object_type) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("insert_log"));

        this.actionDate = actionDate;
        this.awsId = awsId;
        this.checklistItemId = checklistItemId;
        this.dailyChecklistItemId = dailyChecklistItemId;
        this.requestId = requestId;
        this.imageBase64 = imageBase64;
        this.picId = picId;
        this.taskId = taskId;
        this.remarks = remarks;
        this.type = type;
        this.object_id = object_id;
        this.objectType = object_type;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The arguments follow insertRemarks' order, not the constructor's: picId comes before
        // actionDate, and imageBase64 comes after type.
        Engine.insertRemarks(getApplicationContext(), new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject json) {

            }
        }, awsId, checklistItemId, dailyChecklistItemId, requestId, taskId, picId, actionDate, remarks, type, imageBase64, object_id, objectType);
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Every throw is retried, whatever runCount and maxRunCount are. The reply callback is
        // empty, so only a throw from onRun marks the send as failed.
        return RetryConstraint.RETRY;
    }
}
