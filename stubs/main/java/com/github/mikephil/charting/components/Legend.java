// Stand-in for MPAndroidChart's Legend: when enabled, the chart draws one colour key per data set.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
