/*
 * Renders each Checklist as a row showing its status, target date, unit number and a sign-off
 * icon. getView reuses the holder from a recycled row's tag and then fills the fields from the
 * checklist at that position.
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

public class TakeoverChecklistTaskAdapter extends ArrayAdapter<Checklist> {


    public List<Checklist> tasks = null;

    public TakeoverChecklistTaskAdapter(Context context, List<Checklist> objects) {
        super(context, R.layout.row_takeover_checklist_task, objects);
        tasks = objects;
    }

    @Override
    public Checklist getItem(int position) {
        // Returns null for a null or empty list or a negative position; a position past the end
        // still throws from tasks.get.
        if (tasks != null && tasks.size() > 0 && position >= 0)
            return tasks.get(position);
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Checklist checklist = tasks.get(position);
        ChecklistTaskViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_takeover_checklist_task, null);
            holder = new ChecklistTaskViewHolder();
            holder.tvUnit = (TextView) convertView.findViewById(R.id.tvUnit);
            holder.tvTarget= (TextView) convertView.findViewById(R.id.tvTarget);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.ivSignOff = (ImageView) convertView.findViewById(R.id.ivSignOff);
            convertView.setTag(holder);
        } else
            holder = (ChecklistTaskViewHolder) convertView.getTag();
        holder.setChecklist(checklist);
//        for status
        holder.tvStatus.setText(checklist.getStatus());
        holder.tvTarget.setText(checklist.getTargetDate());
        // The target date is stored as milliseconds in a string and is shown as dd-MM-yyyy; a
        // value that is not a whole number makes Long.valueOf throw.
        if(checklist.getTargetDate()!=null)
            holder.tvTarget.setText(Function.convertMilliSecondToAnyFormat(Long.valueOf(checklist.getTargetDate()),"dd-MM-yyyy"));
        if (checklist.getStatus() != null) {
            holder.tvStatus.setText(checklist.getStatus());
        }
        if (checklist.getUnit() != null)
            holder.tvUnit.setText(checklist.getUnit().getUnitNumber());

        // The sign-off date is parsed as a number, and the icon shows only when the value is above
        // 10. A stored 0 therefore counts as not signed off, while a millisecond timestamp counts
        // as signed off. A non-numeric string makes parseDouble throw.
        if(checklist.getSignedOffDate()!=null)
        {
            double signedOff = Double.parseDouble(checklist.getSignedOffDate());
            if(signedOff > 10){
                holder.ivSignOff.setVisibility(View.VISIBLE);
            }
            else
                holder.ivSignOff.setVisibility(View.INVISIBLE);
        }else {
            holder.ivSignOff.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }

    private class ChecklistTaskViewHolder {
        Checklist checklist;
        TextView tvStatus,tvTarget, tvUnit;
        ImageView ivSignOff;

        void setChecklist(Checklist c) {
            checklist = c;
        }
    }
}
