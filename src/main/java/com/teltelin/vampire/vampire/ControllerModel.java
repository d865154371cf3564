/*
 * Models one numeric setting: its range, step, current value and an auto-mode flag. It builds the
 * list of text values from min to max in step increments and reports changes to a registered
 * Callback as indexes into that list. registerCallBack must be called before setMainParameters,
 * because setMainParameters builds the list and immediately calls the callback. Each notification
 * carries ownCode so a listener shared by several models can tell them apart.
 */
package com.teltelin.vampire.vampire;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class ControllerModel {
    private Callback callback;
    private float minValue;
    private float maxValue;
    private float currentValue;
    /**
     * -1 means not yet reported, so the first updateAutoModeEnabled call always notifies.
     */
    private int autoModeEnabled = -1;
    private ArrayList<String> displayedValues;
    private float step;
    private String label;
    private int ownCode = hashCode();
    DecimalFormatSymbols dfs;
    DecimalFormat df;

    public interface Callback {
        void updateAll(int code, int indexOfCurrentValue, ArrayList<String> displayedValues, String label);

        void updateCurrentValue(int code, int indexOfCurrentValue);

        void updateAutoModeEnabled(int code, boolean enabled);
    }

    public void registerCallBack(Callback callBack) {
        callback = callBack;
    }

    public void setMainParameters(float currentValue, float minValue, float maxValue, float step, String label) {
        // An English locale with a '.' separator keeps the list text parseable by Float.parseFloat
        // in getRealValueByIndex.
        dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        dfs.setDecimalSeparator('.');
        df = new DecimalFormat("#0.0", dfs);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
        this.label = label;

        // Only the lower bound is clamped. A value above maxValue is kept as given, and its index
        // lookup yields -1 when it is not in the list.
        if (currentValue < minValue) {
            this.currentValue = minValue;
        } else {
            this.currentValue = currentValue;
        }

        createDisplayedValues(minValue, maxValue, step);

        updateAll();
    }

    private void updateAll() {
        if (step >= 1) {
            callback.updateAll(ownCode, displayedValues.indexOf(String.valueOf(Math.round(currentValue))), displayedValues, label);
        } else {
            callback.updateAll(ownCode, displayedValues.indexOf(String.valueOf(df.format(currentValue))), displayedValues, label);
        }
    }

    public void updateCurrentValue(float value){
        if (currentValue != value) {
            currentValue = value;

            // The index is looked up the same way the list was built: rounded for whole steps,
            // as one-decimal text for fractional ones.
            if (step >= 1) {
                // The callback fires only when the new value matches a listed entry.
                if (displayedValues.indexOf(String.valueOf(Math.round(value))) != -1) {
                    callback.updateCurrentValue(ownCode, displayedValues.indexOf(String.valueOf(Math.round(value))));
                }
            } else if (displayedValues.indexOf(String.valueOf(df.format((double) value))) != -1) {
                callback.updateCurrentValue(ownCode, displayedValues.indexOf(String.valueOf(df.format((double) value))));
            }
        }
    }

    public void updateAutoModeEnabled(boolean enabled) {
        if (autoModeEnabled != (enabled ? 1 : 0)) {
            autoModeEnabled = enabled ? 1 : 0;
            callback.updateAutoModeEnabled(ownCode, getAutoModeEnabled());
        }
    }

    /**
     * Parses a list entry back to a number; the index must lie within the list.
     */
    public float getRealValueByIndex(int index) {
        return Float.parseFloat(displayedValues.get(index));
    }

    public float getCurrentValue() {

        return currentValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getStep() {
        return step;
    }

    public boolean getAutoModeEnabled() {

        return autoModeEnabled == 1;
    }

    private void createDisplayedValues(float minValue, float maxValue, float step) {
        // exp scales the rounding to the step's decimal place. A step of 0.5 gives floor(-0.30) =
        // -1, so factor = 10 and each sum is rounded to one decimal; a step of 5 gives factor 1.
        final int exp = (int) Math.floor(Math.log10(step));
        double factor = 0;

        displayedValues = new ArrayList<>();

        // maxValue is included when the steps hit it exactly. step must be positive for the loop
        // to end.
        while (minValue <= maxValue) {
            if (step >= 1) {
                displayedValues.add(String.valueOf(Math.round(minValue)));
            } else {
                displayedValues.add(String.valueOf(df.format(minValue)));
            }

            factor = Math.pow(10, -exp);
            // Rounding each sum stops float drift from building up; 0.1 + 0.2 becomes 0.3 and not
            // 0.30000001.
            minValue = (float) (Math.round((minValue + step) * factor) / factor);
        }
    }
}
