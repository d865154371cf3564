/*
 * Y-axis formatter that prints one fractional digit with a dot as separator. It takes German
 * symbols and overrides their separator, so 12.34f becomes "12.3". The symbols and format are
 * built anew on each call.
 */
package com.teltelin.vampire.vampire;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MyYAxisValueFormatter implements IAxisValueFormatter {

    public MyYAxisValueFormatter() {

    }

    @Override
    public String getFormattedValue( float value, AxisBase axis ) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols( Locale.GERMAN );
        otherSymbols.setDecimalSeparator( '.' );
        return new DecimalFormat("#0.0", otherSymbols).format(value);
    }

}
