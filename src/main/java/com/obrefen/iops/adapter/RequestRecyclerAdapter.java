/*
 * Binds Request objects to RecyclerView rows built from the row_request_list layout. Each row gets
 * contact names looked up through DatabaseHelper, the opening date, remark and outstanding-task
 * badges, a status icon, and a task icon whose visibility depends on the current user's role. The
 * archived string decides where the counts come from and is forwarded as the "condition" extra. A
 * tap on the chat area first reloads the request from the database and opens the chat log only if
 * the reloaded copy has an id; otherwise it shows an alert. A tap on the row itself goes to an
 * ItemClickListener set through setOnClick, together with the adapter position.
 */
package com.obrefen.iops.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.birbit.android.jobqueue.JobManager;
import com.obrefen.iops.R;
import com.obrefen.iops.activity.RequestLogActivity;
import com.obrefen.iops.activity.TaskActivity;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.Contact;
import com.obrefen.iops.entity.Request;
import com.obrefen.iops.entity.Task;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.util.Function;
import com.obrefen.iops.util.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class RequestRecyclerAdapter extends RecyclerView.Adapter<RequestRecyclerAdapter.ViewHolder> {
    /**
     * This is the caller's list, not a copy. getItemCount and onBindViewHolder read it directly,
     * so it must be non-null once the RecyclerView asks for items.
     */
    public List<Request> items = null;
    private String archived = "off";

    private DatabaseHelper dbHelper;
    JobManager jobManager;

    /**
     * Used as the package context of the chat-log Intent, while the activity itself is started
     * from the item view's context.
     */
    private Activity context;

    public RequestRecyclerAdapter(Activity context, List<Request> object, String archived) {
        this.context = context;
        this.items = object;
        this.archived = archived;
        this.jobManager = iOPS.getInstance().getJobManager();
        this.dbHelper = DatabaseHelper.getInstance(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated against the parent with attachToRoot false, so the parent's layout
        // params apply and the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_request_list, parent, false);

        return new ViewHolder(v);
    }

    /**
     * Returns null for a null or empty list or a negative index. onBindViewHolder does not use it
     * and indexes items directly.
     */
    public Request getItem(int i) {
        return items != null && items.size() > 0 && i >= 0 ? items.get(i) : null;
    }

    /**
     * Optional: while it is null, ViewHolder.onClick ignores row taps.
     */
    private ItemClickListener onClick;

    public void setOnClick(ItemClickListener itemClickListener) {
        this.onClick = itemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final Request request = items.get(position);
        // Taken from the bound view, so it is the context the row was inflated with, and it starts
        // the activities below.
        final Context mContext = viewHolder.itemView.getContext();

        viewHolder.tvDescription.setText(request.getDescription());

        // The person in charge falls back to "None" both when no contact is found and when the
        // contact's name is empty.
        Contact pic = dbHelper.getContactById(request.getPerson_in_charge());
        if(pic != null) {
            if(!TextUtils.isEmpty(pic.getName())) {
                viewHolder.tvPIC.setText(pic.getName());
            } else {
                viewHolder.tvPIC.setText("None");
            }
        } else {
            viewHolder.tvPIC.setText("None");
        }

        // The requester gets the same fallback, but the lookup is skipped when the request has no
        // requester id.
        if(request.getRequested_by() != null) {
            Contact requester = dbHelper.getContactById(request.getRequested_by());

            if(requester != null) {
                if(!TextUtils.isEmpty(requester.getName())) {
                    viewHolder.tvRequester.setText("Req= " + requester.getName());
                } else {
                    viewHolder.tvRequester.setText("Req= None");
                }
            } else {
                viewHolder.tvRequester.setText("Req= None");
            }
        } else {
            viewHolder.tvRequester.setText("Req= None");
        }

        viewHolder.tvID.setText("[" + request.getRequest_id() + "]");

        // datetime_opened holds epoch milliseconds as a string, and a non-numeric value makes
        // parseLong throw NumberFormatException.
        viewHolder.tvDateOpened.setText(Function.convertMilliSecondToAnyFormat(Long.parseLong(request.getDatetime_opened()), "dd-MM-yy"));

        viewHolder.layoutChatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The request is looked up again at click time rather than relying on the bound
                // object. If the stored copy has a null id, the user sees an alert instead of the
                // chat log.
                Request r = dbHelper.getRequestById(request.getRequest_id());

                if(r.getId() != null) {
                    Intent intent = new Intent(context, RequestLogActivity.class);
                    intent.putExtra("condition", archived);
                    intent.putExtra("requestId", request.getRequest_id());
                    // Read when clicked, so it is the count last computed for this holder in
                    // archived mode.
                    intent.putExtra("outstanding", viewHolder.outstandingTaskCount);
                    mContext.startActivity(intent);
                } else {
                    Function.showAlert(mContext, "Request", "This request has been archived and you cannot open chat");
                }
            }
        });

        // In archived mode the remark count comes from the local database, otherwise from the
        // count stored on the request. A count below 1 hides the badge with INVISIBLE, which keeps
        // its space in the layout.
        if(archived.equals("on")) {
            viewHolder.totalRemarks = dbHelper.getRemarksCountByRequestId(request.getRequest_id());
            if(viewHolder.totalRemarks < 1) {
                viewHolder.tvRemark.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tvRemark.setVisibility(View.VISIBLE);
                viewHolder.tvRemark.setText(String.valueOf(viewHolder.totalRemarks));
            }
        } else {
            if(request.getCountRemarks() < 1) {
                viewHolder.tvRemark.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tvRemark.setVisibility(View.VISIBLE);
                viewHolder.tvRemark.setText(String.valueOf(request.getCountRemarks()));
            }
        }

        // Collects the member ids of the request's team so the current user can be matched against
        // them below.
        List<String> teamMember = new ArrayList<>();

        for(int i=0; i < request.getTeamMember().size(); i++) {
            teamMember.add(request.getTeamMember().get(i).getMember());
        }

        // The person-in-charge match ignores case, while the team match through contains is
        // case-sensitive. Both of these branches show the icon and the badge, and open
        // TaskActivity with taskVisible "false".
        if(request.getPerson_in_charge().equalsIgnoreCase(User.getUser().getContact().getId())) {
            viewHolder.ivTask.setVisibility(View.VISIBLE);
            viewHolder.tvOutstandingTask.setVisibility(View.VISIBLE);

            viewHolder.ivTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, TaskActivity.class);
                    i.putExtra("condition", archived);
                    i.putExtra("id", request.getRequest_id());
                    i.putExtra("propertyID", request.getProperty());
                    i.putExtra("taskVisible", "false");
                    mContext.startActivity(i);
                }
            });
        } else if(teamMember.contains(User.getUser().getContact().getId())) {
            viewHolder.ivTask.setVisibility(View.VISIBLE);
            viewHolder.tvOutstandingTask.setVisibility(View.VISIBLE);

            viewHolder.ivTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, TaskActivity.class);
                    i.putExtra("condition", archived);
                    i.putExtra("id", request.getRequest_id());
                    i.putExtra("propertyID", request.getProperty());
                    i.putExtra("taskVisible", "false");
                    mContext.startActivity(i);
                }
            });
        } else {
            // Users who are neither in charge nor on the team open TaskActivity with taskVisible
            // "true". Their icon depends on the task count when archived is "off", and on the task
            // list size otherwise.
            viewHolder.ivTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, TaskActivity.class);
                    i.putExtra("condition", archived);
                    i.putExtra("id", request.getRequest_id());
                    i.putExtra("propertyID", request.getProperty());
                    i.putExtra("taskVisible", "true");
                    mContext.startActivity(i);
                }
            });

            // With no tasks the icon and the badge are both hidden.
            if(archived.equalsIgnoreCase("off")) {
                if(request.getCountTasks() > 0) {
                    viewHolder.ivTask.setVisibility(View.VISIBLE);
                    viewHolder.tvOutstandingTask.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivTask.setVisibility(View.INVISIBLE);
                    viewHolder.tvOutstandingTask.setVisibility(View.INVISIBLE);
                }
            } else {
                if(request.getTask() != null) {
                    if(request.getTask().size() > 0) {
                        viewHolder.ivTask.setVisibility(View.VISIBLE);
                        viewHolder.tvOutstandingTask.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.ivTask.setVisibility(View.INVISIBLE);
                        viewHolder.tvOutstandingTask.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        // This block runs after the task block and overrides the badge visibility set there. For
        // example, a team member viewing a non-archived request with 0 outstanding tasks sees the
        // icon but not the badge.
        if(archived.equals("off")) {
            if(request.getCountOutstandingTask() > 0) {
                viewHolder.tvOutstandingTask.setVisibility(View.VISIBLE);
                viewHolder.tvOutstandingTask.setText(String.valueOf(request.getCountOutstandingTask()));
            } else {
                viewHolder.tvOutstandingTask.setVisibility(View.INVISIBLE);
            }
        } else if (archived.equals("on")) {
            if(request.getTask() != null) {
                // The count is the number of tasks that are New or In Progress. For example,
                // [Completed, New] gives 1 and an empty list gives 0.
                viewHolder.outstandingTaskCount = 0;
                for(Task t : request.getTask()) {
                    // Status matching here is exact and case-sensitive, unlike the status icon
                    // checks below, so "in progress" in lowercase is not counted.
                    if(t.getStatus().equals("In Progress") || t.getStatus().equals("New")) {
                        viewHolder.outstandingTaskCount++;
                    }
                }

                if(viewHolder.outstandingTaskCount > 0) {
                    viewHolder.tvOutstandingTask.setVisibility(View.VISIBLE);
                    viewHolder.tvOutstandingTask.setText(String.valueOf(viewHolder.outstandingTaskCount));
                } else {
                    viewHolder.tvOutstandingTask.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Each branch shows one status icon and sets the other to GONE. New and any unrecognised
        // status share the cancel icon, In Progress uses the cross, Completed the tick and Closed
        // the flag, and case is ignored.
        if(request.getStatus().equalsIgnoreCase("New")) {
            viewHolder.ivIncomplete.setImageDrawable(mContext.getDrawable(R.drawable.ic_cancel_button));
            viewHolder.ivComplete.setVisibility(View.GONE);
            viewHolder.ivIncomplete.setVisibility(View.VISIBLE);
        } else if(request.getStatus().equalsIgnoreCase("In Progress")) {
            viewHolder.ivIncomplete.setImageDrawable(mContext.getDrawable(R.drawable.cross_select));
            viewHolder.ivComplete.setVisibility(View.GONE);
            viewHolder.ivIncomplete.setVisibility(View.VISIBLE);
        } else if(request.getStatus().equalsIgnoreCase("Completed")) {
            viewHolder.ivComplete.setVisibility(View.VISIBLE);
            viewHolder.ivComplete.setImageDrawable(mContext.getDrawable(R.drawable.tick_select));
            viewHolder.ivIncomplete.setVisibility(View.GONE);
        } else if(request.getStatus().equalsIgnoreCase("Closed")) {
            viewHolder.ivComplete.setVisibility(View.VISIBLE);
            viewHolder.ivComplete.setImageDrawable(mContext.getDrawable(R.drawable.circle_flag));
            viewHolder.ivIncomplete.setVisibility(View.GONE);
        } else {
            viewHolder.ivIncomplete.setImageDrawable(mContext.getDrawable(R.drawable.ic_cancel_button));
            viewHolder.ivComplete.setVisibility(View.GONE);
            viewHolder.ivIncomplete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list, because items is read without the guard that getItem has.
        return items.size();
    }

    /**
     * Holds a row's views, looked up once at creation, and forwards taps on the whole row to the
     * adapter's ItemClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Request item;
        TextView tvDescription;
        TextView tvID;
        TextView tvStatus;
        TextView tvPIC;
        TextView tvRemark;
        TextView tvDateOpened;
        ImageView ivTask;
        RelativeLayout layoutChatting;
        TextView tvOutstandingTask;
        TextView tvRequester;
        ImageView ivComplete;
        ImageView ivIncomplete;

        /**
         * Written only when archived is "on" and the request has a task list. The chat click reads
         * it.
         */
        private int outstandingTaskCount;
        private int totalRemarks;

        int ref;

        private ViewHolder(View itemView) {
            super(itemView);

            tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
            tvID = (TextView) itemView.findViewById(R.id.tvID);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvPIC = (TextView) itemView.findViewById(R.id.tvPIC);
            tvRemark = (TextView) itemView.findViewById(R.id.tvRemark);
            tvDateOpened = (TextView) itemView.findViewById(R.id.tvDateOpened);
            ivTask = (ImageView) itemView.findViewById(R.id.ivTask);
            layoutChatting = (RelativeLayout) itemView.findViewById(R.id.layoutChatting);
            tvOutstandingTask = (TextView) itemView.findViewById(R.id.tvOutstandingTask);
            tvRequester = (TextView) itemView.findViewById(R.id.tvRequester);
            ivComplete = (ImageView) itemView.findViewById(R.id.ivComplete);
            ivIncomplete = (ImageView) itemView.findViewById(R.id.ivNotComplete);
            // The whole row reports taps to onClick below, while the chat area and the task icon
            // handle taps through their own listeners.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition can return RecyclerView.NO_POSITION, which is -1, while the
            // adapter's data is changing, and that value is passed on to the listener as is.
            if(onClick != null)
                onClick.OnClick(view, this.getAdapterPosition());
        }
    }

}
