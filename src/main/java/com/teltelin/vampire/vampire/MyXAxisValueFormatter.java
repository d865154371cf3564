/*
 * X-axis formatter that turns an axis position into a label from a SparseArray set through
 * setStringValues. The position is truncated to int, so 2.7 reads key 2.
 */
package com.teltelin.vampire.vampire;

import android.util.SparseArray;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class MyXAxisValueFormatter implements IAxisValueFormatter {

    private SparseArray<String> mValues;

    public MyXAxisValueFormatter() {

    }

    public void setStringValues( SparseArray<String> values ) {
        mValues = values;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if ( mValues == null ) return "";
        // The range checks assume the keys run from 0 to size-1. Out-of-range positions, or an
        // array that was never set, produce an empty label.
        if ( value >= mValues.size() ) return "";
        if ( value < 0f ) return "";

        return mValues.get((int)value);
    }
}
