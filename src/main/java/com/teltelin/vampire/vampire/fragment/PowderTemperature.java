/*
 * Drives the settings screen for powder temperature: whether it is used, and its value. Tapping
 * the check row flips bit 2 of the shared use-params byte, stores the new byte in instance and
 * writes it through activity. Tapping the value row opens an integer dialog in the current display
 * unit, and onActivityResult converts the chosen value back before storing and writing it. A
 * broadcast receiver keeps the check box, the shown value and any open powder dialog in step with
 * changes made elsewhere, including a unit switch while the dialog is open; currentDimension
 * carries the dialog's unit from the click to the receiver.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.Vampire;

public class PowderTemperature extends BaseFragment {
    /**
     * Bit index of the powder-temperature flag inside the byte returned by getBcoptionsUseParams.
     */
    private static final int POSITION_POWDER_TEMPERATURE = 2;
    /**
     * Routes the dialog result in onActivityResult and lets the receiver tell whether the open
     * dialog is this one.
     */
    private static final int REQUEST_POWDER_TEMPERATURE = 1;

    View enablePowderTemperatureView;
    CheckBox enablePowderCheckBox;
    View powderTemperatureView;
    /**
     * Unit the open dialog's value is expressed in; the receiver converts from it when the unit
     * changes.
     */
    int currentDimension;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click on the check box itself is mapped to its row, so both clicks take the same
            // toggle path.
            if (v.getId() == R.id.checkBox)
                v = (View) v.getParent();

            if (v == enablePowderTemperatureView) {
                byte pref = instance.getBcoptionsUseParams();
                // The new state is the inverse of the current bit; for pref 0b00000101 bit 2 is
                // set, so newValue is false and newFlag becomes 0b00000001, with the other bits
                // kept.
                boolean newValue = (((pref >> POSITION_POWDER_TEMPERATURE) & 1) == 0);
                byte newFlag;
                if (newValue)
                    newFlag = (byte) (pref | (1 << POSITION_POWDER_TEMPERATURE));
                else
                    newFlag = (byte) (pref & ~(1 << POSITION_POWDER_TEMPERATURE));

                // The check box, the in-memory value and the written value all get the same
                // newFlag.
                enablePowderCheckBox.setChecked(newValue);
                instance.setBcoptionsUseParams(newFlag);
                activity.writeBCOptionsUseParams(newFlag);
            } else if (v == powderTemperatureView) {
                currentDimension = instance.getLocalizationTemperature();
                int minVal;
                int maxVal;
                // Bounds depend on the unit and are repeated in the receiver; both copies must
                // match.
                if (instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C) {
                    minVal = -40;
                    maxVal = 65;
                } else {
                    minVal = -60;
                    maxVal = 180;
                }
                // Converted to the display unit and rounded, because the dialog edits whole
                // numbers.
                float tmp = instance.toLocalizedTemperature(instance.getBcoptionsPowderTemperature());
                showIntDialog(getString(R.string.bc_settings_powder_temperature) + ", "
                        + instance.getTemperatureLocalizationString(),
                        Math.round(tmp), minVal, maxVal, 1, true, true, false, getString(R.string.dialog_edit_mode_auto), false, REQUEST_POWDER_TEMPERATURE, "powder");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // add title
        setTitleItem(view, R.string.bc_settings_powder_temperature, inflater);

        // add settings items
        enablePowderTemperatureView = createCheckItem(inflater, R.string.bc_settings_powder_temperature_usage);
        // A CheckBox handles its own clicks, so it needs the listener too or tapping it would not
        // reach the toggle logic.
        enablePowderCheckBox = (CheckBox) enablePowderTemperatureView.findViewById(R.id.checkBox);
        enablePowderCheckBox.setOnClickListener(onClickListener);
        byte pref = instance.getBcoptionsUseParams();
        enablePowderCheckBox.setChecked(((pref >> POSITION_POWDER_TEMPERATURE) & 1) == 1);
        // Initial text is the rounded localized value, a space, then the unit string.
        powderTemperatureView = createSettingsItem(inflater, R.string.bc_settings_powder_temperature, Math.round(instance.toLocalizedTemperature(instance.getBcoptionsPowderTemperature())) + " " + instance.getTemperatureLocalizationString());

        return view;
    }

    View createCheckItem(LayoutInflater inflater, int nameId) {
        // Inflated with a parent for layout params but not attached, then added explicitly below.
        View v = inflater.inflate(R.layout.item_checkbox, linearLayout, false);
        TextView tvName = (TextView) v.findViewById(R.id.tvName);
        tvName.setText(nameId);
        v.setOnClickListener(onClickListener);
        linearLayout.addView(v);
        return v;
    }

    View createSettingsItem(LayoutInflater inflater, int nameId, String info) {
        View v = inflater.inflate(R.layout.item_arrow_info, buttonLayout, false);
        TextView name = (TextView) v.findViewById(R.id.tvName);
        TextView info1 = (TextView) v.findViewById(R.id.textInfo);
        name.setText(nameId);
        info1.setText(info);
        v.setOnClickListener(onClickListener);
        linearLayout.addView(v);

        // update margin
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        // Converts 15 dp to pixels; at a density of 2.0 this gives 30 px.
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        params.setMargins(0, top, 0, 0);
        v.setLayoutParams(params);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog leaves the shown and stored values untouched.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_POWDER_TEMPERATURE:
                // The result is in the display unit; it falls back to 0 if the extra is absent.
                int powderTemperatureValue = data.getIntExtra("result", 0);
                ((TextView) powderTemperatureView.findViewById(R.id.textInfo)).setText(powderTemperatureValue + " " + instance.getTemperatureLocalizationString());
                // The value is converted back from the display unit before it is stored and
                // written.
                instance.setBcoptionsPowderTemperature(instance.fromLocalizedTemperature(powderTemperatureValue));
                activity.writeBCOptionsPowderTemperature(instance.fromLocalizedTemperature(powderTemperatureValue));
                break;
        }
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.teltelin.vampire.vampire.BCOPTIONS_USE_PARAMS_CHANGED".equals(action)) {
                    byte pref = instance.getBcoptionsUseParams();
                    // Re-reads the shared byte so a change made elsewhere reaches the check box.
                    enablePowderCheckBox.setChecked(((pref >> POSITION_POWDER_TEMPERATURE) & 1) == 1);
                } else if ("com.teltelin.vampire.vampire.BCOPTIONS_POWDER_TEMPERATURE_CHANGED".equals(action)) {
                    String temper = Math.round(instance.toLocalizedTemperature(instance.getBcoptionsPowderTemperature())) + instance.getTemperatureLocalizationString();
                    updateItemInfo(powderTemperatureView, temper);
                    // Only a visible dialog opened with this fragment's request code is refreshed.
                    if (dialogIntEdit != null && dialogIntEdit.isVisible()
                            && dialogIntEdit.getTargetRequestCode() == REQUEST_POWDER_TEMPERATURE) {
                        dialogIntEdit.updateValue(Math.round(instance.toLocalizedTemperature(instance.getBcoptionsPowderTemperature())));
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED".equals(action)) {
                    String temper = Math.round(instance.toLocalizedTemperature(instance.getBcoptionsPowderTemperature())) + instance.getTemperatureLocalizationString();
                    updateItemInfo(powderTemperatureView, temper);

                    // Handles a unit switch while the powder dialog is open: title, range and
                    // value are all moved to the new unit.
                    if (dialogIntEdit != null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_POWDER_TEMPERATURE) {
                        String title = getResources().getString(R.string.bc_settings_powder_temperature) + ", " + instance.getTemperatureLocalizationString();
                        int minVal;
                        int maxVal;
                        if (instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C) {
                            minVal = -40;
                            maxVal = 65;
                        } else {
                            minVal = -60;
                            maxVal = 180;
                        }

                        // convert the dialog's value from the previous unit to the current one
                        int newVal = Math.round(instance.toLocalizedTemperature(instance.fromLocalizedTemperature(dialogIntEdit.getCurrentValue(), currentDimension)));
                        if (newVal < minVal) {
                            newVal = minVal;
                        } else if (newVal > maxVal) {
                            newVal = maxVal;
                        }
                        dialogIntEdit.updateTitle(title);
                        // The clamped value is set before the new min and max are applied.
                        dialogIntEdit.updateValue(newVal);
                        dialogIntEdit.updateMinValue(minVal);
                        dialogIntEdit.updateMaxValue(maxVal);
                        // Records the new unit so a later switch converts from it rather than from
                        // the unit the dialog opened in.
                        currentDimension = instance.getLocalizationTemperature();
                    }
                }
            }
        };
    }

    @Override
    protected IntentFilter createFilter() {
        // Subscribes to exactly the three actions the receiver branches on.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_POWDER_TEMPERATURE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_USE_PARAMS_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED");
        return intentFilter;
    }
}
