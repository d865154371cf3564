// Stand-in for MPAndroidChart's axis label formatter interface (v3.0.x shape): not served here.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis position into the label drawn there. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
