/*
 * Shows wind speed and wind direction as two rows and lets the user edit each through a dialog.
 * Clicking a row opens a float-edit or direction-picker dialog tagged with a request code.
 * onActivityResult then writes the accepted value to the row text, to instance and to activity. A
 * broadcast receiver keeps the rows, and any open matching dialog, in step with changes made
 * elsewhere. currentDimension is set when the speed dialog opens, and the receiver uses it to
 * convert the dialog's value when the speed unit changes.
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
import android.widget.TextView;

import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;

public class Wind extends BaseFragment {
    /**
     * Request codes become the dialogs' target request codes, so onActivityResult and the receiver
     * can tell which dialog a result or refresh belongs to.
     */
    private static final int REQUEST_WIND_SPEED = 1;
    private static final int REQUEST_WIND_DIRECTION = 2;

    private View windSpeed;
    private String windSpeedDimension;
    private View windDirection;
    /**
     * Wind speed unit code that was active when the speed dialog opened or was last converted,
     * needed to read the dialog's current value correctly after a unit switch.
     */
    int currentDimension;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == windSpeed) {
                // Recorded before the dialog opens so a later unit-change broadcast knows which
                // unit the typed value is in.
                currentDimension = instance.getLocalizationWindSpeed();
                // Limits are given in meters per second and converted to the displayed unit; the
                // dialog then edits in that unit with a 0.1 step.
                float minValue = instance.toLocalizedWindSpeed(MainActivity.MIN_WIND_SPEED_M_S);
                float maxValue = instance.toLocalizedWindSpeed(MainActivity.MAX_WIND_SPEED_M_S);
                showFloatDialog(getString(R.string.wind_speed) + ", " + instance.getWindSpeedLocalizationString(), instance.toLocalizedWindSpeed(instance.getWindSpeed()), minValue, maxValue, 0.1f, REQUEST_WIND_SPEED, "wind");
            } else if (v == windDirection) {
                showDirectionPickerDialog(getResources().getString(R.string.wind_direction) + ", °", instance.getWindAzimuth(), REQUEST_WIND_DIRECTION, "wind");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitleItem(view, R.string.parameters_wind, inflater);

        windSpeedDimension = instance.getWindSpeedLocalizationString();
        // The row text is the stored speed converted to the displayed unit and formatted, followed
        // by the unit string; the title row is already in the inflated view.
        windSpeed = createItem(inflater, R.layout.item_arrow_info, R.string.wind_speed, instance.formatter.format(instance.toLocalizedWindSpeed(instance.getWindSpeed())) + " " + windSpeedDimension, onClickListener);

        windDirection = createItem(inflater, R.layout.item_arrow_info, R.string.wind_direction, instance.getWindAzimuth() + "°", onClickListener);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled dialogs change nothing; only OK results reach the switch.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_WIND_SPEED:
                    // The dialog returns the value in the displayed unit under "result", so it is
                    // shown as is but converted back before being stored and written.
                    float speed = data.getFloatExtra("result", 0);
                    TextView windSpeedText = ((TextView) windSpeed.findViewById(R.id.textInfo));
                    windSpeedText.setText(instance.formatter.format(speed) + " " + instance.getWindSpeedLocalizationString());
                    instance.setWindSpeed(instance.fromLocalizedWindSpeed(speed));
                    activity.writeWindSpeed(instance.fromLocalizedWindSpeed(speed));
                    break;
                case REQUEST_WIND_DIRECTION:
                    // Direction is stored and written in the same degrees the picker returns, with
                    // no conversion.
                    int angle = data.getIntExtra("result", 0);
                    TextView windAngle = ((TextView) windDirection.findViewById(R.id.textInfo));
                    windAngle.setText(angle + "°");
                    instance.setWindAzimuth(angle);
                    activity.writeWindAzimuth(angle);
                    break;
            }
        }
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.teltelin.vampire.vampire.WIND_SPEED_CHANGED".equals(action)) {
                    float value = instance.toLocalizedWindSpeed(instance.getWindSpeed());
                    String info = instance.formatter.format(value) + " " + instance.getWindSpeedLocalizationString();
                    updateItemInfo(windSpeed, info);

                    // The open dialog is refreshed only when it is visible and targets wind speed,
                    // so a direction dialog sharing the field type is left alone.
                    if ((dialogFloatEdit != null) && dialogFloatEdit.isVisible() && (dialogFloatEdit.getTargetRequestCode() == REQUEST_WIND_SPEED)) {
                        dialogFloatEdit.updateValue(instance.toLocalizedWindSpeed(instance.getWindSpeed()));
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_WIND_SPEED_CHANGED".equals(action)) {
                    float value = instance.toLocalizedWindSpeed(instance.getWindSpeed());
                    String info = instance.formatter.format(value) + " " + instance.getWindSpeedLocalizationString();
                    updateItemInfo(windSpeed, info);

                    if ((dialogFloatEdit != null) && dialogFloatEdit.isVisible() && (dialogFloatEdit.getTargetRequestCode() == REQUEST_WIND_SPEED)) {
                        String title = getString(R.string.wind_speed) + ", " + instance.getWindSpeedLocalizationString();
                        float minValue = instance.toLocalizedWindSpeed(MainActivity.MIN_WIND_SPEED_M_S);
                        float maxValue = instance.toLocalizedWindSpeed(MainActivity.MAX_WIND_SPEED_M_S);
                        // Convert the value shown in the dialog from the previous unit into the new one
                        float curValue = dialogFloatEdit.getCurrentValue();
                        // The value is converted from the old unit to meters per second, then into
                        // the new unit. If that result falls outside the new limits, it is
                        // clamped. For example, with limits 0 to 40 a converted 45 becomes 40.
                        float curValueMs = instance.fromLocalizedWindSpeed(curValue, currentDimension);
                        float newUnitValue = instance.toLocalizedWindSpeed(curValueMs);

                        if (newUnitValue < minValue) {
                            newUnitValue = minValue;
                        }
                        if (newUnitValue > maxValue) {
                            newUnitValue = maxValue;
                        }

                        dialogFloatEdit.updateTitle(title);
                        dialogFloatEdit.updateMinValue(minValue);
                        dialogFloatEdit.updateMaxValue(maxValue);
                        dialogFloatEdit.updateValue(newUnitValue);

                        // Updated only after the conversion, so the next unit change converts from
                        // this unit rather than the one before.
                        currentDimension = instance.getLocalizationWindSpeed();
                    }
                } else if ("com.teltelin.vampire.vampire.WIND_AZIMUTH_CHANGED".equals(action)) {
                    String info = instance.getWindAzimuth() + "°";
                    updateItemInfo(windDirection, info);

                    // Like the speed case, the picker is moved only if it is visible and was
                    // opened for wind direction.
                    if ((dialogDirectionPicker != null) && dialogDirectionPicker.isVisible() && (dialogDirectionPicker.getTargetRequestCode() == REQUEST_WIND_DIRECTION)) {
                        dialogDirectionPicker.setValue(instance.getWindAzimuth());
                    }
                }
            }
        };
    }

    @Override
    protected IntentFilter createFilter() {
        // The filter must list all three actions the receiver checks; a branch whose action is
        // missing here would never run.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltelin.vampire.vampire.WIND_SPEED_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.WIND_AZIMUTH_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_WIND_SPEED_CHANGED");
        return intentFilter;
    }
}
