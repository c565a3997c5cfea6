package com.obrefen.iops.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.DailyChecklist;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.RequestTemplate;

import org.json.JSONObject;

public class UpdateDailyChecklistJob extends Job {

    private String dailyChecklistID;

    public UpdateDailyChecklistJob(String dailyChecklistID) {
        // One queued instance per checklist id. The row is read at run time, so the kept job sends
        // the latest state.
        // The single id carries the group name, so a queued job of another type with the same
        // id does not make this one be dropped.
        super(new Params(Priority.MID).requireNetwork().persist().singleInstanceBy("update_daily_checklist" + dailyChecklistID).groupBy("update_daily_checklist"));
        this.dailyChecklistID = dailyChecklistID;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The row must still exist. A null result throws below and the run is retried.
        DailyChecklist c = DatabaseHelper.getInstance(getApplicationContext()).getDailyChecklistById(dailyChecklistID);
        // Sends status, last updater and last update time.
        Engine.updateDailyChecklistData(getApplicationContext(), new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject json) {

            }
        }, c.getAws_id(), c.getStatus(), c.getLast_updated_by(), Long.valueOf(c.getLast_update_datetime()));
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
