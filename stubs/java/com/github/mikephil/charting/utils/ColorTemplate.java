package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's colour lists: not the real library. adapter/SpeedometerAdapter
 * colours its four slices and the four legend dots with MATERIAL_COLORS[0..3]; these are four
 * Material Design palette colours (500 shades) of this stand-in's own choosing.
 */
public class ColorTemplate {

    public static final int[] MATERIAL_COLORS = {
            0xFF2196F3, // blue
            0xFF4CAF50, // green
            0xFFFFC107, // amber
            0xFFF44336  // red
    };
}
