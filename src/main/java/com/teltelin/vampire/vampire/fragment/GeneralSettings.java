/*
 * Builds the basic-parameters menu. onCreateView creates a child settings fragment for each
 * submenu, then adds one icon row per entry to the base fragment's linearLayout; the
 * zero-adjustment and click-settings rows are added only for the two ST device types. All rows
 * share onClickListener, which finds the clicked row by comparing it with the stored row fields,
 * then either opens a child fragment through the activity or sends a device command. The
 * firmware-update row starts invisible, and onResume shows it only while the activity reports
 * available firmware. onActivityResult turns an OK result for the factory-reset request into a
 * reset write on the activity.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.vampire.vampire.Power;
import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.Vampire;

public class GeneralSettings extends BaseFragment {

    /**
     * Row views are kept so the shared listener can tell which row was clicked, by reference; a
     * row not created for the current device type stays null and so never matches a clicked view.
     */
    View displayView;
    View localizationView;
    View aboutDeviceView;
    View clickSettingsView;
    View powerView;
    View sensorsView;
    View factoryResetView;
    View zeroAdjustmentView;
    View updateFirmwareView;

    /**
     * Request code handed to the apply/cancel dialog and matched again in onActivityResult.
     */
    private static final int REQUEST_FACTORY_RESET = 1;

    /**
     * Child screens opened from the rows; new instances are created on every onCreateView call.
     */
    Display fragmentDisplay;
    Localization fragmentLocalization;
    About fragmentAbout;
    ClickSettings clickSettings;
    Power fragmentPower;
    UpdateFirmware fragmentUpdateFirmware;
    LayoutInflater inflater;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem(view, R.string.parameters_basic, inflater);

        this.inflater = inflater;

        // Each child gets this screen's title as its parent title, read from the same string
        // resource as the title row set above.
        fragmentDisplay = new Display();
        fragmentDisplay.setParentTitle(getResources().getString(R.string.parameters_basic));
        fragmentPower = new Power();
        fragmentPower.setParentTitle(getResources().getString(R.string.parameters_basic));
        fragmentLocalization = new Localization();
        fragmentLocalization.setParentTitle(getResources().getString(R.string.parameters_basic));
        fragmentAbout = new com.teltelin.vampire.vampire.fragment.About();
        fragmentAbout.setParentTitle(getResources().getString(R.string.parameters_basic));
        clickSettings = new ClickSettings();
        clickSettings.setParentTitle(getResources().getString(R.string.parameters_basic));
        fragmentUpdateFirmware = new UpdateFirmware();
        fragmentUpdateFirmware.setParentTitle(getResources().getString(R.string.parameters_basic));

        // The zero-adjustment row exists only for the two ST device types; rows are added in call
        // order, so on those devices it heads the list.
        if ((instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357)) {
            zeroAdjustmentView = createIconItem(R.string.system_zero_adjustment, inflater, R.drawable.set_zero);
        }
        displayView = createIconItem(R.string.system_display, inflater, R.drawable.display_icon);
        localizationView = createIconItem(R.string.system_localization, inflater, R.drawable.localization);
        aboutDeviceView = createIconItem(R.string.system_about_device, inflater, R.drawable.information);
        // Like zero adjustment, click settings is offered only on ST devices, and it sits between
        // the about and firmware rows.
        if ((instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357)) {
            clickSettingsView = createIconItem(R.string.click_settings_title, inflater, R.drawable.click_value);
        }

        updateFirmwareView = createIconItem(R.string.system_update_firmware_title, inflater,
                R.drawable.general_settings_item_image_asset);
        // ppi holds the screen width in pixels; the top margin is 100 px on a 1080-px-wide screen,
        // so a 720-px width gives round(72000 / 1080f) = round(66.67) = 67 px.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int ppi = metrics.widthPixels;
        // The cast needs the params generated by linearLayout, the parent passed to inflate, to be
        // margin-capable params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) updateFirmwareView.getLayoutParams();
        layoutParams.setMargins(0, Math.round(ppi*100/1080f), 0, 0);
        // Hidden until firmware updates are known to be available
        updateFirmwareView.setVisibility(View.INVISIBLE);
        // Needed because the margins were changed on the params object after createIconItem had
        // already added the row.
        updateFirmwareView.requestLayout();

        return view;
    }

    /**
     * Lets the activity toggle the firmware row at any time; before onCreateView has run the field
     * is null and the call does nothing. INVISIBLE keeps the row's space in the list instead of
     * collapsing it.
     */
    public void showUpdateFirmwareView(boolean visible){
        if (updateFirmwareView == null){
            return;
        }
        if (visible){
            updateFirmwareView.setVisibility(View.VISIBLE);
        } else {
            updateFirmwareView.setVisibility(View.INVISIBLE);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every row layout carries a tvName label, so the clicked row's text can be logged
            // before dispatch.
            TextView textView = v.findViewById(R.id.tvName);
            Log.d("myLogs", textView.getText().toString());

            // Dispatch compares the clicked view with each stored row field by reference; the
            // first match wins, and an unmatched view does nothing.
            if (v == displayView) {
                activity.showParametersFragment(fragmentDisplay);
            } else if (v == aboutDeviceView) {
                activity.showParametersFragment(fragmentAbout);
            } else if (v == powerView) {
                // Power item has no action
            } else if (v == localizationView) {
                activity.showParametersFragment(fragmentLocalization);
            } else if (v == zeroAdjustmentView){
                // Zero adjustment opens no screen; it sends the set-zero command straight through
                // the activity.
                activity.writeEncoderSetZero();
            } else if (v == clickSettingsView){
                activity.showParametersFragment(clickSettings);
            } else if (v == factoryResetView){
                // Factory reset only asks for confirmation here; the reset itself is written in
                // onActivityResult once an OK result arrives for REQUEST_FACTORY_RESET.
                showApplyCancelDialog(getResources().getString(R.string.system_dialog_accept_text),
                        REQUEST_FACTORY_RESET, "dialogApplyCancel");
            } else if (v == updateFirmwareView){
                // When new firmware is flagged, the notification on the parameters tab is cleared
                // before the update screen opens.
                if (activity.hasNewFirmware) {
                    activity.hideNotificationOnParametersTab();
                }
                activity.showParametersFragment(fragmentUpdateFirmware);
            }
        }
    };

    View createItem(int text, LayoutInflater inflater) {
        View item = inflater.inflate(R.layout.item_arrow, linearLayout, false);
        ((TextView)item.findViewById(R.id.tvName)).setText(text);
        item.setOnClickListener(onClickListener);
        linearLayout.addView(item);
        return item;
    }

    /**
     * Inflates one icon row, wires it to the shared listener and appends it to linearLayout, so
     * the order of calls sets the order on screen; the returned view is what the listener compares
     * against.
     */
    View createIconItem(int title, LayoutInflater inflater, int icon){
        View item = inflater.inflate(R.layout.item_icon_arrow, linearLayout, false);
        ((TextView) item.findViewById(R.id.tvName)).setText(title);
        ((ImageView) item.findViewById(R.id.icon)).setImageResource(icon);
        item.setOnClickListener(onClickListener);
        linearLayout.addView(item);
        return item;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result acts; a cancel, or any other request code, leaves the device
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FACTORY_RESET:
                    activity.writeFactoryReset();
            }
        }
    }

    @Override
    public void onResume() {
        Log.d("myLogs", "GeneralSettings resume");
        // Re-checked on every resume so the firmware row follows the activity's current firmware
        // state, overriding the hidden state set in onCreateView.
        if (activity.getHasAvailableFirmwares()){
            updateFirmwareView.setVisibility(View.VISIBLE);
        } else {
            updateFirmwareView.setVisibility(View.INVISIBLE);
        }
        super.onResume();
    }
}
