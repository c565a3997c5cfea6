package com.obrefen.iops.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.RequestTemplate;

import org.json.JSONObject;

/**
 * Syncs a checklist's sign-off details from the local database to the server.
 */
public class UpdateChecklistJob extends Job {

    private String checklistID;

    public UpdateChecklistJob(String checklistID) {
        // One queued instance per checklist id. The row is read at run time, so the kept job
        // carries the newest state.
        // The single id carries the group name, so a queued job of another type with the same
        // id does not make this one be dropped.
        super(new Params(Priority.MID).requireNetwork().persist().singleInstanceBy("update_checklist" + checklistID).groupBy("update_checklist"));
        this.checklistID = checklistID;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // A missing row throws below and is retried like any other failure.
        Checklist c = DatabaseHelper.getInstance(getApplicationContext()).getChecklistById(checklistID);
        // The contact id comes from User.getUser() when the job runs, not from the user who queued
        // it.
        Engine.updateChecklistData(getApplicationContext(), new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject json) {

            }
        }, c.getId(), c.getStatus(), Long.valueOf(c.getSignedOffDate()), c.getCompleted(), c.getAuthorisedPersonName(), c.getAuthorisedPersonNRIC(),
                c.getAuthorisedPersonTitle(), c.getAuthorisedPersonEmail(), c.getAuthorisedPersonPhone(), c.getPicName(), c.getPicNRIC(),
                c.getPicTitle(), c.getPicEmail(), c.getPicPhone(), c.getAuthorisedPerson2Name(), c.getAuthorisedPerson2NRIC(), c.getAuthorisedPerson2Position(),
                c.getAuthorisedPerson2Email(), c.getAuthorisedPerson2Phone(), c.getPic2Name(), c.getPic2NRIC(), c.getPic2Position(),
                c.getPic2Email(), c.getPic2Phone(), User.getUser().getContact().getId(), Long.valueOf(c.getLastUpdatedDateTime()));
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
