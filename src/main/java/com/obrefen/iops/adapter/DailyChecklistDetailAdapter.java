/*
 * Renders a daily checklist as a flat list in which items without a parent id are group headers
 * and items with one are checkable child rows. Tapping the tick or cross on a child toggles its
 * status and stamps the in-memory item. updateDailyChecklistItemStatus then writes the change to
 * the local database, refreshes the owning DailyChecklistItemActivity, queues a background job and
 * re-evaluates the checklist status. Tapping a child's body or its chat area opens the item's log
 * screen, passing along the property, location, equipment and lease unit ids given to the
 * constructor.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.birbit.android.jobqueue.JobManager;
import com.obrefen.iops.R;
import com.obrefen.iops.activity.DailyChecklistItemActivity;
import com.obrefen.iops.activity.DailyChecklistItemLogActivity;
import com.obrefen.iops.database.DatabaseFunction;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.DailyChecklistItem;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.job.UpdateChecklistItemJob;
import com.obrefen.iops.job.UpdateDailyChecklistItemJob;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class DailyChecklistDetailAdapter extends ArrayAdapter<DailyChecklistItem> {
    /**
     * Values returned by getItemViewType; both fall inside the range 0..2 allowed by
     * getViewTypeCount, which ListView needs in order to recycle rows by type.
     */
    public static final int TYPE_CHILD = 1;
    public static final int TYPE_PARENT = 0;

    /**
     * Shared with the superclass; the click handlers change these objects in place, so the list
     * shows a toggle before the database write.
     */
    public List<DailyChecklistItem> items=null;
    /**
     * Formats child serial numbers with two decimals, e.g. "3" becomes "3.00" and "1.5" becomes
     * "1.50".
     */
    DecimalFormat form = new DecimalFormat("0.00");
    /**
     * The activity that owns the list; both update methods call back into it to refresh its
     * summary.
     */
    DailyChecklistItemActivity activityDailyChecklistItem;
    /**
     * Fetched once from the application object and used to queue jobs without blocking the click
     * handler.
     */
    JobManager jobManager;
    private String propertyID, locationId, equipmentId;
    private String leaseUnitId;


    /**
     * The four ids are stored only to be sent as extras when a child row opens its log.
     */
    public DailyChecklistDetailAdapter(Context context, List<DailyChecklistItem> objects, DailyChecklistItemActivity activity, String propertyID, String locationId, String equipmentId, String leaseUnitId)
    {
        super(context, R.layout.row_checklist_item,objects);
        this.items=objects;
        activityDailyChecklistItem = activity;
        jobManager = iOPS.getInstance().getJobManager();
        this.propertyID = propertyID;
        this.locationId = locationId;
        this.equipmentId = equipmentId;
        this.leaseUnitId = leaseUnitId;
    }

    @Override
    public DailyChecklistItem getItem(int i) {
        // Returns null for a null or empty list or a negative index; an index at or past the end
        // still throws from List.get.
        return items==null || items.size()<=0||i<0? null:items.get(i);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-empty parent id marks a child row, while null or empty marks a header; e.g. parent
        // id "" gives TYPE_PARENT and "abc" gives TYPE_CHILD.
        DailyChecklistItem dailyChecklistItem = items.get(position);
        String type = dailyChecklistItem.getParent_checklist_item_id();

        if (!TextUtils.isEmpty(type)) {
            return TYPE_CHILD;
        }

        return TYPE_PARENT;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {

        DailyChecklistItem s = items.get(position);
        LayoutInflater inflater = null;
        DailyChecklistItemViewHolder viewHolder;
        DailyChecklistItemParentViewHolder viewHolderParent;
        final DailyChecklistItemViewHolder holder;

        inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view type picks the layout and holder. ListView offers only a convertView built for
        // the same type, so the tag casts below match.
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_PARENT:
                if(convertView==null)
                {
                    convertView= inflater.inflate(R.layout.row_daily_checklist_item_group, null);
                    viewHolderParent=new DailyChecklistItemParentViewHolder();


                    viewHolderParent.tvSN=(TextView)convertView.findViewById(R.id.tvSN);
                    viewHolderParent.tvDescription=(TextView)convertView.findViewById(R.id.tvDescription);
                    viewHolderParent.layoutItem=(LinearLayout)convertView.findViewById(R.id.layoutItem);

                    convertView.setTag(viewHolderParent);
                }else
                {
                    viewHolderParent=(DailyChecklistItemParentViewHolder)convertView.getTag();
                }
                viewHolderParent.ref=position;
                viewHolderParent.item = s;
                // Header serial numbers are shown as stored, without the decimal formatting used
                // for children.
                viewHolderParent.tvSN.setText(s.getSn());
                viewHolderParent.tvDescription.setText(s.getDescription());

                break;
            case TYPE_CHILD:
                if(convertView==null)
                {
                    convertView= inflater.inflate(R.layout.row_daily_checklist_item_child, null);
                    viewHolder=new DailyChecklistItemViewHolder();
                    viewHolder.tvSN=(TextView)convertView.findViewById(R.id.tvSN);
                    viewHolder.tvCondition=(TextView)convertView.findViewById(R.id.tvCondition);
                    viewHolder.ivComplete=(ImageView)convertView.findViewById(R.id.ivComplete);
                    viewHolder.ivNotComplete=(ImageView)convertView.findViewById(R.id.ivNotComplete);
                    viewHolder.tvRemark=(TextView)convertView.findViewById(R.id.tvRemark);
                    viewHolder.layoutItem=(LinearLayout)convertView.findViewById(R.id.layoutItem);
                    viewHolder.ivRemark=(ImageView)convertView.findViewById(R.id.ivRemark);
                    viewHolder.ivArrow=(ImageView)convertView.findViewById(R.id.ivArrow);
                    viewHolder.layoutChatting=(RelativeLayout)convertView.findViewById(R.id.layoutChatting);
                    convertView.setTag(viewHolder);
                }else
                {
                    viewHolder=(DailyChecklistItemViewHolder)convertView.getTag();
                }
                viewHolder.ref=position;
                viewHolder.item=s;
                // Applies icons, colors and enabled states for the item's current status before
                // the listeners are attached.
                viewHolder.changeColor();

                holder = viewHolder;
                // Listeners are attached again on every bind and read holder.ref at click time
                // instead of capturing position, so a recycled row acts on the item it currently
                // shows.
                holder.ivComplete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // setAction toggles the status: tick on a Completed item returns it to
                        // New, and on any other status sets Completed. The item's update time,
                        // person-in-charge id and contact are then set to now and the current user
                        // before the change is saved.
                        String status = holder.setAction("Completed");
                        items.get(holder.ref).setStatus(status);
                        items.get(holder.ref).setLast_update_datetime(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                        items.get(holder.ref).setPerson_in_charge_id(User.getUser().getContact().getId());
                        items.get(holder.ref).setPersonInCharge(User.getUser().getContact());
                        updateDailyChecklistItemStatus(items.get(holder.ref).getAws_id(), status, items.get(holder.ref).getDaily_checklist_id());
                    }
                });
                holder.ivNotComplete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same as the tick handler but with Issued: an Issued item goes back to
                        // New and any other status becomes Issued.
                        String status = holder.setAction("Issued");
                        items.get(holder.ref).setStatus(status);
                        items.get(holder.ref).setLast_update_datetime(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                        items.get(holder.ref).setPerson_in_charge_id(User.getUser().getContact().getId());
                        items.get(holder.ref).setPersonInCharge(User.getUser().getContact());
                        updateDailyChecklistItemStatus(items.get(holder.ref).getAws_id(), status, items.get(holder.ref).getDaily_checklist_id());
                    }
                });

                // Double.valueOf throws when the serial number is null or not numeric, so child
                // rows need numeric serial numbers.
                viewHolder.tvSN.setText(form.format(Double.valueOf(s.getSn())));

                viewHolder.tvCondition.setText(s.getCondition());

                // open log
                viewHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getContext(), DailyChecklistItemLogActivity.class);
                        intent.putExtra("dailyChecklistItemId", s.getAws_id());
                        intent.putExtra("propertyID", propertyID);
                        intent.putExtra("locationId", locationId);
                        intent.putExtra("condition","dailyCheckList");
                        intent.putExtra("equipmentId",equipmentId);
                        intent.putExtra("tenantId",leaseUnitId);
                        getContext().startActivity(intent);
                    }
                });

                // open log
                viewHolder.layoutChatting.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getContext(), DailyChecklistItemLogActivity.class);
                        intent.putExtra("dailyChecklistItemId", s.getAws_id());
                        intent.putExtra("propertyID", propertyID);
                        intent.putExtra("locationId", locationId);
                        intent.putExtra("condition","dailyCheckList");
                        intent.putExtra("equipmentId",equipmentId);
                        intent.putExtra("tenantId",leaseUnitId);
                        getContext().startActivity(intent);
                    }
                });


                // With no remarks the count is made INVISIBLE rather than GONE, so it still takes
                // up its space in the layout.
                if(s.getCountRemarks()<1){
                    viewHolder.tvRemark.setVisibility(View.INVISIBLE);
                }
                else {
                    viewHolder.tvRemark.setVisibility(View.VISIBLE);
                    viewHolder.tvRemark.setText(String.valueOf(s.getCountRemarks()));
                }

                break;
        }


        return convertView;
    }
    /**
     * Saves a status change for item id with the current time and the current user's contact id.
     * It then refreshes the owning activity's completion percentage and last-modified display and
     * queues an UpdateDailyChecklistItemJob for the item. The checklist-level status check runs
     * last, after the item row has been written, and receives only the checklist id.
     */
    void updateDailyChecklistItemStatus(String id, String status, String dailyChecklistID)
    {

        DatabaseHelper.getInstance(getContext()).updateDailyChecklistItemStatus(id,status, String.valueOf(Calendar.getInstance().getTimeInMillis()), User.getUser().getContact().getId());

        // update item in checklist detail
        activityDailyChecklistItem.updateCompletePercentage();
        activityDailyChecklistItem.updateLastModified();

        // addJobInBackground returns without waiting for the job to be stored, so the tap is not
        // held up.
        jobManager.addJobInBackground(new UpdateDailyChecklistItemJob(id));

        // update checklist status
        DatabaseFunction.checkIfDailyChecklistStatusShouldBeChanged(getContext(), dailyChecklistID);

    }


    /**
     * Saves new conditions and number for an item with the current time and user, refreshes only
     * the activity's last-modified display and queues an UpdateChecklistItemJob. Unlike the status
     * path, it does not recompute the completion percentage or the checklist status.
     */
    void updateDailyChecklistItemDetail(String id, String checklistID, String conditions, String number)
    {

        DatabaseHelper.getInstance(getContext()).updateDailyChecklistItemDetail(id, String.valueOf(Calendar.getInstance().getTimeInMillis()), User.getUser().getContact().getId(), conditions, number);
        // update item in checklist detail

        activityDailyChecklistItem.updateLastModified();

        jobManager.addJobInBackground(new UpdateChecklistItemJob(id));

    }

    /**
     * Holds the views of a header row; layoutItem is looked up but gets no listener here.
     */
    private class DailyChecklistItemParentViewHolder {
        int ref;
        TextView tvSN, tvDescription;
        DailyChecklistItem item;
        LinearLayout layoutItem;

        void setChecklistItem(DailyChecklistItem c)
        {
            this.item=c;
        }
    }

    /**
     * Holds the views of a child row plus the position and item last bound to it; the click
     * handlers read both at click time.
     */
    private class DailyChecklistItemViewHolder {
        int ref;
        TextView tvSN, tvCondition, tvRemark;
        DailyChecklistItem item;
        ImageView ivComplete, ivNotComplete, ivRemark, ivArrow;
        LinearLayout layoutItem;
        RelativeLayout layoutChatting;

        void setChecklistItem(DailyChecklistItem c)
        {
            this.item=c;
        }
        /**
         * Toggles and returns the status. A null status counts as New, and the match is
         * case-insensitive; e.g. "completed" with action "Completed" gives "New", while "Issued"
         * with action "Completed" gives "Completed". The row is redrawn before returning.
         */
        String setAction(String action)
        {
            if(item.getStatus()==null)
                item.setStatus("New");
            if(item.getStatus().equalsIgnoreCase(action))
                item.setStatus("New");
            else item.setStatus(action);
            changeColor();
            return item.getStatus();
        }
        /**
         * Restyles the row for Completed, Issued, NA or any other status, which is drawn like New.
         * Every branch sets both icons and all three text colors, so nothing left over from a
         * recycled row shows through. NA fades the text to semi-transparent black and disables
         * both buttons and both tap areas, so an NA item cannot be toggled or opened from its row.
         */
        void changeColor()
        {
            if("Completed".equalsIgnoreCase(item.getStatus()))
            {
                ivComplete.setImageDrawable(getContext().getDrawable(R.drawable.tick_select));
                ivNotComplete.setImageDrawable(getContext().getDrawable(R.drawable.cross_blank_));
                ivComplete.setEnabled(true);
                ivNotComplete.setEnabled(true);
                layoutItem.setEnabled(true);
                tvSN.setTextColor(Color.parseColor("#000000"));
                tvCondition.setTextColor(Color.parseColor("#000000"));
                tvRemark.setTextColor(Color.parseColor("#000000"));
                ivRemark.setEnabled(true);
                layoutChatting.setEnabled(true);

            }
            else if("Issued".equalsIgnoreCase(item.getStatus()))
            {
                ivComplete.setImageDrawable(getContext().getDrawable(R.drawable.tick_blank));
                ivNotComplete.setImageDrawable(getContext().getDrawable(R.drawable.cross_select));
                ivComplete.setEnabled(true);
                ivNotComplete.setEnabled(true);
                layoutItem.setEnabled(true);
                tvSN.setTextColor(Color.parseColor("#000000"));
                tvCondition.setTextColor(Color.parseColor("#000000"));
                tvRemark.setTextColor(Color.parseColor("#000000"));
                layoutChatting.setEnabled(true);
            }
            else if("NA".equalsIgnoreCase(item.getStatus()))
            {
                ivComplete.setImageDrawable(getContext().getDrawable(R.drawable.tick_na));
                ivNotComplete.setImageDrawable(getContext().getDrawable(R.drawable.cross_na));
                tvSN.setTextColor(Color.parseColor("#50000000"));
                tvCondition.setTextColor(Color.parseColor("#50000000"));
                tvRemark.setTextColor(Color.parseColor("#50000000"));
                ivComplete.setEnabled(false);
                ivNotComplete.setEnabled(false);
                layoutItem.setEnabled(false);
                layoutChatting.setEnabled(false);
            }
            else
            {
                ivComplete.setImageDrawable(getContext().getDrawable(R.drawable.tick_blank));
                ivNotComplete.setImageDrawable(getContext().getDrawable(R.drawable.cross_blank_));
                ivComplete.setEnabled(true);
                ivNotComplete.setEnabled(true);
                layoutItem.setEnabled(true);
                tvSN.setTextColor(Color.parseColor("#000000"));
                tvCondition.setTextColor(Color.parseColor("#000000"));
                tvRemark.setTextColor(Color.parseColor("#000000"));
                ivRemark.setEnabled(true);
                layoutChatting.setEnabled(true);
            }

        }
    }
}
