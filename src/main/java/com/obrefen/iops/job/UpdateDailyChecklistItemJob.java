package com.obrefen.iops.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.DailyChecklistItem;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.RequestTemplate;

import org.json.JSONObject;

public class UpdateDailyChecklistItemJob extends Job {

    private String checklistItemID;


    public UpdateDailyChecklistItemJob(String checklistItemID) {
        // One queued instance per item id. onRun reads the row at run time, so a dropped duplicate
        // loses no newer data.
        // The single id carries the group name, so a queued job of another type with the same
        // id does not make this one be dropped.
        super(new Params(Priority.MID).requireNetwork().persist().singleInstanceBy("update_daily_checklist_item" + checklistItemID).groupBy("update_daily_checklist_item"));
        this.checklistItemID = checklistItemID;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The row must still exist. A null result throws below and the run is retried.
        DailyChecklistItem c = DatabaseHelper.getInstance(getApplicationContext()).getDailyChecklistItemById(checklistItemID);
        // Only the aws id, status, last update time and person in charge are sent.
        Engine.updateDailyChecklistItemData(getApplicationContext(), new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject json) {

            }
        }, c.getAws_id(), c.getStatus(), Long.valueOf(c.getLast_update_datetime()), c.getPerson_in_charge_id());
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
