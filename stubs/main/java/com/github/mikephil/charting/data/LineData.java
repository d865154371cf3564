// Stand-in for MPAndroidChart's LineData: the data sets one LineChart draws.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    /** Keeps a copy of the list, so the caller may reuse its own. */
    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<>() : new ArrayList<>(dataSets);
    }

    /** Read by the chart when it draws. */
    public List<ILineDataSet> getDataSets() {
        // The library returns its own mutable list instead.
        return Collections.unmodifiableList(dataSets);
    }
}
