// Stand-in for MPAndroidChart's YAxis: a vertical axis on the left or the right of a chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** Which axis a data set is measured against. */
    public enum AxisDependency { LEFT, RIGHT }

    /** Where the labels go; without a position they go outside the chart area. */
    public enum YAxisLabelPosition { INSIDE_CHART }

    private final AxisDependency dependency;
    /**
     * Null until set; the library starts at OUTSIDE_CHART.
     */
    private YAxisLabelPosition position;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return dependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    /** Read by the chart; null until setPosition. */
    public YAxisLabelPosition getLabelPosition() {
        return position;
    }
}
