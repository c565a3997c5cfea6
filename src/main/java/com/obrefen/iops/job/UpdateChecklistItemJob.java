package com.obrefen.iops.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.ChecklistItem;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.RequestTemplate;

import org.json.JSONObject;

public class UpdateChecklistItemJob extends Job {

    private String checklistItemID;


    public UpdateChecklistItemJob(String checklistItemID) {
        // Only one queued instance per item id is kept. Nothing is lost because onRun reads the
        // row when it runs, so the kept job sends the latest local state.
        // The single id carries the group name, so a queued job of another type with the same
        // id does not make this one be dropped.
        super(new Params(Priority.MID).requireNetwork().persist().singleInstanceBy("update_checklist_item" + checklistItemID).groupBy("update_checklist_item"));
        this.checklistItemID = checklistItemID;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The item must still exist locally. A null result throws on the next call and the run is
        // retried.
        ChecklistItem c = DatabaseHelper.getInstance(getApplicationContext()).getChecklistItemById(checklistItemID);
        Engine.updateChecklistItemData(getApplicationContext(), new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject json) {

            }
        }, c.getId(), c.getStatus(), c.getRemark(), c.getPicId(), Long.valueOf(c.getAction_date()), c.getNumber(), c.getConditions());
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
