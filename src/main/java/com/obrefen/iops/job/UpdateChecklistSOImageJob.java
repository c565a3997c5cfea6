/*
 * Uploads a checklist's sign-off images, which are signatures and a company stamp, once a network
 * is available. The image strings are fixed when the job is built. The checklist's last-updated
 * time is read from the local database when the job runs. Jobs in the "update_checklist_image"
 * group run one at a time in the order added.
 */
package com.obrefen.iops.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.RequestTemplate;

import org.json.JSONObject;

public class UpdateChecklistSOImageJob extends Job {

    private String checklistID, authPersonSignature, picSignature, authPerson2Signature, pic2Signature, companyStamp;
    Long lastUpdatedDateTimeMillis;

    public UpdateChecklistSOImageJob(String checklistID, Long lastUpdatedDateTimeMillis, String authPersonSignature, String picSignature
            , String authPerson2Signature, String pic2Signature, String companyStamp) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("update_checklist_image"));
        this.checklistID = checklistID;

        this.authPersonSignature = authPersonSignature;
        this.picSignature = picSignature;
        this.authPerson2Signature = authPerson2Signature;
        this.pic2Signature = pic2Signature;
        this.companyStamp = companyStamp;

        this.lastUpdatedDateTimeMillis = lastUpdatedDateTimeMillis;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The row is needed only for its last-updated time. If this lookup yields null, the calls
        // below throw and the job is retried.
        Checklist c = DatabaseHelper.getInstance(getApplicationContext()).getChecklistById(checklistID);
        // A null second-PIC signature selects the shorter handover call, which sends three images
        // and leaves out both second-person signatures. Otherwise all five images go to
        // updateChecklistSignOffImage.
        if (pic2Signature == null) {
            Engine.updateChecklistSignOffImageHandover(getApplicationContext(), new RequestTemplate.ServiceCallback() {
                @Override
                public void execute(JSONObject json) {

                }
            }, checklistID, Long.valueOf(c.getLastUpdatedDateTime()), authPersonSignature, companyStamp, picSignature);
        } else {
            Engine.updateChecklistSignOffImage(getApplicationContext(), new RequestTemplate.ServiceCallback() {
                @Override
                public void execute(JSONObject json) {

                }
            }, checklistID, Long.valueOf(c.getLastUpdatedDateTime()), authPersonSignature, companyStamp, picSignature, authPerson2Signature, pic2Signature);
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Every throw is retried without looking at runCount.
        return RetryConstraint.RETRY;
    }
}
