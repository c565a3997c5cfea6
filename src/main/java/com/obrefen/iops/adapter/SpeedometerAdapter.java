/*
 * Feeds a RecyclerView whose rows each show a half-doughnut pie chart built entirely in code. Each
 * bind runs initChart on the row's chart: it pulls the chart's lower half out of view, builds a
 * centre legend with coloured circles, attaches four randomly sized slices from setData and
 * animates them in. The legend circles and the slices take colours from MATERIAL_COLORS in the
 * same index order, so circle i matches slice i. The adapter registers itself as click listener on
 * the chart, the clickable area and the whole row.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.obrefen.iops.R;

import java.util.ArrayList;
import java.util.List;

public class SpeedometerAdapter extends RecyclerView.Adapter<SpeedometerAdapter.MallViewHolder> implements View.OnClickListener {

    List<String> malls;
    Display display;

    /**
     * The list sets the item count, so it must be non-null; the display is only stored.
     */
    public SpeedometerAdapter(List<String> mallList, Display display) {
        malls = mallList;
        this.display = display;
    }

    @Override
    public MallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_handover_mallchooser, parent, false);
        return new MallViewHolder(itemView);
    }

    public String getItem(int position) {
        // Returns null for a null or empty list or a negative position; a position at or past the
        // end still reaches List.get and throws IndexOutOfBoundsException.
        return malls != null && malls.size() > 0 && position >= 0 ? malls.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // Unlike getItem, this dereferences the list directly, so it throws if the list is null.
        return malls.size();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBindViewHolder(final MallViewHolder holder, int position) {
        // Position is not used, so every bind gives the row fresh random slices and the same
        // centre text; the listeners are set again because the holder may come from a recycled
        // row.
        initChart(holder.chart, holder);
        holder.chart.setOnClickListener(this);
        holder.clickableArea.setOnClickListener(this);

        holder.mView.setOnClickListener(this);
    }

    protected String[] mMonths = new String[]{
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec"
    };

    /**
     * Slice labels come from here by index modulo its length, so slice 0 is labelled Party A; the
     * labels are not drawn because slice text is turned off.
     */
    protected String[] mParties = new String[]{
            "Party A", "Party B", "Party C", "Party D", "Party E", "Party F", "Party G", "Party H",
            "Party I", "Party J", "Party K", "Party L", "Party M", "Party N", "Party O", "Party P",
            "Party Q", "Party R", "Party S", "Party T", "Party U", "Party V", "Party W", "Party X",
            "Party Y", "Party Z"
    };


    public class MallViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final PieChart chart;
        public final TextView tvMall;
        public LinearLayout clickableArea;
        public String mall;

        /**
         * Looks up the chart, mall label and clickable area once per inflated row so later binds
         * skip findViewById.
         */
        public MallViewHolder(View view) {
            super(view);
            mView = view;
            chart = (PieChart) view.findViewById(R.id.chart);
            tvMall = (TextView) view.findViewById(R.id.tvMall);
            clickableArea = (LinearLayout) view.findViewById(R.id.clickableArea);
        }

        @Override
        public String toString() {
            return super.toString() + mall;
        }
    }

    void initChart(PieChart mChart, MallViewHolder holder) {
        mChart.setBackgroundColor(Color.WHITE);
        // Runs first on every bind and overwrites any earlier bottom margin, so repeated binds do
        // not stack the offset.
        moveOffScreen(mChart, 400);

        mChart.setDescription("");
        mChart.setDrawSliceText(false);

        mChart.setCenterText(generateCenterSpannableText(holder.mView.getContext()));

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        // Both radii are percentages of the chart radius, so slices show only between 78 and 100
        // percent, and the white translucent band from 78 to 81 blends into the white hole.
        mChart.setHoleRadius(78f);
        mChart.setTransparentCircleRadius(81f);

        mChart.setDrawCenterText(true);

        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(true);

        mChart.setMaxAngle(180f); // HALF CHART
        // A start angle of 180 puts the first slice at the left edge; with a 180-degree maximum
        // the slices sweep clockwise over the top to the right edge, which is the half
        // moveOffScreen leaves visible.
        mChart.setRotationAngle(180f);
        // Moves the legend 20 right and 30 up so it sits inside the visible upper half of the
        // hole.
        mChart.setCenterTextOffset(20, -30);

        mChart.setData(setData(4, 100));

        // Requests a redraw with the new data; animateY then replays the slices growing in over
        // 1400 ms on each bind.
        mChart.invalidate();

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

    }

    private PieData setData(int count, float range) {

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // NOTE: The order of the entries when being added to the entries array determines their position around the center of
        // the chart.
        for (int i = 0; i < count; i++) {
            // With range 100 each value is Math.random() * 100 + 20, so it lies in [20, 120); a
            // random 0.5 gives 70. The chart sizes slices by their share of the total.
            entries.add(new PieEntry((float) ((Math.random() * range) + range / 5), mParties[i % mParties.length]));
        }

        PieDataSet dataSet = new PieDataSet(entries, "Election Results");

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.MATERIAL_COLORS)
            colors.add(c);

        // Colours are assigned to slices by index in order, so slice i takes MATERIAL_COLORS[i],
        // the same index used for the matching legend circle.
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        // Values are not drawn, so the percent formatter and text size only take effect if value
        // drawing is turned on.
        data.setDrawValues(false);

        return data;
    }

    /**
     * Builds the four-line centre legend, placing one coloured circle in the leading spaces of
     * each line.
     */
    private SpannableString generateCenterSpannableText(Context context) {

        SpannableString s = new SpannableString("    Handed over: 60\n   Handed over with defects: 17\n   Outstanding: 18\n   Vacant: 26");
        // The span runs from index 0 up to, not including, the last character: 0 to 83 of a text
        // 84 characters long.
        s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, s.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Drawable circle = context.getResources().getDrawable(R.drawable.circle);
        circle.setColorFilter(ColorTemplate.MATERIAL_COLORS[0], PorterDuff.Mode.SRC_OVER);
        // A drawable starts with empty bounds and would draw nothing; these 20 by 20 pixel bounds
        // set the circle's size.
        circle.setBounds(0, 0, 20, 20);
        ImageSpan span = new ImageSpan(circle, ImageSpan.ALIGN_BASELINE);
        // An ImageSpan draws its drawable in place of the characters it covers; indices 1 and 2
        // are two of the four leading spaces of the first line, so this circle replaces them.
        s.setSpan(span, 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Drawable circle1 = context.getResources().getDrawable(R.drawable.circle);
        circle1.setColorFilter(ColorTemplate.MATERIAL_COLORS[1], PorterDuff.Mode.SRC_OVER);
        circle1.setBounds(0, 0, 20, 20);
        ImageSpan span1 = new ImageSpan(circle1, ImageSpan.ALIGN_BASELINE);
        // The first newline is at index 19, so index 21 is the middle of the three spaces before
        // "Handed over with defects"; every hard-coded index must be recounted if the text
        // changes.
        s.setSpan(span1, 21, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Drawable circle2 = context.getResources().getDrawable(R.drawable.circle);
        circle2.setColorFilter(ColorTemplate.MATERIAL_COLORS[2], PorterDuff.Mode.SRC_OVER);
        circle2.setBounds(0, 0, 20, 20);
        ImageSpan span2 = new ImageSpan(circle2, ImageSpan.ALIGN_BASELINE);
        // The second newline is at index 51, so index 53 is the middle space before "Outstanding".
        s.setSpan(span2, 53, 54, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Drawable circle3 = context.getResources().getDrawable(R.drawable.circle);
        circle3.setColorFilter(ColorTemplate.MATERIAL_COLORS[3], PorterDuff.Mode.SRC_OVER);
        circle3.setBounds(0, 0, 20, 20);
        ImageSpan span3 = new ImageSpan(circle3, ImageSpan.ALIGN_BASELINE);
        // The third newline is at index 70, so index 72 is the middle space before "Vacant".
        s.setSpan(span3, 72, 73, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

    /**
     * Casts the chart's layout params to FrameLayout.LayoutParams, so the chart must sit directly
     * in a FrameLayout or the cast throws ClassCastException.
     */
    private void moveOffScreen(PieChart mChart, int fixedheight) {

        // pull the lower part of the chart out of view with a negative bottom margin
        int height = (int) (fixedheight * 0.65);

        FrameLayout.LayoutParams rlParams =
                (FrameLayout.LayoutParams) mChart.getLayoutParams();
        // With fixedheight 400, height is (int) (400 * 0.65) = 260, so the bottom margin is -260
        // pixels whatever the chart's measured height is.
        rlParams.setMargins(0, 0, 0, -height);
        mChart.setLayoutParams(rlParams);
    }
}
