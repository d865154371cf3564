/*
 * Shows the vertical and horizontal click values in the user's chosen click unit and lets each be
 * edited through a float dialog whose range and step depend on that unit. A confirmed value is
 * converted back from the unit, saved in instance and written through activity. A broadcast
 * receiver keeps both rows in step with changes made elsewhere, reformats them when the click unit
 * changes and, if the dialog is open, converts its value into the new unit. On resume and on
 * weapon or sight changes the home button shows the current sight's name, except on the two
 * VAMPIRE_ST device types.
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

import java.text.NumberFormat;

public class ClickSettings extends BaseFragment {
    /**
     * Passed to showFloatDialog and read back as the dialog's target request code, which routes
     * results in onActivityResult and in the receiver.
     */
    private static final int REQUEST_CLICK_V_VALUE = 1;
    private static final int REQUEST_CLICK_H_VALUE = 2;

    View clickVValueView;
    View clickHValueView;

    /**
     * Chosen by unit: instance.formatter for mm/m, ballisticFormatter for every other unit;
     * swapped again when the unit changes.
     */
    NumberFormat formatter;

    /**
     * Unit in which the open dialog shows its value; set when the dialog opens and after each
     * conversion, so a unit change converts from the right unit.
     */
    int currentDimension;

    /**
     * Cached indexes; the sight-changed branch of the receiver reuses the cached weapon index.
     */
    int weaponIndex;
    int sightIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        setTitleItem(rootView, R.string.click_settings_title, inflater);

        if (instance.getLocalizationClick() == Vampire.CLICK_DIMENSION_MM_M) {
            formatter = instance.formatter;
        } else {
            formatter = instance.ballisticFormatter;
        }

        // Row text is the stored value converted to the current unit, formatted, then followed by
        // the unit string.
        clickVValueView = createItem(inflater, R.layout.item_arrow_info, R.string.click_vertical, formatter.format(instance.toLocalizedClickValue(instance.getBcoptionsClickVValue())) + " " + instance.getClickLocalizationString(), onClickListener);
        clickHValueView = createItem(inflater, R.layout.item_arrow_info, R.string.click_horizontal, formatter.format(instance.toLocalizedClickValue(instance.getBcoptionsClickHValue())) + " " + instance.getClickLocalizationString(), onClickListener);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Indexes are read before the device check, so they are refreshed even on the ST types
        // that skip the home button text.
        weaponIndex = instance.getCurrentGun();

        sightIndex = instance.getCurrentSight(weaponIndex);

        // Both VAMPIRE_ST types leave the home button text unchanged.
        if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
            return ;
        }

        setHomeButtonText(instance.getSightName(weaponIndex, sightIndex));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled dialog leaves the stored value and the row untouched.
        if (resultCode != Activity.RESULT_OK) return ;

        // The dialog returns the value in the displayed unit; a missing extra reads as 0.
        float newValue = data.getFloatExtra("result", 0);

        switch (requestCode) {
            case REQUEST_CLICK_V_VALUE:
                ((TextView) clickVValueView.findViewById(R.id.textInfo)).setText(formatter.format(newValue) + " " + instance.getClickLocalizationString());

                // The row shows the value as entered, while the model and the device both get it
                // converted back from the display unit.
                instance.setBcoptionsClickVValue(instance.fromLocalizedClickValue(newValue));

                activity.writeBCOptionsClickVValue(instance.fromLocalizedClickValue(newValue));
                break;

            case REQUEST_CLICK_H_VALUE:
                ((TextView) clickHValueView.findViewById(R.id.textInfo)).setText(formatter.format(newValue) + " " + instance.getClickLocalizationString());

                instance.setBcoptionsClickHValue(instance.fromLocalizedClickValue(newValue));

                activity.writeBCOptionsClickHValue(instance.fromLocalizedClickValue(newValue));
                break;
        }
    }

    /**
     * Shared by both rows; v tells which row was tapped, and any other view does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            float minValue;
            float maxValue;
            float value;
            float step;


            if (v == clickVValueView) {

                // Remembers the unit the dialog opens in, so the receiver can convert its value if
                // the unit changes while it is open.
                currentDimension = instance.getLocalizationClick();

                String title = getResources().getString(R.string.click_vertical) + ", " + instance.getClickLocalizationString();

                value = instance.toLocalizedClickValue(instance.getBcoptionsClickVValue());

                // Value range and step depend on the click unit
                switch (instance.getLocalizationClick()) {
                    // MOA range 0.085 to 3.4 in steps of 0.001; mm/m is the only unit with a
                    // coarser 0.1 step.
                    case Vampire.CLICK_DIMENSION_MOA:
                        minValue = 0.085f;
                        maxValue = 3.4f;
                        step = 0.001f;
                        break;

                    case Vampire.CLICK_DIMENSION_MM_M:
                        minValue = 2.5f;
                        maxValue = 100.f;
                        step = 0.1f;
                        break;

                    case Vampire.CLICK_DIMENSION_IN_Y:
                        minValue = 0.09f;
                        maxValue = 3.6f;
                        step = 0.001f;
                        break;

                    case Vampire.CLICK_DIMENSION_MIL:
                    // Any unit value not listed falls through to the MIL range of 0.025 to 1.
                    default:
                        minValue = 0.025f;
                        maxValue = 1.f;
                        step = 0.001f;
                        break;
                }

                // Clamps the stored value into range so the dialog opens on a valid number; for
                // example a stored value shown as 4.0 MOA opens at 3.4, and is only saved if the
                // user confirms.
                if (value < minValue) {
                    value = minValue;
                }
                if (value > maxValue) {
                    value = maxValue;
                }

                // REQUEST_CLICK_V_VALUE becomes the dialog's target request code, which
                // onActivityResult and the receiver check.
                showFloatDialog(title, value, minValue, maxValue, step, REQUEST_CLICK_V_VALUE, "bc");

            } else if (v == clickHValueView){

                // The horizontal row follows the same steps as the vertical one, with its own
                // value and request code.
                currentDimension = instance.getLocalizationClick();

                String title = getResources().getString(R.string.click_horizontal) + ", " + instance.getClickLocalizationString();

                value = instance.toLocalizedClickValue(instance.getBcoptionsClickHValue());

                switch (instance.getLocalizationClick()) {
                    case Vampire.CLICK_DIMENSION_MOA:
                        minValue = 0.085f;
                        maxValue = 3.4f;
                        step = 0.001f;
                        break;

                    case Vampire.CLICK_DIMENSION_MM_M:
                        minValue = 2.5f;
                        maxValue = 100.f;
                        step = 0.1f;
                        break;

                    case Vampire.CLICK_DIMENSION_IN_Y:
                        minValue = 0.09f;
                        maxValue = 3.6f;
                        step = 0.001f;
                        break;

                    case Vampire.CLICK_DIMENSION_MIL:
                    default:
                        minValue = 0.025f;
                        maxValue = 1.f;
                        step = 0.001f;
                        break;
                }

                if (value < minValue) {
                    value = minValue;
                }
                if (value > maxValue) {
                    value = maxValue;
                }

                showFloatDialog(title, value, minValue, maxValue, step, REQUEST_CLICK_H_VALUE, "bc");

            }
        }
    };

    @Override
    protected BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // The open dialog is refreshed only if it edits this same value, so an edit of the
                // horizontal value is not overwritten.
                if ("com.teltelin.vampire.vampire.BCOPTIONS_CLICK_V_VALUE_CHANGED".equals(action)) {
                    updateItemInfo(clickVValueView, formatter.format(instance.toLocalizedClickValue(instance.getBcoptionsClickVValue())) + " " + instance.getClickLocalizationString());

                    if (dialogFloatEdit != null && dialogFloatEdit.isVisible() && dialogFloatEdit.getTargetRequestCode() == REQUEST_CLICK_V_VALUE) {
                        dialogFloatEdit.updateValue(instance.toLocalizedClickValue(instance.getBcoptionsClickVValue()));
                    }
                } else if ("com.teltelin.vampire.vampire.BCOPTIONS_CLICK_H_VALUE_CHANGED".equals(action)) {
                    updateItemInfo(clickHValueView, formatter.format(instance.toLocalizedClickValue(instance.getBcoptionsClickHValue())) + " " + instance.getClickLocalizationString());

                    if (dialogFloatEdit != null && dialogFloatEdit.isVisible() && dialogFloatEdit.getTargetRequestCode() == REQUEST_CLICK_H_VALUE) {
                        dialogFloatEdit.updateValue(instance.toLocalizedClickValue(instance.getBcoptionsClickHValue()));
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_CLICKS_CHANGED".equals(action)) {
                    // The formatter is swapped before the rows are redrawn, so they use the new
                    // unit's format.
                    if (instance.getLocalizationClick() == Vampire.CLICK_DIMENSION_MM_M) {
                        formatter = instance.formatter;
                    } else {
                        formatter = instance.ballisticFormatter;
                    }

                    updateItemInfo(clickVValueView, formatter.format(instance.toLocalizedClickValue(instance.getBcoptionsClickVValue())) + " " + instance.getClickLocalizationString());
                    updateItemInfo(clickHValueView, formatter.format(instance.toLocalizedClickValue(instance.getBcoptionsClickHValue())) + " " + instance.getClickLocalizationString());


                    // The open dialog is updated in place rather than closed, keeping the edit the
                    // user has in progress.
                    if (dialogFloatEdit != null && dialogFloatEdit.isVisible()) {
                        float oldClickValue;
                        float newClickValue;

                        float minValue;
                        float maxValue;
                        float value;
                        float step;


                        if (dialogFloatEdit.getTargetRequestCode() == REQUEST_CLICK_V_VALUE) {

                            Log.d("myLogs", "Request code: REQUEST_CLICK_V_VALUE");

                            String title = getResources().getString(R.string.click_vertical) + ", " + instance.getClickLocalizationString();

                            Log.d("myLogs", "Dialog title: " + title);

                            switch (instance.getLocalizationClick()) {
                                case Vampire.CLICK_DIMENSION_MOA:
                                    minValue = 0.085f;
                                    maxValue = 3.4f;
                                    step = 0.001f;
                                    break;

                                case Vampire.CLICK_DIMENSION_MM_M:
                                    minValue = 2.5f;
                                    maxValue = 100.f;
                                    step = 0.1f;
                                    break;

                                case Vampire.CLICK_DIMENSION_IN_Y:
                                    minValue = 0.09f;
                                    maxValue = 3.6f;
                                    step = 0.001f;
                                    break;

                                case Vampire.CLICK_DIMENSION_MIL:
                                default:
                                    minValue = 0.025f;
                                    maxValue = 1.f;
                                    step = 0.001f;
                                    break;
                            }

                            // Convert the value being edited from the previous unit to the new one
                            oldClickValue = dialogFloatEdit.getCurrentValue();

                            // currentDimension still holds the old unit, so this turns the
                            // dialog's number into the stored unit, and the next line gives it in
                            // the new unit; the same stored value is then shown in the new unit.
                            newClickValue = instance.fromLocalizedClickValue(oldClickValue, currentDimension);

                            value = instance.toLocalizedClickValue(newClickValue);

                            // Clamped to the new unit's range, since a converted value can fall
                            // outside it.
                            if (value < minValue) {
                                value = minValue;
                            }
                            if (value > maxValue) {
                                value = maxValue;
                            }

                            // Title, limits and step are all replaced, so the dialog matches what
                            // a fresh open in the new unit would show.
                            dialogFloatEdit.updateTitle(title);
                            dialogFloatEdit.updateMinValue(minValue);
                            dialogFloatEdit.updateMaxValue(maxValue);
                            dialogFloatEdit.updateStep(step);
                            dialogFloatEdit.updateValue(value);
                            // Updated last, so a further unit change converts from the unit now
                            // shown.
                            currentDimension = instance.getLocalizationClick();

                        } else if (dialogFloatEdit.getTargetRequestCode() == REQUEST_CLICK_H_VALUE) {

                            // Same conversion as the vertical branch, for the horizontal dialog.
                            Log.d("myLogs", "Request code: REQUEST_CLICK_H_VALUE");

                            String title = getResources().getString(R.string.click_horizontal) + ", " + instance.getClickLocalizationString();

                            Log.d("myLogs", "Dialog title: " + title);

                            switch (instance.getLocalizationClick()) {
                                case Vampire.CLICK_DIMENSION_MOA:
                                    minValue = 0.085f;
                                    maxValue = 3.4f;
                                    step = 0.001f;
                                    break;

                                case Vampire.CLICK_DIMENSION_MM_M:
                                    minValue = 2.5f;
                                    maxValue = 100.f;
                                    step = 0.1f;
                                    break;

                                case Vampire.CLICK_DIMENSION_IN_Y:
                                    minValue = 0.09f;
                                    maxValue = 3.6f;
                                    step = 0.001f;
                                    break;

                                case Vampire.CLICK_DIMENSION_MIL:
                                default:
                                    minValue = 0.025f;
                                    maxValue = 1.f;
                                    step = 0.001f;
                                    break;
                            }

                            oldClickValue = dialogFloatEdit.getCurrentValue();

                            // Converts from the old unit held in currentDimension, as in the
                            // vertical branch.
                            newClickValue = instance.fromLocalizedClickValue(oldClickValue, currentDimension);

                            value = instance.toLocalizedClickValue(newClickValue);

                            if (value < minValue) {
                                value = minValue;
                            }
                            if (value > maxValue) {
                                value = maxValue;
                            }

                            dialogFloatEdit.updateTitle(title);
                            dialogFloatEdit.updateMinValue(minValue);
                            dialogFloatEdit.updateMaxValue(maxValue);
                            dialogFloatEdit.updateStep(step);
                            dialogFloatEdit.updateValue(value);
                            // Keeps the recorded unit in step with the dialog for the next unit
                            // change.
                            currentDimension = instance.getLocalizationClick();

                        }
                    }
                } else if ("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED".equals(action)) {

                    // On ST types the cached indexes are not refreshed here and the home button is
                    // left as is.
                    if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                        return ;
                    }

                    weaponIndex = instance.getCurrentGun();

                    sightIndex = instance.getCurrentSight(weaponIndex);

                    setHomeButtonText(instance.getSightName(weaponIndex, sightIndex));

                } else if ("com.teltelin.vampire.vampire.CURRENT_SIGHT_CHANGED".equals(action)) {

                    if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                        return ;
                    }

                    // Only the sight index is re-read; the weapon index comes from the last resume
                    // or weapon change.
                    sightIndex = instance.getCurrentSight(weaponIndex);

                    setHomeButtonText(instance.getSightName(weaponIndex, sightIndex));

                }
            }
        };
    }

    @Override
    protected IntentFilter createFilter() {
        // These five actions match the receiver's branches one to one; a new action needs both a
        // filter entry and a branch.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_CLICK_V_VALUE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_CLICK_H_VALUE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_CLICKS_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_SIGHT_CHANGED");
        return intentFilter;
    }
}
