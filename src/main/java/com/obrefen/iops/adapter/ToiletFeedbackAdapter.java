/*
 * Shows one row per ToiletFeedbackLocation with its name, satisfied count and progress text,
 * reusing row views through a holder kept in each view's tag. getCount, getItem and getView all
 * read the list field, which is the same list passed to the ArrayAdapter superclass, so the field
 * must not be null.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.entity.ToiletFeedbackLocation;

import java.util.List;

public class ToiletFeedbackAdapter extends ArrayAdapter<ToiletFeedbackLocation>
{
	public List<ToiletFeedbackLocation> toiletFeedbackList = null;

	public ToiletFeedbackAdapter(Context context, List<ToiletFeedbackLocation> locations)
	{
		super(context, R.layout.row_toilet_feedback, locations);
		this.toiletFeedbackList = locations;
	}

	/**
	 * Returns null only for a null or empty list or a negative index; larger indexes throw from
	 * the list.
	 */
	@Override
	public ToiletFeedbackLocation getItem(int i)
	{
		if (toiletFeedbackList != null && toiletFeedbackList.size() > 0 && i >= 0) {
			return toiletFeedbackList.get(i);
		}

		return null;
	}

	@Override
	@NonNull
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ToiletFeedbackLocation tf = toiletFeedbackList.get(position);

		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ToiletFeedbackViewHolder holder;
		// New views get a holder with their three text views looked up once; recycled views reuse
		// it from the tag.
		if (convertView == null) {

			// set layout
			convertView = vi.inflate(R.layout.row_toilet_feedback, null);

			// set view holder
			holder = new ToiletFeedbackViewHolder();

			// add view to holder
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);

			holder.tvGood = (TextView) convertView.findViewById(R.id.tvGood);
			holder.tvBad = (TextView) convertView.findViewById(R.id.tvBad);

			convertView.setTag(holder);
		} else {

			holder = (ToiletFeedbackViewHolder) convertView.getTag();

		}

		holder.tvName.setText(tf.getName());
		// String.valueOf makes the count plain text, so setText shows the number rather than
		// reading it as a resource id if the count is an int.
		holder.tvGood.setText(String.valueOf(tf.getCountSatisfied()));
		holder.tvBad.setText(tf.getProgress());

		return convertView;
	}

	/**
	 * Size comes from the list field, so the row count follows any change made to that list.
	 */
	@Override
	public int getCount()
	{
		return toiletFeedbackList.size();
	}

	private class ToiletFeedbackViewHolder
	{
		TextView tvName;
		TextView tvGood;
		TextView tvBad;
	}

}
