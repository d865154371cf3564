// Stand-in for MPAndroidChart's ViewPortHandler: here only a parameter type of IValueFormatter.
package com.github.mikephil.charting.utils;

/** The chart area, as handed to value formatters; it carries nothing that callers read. */
public class ViewPortHandler {
}
