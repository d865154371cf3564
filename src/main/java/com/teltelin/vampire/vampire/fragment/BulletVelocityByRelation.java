/*
 * Shows a settings page with three rows: muzzle velocity, the temperature at which it was
 * measured, and the temperature relation. Each row shows the current value from instance in the
 * user's chosen units. Tapping a row opens an int or float edit dialog tagged with a request code.
 * onActivityResult reads the "result" extra, refreshes the row text, stores the value on instance
 * after converting it back from display units, and persists it through activity. A broadcast
 * receiver keeps the rows and any open dialog in step when these values or the speed and
 * temperature units change elsewhere, using currentDimension to convert a dialog's pending value
 * from the unit it was opened in.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.Vampire;

public class BulletVelocityByRelation extends BaseFragment {
    /**
     * Row views are kept so the click listener can compare by identity and later updates can reach
     * their textInfo child; they are assigned in onCreateView.
     */
    View muzzleVelocityView;
    View measuringTemperatureView;
    View temperatureRelationView;
    /**
     * The unit in which the open int dialog's value is expressed. It is recorded when a speed or
     * temperature dialog opens and advanced after each unit-change conversion in the receiver. One
     * field serves both quantities, so it only describes whichever int dialog is currently
     * showing.
     */
    int currentDimension;
    /**
     * Request codes route each dialog's result to the matching case in onActivityResult and let
     * the receiver tell which field an open dialog edits, so they must stay distinct.
     */
    private static final int REQUEST_MUZZLE_VELOCITY = 1;
    private static final int REQUEST_TEMPERATURE_RELATION = 2;
    private static final int REQUEST_V0_TEMP = 3;

    /**
     * Dispatches by comparing the clicked view with the stored row references, so it only
     * recognises rows made in onCreateView.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == muzzleVelocityView) {
                int minValue = 0;
                int maxValue = 0;
                // Remember the unit the dialog starts in so that a later
                // LOCALIZATION_SPEED_CHANGED can convert the dialog's value from it.
                currentDimension = instance.getLocalizationSpeed();
                // Bounds for the dialog in the current speed unit. The m/s and km/h pairs cover
                // the same span, for example 250 m/s × 3.6 = 900 km/h and 1350 × 3.6 = 4860. The
                // receiver repeats these bounds, and both copies must change together.
                switch (instance.getLocalizationSpeed()) {
                    case Vampire.SPEED_DIMENSION_M_S:
                        minValue = 250;
                        maxValue = 1350;
                        break;
                    case Vampire.SPEED_DIMENSION_F_S:
                        minValue = 820;
                        maxValue = 4430;
                        break;
                    case Vampire.SPEED_DIMENSION_KM_H:
                        minValue = 900;
                        maxValue = 4860;
                        break;
                    default:
                        minValue = 560;
                        maxValue = 3020;
                        break;
                }

                // the result is handled in onActivityResult
                showIntDialog(getString(R.string.bc_settings_start_speed) + ", " + instance.getSpeedLocalizationString(), (int) instance.toLocalizedSpeed(instance.getMuzzleVelocity()),
                        minValue, maxValue, REQUEST_MUZZLE_VELOCITY, "bc");
            } else if (v == measuringTemperatureView) {
                int minValue = 0;
                int maxValue = 0;
                // Same unit bookkeeping as for speed: Celsius gets -40..65 and every other
                // temperature unit gets -60..180.
                currentDimension = instance.getLocalizationTemperature();
                switch (instance.getLocalizationTemperature()) {
                    case Vampire.TEMPERATURE_DIMENSION_C:
                        minValue = -40;
                        maxValue = 65;
                        break;
                    default:
                        minValue = -60;
                        maxValue = 180;
                        break;
                }

                // The starting value is the stored temperature converted to the display unit and
                // rounded to whole degrees, because the dialog edits ints; the result comes back
                // under REQUEST_V0_TEMP.
                showIntDialog(getString(R.string.bc_settings_v0_temperature) + ", " + instance.getTemperatureLocalizationString(), Math.round(instance.toLocalizedTemperature(instance.getBcoptionsV0Temperature())),
                        minValue, maxValue, 1, true, true, false, getString(R.string.dialog_edit_mode_auto), false, REQUEST_V0_TEMP, "bc");

            } else if (v == temperatureRelationView) {

                // Float dialog for the relation, limited to 0..10 in steps of 0.1; the result comes
                // back as REQUEST_TEMPERATURE_RELATION.
                showFloatDialog(getString(R.string.bc_settings_temperature_function) + ",\n" + getString(R.string.bc_settings_meters_celsius), instance.getTemperatureFunction(), 0, 10,
                        0.1f, REQUEST_TEMPERATURE_RELATION, "bc");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem(v, R.string.bc_settings_bullet_velocity_relation, inflater);

        // Each row label shows the stored value in the user's unit: speed and temperature are
        // rounded to whole numbers, while the relation is formatted through instance.formatter.
        muzzleVelocityView = createItem(inflater, R.string.bc_settings_start_speed,
                Math.round(instance.toLocalizedSpeed(instance.getMuzzleVelocity())) + " " + instance.getSpeedLocalizationString());
        measuringTemperatureView = createItem(inflater, R.string.bc_settings_v0_temperature,
                Math.round(instance.toLocalizedTemperature(instance.getBcoptionsV0Temperature())) + " " + instance.getTemperatureLocalizationString());
        temperatureRelationView = createItem(inflater, R.string.bc_settings_temperature_function,
                instance.formatter.format(instance.getTemperatureFunction()) + " " + getResources().getString(R.string.bc_settings_meters_celsius));

        return v;
    }

    /**
     * Wraps the base helper with the arrow row layout and the shared click listener, so every row
     * made here is dispatched by onClickListener.
     */
    View createItem(LayoutInflater inflater, int descriptionId, String value) {

        return super.createItem(inflater, R.layout.item_arrow_info, descriptionId, value, onClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied, so a cancelled dialog leaves the row and the stored
        // value untouched. The row text shows the number as entered in display units.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MUZZLE_VELOCITY:
                    int result = data.getIntExtra("result", 0);
                    ((TextView) (muzzleVelocityView.findViewById(R.id.textInfo))).setText(result + " " + instance.getSpeedLocalizationString());
                    // Both the in-memory value and the persisted option are converted back from
                    // display units; for example, 900 entered while km/h is active passes through
                    // fromLocalizedSpeed before saving.
                    instance.setMuzzleVelocity(instance.fromLocalizedSpeed(result));
                    activity.writeBCOptionsMuzzleVelocity(instance.fromLocalizedSpeed(result));
                    break;
                case REQUEST_TEMPERATURE_RELATION:
                    // The relation is stored and persisted exactly as entered, with no unit
                    // conversion.
                    float floatResult = data.getFloatExtra("result", 0);
                    ((TextView) (temperatureRelationView.findViewById(R.id.textInfo))).setText(floatResult + " " + getString(R.string.bc_settings_meters_celsius));
                    instance.setTemperatureFunction(floatResult);
                    activity.writeBCOptionsTemperatureFunction(floatResult);
                    break;
                case REQUEST_V0_TEMP:
                    int res = data.getIntExtra("result", 0);
                    ((TextView) (measuringTemperatureView.findViewById(R.id.textInfo))).setText(res + " " + instance.getTemperatureLocalizationString());
                    instance.setBcoptionsV0Temperature(instance.fromLocalizedTemperature(res));
                    activity.writeBCOptionsV0Temperature(instance.fromLocalizedTemperature(res));
                    break;
            }
        }
    }

    /**
     * Value-change actions refresh the matching row and, if the dialog editing that field is
     * visible, push the new value into it. Unit-change actions also retitle and rebound that
     * dialog and convert its pending value into the new unit.
     */
    protected BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.teltelin.vampire.vampire.BCOPTIONS_V0_TEMPERATURE_CHANGED".equals(action)) {
                    String info = Math.round(instance.toLocalizedTemperature(instance.getBcoptionsV0Temperature())) + instance.getTemperatureLocalizationString();
                    updateItemInfo(measuringTemperatureView, info);
                    // Update the int dialog only when it is showing and was opened for this field,
                    // because the same dialogIntEdit serves both speed and temperature.
                    if (dialogIntEdit!=null&&dialogIntEdit.isVisible()&&dialogIntEdit.getTargetRequestCode() == REQUEST_V0_TEMP) {
                        dialogIntEdit.updateValue(Math.round(instance.toLocalizedTemperature(instance.getBcoptionsV0Temperature())));
                    }
                }
                if ("com.teltelin.vampire.vampire.BCOPTIONS_TEMPERATURE_FUNCTION_CHANGED".equals(action)) {
                    Log.d("myLogs", " temperature function changed");
                    String info = instance.formatter.format(instance.getTemperatureFunction()) + " " + getResources().getString(R.string.bc_settings_meters_celsius);
                    updateItemInfo(temperatureRelationView, info);
                    if (dialogFloatEdit!=null&&dialogFloatEdit.isVisible()&&dialogFloatEdit.getTargetRequestCode() == REQUEST_TEMPERATURE_RELATION) {
                        Log.d("myLogs", " before changing");
                        dialogFloatEdit.updateValue(instance.getTemperatureFunction());
                    }
                }
                // Action names must match the broadcasting side character for character, including
                // the spelling used here.
                if ("com.teltelin.vampire.vampire.BCOPTIONS_MUZZLE_VELOSITY_CHANGED".equals(action)) {
                    String info = Math.round(instance.toLocalizedSpeed(instance.getMuzzleVelocity())) + " " + instance.getSpeedLocalizationString();
                    updateItemInfo(muzzleVelocityView, info);
                    if (dialogIntEdit!=null&&dialogIntEdit.isVisible()&&dialogIntEdit.getTargetRequestCode() == REQUEST_MUZZLE_VELOCITY) {
                        dialogIntEdit.updateValue(Math.round(instance.toLocalizedSpeed(instance.getMuzzleVelocity())));
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED".equals(action)) {
                    Log.d("myLogs", "Localization temperature changed.");
                    String info = Math.round(instance.toLocalizedTemperature(instance.getBcoptionsV0Temperature())) + instance.getTemperatureLocalizationString();
                    updateItemInfo(measuringTemperatureView, info);
                    if (dialogIntEdit!=null&&dialogIntEdit.isVisible()&&dialogIntEdit.getTargetRequestCode() == REQUEST_V0_TEMP) {
                        int minValue;
                        int maxValue;
                        String title = getResources().getString(R.string.bc_settings_v0_temperature) + ", " + instance.getTemperatureLocalizationString();
                        // Same bounds as in onClickListener: -40..65 for Celsius and -60..180
                        // otherwise.
                        minValue = (instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C) ? -40 : -60;
                        maxValue = (instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C) ? 65 : 180;
                        // convert the dialog value from the previous unit into the new one
                        float fragmentTempFromLocalized = instance.fromLocalizedTemperature(dialogIntEdit.getCurrentValue(),currentDimension);
                        // Converting through the unit-independent value and back yields the number
                        // in the new unit, rounded to whole degrees.
                        int fragmentTemperatureLocalized = Math.round(instance.toLocalizedTemperature(fragmentTempFromLocalized));

                        // Clamp the converted value into the new bounds; for example, a conversion
                        // giving 190 against a maximum of 180 makes the dialog show 180.
                        if(fragmentTemperatureLocalized < minValue) fragmentTemperatureLocalized = minValue;
                        if(fragmentTemperatureLocalized > maxValue) fragmentTemperatureLocalized = maxValue;

                        dialogIntEdit.updateTitle(title);
                        dialogIntEdit.updateMinValue(minValue);
                        dialogIntEdit.updateMaxValue(maxValue);
                        dialogIntEdit.updateValue(fragmentTemperatureLocalized);
                        // Advance the recorded unit so that a further change converts from the
                        // unit just applied, not from the one the dialog opened with.
                        currentDimension = instance.getLocalizationTemperature();
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_SPEED_CHANGED".equals(action)) {
                    String info = Math.round(instance.toLocalizedSpeed(instance.getMuzzleVelocity())) + " " + instance.getSpeedLocalizationString();
                    updateItemInfo(muzzleVelocityView, info);
                    if (dialogIntEdit!=null&&dialogIntEdit.isVisible()&&dialogIntEdit.getTargetRequestCode() == REQUEST_MUZZLE_VELOCITY) {
                        int minValue = 0;
                        int maxValue = 0;
                        int localizedSpeed = 0;
                        String title = getResources().getString(R.string.bc_settings_start_speed) + ", " + instance.getSpeedLocalizationString();
                        // These bounds duplicate the switch in onClickListener, and the two must
                        // stay identical.
                        switch (instance.getLocalizationSpeed()) {
                            case Vampire.SPEED_DIMENSION_M_S:
                                minValue = 250;
                                maxValue = 1350;
                                break;
                            case Vampire.SPEED_DIMENSION_F_S:
                                minValue = 820;
                                maxValue = 4430;
                                break;
                            case Vampire.SPEED_DIMENSION_KM_H:
                                minValue = 900;
                                maxValue = 4860;
                                break;
                            default:
                                minValue = 560;
                                maxValue = 3020;
                                break;
                        }
                        // convert the dialog value from the previous unit into the new one
                        int speedInBaseUnit = Math.round(instance.fromLocalizedSpeed(dialogIntEdit.getCurrentValue(),currentDimension));
                        // The unit-independent value is rounded to an int before it is converted
                        // into the new unit, so the shown number can differ slightly from a direct
                        // conversion.
                        localizedSpeed = Math.round(instance.toLocalizedSpeed(speedInBaseUnit));

                        // Clamp into the new unit's range; for example, a converted 5000 while
                        // km/h is active becomes 4860.
                        if(localizedSpeed < minValue) localizedSpeed = minValue;
                        if(localizedSpeed > maxValue) localizedSpeed = maxValue;
                        Log.d("myLogs", "Localization speed changed. Fragment value: "+dialogIntEdit.getCurrentValue()+" FromLocal: "+speedInBaseUnit+" Local: "+localizedSpeed);
                        dialogIntEdit.updateTitle(title);
                        dialogIntEdit.updateMinValue(minValue);
                        dialogIntEdit.updateMaxValue(maxValue);
                        dialogIntEdit.updateValue(localizedSpeed);
                        // As in the temperature branch, record the new unit for any further
                        // conversion.
                        currentDimension = instance.getLocalizationSpeed();
                    }
                }

            }
        };
    }

    /**
     * The filter lists exactly the five actions tested in createReceiver, so the two must be
     * edited together.
     */
    protected IntentFilter createFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_MUZZLE_VELOSITY_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_TEMPERATURE_FUNCTION_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_V0_TEMPERATURE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_SPEED_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED");
        return intentFilter;
    }
}
