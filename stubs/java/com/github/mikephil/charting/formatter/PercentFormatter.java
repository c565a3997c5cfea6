package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart's percent value formatter: not the real library. adapter/
 * SpeedometerAdapter only creates one and hands it to PieData.setValueFormatter; it has no members.
 */
public class PercentFormatter {

    public PercentFormatter() {
    }
}
