// Stand-in for MPAndroidChart's ILineDataSet: the interface the app keeps its line data sets under.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
    int getEntryCount();
}
