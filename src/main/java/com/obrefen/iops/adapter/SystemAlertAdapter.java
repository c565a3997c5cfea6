/*
 * Shows SystemAlert rows with start and end dates and a tick and cross pair that marks each alert
 * Running or Stop. When a row is bound while the current time lies between its start and end, its
 * status is recomputed from how many alerts getRunningCount counts. Tapping tick or cross on an
 * alert whose start and end are not both above 100 sets the status, stamps the current user and
 * time, writes the local database and queues an UpdateAlertStatusJob; otherwise a message is
 * shown. Each tap ends with notifyDataSetChanged, so every row is bound again.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.birbit.android.jobqueue.JobManager;
import com.obrefen.iops.R;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.SystemAlert;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.job.UpdateAlertStatusJob;
import com.obrefen.iops.util.Function;

import java.util.Calendar;
import java.util.List;

public class SystemAlertAdapter extends ArrayAdapter<SystemAlert> {

    public List<SystemAlert> items = null;
    JobManager jobManager;

    public SystemAlertAdapter(Context context, List<SystemAlert> objects) {
        super(context, R.layout.row_system_alert, objects);
        items = objects;
        // The job manager is taken from the application singleton once and reused for every tap.
        jobManager = iOPS.getInstance().getJobManager();
    }

    @Override
    public SystemAlert getItem(int position) {
        // Returns null for a null or empty list or a negative position; a position at or past the
        // end still reaches List.get.
        return items != null && items.size() > 0 && position >= 0 ? items.get(position) : null;
    }

    /**
     * Counts alerts whose status is "running" in any case and whose end datetime parses below 10.
     * Each call walks the whole list, and getView calls it for every row inside its time window.
     */
    int getRunningCount() {
        int count = 0;
        for (SystemAlert s : items) {
            if (s.getStatus().equalsIgnoreCase("running") && Long.valueOf(s.getEnd_datetime()) < 10) {
                count++;
            }
        }

        return count;
    }

    @Override
    public View getView(int position, View newView, ViewGroup parent) {
        // Start and end datetimes are millisecond strings; every Long.valueOf below throws
        // NumberFormatException on non-numeric text.
        SystemAlert p = items.get(position); // index starts from 0 till n-1
        View view = newView;
        final SystemAlertTaskViewHolder holder;
        if (newView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.row_system_alert, null);

            holder = new SystemAlertTaskViewHolder();

            holder.tvAlert = (TextView) view.findViewById(R.id.tvAlert);
            holder.tvStartDate = (TextView) view.findViewById(R.id.tvStartDate);
            holder.tvEndDate = (TextView) view.findViewById(R.id.tvEndDate);
            holder.ivComplete = (ImageView) view.findViewById(R.id.ivComplete);
            holder.ivNotComplete = (ImageView) view.findViewById(R.id.ivNotComplete);
            holder.ivArrow = (ImageView) view.findViewById(R.id.ivArrow);

            view.setTag(holder);
        } else {
            holder = (SystemAlertTaskViewHolder) view.getTag();
        }

        // index starts from 0 till n-1
        holder.ref = position;

        // Example: start 1000, end 2000 and now 1500 lie in the window, so the status becomes
        // Running when getRunningCount returns 0 and Stop otherwise. Outside the window the stored
        // status is kept. This changes the model object during bind.
        Long now = Calendar.getInstance().getTimeInMillis();
        if (Long.valueOf(p.getStart_datetime()) <= now && Long.valueOf(p.getEnd_datetime()) >= now) {
            if (getRunningCount() <= 0) {
                p.setStatus("Running");
            } else {
                p.setStatus("Stop");
            }
        }

        // holder.item is the same object as items.get(position), so a later setAction also changes
        // the list entry.
        holder.item = p;

        holder.changeColor();

        // The listeners are rebuilt on each bind and capture p, while holder.ref holds the same
        // row's position, so both refer to the alert last bound to this view.
        holder.ivComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alerts with start and end both above 100 can only be viewed; any other alert can
                // be toggled.
                if (Long.valueOf(p.getStart_datetime()) > 100 && Long.valueOf(p.getEnd_datetime()) > 100) {
                    Function.showAlert(getContext(), "System Alert", "Only emergency alert status can be changed");
                } else {
                    String action = "Running";
                    items.get(holder.ref).setStatus(action);
                    // Also refreshes the icons right away, before the full redraw that follows.
                    holder.setAction(action);

                    long now = Calendar.getInstance().getTimeInMillis();

                    items.get(holder.ref).setLast_triggered_datetime(String.valueOf(now));
                    items.get(holder.ref).setLast_triggered_by(User.getUser().getContact().getId());
                    items.get(holder.ref).setLastTriggeredBy(User.getUser().getContact());

                    // The current user's contact must be available; its id is stored on the alert
                    // both as an id and as the contact object.
                    updateSystemAlertStatus(items.get(holder.ref).getId(), action, items.get(holder.ref).getProperty_id(), User.getUser().getContact().getId(), now);
                }
                // Binds every row again, which can also recompute the status of any alert in its
                // time window.
                notifyDataSetChanged();
            }
        });
        holder.ivNotComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Long.valueOf(p.getStart_datetime()) > 100 && Long.valueOf(p.getEnd_datetime()) > 100) {
                    Function.showAlert(getContext(), "System Alert", "Only emergency alert status can be changed");
                } else {
                    String action = "Stop";
                    items.get(holder.ref).setStatus(action);
                    holder.setAction(action);

                    long now = Calendar.getInstance().getTimeInMillis();

                    items.get(holder.ref).setLast_triggered_datetime(String.valueOf(now));
                    items.get(holder.ref).setLast_triggered_by(User.getUser().getContact().getId());
                    items.get(holder.ref).setLastTriggeredBy(User.getUser().getContact());

                    updateSystemAlertStatus(items.get(holder.ref).getId(), action, items.get(holder.ref).getProperty_id(), User.getUser().getContact().getId(), now);
                }

                notifyDataSetChanged();
            }
        });

        holder.tvAlert.setText(p.getAlert_name());

        // The same test as the tap handlers: alerts with start and end both above 100 show
        // formatted dates, any other shows dashes.
        if (Long.valueOf(p.getStart_datetime()) > 100 && Long.valueOf(p.getEnd_datetime()) > 100) {
            holder.tvStartDate.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(p.getStart_datetime()), "dd-MM-yyyy kk:mm"));
            holder.tvEndDate.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(p.getEnd_datetime()), "dd-MM-yyyy kk:mm"));
        } else {
            holder.tvStartDate.setText("-");
            holder.tvEndDate.setText("-");
        }

        // Runs again after the texts are set, which redraws the same icons from the same status.
        holder.changeColor();

        return view;
    }

    void updateSystemAlertStatus(String id, String action, String propertyID, String lastTriggeredBy, long lastTriggeredDateTime) {
        // Updates the local database row on the calling thread, then queues the job, which alone
        // receives propertyID; addJobInBackground returns without waiting for the job to run.
        DatabaseHelper.getInstance(getContext()).updateSystemAlertStatus(id, action, lastTriggeredBy, String.valueOf(lastTriggeredDateTime));
        jobManager.addJobInBackground(new UpdateAlertStatusJob(id, action, propertyID, lastTriggeredBy, lastTriggeredDateTime));
    }

    private class SystemAlertTaskViewHolder {
        /**
         * Position of the bound row, used by the tap handlers to reach the list entry.
         */
        int ref;
        TextView tvAlert;
        TextView tvStartDate;
        TextView tvEndDate;
        ImageView ivComplete;
        ImageView ivNotComplete;
        ImageView ivArrow;
        SystemAlert item;

        void setSystemAlert(SystemAlert p) {
            item = p;
        }

        void setAction(String action) {
            // Status and icons change together, so the row shows the new state before
            // notifyDataSetChanged rebinds it.
            item.setStatus(action);
            changeColor();
        }

        void changeColor() {
            // Status must be non-null and is compared ignoring case; any status other than
            // Running, including Stop, selects the cross. Context.getDrawable(int) needs API level
            // 21.
            if (item.getStatus().equalsIgnoreCase("Running")) {
                ivComplete.setImageDrawable(getContext().getDrawable(R.drawable.tick_select));
                ivNotComplete.setImageDrawable(getContext().getDrawable(R.drawable.cross_blank_));
            } else {
                ivComplete.setImageDrawable(getContext().getDrawable(R.drawable.tick_blank));
                ivNotComplete.setImageDrawable(getContext().getDrawable(R.drawable.cross_select));
            }
        }
    }
}
