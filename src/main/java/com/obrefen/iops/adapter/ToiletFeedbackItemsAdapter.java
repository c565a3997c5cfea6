/*
 * Lists the feedback options for one location, showing each option's label, history count and
 * unresolved count, with the tick highlighted when nothing is unresolved and the cross highlighted
 * otherwise. Tapping the tick on an option whose status is not Closed first writes the status
 * change into the local database, then asks the owning activity to refresh, then queues an
 * UpdateToiletStatusJob on the application's shared JobManager. The database write and the job get
 * the same location, option id, contact id and timestamp. locationID, jobManager and activity are
 * fixed at construction and shared by all rows.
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
import com.obrefen.iops.activity.ToiletFeedbackItemsActivity;
import com.obrefen.iops.database.DatabaseHelper;
import com.obrefen.iops.entity.ToiletFeedbackOption;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.job.UpdateToiletStatusJob;

import java.util.Calendar;
import java.util.List;

public class ToiletFeedbackItemsAdapter extends ArrayAdapter<ToiletFeedbackOption>
{
	public List<ToiletFeedbackOption> toiletFeedbackItems = null;
	/**
	 * Location whose options these are; passed unchanged to both the database update and the
	 * queued job.
	 */
	String locationID = "";
	/**
	 * Taken once from the application singleton, so each row's click queues on the same manager.
	 */
	JobManager jobManager;
	
	/**
	 * Its refreshData is called after every local status write so the list reloads with the new
	 * state.
	 */
	ToiletFeedbackItemsActivity activity;
	
	public ToiletFeedbackItemsAdapter(Context context, List<ToiletFeedbackOption> feedbackItems,String locationID, ToiletFeedbackItemsActivity activity)
	{
		super(context, R.layout.row_toilet_feedback_items, feedbackItems);
		this.toiletFeedbackItems = feedbackItems;
		this.locationID = locationID;
		this.jobManager = iOPS.getInstance().getJobManager();
		this.activity = activity;
	}

	/**
	 * Returns null only for a null or empty list or a negative index; larger indexes throw from
	 * the list.
	 */
	@Override
	public ToiletFeedbackOption getItem(int i)
	{
		if (toiletFeedbackItems != null && toiletFeedbackItems.size() > 0 && i >= 0) {
			return toiletFeedbackItems.get(i);
		}

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ToiletFeedbackOption tf = toiletFeedbackItems.get(position);

		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ToiletFeedbackItemItemsViewHolder holder;
		if (convertView == null) {

			// set layout
			convertView = vi.inflate(R.layout.row_toilet_feedback_items, null);

			// set view holder
			holder = new ToiletFeedbackItemItemsViewHolder();

			// add view to holder
			holder.tvJobList = (TextView) convertView.findViewById(R.id.tvJobList);
			holder.tvComplaintCount = (TextView) convertView.findViewById(R.id.tvComplaintCount);
			holder.tvHistoryCount = (TextView) convertView.findViewById(R.id.tvHistoryCount);
			
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
			holder.ivCross = (ImageView) convertView.findViewById(R.id.ivCross);

			convertView.setTag(holder);
		} else {

			holder = (ToiletFeedbackItemItemsViewHolder) convertView.getTag();

		}

		holder.tvJobList.setText(tf.getFeedback_option());
		// Counts go through String.valueOf so setText receives text, not a number it could read as
		// a resource id.
		holder.tvHistoryCount.setText(String.valueOf(tf.getHistoryCount()));
		holder.tvComplaintCount.setText(String.valueOf(tf.getUnresolvedCount()));
		
		// Zero unresolved selects the tick and blanks the cross, and any other count does the
		// reverse. Both images are set on every bind so a reused row never keeps another option's
		// state.
		if(tf.getUnresolvedCount() == 0)
		{
			holder.ivCheck.setImageResource(R.drawable.tick_select);
			holder.ivCross.setImageResource(R.drawable.cross_blank_);
		}else{
			holder.ivCheck.setImageResource(R.drawable.tick_blank);
			holder.ivCross.setImageResource(R.drawable.cross_select);
		}
		
		// Case-insensitive match. getStatus must not be null. Closed options get no click handler,
		// and lose the one a reused row may still carry.
		if(!tf.getStatus().equalsIgnoreCase("Closed"))
		{
		
			// The listener captures the final tf, so a click acts on the option bound at this
			// moment; rebinding the row replaces the listener.
			holder.ivCheck.setOnClickListener(new View.OnClickListener() {
				
	            @Override
	            public void onClick(View v) {
	            	
	            	Calendar c = Calendar.getInstance();
	            	// One timestamp is read here and passed to both the database write and the
	            	// job, so both carry the same time.
	            	Long date = c.getTimeInMillis();
	            	
	            	//update database immediately
	            	DatabaseHelper.getInstance(getContext()).updateFeedbackStatus(locationID, tf.getId(),User.getUser().getContact().getId(),date);
	            	// Runs after the database write so the refreshed data already includes the new
	            	// status.
	            	activity.refreshData();
	            	
	                // The job runs in the background with the same arguments;
	                // User.getUser().getContact() must be non-null for both calls.
	                jobManager.addJobInBackground(new UpdateToiletStatusJob(locationID, tf.getId(),User.getUser().getContact().getId(),date));
				    
	            }
	            
			});
		} else {
			holder.ivCheck.setOnClickListener(null);
		}
		return convertView;
	}

	private class ToiletFeedbackItemItemsViewHolder
	{
		TextView tvHistoryCount;
		TextView tvComplaintCount;
		TextView tvJobList;
		
		ImageView ivCheck;
		ImageView ivCross;
	}
}
