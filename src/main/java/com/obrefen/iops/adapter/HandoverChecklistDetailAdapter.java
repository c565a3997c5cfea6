/*
 * Shows handover checklist items as editable rows and writes each change to the in-memory item and
 * the local database, then queues an upload job. The tick and cross toggle status through
 * setAction. Tapping the row opens a dialog for condition and number. Focusing the remark reveals
 * an update button, and the chat area opens ChecklistItemLogActivity with the ids given to the
 * constructor. Each update method stamps the time and current user, refreshes the owning fragment,
 * adds an UpdateChecklistItemJob and has DatabaseFunction re-check the parent checklist's status.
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
import com.obrefen.iops.fragment.FragmentHandoverChecklistItem;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.job.UpdateChecklistItemJob;

import java.util.Calendar;
import java.util.List;

/**
 * Adapter class to show Handover Checklist items
 */
public class HandoverChecklistDetailAdapter extends ArrayAdapter<ChecklistItem> {

	public List<ChecklistItem> items = null;
	FragmentHandoverChecklistItem fragmentHandoverChecklistItem;
	/**
	 * Taken from the application singleton once per adapter; every edit in any row adds its upload
	 * job here.
	 */
	JobManager jobManager;

	/**
	 * These four ids are only forwarded as extras to the item log screen.
	 */
	private String equipmentId;
	private String locationId;
	private String tenantId;
	private String propertyId;

	public HandoverChecklistDetailAdapter(Context context, List<ChecklistItem> objects, FragmentHandoverChecklistItem fragmentHandoverChecklistItem, String equipmentId, String locationId, String tenantId, String propertyId) {
		super(context, R.layout.row_handover_checklist_task, objects);
		this.items = objects;
		this.fragmentHandoverChecklistItem = fragmentHandoverChecklistItem;
		this.jobManager = iOPS.getInstance().getJobManager();

		this.locationId = locationId;
		this.tenantId = tenantId;
		this.equipmentId = equipmentId;
		this.propertyId = propertyId;

	}
	
	@Override
	public ChecklistItem getItem(int i) {
		if(items != null && items.size() > 0 && i >= 0)
			return items.get(i);
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ChecklistItem s = items.get(position);
		final ChecklistItemTaskViewHolder viewHolder;
		
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Rows are built from row_checklist_item; the layout id passed to the superclass is
	        // not what getView inflates.
	        convertView = inflater.inflate(R.layout.row_checklist_item, null);
	        
	        // Create ViewHolder object to minimize number of findViewById needed to call
	        viewHolder = new ChecklistItemTaskViewHolder();
			viewHolder.tvSN = (TextView) convertView.findViewById(R.id.tvSN);
			viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
			viewHolder.tvCondition = (TextView) convertView.findViewById(R.id.tvCondition);
			viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
			viewHolder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
			viewHolder.ivComplete = (ImageView) convertView.findViewById(R.id.ivComplete);
			viewHolder.ivNotComplete = (ImageView) convertView.findViewById(R.id.ivNotComplete);
			viewHolder.etRemark = (EditText) convertView.findViewById(R.id.etRemark);
			viewHolder.tvUpdateRemark = (TextView) convertView.findViewById(R.id.tvUpdateRemark);
			viewHolder.layoutItem = (LinearLayout) convertView.findViewById(R.id.layoutItem);
			viewHolder.ivRemark = (ImageView) convertView.findViewById(R.id.ivRemark);
			viewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
			viewHolder.layoutChatting = (RelativeLayout) convertView.findViewById(R.id.layoutChatting);

			convertView.setTag(viewHolder);
	        
		} else {
			viewHolder = (ChecklistItemTaskViewHolder) convertView.getTag();
		}
		// Listeners below read holder.ref at click time, so they act on the item the recycled row
		// is showing now, not on the position captured when it was first inflated.
		viewHolder.ref = position;
		viewHolder.setChecklistItem(s);
		// A null status shows both icons blank, as "New" does. Only setAction replaces it with
		// "New".
		viewHolder.changeColor();
		
		final ChecklistItemTaskViewHolder holder = viewHolder;


		// Toggles between "Completed" and "New". A "Completed" item goes back to "New", and any
		// other status, null included, becomes "Completed". The result is copied onto the list
		// item with the current time and user as PIC.
		viewHolder.ivComplete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String status = holder.setAction("Completed");
				items.get(holder.ref).setStatus(status);
				// Action date is stored as a millisecond string. updateChecklistItemStatus reads
				// the clock again, so the database timestamp can differ slightly.
				items.get(holder.ref).setAction_date(String.valueOf(Calendar.getInstance().getTimeInMillis()));
				items.get(holder.ref).setPicId(User.getUser().getContact().getId());
				items.get(holder.ref).setPIC(User.getUser().getContact());

				updateChecklistItemStatus(items.get(holder.ref).getId(), status, items.get(holder.ref).getChecklistId());

			}
		});

		// Same toggle with "Issued": an "Issued" item returns to "New", anything else becomes
		// "Issued".
		viewHolder.ivNotComplete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String status = holder.setAction("Issued");
				items.get(holder.ref).setStatus(status);
				items.get(holder.ref).setAction_date(String.valueOf(Calendar.getInstance().getTimeInMillis()));
				items.get(holder.ref).setPicId(User.getUser().getContact().getId());
				items.get(holder.ref).setPIC(User.getUser().getContact());
				updateChecklistItemStatus(items.get(holder.ref).getId(), status, items.get(holder.ref).getChecklistId());

			}
		});
		
		viewHolder.tvSN.setText(s.getSn());
		viewHolder.tvDescription.setText(s.getDescription());
		viewHolder.tvCondition.setText(s.getConditions());
		viewHolder.etRemark.setText(s.getRemark());
        // Each bind resets the remark to its idle look; the update button only appears after the
        // remark gains focus.
        viewHolder.tvUpdateRemark.setVisibility(View.INVISIBLE);
        viewHolder.tvNumber.setText(s.getNumber());

		// Color string is ARGB with a low alpha, giving a faint grey tint for idle; editing
		// switches it to opaque white.
		viewHolder.etRemark.setBackgroundColor(Color.parseColor("#10000000"));
		viewHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Not cancelable, so only Cancel or Submit closes it, and Cancel saves nothing.
				final Dialog dialog = new Dialog(getContext());
				dialog.setContentView(R.layout.dialog_edit_checklist_item_info);
				dialog.setCancelable(false);

				TextView tvSN = (TextView) dialog.findViewById(R.id.tvSN);
				TextView tvDescription = (TextView) dialog.findViewById(R.id.tvDescription);
				final EditText etConditions = (EditText) dialog.findViewById(R.id.etConditions);
				final EditText etNumber = (EditText) dialog.findViewById(R.id.etNo);

				TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
				TextView tvSubmit = (TextView) dialog.findViewById(R.id.tvSubmit);

				tvSN.setText(s.getSn());
				tvDescription.setText(s.getDescription());
				etConditions.setText(s.getConditions());
				etNumber.setText(s.getNumber());

				tvCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				tvSubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String condition = etConditions.getText().toString();
						String num = etNumber.getText().toString();
						// An empty number is saved as "0"; the condition is saved exactly as
						// typed, even when empty.
						if (TextUtils.isEmpty(num)) {
							num = "0";
						}
						// The row's text views are updated directly below rather than through
						// notifyDataSetChanged, so the list is not redrawn.
						items.get(holder.ref).setNumber(num);
						items.get(holder.ref).setConditions(condition);
						items.get(holder.ref).setAction_date(String.valueOf(Calendar.getInstance().getTimeInMillis()));
						items.get(holder.ref).setPicId(User.getUser().getContact().getId());
						items.get(holder.ref).setPIC(User.getUser().getContact());

						updateChecklistItemDetail(items.get(holder.ref).getId(), items.get(holder.ref).getChecklistId(), condition, num);

						holder.tvCondition.setText(condition);
						holder.tvNumber.setText(num);
						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});
		viewHolder.layoutChatting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Extras pass the item id and the four ids the adapter was built with; the intent
				// is started from the adapter's context.
				Intent intent = new Intent(getContext(),ChecklistItemLogActivity.class);
				intent.putExtra("checklistItemId", s.getId());
				intent.putExtra("locationId",locationId);
				intent.putExtra("equipmentId",equipmentId);
				intent.putExtra("tenantId",tenantId);
				intent.putExtra("propertyId",propertyId);
				getContext().startActivity(intent);
			}
		});



		// Only gaining focus is handled. Losing focus leaves the button and white background in
		// place until the update button is tapped.
		viewHolder.etRemark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					holder.etRemark.setFocusable(true);
					holder.etRemark.setFocusableInTouchMode(true);
					holder.etRemark.requestFocus();
					holder.tvUpdateRemark.setVisibility(View.VISIBLE);
					holder.etRemark.setBackgroundColor(Color.parseColor("#ffffff"));

				}

			}
		});

		viewHolder.tvUpdateRemark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The remark is saved as typed, empty included.
				String r = holder.etRemark.getText().toString();
				items.get(holder.ref).setRemark(r);
				items.get(holder.ref).setAction_date(String.valueOf(Calendar.getInstance().getTimeInMillis()));
				items.get(holder.ref).setPicId(User.getUser().getContact().getId());
				items.get(holder.ref).setPIC(User.getUser().getContact());

				updateChecklistItemRemark(items.get(holder.ref).getId(), r, items.get(holder.ref).getChecklistId());

				// Moving focus to tvSN takes it off the remark field before the button is hidden
				// and the idle tint is restored.
				holder.tvSN.setFocusable(true);
				holder.tvSN.setFocusableInTouchMode(true);
				holder.tvSN.requestFocus();
				holder.tvUpdateRemark.setVisibility(View.INVISIBLE);
				holder.etRemark.setBackgroundColor(Color.parseColor("#10000000"));
			}
		});


		// The remark count badge is hidden for counts below 1 and shows the number otherwise.
		if(s.getCountRemarks() < 1)
			viewHolder.tvRemark.setVisibility(View.INVISIBLE);
		else {
			viewHolder.tvRemark.setVisibility(View.VISIBLE);
			viewHolder.tvRemark.setText(String.valueOf(s.getCountRemarks()));
		}
		
		return convertView;
	}
	
	/**
	 * Class ChecklistItemTaskViewHolder to minimize number of findViewById needed to call in Adapter
	 */
	private class ChecklistItemTaskViewHolder {
		TextView tvSN;
		TextView tvDescription;
		TextView tvCondition;
		TextView tvNumber;
		TextView tvRemark;
		ImageView ivComplete;
		ImageView ivNotComplete;
		EditText etRemark;
		TextView tvUpdateRemark;
		LinearLayout layoutItem;
		ImageView ivRemark;
		ImageView ivArrow;
        RelativeLayout layoutChatting;
		int ref;
		ChecklistItem item;
		
		void setChecklistItem(ChecklistItem c) {
			item = c;
		}
		/**
		 * Returns the new status. Null is first turned into "New" so the comparison cannot fail.
		 * The match ignores case, so "completed" with action "Completed" gives "New", while
		 * "Issued" with "Completed" gives "Completed". The icons are redrawn before returning.
		 */
		String setAction(String action){
			if(item.getStatus() == null)
				item.setStatus("New");
			if(item.getStatus().equalsIgnoreCase(action))
				item.setStatus("New");
			else
				item.setStatus(action);
			changeColor();
			return item.getStatus();
		}
		/**
		 * "Completed" selects the tick and "Issued" selects the cross. Any other value, or none,
		 * leaves both blank.
		 */
		void changeColor(){
			if("Completed".equalsIgnoreCase(item.getStatus()))
			{
				ivComplete.setImageDrawable(getContext().getDrawable(R.drawable.tick_select));
				ivNotComplete.setImageDrawable(getContext().getDrawable(R.drawable.cross_blank_));
			}
			else if("Issued".equalsIgnoreCase(item.getStatus()))
			{
				ivComplete.setImageDrawable(getContext().getDrawable(R.drawable.tick_blank));
				ivNotComplete.setImageDrawable(getContext().getDrawable(R.drawable.cross_select));
			}
			else
			{
				ivComplete.setImageDrawable(getContext().getDrawable(R.drawable.tick_blank));
				ivNotComplete.setImageDrawable(getContext().getDrawable(R.drawable.cross_blank_));

			}


		}



	}


	/**
	 * The database row is written first with the current time and user. Only status changes also
	 * refresh the fragment's completion percentage; the remark and detail updates refresh
	 * last-modified only.
	 */
	void updateChecklistItemStatus(String checklistItemId, String status, String checklistId) {
		long lastModified = Calendar.getInstance().getTimeInMillis();
		DatabaseHelper.getInstance(this.getContext()).updateChecklistItemStatus(checklistItemId, status, String.valueOf(lastModified), User.getUser().getContact().getId());
		fragmentHandoverChecklistItem.updateCompletePercentage();
		fragmentHandoverChecklistItem.updateLastModified();
		jobManager.addJobInBackground(new UpdateChecklistItemJob(checklistItemId));
		DatabaseFunction.checkIfChecklistStatusShouldBeChanged(this.getContext(), checklistId);

	}

	/**
	 * Same sequence as the status update, without the percentage refresh; the job carries only the
	 * item id.
	 */
	void updateChecklistItemRemark(String checklistItemId, String remark, String checklistId) {
		long lastModified = Calendar.getInstance().getTimeInMillis();
		DatabaseHelper.getInstance(this.getContext()).updateChecklistItemRemark(checklistItemId, remark, String.valueOf(lastModified), User.getUser().getContact().getId());
		fragmentHandoverChecklistItem.updateLastModified();
		jobManager.addJobInBackground(new UpdateChecklistItemJob(checklistItemId));
		DatabaseFunction.checkIfChecklistStatusShouldBeChanged(this.getContext(), checklistId);

	}


	void updateChecklistItemDetail(String checklistItemId, String checklistId, String conditions, String number) {
		long lastModified = Calendar.getInstance().getTimeInMillis();
		// This database call takes timestamp and user before conditions and number, unlike the
		// remark call, where the remark comes second.
		DatabaseHelper.getInstance(this.getContext()).updateChecklistItemDetail(checklistItemId, String.valueOf(lastModified), User.getUser().getContact().getId(), conditions, number);
		fragmentHandoverChecklistItem.updateLastModified();
		jobManager.addJobInBackground(new UpdateChecklistItemJob(checklistItemId));
		DatabaseFunction.checkIfChecklistStatusShouldBeChanged(this.getContext(), checklistId);

	}
}
