/*
 * Chart value formatter that prints one fractional digit and at least one integer digit. It uses
 * German symbols, so the decimal separator is a comma: 3.14f becomes "3,1". The formatter is built
 * once and reused for every value.
 */
package com.teltelin.vampire.vampire;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class MyValueFormatter implements IValueFormatter {

    private NumberFormat formatter;

    public MyValueFormatter() {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols( Locale.GERMAN );
        formatter = new DecimalFormat("#0.0", otherSymbols);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return formatter.format(value);
    }
}
