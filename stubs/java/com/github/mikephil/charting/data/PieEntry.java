package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's pie slice entry: not the real library. Holds a slice's value and
 * label as adapter/SpeedometerAdapter creates them.
 */
public class PieEntry {

    private final float value;
    private final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }
}
