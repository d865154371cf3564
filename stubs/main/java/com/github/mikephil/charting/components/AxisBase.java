// Stand-in for MPAndroidChart's AxisBase: range, labels and lines of one chart axis.
// The getters after the app's setters are for the stand-in chart, which draws from them.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private boolean centerAxisLabels;
    /**
     * The library starts granularity at 1, and its setGranularity also turns granularity on; this
     * stub starts at 0 and has no such switch.
     */
    private float granularity = 0f;
    private float[] gridDash;
    // Written by the app's refresh thread, read while drawing.
    private volatile float axisMinimum = Float.NaN;
    private volatile float axisMaximum = Float.NaN;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    /** Labels are drawn halfway between grid lines instead of on them. */
    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    /** No limit lines exist in this stand-in, so where they would go does not matter. */
    public void setDrawLimitLinesBehindData(boolean enabled) {
    }

    /** No limit lines exist in this stand-in: there is nothing to remove. */
    public void removeAllLimitLines() {
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[] {lineLength, spaceLength, phase};
    }

    /** Fixes the low end of the axis; without it the data's minimum is used. */
    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** Fixes the high end of the axis; without it the data's maximum is used. */
    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    // ---- read by the chart ----

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }

    public float getGranularity() {
        return granularity;
    }

    /** {length, space, phase} in dp, or null for solid grid lines. */
    public float[] getGridDash() {
        return gridDash;
    }

    /** NaN until setAxisMinimum. */
    public float getAxisMinimum() {
        // The library returns the minimum worked out from the data when none was set, but this
        // stub keeps NaN.
        return axisMinimum;
    }

    /** NaN until setAxisMaximum. */
    public float getAxisMaximum() {
        return axisMaximum;
    }
}
