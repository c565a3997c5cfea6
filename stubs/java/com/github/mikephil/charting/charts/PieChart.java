package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.PieData;

/**
 * Stand-in for MPAndroidChart's pie chart: not the real library; the chart renderer is not rebuilt
 * here. A plain View that can be inflated from XML and takes the settings adapter/SpeedometerAdapter
 * makes; the setters only store their values and the view draws nothing but its background.
 */
public class PieChart extends View {

    private String description;
    private boolean drawSliceText;
    private CharSequence centerText;
    private boolean drawHoleEnabled;
    private int holeColor;
    private int transparentCircleColor;
    private float holeRadius;
    private float transparentCircleRadius;
    private boolean drawCenterText;
    private boolean rotationEnabled;
    private boolean highlightPerTapEnabled;
    private float maxAngle;
    private float rotationAngle;
    private float centerTextOffsetX;
    private float centerTextOffsetY;
    private PieData data;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setMaxAngle(float degrees) {
        maxAngle = degrees;
    }

    public void setRotationAngle(float degrees) {
        rotationAngle = degrees;
    }

    public void setCenterTextOffset(float x, float y) {
        centerTextOffsetX = x;
        centerTextOffsetY = y;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    /** Nothing is drawn, so there is nothing to animate. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }
}
