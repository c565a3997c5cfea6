/*
 * Binds Request objects to rows of a list view built from the row_request_list layout, and reuses
 * inflated rows through a view holder kept in the row's tag. Each bind looks up contact names
 * through the shared DatabaseHelper, formats the opening date and attaches click listeners. Those
 * listeners open the chat log or the task screen with the request id and the archived flag. The
 * archived string decides where the counts come from: "on" takes remarks from the database and
 * outstanding tasks from the request's task list, while "off" uses the counts stored on the
 * request. The outstanding count computed while binding stays on the view holder so the chat click
 * can pass it on.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

import java.util.ArrayList;
import java.util.List;

public class RequestAdapter extends ArrayAdapter<Request> {
    /**
     * This is the list given to the constructor, not a copy, and the ArrayAdapter base holds the
     * same list, so getItem here and the base's count read the same data.
     */
    public List<Request> items = null;
    /**
     * Expected to be "on" or "off". It is forwarded unchanged as the "condition" extra to both
     * activities this adapter starts.
     */
    private String archived = "off";

    private DatabaseHelper dbHelper;
    JobManager jobManager;

    public RequestAdapter(Context context, List<Request> objects, String archived) {
        super(context, R.layout.row_request_list, objects);
        this.items = objects;
        this.jobManager = iOPS.getInstance().getJobManager();
        this.archived = archived;

        // Contact names and, in archived mode, remark counts are read through this helper each
        // time a row is bound.
        this.dbHelper = DatabaseHelper.getInstance(context);
    }

    @Override
    public Request getItem(int i) {
        // Returns null for a null or empty list or a negative index instead of throwing. An index
        // at or past the end still reaches items.get and throws IndexOutOfBoundsException.
        return items != null && items.size() > 0 && i >= 0 ? items.get(i) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RequestViewHolder holder = null;

        // A new row is inflated and its views are looked up once. The holder is stored as the tag,
        // so a recycled convertView skips the findViewById calls.
        if (convertView == null) {
            convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_request_list, null);

            holder = new RequestViewHolder();
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            holder.tvID = (TextView) convertView.findViewById(R.id.tvID);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.tvPIC = (TextView) convertView.findViewById(R.id.tvPIC);
            holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
            holder.tvDateOpened = (TextView) convertView.findViewById(R.id.tvDateOpened);
            holder.ivTask = (ImageView) convertView.findViewById(R.id.ivTask);
            holder.layoutChatting = (RelativeLayout) convertView.findViewById(R.id.layoutChatting);
            holder.tvOutstandingTask = (TextView) convertView.findViewById(R.id.tvOutstandingTask);
            holder.tvRequester = (TextView) convertView.findViewById(R.id.tvRequester);
            holder.ivComplete = (ImageView) convertView.findViewById(R.id.ivComplete);
            holder.ivIncomplete = (ImageView) convertView.findViewById(R.id.ivNotComplete);

            convertView.setTag(holder);
        }
        else
        {
            holder = (RequestViewHolder) convertView.getTag();
        }

        // The position is expected to be valid, because the request's fields are read below with
        // no null check.
        final Request request = getItem(position);

        holder.tvDescription.setText(request.getDescription());

        // The person in charge falls back to "None" both when no contact is found and when the
        // contact's name is empty.
        Contact pic = dbHelper.getContactById(request.getPerson_in_charge());
        if(pic != null) {
            if(!TextUtils.isEmpty(pic.getName())) {
                holder.tvPIC.setText(pic.getName());
            } else {
                holder.tvPIC.setText("None");
            }
        } else {
            holder.tvPIC.setText("None");
        }

        // The requester gets the same fallback, but the lookup is skipped entirely when the
        // request has no requester id.
        if(request.getRequested_by() != null) {
            Contact requester = dbHelper.getContactById(request.getRequested_by());

            if(requester != null && !TextUtils.isEmpty(requester.getName())) {
                holder.tvRequester.setText("Req= " + requester.getName());
            } else {
                holder.tvRequester.setText("Req= None");
            }
        } else {
            holder.tvRequester.setText("Req= None");
        }

        holder.tvID.setText("[" + request.getRequest_id() + "]");

        // datetime_opened holds epoch milliseconds as a string, and a non-numeric value makes
        // parseLong throw NumberFormatException.
        holder.tvDateOpened.setText(Function.convertMilliSecondToAnyFormat(Long.parseLong(request.getDatetime_opened()), "dd-MM-yy"));

        // A final copy lets the listener reach the holder. outstandingTaskCount is read when the
        // click happens, so it carries the value from this holder's latest bind.
        final RequestViewHolder holder1 = holder;
        holder.layoutChatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), RequestLogActivity.class);
                intent.putExtra("condition", archived);
                intent.putExtra("requestId", request.getRequest_id());
                intent.putExtra("outstanding", holder1.outstandingTaskCount);
                getContext().startActivity(intent);
            }
        });

        // In archived mode the remark count comes from the local database, otherwise from the
        // count stored on the request. A count below 1 hides the badge with INVISIBLE, which keeps
        // its space in the layout.
        if(archived.equals("on")) {
            holder.totalRemarks = dbHelper.getRemarksCountByRequestId(request.getRequest_id());
            if(holder.totalRemarks < 1) {
                holder.tvRemark.setVisibility(View.INVISIBLE);
            } else {
                holder.tvRemark.setVisibility(View.VISIBLE);
                holder.tvRemark.setText(String.valueOf(holder.totalRemarks));
            }
        } else {
            if(request.getCountRemarks() < 1) {
                holder.tvRemark.setVisibility(View.INVISIBLE);
            } else {
                holder.tvRemark.setVisibility(View.VISIBLE);
                holder.tvRemark.setText(String.valueOf(request.getCountRemarks()));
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
            holder.ivTask.setVisibility(View.VISIBLE);
            holder.tvOutstandingTask.setVisibility(View.VISIBLE);

            holder.ivTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), TaskActivity.class);
                    i.putExtra("condition", archived);
                    i.putExtra("id", request.getRequest_id());
                    i.putExtra("propertyID", request.getProperty());
                    i.putExtra("taskVisible", "false");
                    getContext().startActivity(i);
                }
            });
        } else if(teamMember.contains(User.getUser().getContact().getId())) {
            holder.ivTask.setVisibility(View.VISIBLE);
            holder.tvOutstandingTask.setVisibility(View.VISIBLE);

            holder.ivTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), TaskActivity.class);
                    i.putExtra("condition", archived);
                    i.putExtra("id", request.getRequest_id());
                    i.putExtra("propertyID", request.getProperty());
                    i.putExtra("taskVisible", "false");
                    getContext().startActivity(i);
                }
            });
        } else {
            // Users who are neither in charge nor on the team get taskVisible "true". Their icon
            // shows only when the request has tasks: getCountTasks is used when archived is "off",
            // and the task list size otherwise.
            holder.ivTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), TaskActivity.class);
                    i.putExtra("condition", archived);
                    i.putExtra("id", request.getRequest_id());
                    i.putExtra("propertyID", request.getProperty());
                    i.putExtra("taskVisible", "true");
                    getContext().startActivity(i);
                }
            });

            if(archived.equalsIgnoreCase("off")) {
                if(request.getCountTasks() > 0) {
                    holder.ivTask.setVisibility(View.VISIBLE);
                    holder.tvOutstandingTask.setVisibility(View.VISIBLE);
                } else {
                    holder.ivTask.setVisibility(View.INVISIBLE);
                    holder.tvOutstandingTask.setVisibility(View.INVISIBLE);
                }
            } else {
                if(request.getTask() != null) {
                    if(request.getTask().size() > 0) {
                        holder.ivTask.setVisibility(View.VISIBLE);
                        holder.tvOutstandingTask.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivTask.setVisibility(View.INVISIBLE);
                        holder.tvOutstandingTask.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        // This block runs after the task block and overrides the badge visibility set there. For
        // example, a user in charge of a non-archived request with 0 outstanding tasks ends with
        // the icon visible and the badge hidden.
        if(archived.equals("off")) {
            if(request.getCountOutstandingTask() > 0) {
                holder.tvOutstandingTask.setVisibility(View.VISIBLE);
                holder.tvOutstandingTask.setText(String.valueOf(request.getCountOutstandingTask()));
            } else {
                holder.tvOutstandingTask.setVisibility(View.INVISIBLE);
            }
        } else if (archived.equals("on")) {
            // The count is the number of tasks that are New or In Progress. For example, [New,
            // Completed] gives 1 and an empty list gives 0.
            if(request.getTask() != null) {
                holder.outstandingTaskCount = 0;
                for(Task t : request.getTask()) {
                    // Status matching here is exact and case-sensitive, unlike the status icon
                    // checks below, so "new" in lowercase is not counted.
                    if(t.getStatus().equals("In Progress") || t.getStatus().equals("New")) {
                        holder.outstandingTaskCount++;
                    }
                }

                if(holder.outstandingTaskCount > 0) {
                    holder.tvOutstandingTask.setVisibility(View.VISIBLE);
                    holder.tvOutstandingTask.setText(String.valueOf(holder.outstandingTaskCount));
                } else {
                    holder.tvOutstandingTask.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Each branch shows one status icon and sets the other to GONE, so the hidden one takes no
        // space. New and any unrecognised status share the cancel icon, In Progress uses the
        // cross, Completed the tick and Closed the flag, and case is ignored.
        if(request.getStatus().equalsIgnoreCase("New")) {
            holder.ivIncomplete.setImageDrawable(getContext().getDrawable(R.drawable.ic_cancel_button));
            holder.ivComplete.setVisibility(View.GONE);
            holder.ivIncomplete.setVisibility(View.VISIBLE);
        } else if(request.getStatus().equalsIgnoreCase("In Progress")) {
            holder.ivIncomplete.setImageDrawable(getContext().getDrawable(R.drawable.cross_select));
            holder.ivComplete.setVisibility(View.GONE);
            holder.ivIncomplete.setVisibility(View.VISIBLE);
        } else if(request.getStatus().equalsIgnoreCase("Completed")) {
            holder.ivComplete.setVisibility(View.VISIBLE);
            holder.ivComplete.setImageDrawable(getContext().getDrawable(R.drawable.tick_select));
            holder.ivIncomplete.setVisibility(View.GONE);
        } else if(request.getStatus().equalsIgnoreCase("Closed")) {
            holder.ivComplete.setVisibility(View.VISIBLE);
            holder.ivComplete.setImageDrawable(getContext().getDrawable(R.drawable.circle_flag));
            holder.ivIncomplete.setVisibility(View.GONE);
        } else {
            holder.ivIncomplete.setImageDrawable(getContext().getDrawable(R.drawable.ic_cancel_button));
            holder.ivComplete.setVisibility(View.GONE);
            holder.ivIncomplete.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches a row's views for reuse. outstandingTaskCount and totalRemarks are written only when
     * archived is "on".
     */
    private class RequestViewHolder {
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

        int ref;

        Request item;
        void setRequest(Request c) {
            item = c;
        }

        public int outstandingTaskCount;
        public int totalRemarks;
    }
}
