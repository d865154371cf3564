/*
 * Presents three settings rows for the atmosphere temperature, pressure and humidity held in
 * instance, and edits each through one shared integer dialog that also carries an auto checkbox. A
 * row click opens the dialog in the current display unit. onActivityResult converts the returned
 * value back to the model unit, stores it with its auto flag, refreshes the row, and writes the
 * value and all three auto flags through the activity. The receiver from createReceiver keeps the
 * rows and any open dialog current when values, auto flags or display units change elsewhere.
 * currentTemperatureDimension and currentPressureDimension record which unit an open dialog's
 * number is in.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.Vampire;

/**
 * Settings screen for atmosphere temperature, pressure and humidity, each with its auto flag;
 * values follow outside changes through broadcasts and stay in sync with open edit dialogs.
 */
public class Atmosphere extends BaseFragment {
    /**
     * Request codes tell onActivityResult which parameter a dialog result belongs to, and
     * isDialogOpenFor compares them with the dialog's target request code, so they must stay
     * distinct.
     */
    private static final int REQUEST_TEMPERATURE = 1;
    private static final int REQUEST_PRESSURE = 2;
    private static final int REQUEST_HUMIDITY = 3;

    /**
     * Row views are kept so onClick can tell the tapped row by identity and updateItemInfo can
     * refresh the right one; they are set in onCreateView and are null before it.
     */
    private View temperature;
    private View pressure;
    private View humidity;
    /**
     * Unit that an open temperature or pressure dialog shows its number in; it is set when the
     * dialog opens and moves to a new unit only after a unit-change broadcast has converted the
     * dialog's value.
     */
    int currentTemperatureDimension;
    int currentPressureDimension;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == temperature) {
                // Remember the unit the dialog opens in; the unit-change handler needs it to
                // reinterpret the dialog's current value.
                currentTemperatureDimension = instance.getLocalizationTemperature();
                // The dialog starts at the model value converted to the display unit and rounded,
                // so a localized 20.6 opens as 21; its bounds are those of that unit and its auto
                // box starts from the model's flag.
                showIntDialog(getTemperatureTitle(), Math.round(instance.toLocalizedTemperature(instance.getTemperature())),
                        getTemperatureMin(), getTemperatureMax(), 1, true, true, true,
                        getString(R.string.dialog_edit_mode_auto), instance.getTemperatureAuto(), REQUEST_TEMPERATURE, "atmosphere");
            } else if (v == pressure) {
                currentPressureDimension = instance.getLocalizationPressure();
                showIntDialog(getPressureTitle(), Math.round(instance.toLocalizedPressure(instance.getPressure())),
                        getPressureMin(), getPressureMax(), 1, true, false, true,
                        getString(R.string.dialog_edit_mode_auto), instance.getPressureAuto(), REQUEST_PRESSURE, "atmosphere");
            } else if (v == humidity) {
                // Humidity has no unit: the model value is shown as it is, bounded by
                // MainActivity.MIN_HUMIDITY and MAX_HUMIDITY.
                showIntDialog(getString(R.string.chart_parameter_settings_humidity) + ", %", instance.getHumidity(),
                        MainActivity.MIN_HUMIDITY, MainActivity.MAX_HUMIDITY, 1, true, false, true,
                        getString(R.string.dialog_edit_mode_auto), instance.getHumidityAuto(), REQUEST_HUMIDITY, "atmosphere");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitleItem(view, R.string.parameters_atmosphere, inflater);

        temperature = createItem(inflater, R.layout.item_arrow_info, R.string.chart_parameter_settings_temperature, getTemperatureInfo(), onClickListener);
        pressure = createItem(inflater, R.layout.item_arrow_info, R.string.chart_parameter_settings_pressure, getPressureInfo(), onClickListener);
        humidity = createItem(inflater, R.layout.item_arrow_info, R.string.chart_parameter_settings_humidity, getHumidityInfo(), onClickListener);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled dialog changes nothing: the model, the rows and the activity writes are all
        // skipped.
        if (resultCode == Activity.RESULT_OK) {
            // The dialog returns the value in the displayed unit and the state of its auto box.
            int value = data.getIntExtra("result", 0);
            boolean auto = data.getBooleanExtra("option_result", false);
            switch (requestCode) {
                case REQUEST_TEMPERATURE:
                    // The model is set before updateItemInfo so the row text reads the new value;
                    // the value written out is the same converted number in the model's unit, not
                    // the displayed one.
                    instance.setTemperature(instance.fromLocalizedTemperature(value));
                    instance.setTemperatureAuto(auto);
                    updateItemInfo(temperature, getTemperatureInfo());
                    activity.writeAtmosphereTemperature(instance.fromLocalizedTemperature(value));
                    break;
                case REQUEST_PRESSURE:
                    instance.setPressure(instance.fromLocalizedPressure(value));
                    instance.setPressureAuto(auto);
                    updateItemInfo(pressure, getPressureInfo());
                    activity.writeAtmospherePressure(instance.fromLocalizedPressure(value));
                    break;
                case REQUEST_HUMIDITY:
                    // Humidity goes to the model and the activity unconverted.
                    instance.setHumidity(value);
                    instance.setHumidityAuto(auto);
                    updateItemInfo(humidity, getHumidityInfo());
                    activity.writeAtmosphereHumidity(value);
                    break;
                // An unknown request code returns early, so the auto write below runs only after
                // one of the three parameters was saved.
                default:
                    return;
            }
            // The three auto flags are always written together.
            activity.writeAtmosphereAuto(instance.getTemperatureAuto(), instance.getPressureAuto(), instance.getHumidityAuto());
        }
    }

    private String getTemperatureTitle() {
        return getString(R.string.chart_parameter_settings_temperature) + ", " + instance.getTemperatureLocalizationString();
    }

    private String getPressureTitle() {
        return getString(R.string.chart_parameter_settings_pressure) + ", " + instance.getPressureLocalizationString();
    }

    /**
     * Row text is the model value in the display unit, rounded, followed by the unit string; a
     * localized 1013.4 shows as 1013 plus the unit.
     */
    private String getTemperatureInfo() {
        return Math.round(instance.toLocalizedTemperature(instance.getTemperature())) + " " + instance.getTemperatureLocalizationString();
    }

    private String getPressureInfo() {
        return Math.round(instance.toLocalizedPressure(instance.getPressure())) + " " + instance.getPressureLocalizationString();
    }

    private String getHumidityInfo() {
        return instance.getHumidity() + "%";
    }

    /**
     * Any unit other than TEMPERATURE_DIMENSION_C gets the Fahrenheit bounds; the unit is read on
     * each call, so after a unit change the bounds are those of the new unit.
     */
    private int getTemperatureMin() {
        return instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C ? MainActivity.MIN_TEMPERATURE_CELSIUS : MainActivity.MIN_TEMPERATURE_FAHRENHEIT;
    }

    private int getTemperatureMax() {
        return instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C ? MainActivity.MAX_TEMPERATURE_CELSIUS : MainActivity.MAX_TEMPERATURE_FAHRENHEIT;
    }

    /**
     * Any unit other than PRESSURE_DIMENSION_MM_HG gets the hPa/mbar bounds.
     */
    private int getPressureMin() {
        return instance.getLocalizationPressure() == Vampire.PRESSURE_DIMENSION_MM_HG ? MainActivity.MIN_PRESSURE_MMHG : MainActivity.MIN_PRESSURE_HPA_MBAR;
    }

    private int getPressureMax() {
        return instance.getLocalizationPressure() == Vampire.PRESSURE_DIMENSION_MM_HG ? MainActivity.MAX_PRESSURE_MMHG : MainActivity.MAX_PRESSURE_HPA_MBAR;
    }

    /**
     * One dialogIntEdit serves all three parameters, so it counts as open for a request only if it
     * exists, is visible and has a matching target request code; a broadcast for one parameter
     * then never touches the dialog of another.
     */
    private boolean isDialogOpenFor(int requestCode) {
        return (dialogIntEdit != null) && dialogIntEdit.isVisible() && (dialogIntEdit.getTargetRequestCode() == requestCode);
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        // Each value broadcast refreshes its row from the model and, if the dialog is editing that
        // parameter, replaces the dialog's number with the new model value.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.teltelin.vampire.vampire.ATMOSPHERE_TEMPERATURE_CHANGED".equals(action)) {
                    updateItemInfo(temperature, getTemperatureInfo());
                    if (isDialogOpenFor(REQUEST_TEMPERATURE)) {
                        dialogIntEdit.updateValue(Math.round(instance.toLocalizedTemperature(instance.getTemperature())));
                    }
                } else if ("com.teltelin.vampire.vampire.ATMOSPHERE_PRESSURE_CHANGED".equals(action)) {
                    updateItemInfo(pressure, getPressureInfo());
                    if (isDialogOpenFor(REQUEST_PRESSURE)) {
                        dialogIntEdit.updateValue(Math.round(instance.toLocalizedPressure(instance.getPressure())));
                    }
                } else if ("com.teltelin.vampire.vampire.ATMOSPHERE_HUMIDITY_CHANGED".equals(action)) {
                    updateItemInfo(humidity, getHumidityInfo());
                    if (isDialogOpenFor(REQUEST_HUMIDITY)) {
                        dialogIntEdit.updateValue(instance.getHumidity());
                    }
                } else if ("com.teltelin.vampire.vampire.ATMOSPHERE_AUTO_CHANGED".equals(action)) {
                    // All auto flags arrive in one broadcast, so only the open dialog's own flag
                    // is pushed; at most one branch matches because the dialog has a single target
                    // request code.
                    if (isDialogOpenFor(REQUEST_TEMPERATURE)) {
                        dialogIntEdit.updateOptionValue(instance.getTemperatureAuto());
                    } else if (isDialogOpenFor(REQUEST_PRESSURE)) {
                        dialogIntEdit.updateOptionValue(instance.getPressureAuto());
                    } else if (isDialogOpenFor(REQUEST_HUMIDITY)) {
                        dialogIntEdit.updateOptionValue(instance.getHumidityAuto());
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED".equals(action)) {
                    // The row is refreshed in the new unit whether or not a dialog is open.
                    updateItemInfo(temperature, getTemperatureInfo());
                    if (isDialogOpenFor(REQUEST_TEMPERATURE)) {
                        // The dialog still holds a value in the unit it was opened with, so it is
                        // converted back with that unit before re-localizing, then clamped.
                        int value = Math.round(instance.toLocalizedTemperature(instance.fromLocalizedTemperature(dialogIntEdit.getCurrentValue(), currentTemperatureDimension)));
                        // Converting and rounding can land outside the new unit's range, so the
                        // value is clamped: with bounds -40..60, 63 becomes 60 and -45 becomes
                        // -40.
                        value = Math.max(getTemperatureMin(), Math.min(getTemperatureMax(), value));

                        // Title and bounds change before updateValue so that the clamped value is
                        // set against the new range.
                        dialogIntEdit.updateTitle(getTemperatureTitle());
                        dialogIntEdit.updateMinValue(getTemperatureMin());
                        dialogIntEdit.updateMaxValue(getTemperatureMax());
                        dialogIntEdit.updateValue(value);
                        // The unit advances only now; setting it before the conversion would read
                        // the dialog's number as already being in the new unit.
                        currentTemperatureDimension = instance.getLocalizationTemperature();
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_PRESSURE_CHANGED".equals(action)) {
                    updateItemInfo(pressure, getPressureInfo());
                    if (isDialogOpenFor(REQUEST_PRESSURE)) {
                        // The same steps as for temperature: back to the model unit using the unit
                        // the dialog was in, into the new unit, rounded, then clamped to the new
                        // pressure range.
                        int value = Math.round(instance.toLocalizedPressure(instance.fromLocalizedPressure(dialogIntEdit.getCurrentValue(), currentPressureDimension)));
                        value = Math.max(getPressureMin(), Math.min(getPressureMax(), value));

                        dialogIntEdit.updateTitle(getPressureTitle());
                        dialogIntEdit.updateMinValue(getPressureMin());
                        dialogIntEdit.updateMaxValue(getPressureMax());
                        dialogIntEdit.updateValue(value);
                        currentPressureDimension = instance.getLocalizationPressure();
                    }
                }
            }
        };
    }

    @Override
    protected IntentFilter createFilter() {
        // The receiver gets only these six actions, and each string must match the one onReceive
        // compares or that broadcast has no effect.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltelin.vampire.vampire.ATMOSPHERE_TEMPERATURE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.ATMOSPHERE_PRESSURE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.ATMOSPHERE_HUMIDITY_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.ATMOSPHERE_AUTO_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_PRESSURE_CHANGED");
        return intentFilter;
    }
}
