/*
 * Shows each checklist item as a row where the user can toggle its status between Completed,
 * Issued and New, edit its conditions and number in a dialog, edit its remark inline, or open the
 * item's log screen. Every edit first changes the ChecklistItem held in items. Then one of the
 * three update methods at the bottom writes the change to the local database with the current time
 * and user, asks the owning fragment to refresh, queues an UpdateChecklistItemJob and runs the
 * checklist-level status check. The row's view holder records its bound position in ref, and the
 * click handlers read ref when clicked to find the item they change.
 */
package com.obrefen.iops.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.birbit.android.jobqueue.JobManager;
import com.obrefen.iops.R;
import com.obrefen.iops.activity.ChecklistItemLogActivity;
import com.obrefen.iops.database.DatabaseFunction;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.ChecklistItem;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.fragment.FragmentTakeoverChecklistItem;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.job.UpdateChecklistItemJob;

import java.util.Calendar;
import java.util.List;

public class TakeoverChecklistDetailAdapter extends ArrayAdapter<ChecklistItem> {

    String description[] = new String[]{"Floor", "Wall", "Wall", "Wall", "Ceiling"};
    String condition[] = new String[]{"Ceramic Floor", "Plain Wall", "Glass Wall", "Gypsum Board Wall", "White Ceiling"};
    /**
     * The same list object that is passed to super, so the entries read here are the ones the
     * adapter counts.
     */
    public List<ChecklistItem> items = null;
    FragmentTakeoverChecklistItem fragmentTakeoverChecklistItem;
    JobManager jobManager;
    /**
     * These ids are not used for display; they are passed unchanged as extras when a row opens the
     * log screen.
     */
    private String locationId, propertyId, tenantId, equipmentId;


    public TakeoverChecklistDetailAdapter(Context context, List<ChecklistItem> objects,
                                          FragmentTakeoverChecklistItem fragment, String equipmentId, String locationId, String tenantId, String propertyId) {
        super(context, R.layout.row_checklist_item, objects);
        items = objects;
        fragmentTakeoverChecklistItem = fragment;
        // The job manager comes from the application singleton, and each update method queues its
        // sync job on it.
        this.jobManager = iOPS.getInstance().getJobManager();
        this.equipmentId = equipmentId;
        this.locationId = locationId;
        this.tenantId = tenantId;
        this.propertyId = propertyId;
    }

    @Override
    public ChecklistItem getItem(int position) {
        // Returns null for a null or empty list or a negative position; a position at or past the
        // end still reaches items.get and throws.
        if (items != null && items.size() > 0 && position >= 0)
            return items.get(position);
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The dialog and log listeners below capture this object, so they keep using the item that
        // was bound when the row was drawn.
        final ChecklistItem checklistItem = items.get(position);
        ChecklistItemTaskViewHolder holder = null;
        // Child views are looked up only when a new row is inflated; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_checklist_item, null);
            holder = new ChecklistItemTaskViewHolder();
            holder.tvSN = (TextView) convertView.findViewById(R.id.tvSN);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            holder.tvCondition = (TextView) convertView.findViewById(R.id.tvCondition);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
            holder.ivComplete = (ImageView) convertView.findViewById(R.id.ivComplete);
            holder.ivNotComplete = (ImageView) convertView.findViewById(R.id.ivNotComplete);
            holder.etRemark = (EditText) convertView.findViewById(R.id.etRemark);
            holder.tvUpdateRemark = (TextView) convertView.findViewById(R.id.tvUpdateRemark);
            holder.layoutItem = (LinearLayout) convertView.findViewById(R.id.layoutItem);
            holder.ivRemark = (ImageView) convertView.findViewById(R.id.ivRemark);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            holder.layoutChatting = (RelativeLayout) convertView.findViewById(R.id.layoutChatting);
            convertView.setTag(holder);
        } else {
            holder = (ChecklistItemTaskViewHolder) convertView.getTag();
        }
        // The click handlers read ref when clicked rather than the captured position, so they
        // change whichever entry the holder was last bound to.
        holder.ref = position;
        // The item must be set before changeColor, which reads its status. A null status shows
        // both icons blank.
        holder.setChecklistItem(checklistItem);
        holder.changeColor();
        final ChecklistItemTaskViewHolder finalHolder = holder;

        // Tapping the tick toggles Completed: from Completed it goes back to New, and from any
        // other status it becomes Completed. The item's new status, action time and current user's
        // contact are set before the database update is made.
        holder.ivComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String status = finalHolder.setAction("Completed");
                items.get(finalHolder.ref).setStatus(status);
                items.get(finalHolder.ref).setAction_date(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                items.get(finalHolder.ref).setPicId(User.getUser().getContact().getId());
                items.get(finalHolder.ref).setPIC(User.getUser().getContact());
                updateChecklistItemStatus(items.get(finalHolder.ref).getId(), status, items.get(finalHolder.ref).getChecklistId());
            }
        });

        // Works like the tick but for Issued; for example, Completed becomes Issued and Issued
        // becomes New.
        holder.ivNotComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String status = finalHolder.setAction("Issued");
                items.get(finalHolder.ref).setStatus(status);
                items.get(finalHolder.ref).setAction_date(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                items.get(finalHolder.ref).setPicId(User.getUser().getContact().getId());
                items.get(finalHolder.ref).setPIC(User.getUser().getContact());
                updateChecklistItemStatus(items.get(finalHolder.ref).getId(), status, items.get(finalHolder.ref).getChecklistId());
            }
        });

        holder.tvSN.setText(checklistItem.getSn());
        holder.tvDescription.setText(checklistItem.getDescription());
        holder.tvCondition.setText(checklistItem.getConditions());
        holder.etRemark.setText(checklistItem.getRemark());
        // The remark save button stays hidden until the remark field gains focus.
        holder.tvUpdateRemark.setVisibility(View.INVISIBLE);
        holder.tvNumber.setText(checklistItem.getNumber());

        // A translucent background marks the remark field as not being edited; it turns white on
        // focus and goes back after the remark is saved.
        holder.etRemark.setBackgroundColor(Color.parseColor("#10000000"));

        // Tapping the row body opens a non-cancelable dialog filled with the item's SN,
        // description, conditions and number. Only conditions and number are editable, and only
        // Cancel or Submit closes it.
        holder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getContext());
                dialog.setContentView(R.layout.dialog_edit_checklist_item_info);
                dialog.setCancelable(false);
                TextView tvSN = dialog.findViewById(R.id.tvSN);
                TextView tvDescription = dialog.findViewById(R.id.tvDescription);
                EditText etConditions = dialog.findViewById(R.id.etConditions);
                EditText etNumber = dialog.findViewById(R.id.etNo);
                TextView tvCancel = dialog.findViewById(R.id.tvCancel);
                TextView tvSubmit = dialog.findViewById(R.id.tvSubmit);
                tvSN.setText(checklistItem.getSn());
                tvDescription.setText(checklistItem.getDescription());
                etConditions.setText(checklistItem.getConditions());
                etNumber.setText(checklistItem.getNumber());
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String conditions = etConditions.getText().toString();
                        String number = etNumber.getText().toString();
                        // An empty number is stored as "0", so clearing the field saves 0 rather
                        // than an empty string.
                        if (TextUtils.isEmpty(number))
                            number = "0";
                        // The list entry is changed in place and the row's text views are set
                        // directly, so the row shows the new values without a data-set-changed
                        // notification.
                        items.get(finalHolder.ref).setNumber(number);
                        items.get(finalHolder.ref).setConditions(conditions);
                        items.get(finalHolder.ref).setAction_date(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                        items.get(finalHolder.ref).setPicId(User.getUser().getContact().getId());
                        items.get(finalHolder.ref).setPIC(User.getUser().getContact());
                        updateChecklistItemDetail(items.get(finalHolder.ref).getId(), items.get(finalHolder.ref).getChecklistId(), conditions, number);
                        finalHolder.tvCondition.setText(conditions);
                        finalHolder.tvNumber.setText(number);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Opens the item's log screen, passing the bound item's id and the four ids given to the
        // constructor.
        holder.layoutChatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), ChecklistItemLogActivity.class);
                i.putExtra("checklistItemId", checklistItem.getId());
                i.putExtra("locationId", locationId);
                i.putExtra("equipmentId", equipmentId);
                i.putExtra("tenantId", tenantId);
                i.putExtra("propertyId", propertyId);
                getContext().startActivity(i);
            }
        });

        // Only gaining focus is handled; losing focus leaves the save button visible and the
        // background white until the remark is saved.
        holder.etRemark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    finalHolder.etRemark.setFocusable(true);
                    finalHolder.etRemark.setFocusableInTouchMode(true);
                    finalHolder.etRemark.requestFocus();
                    finalHolder.tvUpdateRemark.setVisibility(View.VISIBLE);
                    finalHolder.etRemark.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

        // Saves whatever text is in the field, including an empty string. Focus then moves to tvSN
        // so the remark field loses it, which lets the focus listener above fire again on the next
        // tap.
        holder.tvUpdateRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String remark = finalHolder.etRemark.getText().toString();
                items.get(finalHolder.ref).setRemark(remark);
                items.get(finalHolder.ref).setAction_date(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                items.get(finalHolder.ref).setPicId(User.getUser().getContact().getId());
                items.get(finalHolder.ref).setPIC(User.getUser().getContact());
                updateChecklistItemRemark(items.get(finalHolder.ref).getId(), remark, items.get(finalHolder.ref).getChecklistId());
                finalHolder.tvSN.setFocusable(true);
                finalHolder.tvSN.setFocusableInTouchMode(true);
                finalHolder.tvSN.requestFocus();
                finalHolder.tvUpdateRemark.setVisibility(View.INVISIBLE);
                finalHolder.etRemark.setBackgroundColor(Color.parseColor("#10000000"));
            }
        });

        // When there are no remarks the count badge is hidden with INVISIBLE, which keeps its
        // space in the layout.
        if (checklistItem.getCountRemarks() < 1) {
            holder.tvRemark.setVisibility(View.INVISIBLE);
        } else {
            holder.tvRemark.setVisibility(View.VISIBLE);
            holder.tvRemark.setText(String.valueOf(checklistItem.getCountRemarks()));
        }

        return convertView;
    }

    /**
     * Holds a row's child views and the item currently bound to it, and is stored in the row
     * view's tag so recycled rows skip findViewById.
     */
    private class ChecklistItemTaskViewHolder {
        int ref;
        LinearLayout layoutItem;
        TextView tvSN, tvDescription, tvCondition, tvNumber, tvRemark;
        ImageView ivComplete, ivNotComplete, ivRemark, ivArrow;
        EditText etRemark;
        TextView tvUpdateRemark;
        RelativeLayout layoutChatting;
        ChecklistItem item;

        void setChecklistItem(ChecklistItem c) {
            item = c;
        }

        /**
         * Toggles the status against action and returns the result. A null status is first treated
         * as New; then a status equal to action, ignoring case, becomes New and any other becomes
         * action. For example, action Issued turns Issued into New and Completed into Issued. The
         * icons are redrawn before it returns.
         */
        String setAction(String action) {
            if (item.getStatus() == null) {
                item.setStatus("New");
            }
            if (item.getStatus().equalsIgnoreCase(action)) {
                item.setStatus("New");
            } else {
                item.setStatus(action);
            }
            changeColor();
            return item.getStatus();
        }

        /**
         * Any status other than Completed or Issued, compared case-insensitively, or none, shows
         * both icons blank.
         */
        void changeColor() {
            if ("Completed".equalsIgnoreCase(item.getStatus())) {
                ivComplete.setImageDrawable(getContext().getDrawable(R.drawable.tick_select));
                ivNotComplete.setImageDrawable(getContext().getDrawable(R.drawable.cross_blank_));
            } else if ("Issued".equalsIgnoreCase(item.getStatus())) {
                ivComplete.setImageDrawable(getContext().getDrawable(R.drawable.tick_blank));
                ivNotComplete.setImageDrawable(getContext().getDrawable(R.drawable.cross_select));
            } else {
                ivComplete.setImageDrawable(getContext().getDrawable(R.drawable.tick_blank));
                ivNotComplete.setImageDrawable(getContext().getDrawable(R.drawable.cross_blank_));
            }

        }
    }

    /**
     * Only a status change also refreshes the completion percentage. The database row gets the
     * status, the current time in milliseconds and the current user's contact id; the sync job
     * receives only the item id.
     */
    void updateChecklistItemStatus(String itemId, String status, String checklistID) {
        DatabaseHelper.getInstance(getContext()).updateChecklistItemStatus(itemId, status, String.valueOf(Calendar.getInstance().getTimeInMillis()),
                User.getUser().getContact().getId());
        fragmentTakeoverChecklistItem.updateCompletePercentage();
        fragmentTakeoverChecklistItem.updateLastModified();
        jobManager.addJobInBackground(new UpdateChecklistItemJob(itemId));
        DatabaseFunction.checkIfChecklistStatusShouldBeChanged(getContext(), checklistID);
    }

    /**
     * Follows the same sequence as the status update without the percentage refresh: a local
     * write, a last-modified refresh, a queued sync job and then the checklist status check.
     */
    void updateChecklistItemRemark(String itemId, String remark, String checklistId) {
        DatabaseHelper.getInstance(getContext()).updateChecklistItemRemark(itemId, remark, String
                .valueOf(Calendar.getInstance().getTimeInMillis()), User.getUser().getContact().getId());
        fragmentTakeoverChecklistItem.updateLastModified();
        jobManager.addJobInBackground(new UpdateChecklistItemJob(itemId));
        DatabaseFunction.checkIfChecklistStatusShouldBeChanged(getContext(), checklistId);
    }

    /**
     * checklistId is the second parameter here but the last in the other two update methods, and
     * the database call takes the time and user before conditions and number.
     */
    void updateChecklistItemDetail(String itemId, String checklistId, String conditions, String number) {
        DatabaseHelper.getInstance(getContext()).updateChecklistItemDetail(itemId,
                String.valueOf(Calendar.getInstance().getTimeInMillis()), User.getUser().getContact().getId(), conditions, number);
        fragmentTakeoverChecklistItem.updateLastModified();
        jobManager.addJobInBackground(new UpdateChecklistItemJob(itemId));
        DatabaseFunction.checkIfChecklistStatusShouldBeChanged(getContext(), checklistId);
    }
}
