package com.github.mikephil.charting.animation;

/**
 * Stand-in for MPAndroidChart's easing functions: not the real library. Only the option
 * adapter/SpeedometerAdapter passes to PieChart.animateY.
 */
public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
