package com.obrefen.iops.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Task;
import com.obrefen.iops.util.Engine;
import com.obrefen.iops.util.RequestTemplate;

import org.json.JSONObject;

public class UpdateTaskJobPic extends Job {

    private String taskID;

    public UpdateTaskJobPic(String taskID) {
        // One queued instance per task id. The row is read at run time, so the kept job sends
        // current data.
        // The single id carries the group name, so a queued job of another type with the same
        // id does not make this one be dropped.
        super(new Params(Priority.MID).requireNetwork().persist().singleInstanceBy("update_task_pic" + taskID).groupBy("update_task_pic"));
        this.taskID = taskID;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The task must still exist. A null result throws below and is retried.
        Task task = DatabaseHelper.getInstance(getApplicationContext()).getTaskById(taskID);
        // Sends the person-in-charge fields: action remarks and status, with the stored updater
        // and update time.
        Engine.UpdateTaskPic(getApplicationContext(), new RequestTemplate.ServiceCallback() {
            @Override
            public void execute(JSONObject json) {

            }
        }, null, task.getLast_updated_by(), task.getTask_id(), task.getLast_update_datetime(),
                task.getAction_remarks(), task.getStatus());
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
