/*
 * Builds the station settings screen as rows inflated into linLayout, in creation order. The rows
 * are an LED switch, radio channel, measurement timer (not built for WINDMASTER devices), compass,
 * localization, information, firmware update, disconnect, and a version and privacy-policy row.
 * Row taps go through one shared listener, which finds the tapped row by reference and delegates
 * navigation to MainActivity. LED and interval values are read from and written to the Vampire
 * application object. Disconnect opens a DialogYesNo aimed at this fragment, and onActivityResult
 * finishes the activity when it is confirmed.
 */
package com.teltelin.vampire.vampire;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltelin.vampire.vampire.dialog.DialogYesNo;
import com.teltelin.vampire.vampire.fragment.UpdateFirmware;
import com.suke.widget.SwitchButton;

public class SettingsMeteostation extends Fragment {

    final String LOG_TAG = "myLogs";

    LayoutInflater ltInflater;
    LinearLayout linLayout;

    /**
     * Assigned only by createInfoItem; it stays null when the timer row is not built, as for
     * WINDMASTER devices.
     */
    TextView tvTimer;

    /**
     * Row views are kept so mOnClickListener can match the clicked view by identity.
     */
    View compassView;
    View temperatureMeasureTimerView;
    View telemetryRadioChannelView;
    View informationView;
    View localizationView;
    View updateFirmwareView;
    View aboutProgramView;
    View ledView;
    View disconnectView;

    SwitchButton mSwitchButton;

    Vampire instance;

    UpdateFirmware fragmentUpdateFirmware;

    FragmentTransaction fTrans;
    MainActivity activity;

    /**
     * Passed as the dialog's target request code and checked again in onActivityResult.
     */
    private static final int REQUEST_DISCONNECT = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "Create view Settings");
        View v = inflater.inflate(R.layout.fragment_layout, null);
        activity = (MainActivity)getActivity();
        instance = (Vampire)getActivity().getApplication();
        linLayout = (LinearLayout) v.findViewById(R.id.listFrame);

        LinearLayout linTitle= (LinearLayout)v.findViewById(R.id.linTitle);

        ltInflater = getActivity().getLayoutInflater();
        setTitleItem(linTitle, ltInflater);

        fragmentUpdateFirmware = new UpdateFirmware();
        // Created once here and reused each time the update row is tapped.
        fragmentUpdateFirmware.setParentTitle(getResources().getString(R.string.settings_meteostation_title));

        // Rows append to linLayout as they are created, so the order of these calls is the
        // on-screen order.
        ledView = createIconItem(false, R.string.settings_meteostation_led, R.drawable.lightbulb_white);
        telemetryRadioChannelView = createIconItem(true, R.string.settings_meteostation_telemetry_radio_channel, R.drawable.pulse_icon_white);

        Vampire.DeviceType deviceType = instance.getDeviceType();
        if (deviceType != Vampire.DeviceType.WINDMASTER) {
            temperatureMeasureTimerView = createInfoItem(R.drawable.timer_white, R.string.settings_meteostation_temperature_measure_timer, getMeasurementIntervalText(instance.getMeasurementInterval()));
        }

        compassView = createIconItem(true, R.string.settings_meteostation_compass, R.drawable.compass_icon_white);
        localizationView = createIconItem(true, R.string.settings_meteostation_localization, R.drawable.translation_icon_white);
        informationView = createIconItem(true, R.string.settings_meteostation_information, R.drawable.information_icon_white);
        updateFirmwareView = createIconItem(true, R.string.system_update_firmware_title, R.drawable.settings_icon_white);
        // Hidden at first; onResume shows it only while the activity reports available firmware.
        updateFirmwareView.setVisibility(View.GONE);
        updateFirmwareView.requestLayout();
        disconnectView = createIconItem(true, R.string.settings_meteostation_disconnect, R.drawable.logout_icon_white);

        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Scales a 100 px margin from a 1080 px-wide screen; for example, a 720 px width gives
        // round(72000 / 1080) = 67.
        int marginTopPixels = Math.round(screenWidth * 100 / 1080f);

        // The cast works because the row was inflated against linLayout with attachToRoot false,
        // which gives it LinearLayout margin params.
        ViewGroup.MarginLayoutParams marginsParams = (ViewGroup.MarginLayoutParams) disconnectView.getLayoutParams();
        marginsParams.setMargins(0, marginTopPixels, 0, 0);
        mSwitchButton = (SwitchButton)ledView.findViewById(R.id.switchButton);
        mSwitchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Stores the value in application state first, then sends it to the device through
                // the activity.
                instance.setLedEnabled(isChecked);
                ((MainActivity)getActivity()).writeLedStatus(isChecked);
            }
        });
        mSwitchButton.setChecked(instance.getLedEnabled());

        // Added last, so the version row sits below disconnect.
        aboutProgramView = createItemDouble(R.string.settings_program_version, R.string.settings_privacy_policy_link);

        return v;
    }

    @Override
    public void onResume() {
        Log.d(LOG_TAG, "GeneralSettings resume");
        // Checked on every resume so the row follows the activity's current firmware availability.
        if (activity.getHasAvailableFirmwares()) {
            updateFirmwareView.setVisibility(View.VISIBLE);
        } else {
            updateFirmwareView.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Callers must wait for onCreateView to have built the timer row, because it assigns tvTimer.
     */
    public void setMeasurementInterval(int measurementInterval) {
        tvTimer.setText(getMeasurementIntervalText(measurementInterval));
    }

    /**
     * An interval of 0 maps to the turned-off text; any other value gives, for example, 5 followed
     * by a space and the unit string.
     */
    private String getMeasurementIntervalText(int measurementInterval) {

        String timerText = "";
        if (measurementInterval == 0) {
            timerText = getString(R.string.temperature_measure_timer_settings_turned_off);
        } else {
            timerText = measurementInterval + " " + getString(R.string.settings_meteostation_temperature_measure_timer_unit);
        }

        return timerText;
    }

    /**
     * Every row from createIconItem and createInfoItem uses this listener, so every such layout
     * must contain a tvName view for the log line.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView)(v.findViewById(R.id.tvName));
            Log.d(LOG_TAG, tv.getText().toString());

            // Tapping the LED row itself does nothing; its switch has its own listener.
            if (v == ledView) {
                return;
            }
            if (v == telemetryRadioChannelView) {
                ((MainActivity)getActivity()).showTelemetryRadioChannelSettingsFragment();
            } else if (v == temperatureMeasureTimerView) {
                ((MainActivity)getActivity()).showTemperatureMeasureTimerSettingsFragment();
            } else if (v == compassView) {
                ((MainActivity)getActivity()).showCompassSettingsFragment();
            } else if (v == localizationView) {
                ((MainActivity)getActivity()).showMeteostationLocalizationMenuFragment();
            } else if (v == informationView) {
                ((MainActivity)getActivity()).showMeteostationDeviceInfoFragment();
            } else if (v == updateFirmwareView) {
                // The tab notification is cleared only when the activity flags new firmware.
                if (activity.hasNewFirmware) {
                    activity.hideNotificationOnSettingsTab();
                }
                activity.showParametersFragment(fragmentUpdateFirmware);
            }else if (v == disconnectView) {
                // action button
                String questionMarkText = getResources().getString(R.string.settings_disconnect_from_device)+"?";
                // The answer comes back through onActivityResult with REQUEST_DISCONNECT.
                showYesNoDialog(questionMarkText, REQUEST_DISCONNECT, "dialog yes no");
            }

        }
    };

    /**
     * The version text is the version resource string followed by the package versionName, or by
     * nothing if the package lookup fails. Tapping the link opens the privacy-policy address from
     * resources with ACTION_VIEW. This row gets its own listeners, not mOnClickListener.
     */
    View createItemDouble(int version, int link) {
        View item = ltInflater.inflate(R.layout.item_info_privacy_policy, linLayout, false);

        TextView tvVersionTitle = (TextView)item.findViewById(R.id.tvVersion);
        TextView tvLink = (TextView)item.findViewById(R.id.tvLink);

        String versionName = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = versionName + pInfo.versionName;

        }
        catch (PackageManager.NameNotFoundException e) {
            Log.d(LOG_TAG, "Get package info error: " + e.getMessage());
        }

        tvVersionTitle.setText(""+getString(version)+versionName);
        tvLink.setText(link);

        tvLink.setMovementMethod(LinkMovementMethod.getInstance());
        tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.settings_privacy_policy_iwt)));
                startActivity(intent);
            }
        });

        linLayout.addView(item);
        return item;
    }

    /**
     * When arrow is true the row uses the arrow layout; when false it uses the switch layout,
     * which the LED row needs for its switchButton view.
     */
    View createIconItem (boolean arrow, int name, int icon) {
        View item;
        if (arrow) {
            item = ltInflater.inflate(R.layout.item_icon_white_arrow, linLayout, false);
        } else {
            item = ltInflater.inflate(R.layout.item_icon_switch, linLayout, false);
        }

        TextView tvName = (TextView)item.findViewById(R.id.tvName);
        tvName.setText(name);

        ImageView imageView = (ImageView)item.findViewById(R.id.icon);
        imageView.setImageResource(icon);

        item.setOnClickListener(mOnClickListener);

        linLayout.addView(item);
        return item;
    }

    /**
     * As a side effect this sets tvTimer, so a second call would repoint it to the newer row.
     */
    View createInfoItem (int icon, int name, String timerText) {
        View item = ltInflater.inflate(R.layout.item_icon_white_arrow_info, linLayout, false);

        ImageView imageView = (ImageView)item.findViewById(R.id.icon);
        imageView.setImageResource(icon);

        TextView tvName = (TextView) item.findViewById(R.id.tvName);
        tvTimer= (TextView)item.findViewById(R.id.textInfo);
        tvName.setText(name);
        tvTimer.setText(timerText);

        item.setOnClickListener(mOnClickListener);

        linLayout.addView(item);
        return item;

    }

    /**
     * The shared action-bar layout is reused, with its home and rename buttons removed from their
     * parents.
     */
    void setTitleItem(LinearLayout ll, LayoutInflater ltInflater) {
        View item = ltInflater.inflate(R.layout.item_action_bar, ll, false);

        TextView tvTitle = (TextView)item.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.settings_meteostation_title);

        ImageButton btnHome = (ImageButton)item.findViewById(R.id.btnHome);
        ((ViewGroup)btnHome.getParent()).removeView(btnHome);

        Button btnRename = (Button)item.findViewById(R.id.btnRename);
        ((ViewGroup)btnRename.getParent()).removeView(btnRename);

        ll.addView(item);
    }

    /**
     * Setting the target fragment lets the dialog return its result to this fragment's
     * onActivityResult with the given code.
     */
    void showYesNoDialog(String name, int code, String tag) {
        DialogYesNo dlg = DialogYesNo.newInstance(name);
        dlg.setTargetFragment(this, code);
        dlg.show(getFragmentManager(),tag);
    }

    /**
     * mSwitchButton exists only after onCreateView has run.
     */
    void setLedEnabled(boolean enabled) {
        mSwitchButton.setChecked(enabled);
    }

    @Override
    public void onActivityResult (int requestCode,
                                  int resultCode,
                                  Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity is finished only on a positive answer to the disconnect question.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_DISCONNECT) {
                activity.finishActivity();
            }
        }
    }

    /**
     * Calls before onCreateView are ignored. Hiding here uses INVISIBLE, which keeps the row's
     * space, while onResume uses GONE.
     */
    public void showUpdateFirmwareView(boolean visible) {
        if (updateFirmwareView == null) {
            return;
        }
        updateFirmwareView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
