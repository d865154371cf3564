// Stand-in for MPAndroidChart's XAxis: the horizontal axis of a chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /** Where the labels go; without a position they go below the chart area. */
    public enum XAxisPosition { TOP_INSIDE }

    /**
     * Null until set; the library starts at TOP.
     */
    private XAxisPosition position;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** Read by the chart; null until setPosition. */
    public XAxisPosition getPosition() {
        return position;
    }
}
