/*
 * Binds a list of Task objects to RecyclerView rows showing the action taker, description,
 * bracketed task id, remark count and a status icon. onCreateViewHolder inflates a row, and
 * ViewHolder looks up its child views once. onBindViewHolder fills them for a position and sets
 * two click handlers, both of which open the task's log screen with its task, request and property
 * ids. The list is held by reference, and getItemCount reads its current size each time.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.activity.TaskLogActivity;
import com.obrefen.iops.entity.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder>{
    /**
     * This is replaced by the list given to the constructor, so the caller's later changes to that
     * list show after RecyclerView is notified.
     */
    List<Task> task = new ArrayList<>();
    Context mContext;

    public TaskAdapter(Context context,List<Task> task) {
        this.mContext = context;
        this.task = task;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_task, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final Context ctxt = viewHolder.itemView.getContext();
        final Task task = this.task.get(position);
        // Rows with no action taker show None.
        if (task.getAction_taker() != null)
            viewHolder.actionTaker.setText(task.getAction_taker().getName());
        else
            viewHolder.actionTaker.setText("None");
        viewHolder.description.setText(task.getDescription());
        // The task id is wrapped in brackets; for example, id 42 shows as [42].
        viewHolder.tvID.setText("["+task.getTask_id()+"]");

        // With no remarks the badge is hidden with GONE, which, unlike INVISIBLE, frees its space.
        if (task.getCountRemarks() < 1) {
            viewHolder.tvRemark.setVisibility(View.GONE);
        } else {
            viewHolder.tvRemark.setVisibility(View.VISIBLE);
            viewHolder.tvRemark.setText(String.valueOf(task.getCountRemarks()));
        }

        viewHolder.layoutChatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, TaskLogActivity.class);
                i.putExtra("taskId", task.getTask_id());
                i.putExtra("requestId", task.getRequest_id());
                i.putExtra("propertyId",task.getProperty());
                mContext.startActivity(i);
            }
        });

        // Status is matched ignoring case. New and unknown statuses show the cancel icon and In
        // Progress shows the selected cross, both with the tick hidden. Completed shows the
        // selected tick and Closed shows the flag, both with the cross hidden. Each branch sets
        // both visibilities, so a recycled row does not keep the icons of its previous task.
        if (task.getStatus().equalsIgnoreCase("New")) {
            viewHolder.ivIncomplete.setImageDrawable(mContext.getDrawable(R.drawable.ic_cancel_button));
            viewHolder.ivComplete.setVisibility(View.GONE);
            viewHolder.ivIncomplete.setVisibility(View.VISIBLE);
        } else if (task.getStatus().equalsIgnoreCase("In Progress")) {
            viewHolder.ivIncomplete.setImageDrawable(mContext.getDrawable(R.drawable.cross_select));
            viewHolder.ivComplete.setVisibility(View.GONE);
            viewHolder.ivIncomplete.setVisibility(View.VISIBLE);
        } else if (task.getStatus().equalsIgnoreCase("Completed")) {
            viewHolder.ivComplete.setVisibility(View.VISIBLE);
            viewHolder.ivComplete.setImageDrawable(mContext.getDrawable(R.drawable.tick_select));
            viewHolder.ivIncomplete.setVisibility(View.GONE);
        }else if (task.getStatus().equalsIgnoreCase("Closed")) {
            viewHolder.ivComplete.setVisibility(View.VISIBLE);
            viewHolder.ivComplete.setImageDrawable(mContext.getDrawable(R.drawable.circle_flag));
            viewHolder.ivIncomplete.setVisibility(View.GONE);
        } else {
            viewHolder.ivIncomplete.setImageDrawable(mContext.getDrawable(R.drawable.ic_cancel_button));
            viewHolder.ivComplete.setVisibility(View.GONE);
            viewHolder.ivIncomplete.setVisibility(View.VISIBLE);
        }
        // Tapping anywhere on the row opens the same log screen as the chat area, started from the
        // row view's own context.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, TaskLogActivity.class);
                i.putExtra("taskId", task.getTask_id());
                i.putExtra("requestId", task.getRequest_id());
                i.putExtra("propertyId",task.getProperty());
                ctxt.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return task.size();
    }

    /**
     * Child views are found once for each inflated row and are reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView actionTaker,description;
        ImageView ivIncomplete,ivComplete,ivRemark;
        TextView tvRemark, tvID;
        RelativeLayout layoutChatting;

        public ViewHolder(View view) {
            super(view);
            actionTaker = view.findViewById(R.id.actionTaker);
            description = view.findViewById(R.id.taskdesc);
            ivComplete = view.findViewById(R.id.ivComplete);
            ivIncomplete = view.findViewById(R.id.ivNotComplete);
            ivRemark = view.findViewById(R.id.ivRemark);
            tvRemark = view.findViewById(R.id.tvRemark);
            tvID = view.findViewById(R.id.tvID);
            layoutChatting = view.findViewById(R.id.layoutChatting);
        }
    }
}
