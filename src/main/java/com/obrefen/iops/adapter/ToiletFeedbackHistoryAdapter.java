/*
 * Lists ToiletFeedback reports, each row showing when it was reported, when it was resolved, the
 * elapsed time between the two and the person in charge. Both datetimes are turned into times with
 * Function.convertStringToSecond and passed to Function.getTimelapseString for the elapsed text. A
 * report with an empty resolved datetime counts as open: its cleaning column shows a dash and its
 * elapsed time runs up to the moment the row is drawn. Row views are reused through a holder in
 * each view's tag, so every field is set on each bind.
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
import com.obrefen.iops.entity.ToiletFeedback;
import com.obrefen.iops.util.Function;

import java.util.Calendar;
import java.util.List;

public class ToiletFeedbackHistoryAdapter extends ArrayAdapter<ToiletFeedback>
{
	public List<ToiletFeedback> toiletFeedbackItems = null;
	int sort = 0;

	public ToiletFeedbackHistoryAdapter(Context context, List<ToiletFeedback> feedbackItems)
	{
		super(context, R.layout.row_toilet_feedback_history, feedbackItems);
		this.toiletFeedbackItems = feedbackItems;
	}

	/**
	 * Returns null only for a null or empty list or a negative index; larger indexes throw from
	 * the list.
	 */
	@Override
	public ToiletFeedback getItem(int i)
	{
		if (toiletFeedbackItems != null && toiletFeedbackItems.size() > 0 && i >= 0) {
			return toiletFeedbackItems.get(i);
		}

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ToiletFeedback tf = toiletFeedbackItems.get(position);

		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ToiletFeedbackHistoryItemsViewHolder holder;
		// New views get a holder with their four text views looked up once; recycled views reuse
		// it from the tag.
		if (convertView == null) {

			// set layout
			convertView = vi.inflate(R.layout.row_toilet_feedback_history, null);

			// set view holder
			holder = new ToiletFeedbackHistoryItemsViewHolder();

			// add view to holder
			holder.tvCleaning = (TextView) convertView.findViewById(R.id.tvCleaning);
			holder.tvCreated = (TextView) convertView.findViewById(R.id.tvCreated);
			holder.tvPICName = (TextView) convertView.findViewById(R.id.tvPICName);
			holder.tvTimelapse = (TextView) convertView.findViewById(R.id.tvTimelapse);

			convertView.setTag(holder);
		} else {

			holder = (ToiletFeedbackHistoryItemsViewHolder) convertView.getTag();

		}

		// A null entry skips all binding and returns the row as it was inflated or recycled.
		if (tf != null) {

			// handle timelapse
			Long firstTime = Function.convertStringToSecond(tf.getReported_datetime());
			// Both branches below assign this, so the zero start value never reaches
			// getTimelapseString.
			Long secondTime = 0L;

			// set datetime text
			holder.tvCreated.setText(tf.getReported_datetime());

			// An empty resolved datetime marks an open report; getResolved_datetime must not
			// return null here.
			if (tf.getResolved_datetime().isEmpty() || tf.getResolved_datetime().equalsIgnoreCase("")) {
				holder.tvCleaning.setText("-");
				// Open reports measure against the current moment, so their timelapse grows each
				// time the row is redrawn.
				secondTime = Calendar.getInstance().getTimeInMillis();
			} else {
				holder.tvCleaning.setText(tf.getResolved_datetime());
				// Resolved reports use the stored resolution time, so their timelapse stays the
				// same on every redraw.
				secondTime = Function.convertStringToSecond(tf.getResolved_datetime());
			}

			// handle timelapse
			holder.tvTimelapse.setText(Function.getTimelapseString(firstTime, secondTime));

			// An empty or missing person clears the name a reused row may still show.
			if (tf.getPersonInCharge() != null && !TextUtils.isEmpty(tf.getPersonInCharge().getName())) {
				holder.tvPICName.setText(tf.getPersonInCharge().getName());
			} else {
				holder.tvPICName.setText("");
			}
		}
		return convertView;
	}

	private class ToiletFeedbackHistoryItemsViewHolder
	{
		TextView tvCreated;
		TextView tvCleaning;
		TextView tvTimelapse;
		TextView tvPICName;
	}

}
