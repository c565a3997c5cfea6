/*
 * Binds each handover checklist task to a row showing tenant name, unit number, status, formatted
 * target date and a sign-off icon. The constructor gives the same list to ArrayAdapter and keeps
 * it in tasks, so getItem and getView read the list whose size the base class reports. getView
 * reuses a recycled row through the holder stored in its tag, then fills every field from the
 * Checklist and its lease unit, which must be non-null for the first lookups.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.util.Function;

import java.util.List;

public class HandoverChecklistTaskAdapter extends ArrayAdapter<Checklist> {

    /**
     * Same list object passed to the superclass, so adding to or removing from it changes what
     * both this adapter and ArrayAdapter see.
     */
    public List<Checklist> tasks = null;

    String[] shopName = { "Maple & Finch", "Northwind Pharmacy", "Citrus", "Blue Harbor", "Orbit", "Golden Crust"};
    String[] unitNumber = { "1-A2", "1-C5", "2-B2", "1-D9", "4-P10", "2-F5"};
    String[] status = { "New", "In-Progress", "Completed", "New", "In-Progress", "Completed"};

    public HandoverChecklistTaskAdapter(Context context, List<Checklist> items){
        super(context, R.layout.row_handover_checklist_task, items);
        this.tasks = items;
    }

    @Override
    public Checklist getItem(int i){
        // Returns null for a null or empty list or a negative index instead of throwing; any other
        // index goes straight to List.get.
        return tasks != null && tasks.size() > 0 && i >= 0 ? tasks.get(i) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row = convertView;
        Checklist checklist = tasks.get(position);

        ChecklistTaskViewHolder viewHolder;
        // Only a newly inflated row looks up its views; recycled rows carry the holder in their
        // tag, which avoids repeated findViewById calls.
        if(row == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_handover_checklist_task, null);
            viewHolder = new ChecklistTaskViewHolder();
            viewHolder.tvUnit = (TextView) row.findViewById(R.id.tvUnit);
            viewHolder.tvShopName = (TextView) row.findViewById(R.id.tvShopName);
            viewHolder.tvTarget = (TextView) row.findViewById(R.id.tvTarget);
            viewHolder.tvStatus = (TextView) row.findViewById(R.id.tvStatus);
            viewHolder.ivSignOff = (ImageView) row.findViewById(R.id.ivSignOff);

            row.setTag(viewHolder);
        } else{
            viewHolder = (ChecklistTaskViewHolder) row.getTag();
        }

        viewHolder.setChecklist(checklist);

        // These four calls set every field on each bind, so a recycled row never keeps the
        // previous task's text; the guarded checks below then overwrite some of them.
        viewHolder.tvShopName.setText(checklist.getLeaseUnit().getLeases().getTenant());
        viewHolder.tvUnit.setText(checklist.getLeaseUnit().getUnit().getUnitNumber());
        viewHolder.tvStatus.setText(checklist.getStatus());
        viewHolder.tvTarget.setText(checklist.getTargetDate());
        // The target date is held as a millisecond string; Long.valueOf throws
        // NumberFormatException if it is not a whole number.
        if(checklist.getTargetDate() != null) {
            viewHolder.tvTarget.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getTargetDate()), "dd-MM-yyyy"));
        }
        if(checklist.getStatus() != null){
            viewHolder.tvStatus.setText(checklist.getStatus());
        }
        if(checklist.getLeaseUnitId() != null){
            if(checklist.getLeaseUnit().getUnit() != null){
                viewHolder.tvUnit.setText(checklist.getLeaseUnit().getUnit().getUnitNumber());
            }
            if(checklist.getLeaseUnit().getLeases() != null){
                viewHolder.tvShopName.setText(checklist.getLeaseUnit().getLeases().getTenant());
            }

        }
        // The sign-off date string is parsed as a double; for example "0" or "7" leave the icon
        // invisible, while any value above 10 shows it. INVISIBLE keeps the icon's space, so rows
        // keep the same layout either way.
        if(checklist.getSignedOffDate() != null){
            if(Double.parseDouble(checklist.getSignedOffDate()) > 10){
                viewHolder.ivSignOff.setVisibility(ImageView.VISIBLE);
            } else {
                viewHolder.ivSignOff.setVisibility(ImageView.INVISIBLE);
            }
        } else {
            viewHolder.ivSignOff.setVisibility(ImageView.INVISIBLE);
        }

        return row;
    }

    /**
     * Cached view references for one row, stored as the row's tag; checklist records which task
     * the row last showed.
     */
    private class ChecklistTaskViewHolder{
        TextView tvShopName;
        TextView tvUnit;
        TextView tvTarget;
        TextView tvStatus;
        ImageView ivSignOff;

        Checklist checklist;
        void setChecklist(Checklist checklist){
            this.checklist = checklist;
        }
    }
}
