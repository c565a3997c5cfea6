/*
 * Binds a list of DailyChecklist entries to list rows, one row per entry, showing a place label,
 * session, last-modified text, status and progress. getView inflates the row layout only when no
 * recycled view is passed in. It keeps the row's TextViews in a holder stored as the view's tag,
 * so a reused row skips the findViewById lookups. The list given to the constructor is kept in
 * tasks, and getItem and getView read it directly rather than through the superclass.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.entity.DailyChecklist;
import com.obrefen.iops.util.Function;

import java.util.List;

/**
 * Adapter class to show Daily Checklist Session
 */
public class DailyChecklistTaskAdapter extends ArrayAdapter<DailyChecklist> {

	public List<DailyChecklist> tasks = null;
	
	public DailyChecklistTaskAdapter(Context context, List<DailyChecklist> objects) {
		super(context, R.layout.row_daily_checklist_task, objects);
		this.tasks = objects;
	}
	
	@Override
	public DailyChecklist getItem(int i) {
		// Returns null for a null or empty list or a negative index; an index at or past the size
		// still throws from get, for example i = 3 on a list of 3.
		if(tasks != null && tasks.size() > 0 && i >= 0)
			return tasks.get(i);
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DailyChecklist s = tasks.get(position);
		DailyChecklistTaskViewHolder viewHolder;
		
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.row_daily_checklist_task, null);
	        
	        // Create ViewHolder object to minimize number of findViewById needed to call
	        viewHolder = new DailyChecklistTaskViewHolder();
	        viewHolder.tvLocation = (TextView) convertView.findViewById(R.id.tvLocation);
	        viewHolder.tvLastModified = (TextView) convertView.findViewById(R.id.tvLastModified);
	        viewHolder.tvProgress = (TextView) convertView.findViewById(R.id.tvProgress);
	        viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
	        viewHolder.tvSession = (TextView) convertView.findViewById(R.id.tvSession);
	        convertView.setTag(viewHolder);
	        
		} else {
			viewHolder = (DailyChecklistTaskViewHolder) convertView.getTag();
		}
		viewHolder.setChecklist(s);
		
		// The first non-null of location, equipment, lease unit and unit supplies the label. If
		// all four are null the text is not set, so a recycled row keeps whatever label it showed
		// last.
		if(s.getLocation() != null) {
			viewHolder.tvLocation.setText(s.getLocation().getName());
		} else if(s.getEquipment() != null) {
			viewHolder.tvLocation.setText(s.getEquipment().getEquipment_name());
		} else if(s.getLeaseUnit() != null) {
			viewHolder.tvLocation.setText(s.getLeaseUnit().getLeases().getTenant() + " " + s.getLeaseUnit().getUnit().getUnitNumber());
		} else if(s.getUnit() != null) {
			viewHolder.tvLocation.setText(s.getUnit().getUnitNumber());
		}
		
		viewHolder.tvSession.setText(s.getSession());

		// Building Last modified text
		String lastM = "";
		// The stored value is parsed as milliseconds, and 10 or less counts as no timestamp. A
		// non-numeric string makes Long.valueOf throw NumberFormatException.
		if(Long.valueOf(s.getLast_update_datetime()) > 10) {
			lastM += Function.convertMilliSecondToAnyFormat(Long.valueOf(s.getLast_update_datetime()), "dd-MM-yyyy") + " at " + Function.convertMilliSecondToAnyFormat(Long.valueOf(s.getLast_update_datetime()), "kk:mm");
		}
		// With a name but no timestamp the text starts with " by "; with neither part, the check
		// below shows "-" instead of an empty field.
		if(s.getLastUpdateByContact() != null && !TextUtils.isEmpty(s.getLastUpdateByContact().getName())) {
			lastM += " by " + s.getLastUpdateByContact().getName();
		}
		if(TextUtils.isEmpty(lastM))
			lastM = "-";
		viewHolder.tvLastModified.setText(lastM);
		
		viewHolder.tvStatus.setText(s.getStatus());
		viewHolder.tvProgress.setText(s.getProgress());
		
		return convertView;
	}
	
	/**
	 * Class DailyChecklistTaskViewHolder to minimize number of findViewById needed to call in Adapter
	 */
	private class DailyChecklistTaskViewHolder {
		TextView tvLocation;
		TextView tvLastModified;
		TextView tvProgress;
		TextView tvStatus;
		TextView tvSession;
		
		DailyChecklist checklist;
		
		void setChecklist(DailyChecklist checklist) {
			this.checklist = checklist;
		}
	}
}
