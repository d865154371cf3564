/*
 * Lists firmware options for the connected device and starts a download of the newest firmware
 * after the user confirms. Each onResume rebuilds the list in linearLayout. When the activity
 * reports a newer version, it first adds a newest-firmware block with an install button, then rows
 * that open the firmware and audio-firmware selection fragments. onPause clears the list. Pressing
 * install records the chosen index and opens a confirm dialog. An accepted result reaches
 * onActivityResult, which sets the file type, pauses notifications and loads the firmware from the
 * stored URL.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;

public class UpdateFirmware extends BaseFragment {
    /**
     * Request code passed to the install confirmation dialog and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_LOAD_INSTALL = 1;

    LayoutInflater inflater;
    View selectFirmwareView;
    View selectAudioFirmwareView;
    SelectFirmware fragmentSelectFirmware;
    SelectAudioFirmware fragmentSelectAudioFirmware;
    Button btnInstall;
    /**
     * Index of the newest firmware, set in onResume and read later by the install click and by
     * onActivityResult.
     */
    private int newestFWIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem(view, R.string.system_update_firmware_title, inflater);
        this.inflater = inflater;

        // The sub-fragments are created once per view creation and reused on every click of their
        // rows.
        fragmentSelectFirmware = new SelectFirmware();
        fragmentSelectFirmware.setParentTitle(getResources().getString(R.string.select_firmware_back_title));
        fragmentSelectAudioFirmware = new SelectAudioFirmware();
        fragmentSelectAudioFirmware.setParentTitle(getResources().getString(R.string.select_audio_firmware_back_title));

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted result for the install request starts a load; any other result or
        // request code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOAD_INSTALL:
                    activity.setFirmwareFileType(MainActivity.FIRMWARE_TYPE_DEFAULT);
                    activity.pauseNotifications();
                    activity.loadFirmwareFile(instance.getFirmwareURL(newestFWIndex));
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("myLogs", "UpdateFirmware resume");
        // The newest-firmware header, item and install button appear only when the activity has
        // flagged a newer version.
        if (activity.hasNewFirmware) {
            addTextView(getString(R.string.update_firmware_new_firmware));
            newestFWIndex = activity.getNewestFirmwareIndex();
            addNewFirmwareItem(instance.getFirmwareVersion(newestFWIndex), instance.getFirmwareDescription(newestFWIndex));
            addInstallFirmwareButton();
        }
        addTextView(getString(R.string.update_firmware_available_firmwares));
        addFirmwaresItem();
        if (activity.hasAudioFirmwares) addAudioFirmwaresItem();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("myLogs", "UpdateFirmware pause");
        // Removing every row here is what keeps the next onResume from stacking a second copy of
        // the list.
        linearLayout.removeAllViews();
    }

    void addTextView(String text) {
        View item = inflater.inflate(R.layout.item_info, linearLayout, false);
        TextView tvName = item.findViewById(R.id.tvName);
        tvName.setText(text);
        linearLayout.addView(item);
    }

    void addNewFirmwareItem(String version, String description) {
        View item = inflater.inflate(R.layout.item_newest_firmware, linearLayout, false);
        TextView tvName = item.findViewById(R.id.tvName);
        tvName.setText(getString(R.string.update_firmware_newest_version) + " " + version);
        TextView textInfo = item.findViewById(R.id.textInfo);
        textInfo.setText(description);

        ImageView icon = item.findViewById(R.id.icon);
        // Device types not listed here keep whatever icon the layout provides.
        switch (instance.getDeviceType()) {
            case VAMPIRE_SOLO:
            case VAMPIRE_SOLO_SSD1357:
            case VAMPIRE_SOLO_OLED240: icon.setImageResource(R.drawable.solo); break;
            case VAMPIRE_ST:
            case VAMPIRE_ST_SSD1357: icon.setImageResource(R.drawable.st); break;
            case WINDMASTER: icon.setImageResource(R.drawable.windmaster); break;
            case WINDMASTER_CALYPSO: icon.setImageResource(R.drawable.windmaster_calypso); break;
            case WINDMASTER_FT205: icon.setImageResource(R.drawable.windmaster_ft205); break;
            default: break;
         }
        linearLayout.addView(item);
    }

    void addInstallFirmwareButton() {
        View view = inflater.inflate(R.layout.item_button, linearLayout, false);
        btnInstall = view.findViewById(R.id.button);
        btnInstall.setText(R.string.update_firmware_button_install);
        btnInstall.setOnClickListener(onClickListener);

        Context context = getContext();
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;

        // Margins are scaled relative to a 1080 px wide screen
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // widthPixels*100 is integer math before the float division. On a 720 px screen the top
        // margin is round(66.67) = 67 and the bottom is round(33.33) = 33.
        params.setMargins(0, Math.round(widthPixels*100/1080f), 0, Math.round(widthPixels*50/1080f));
        linearLayout.addView(view);
    }

    void addFirmwaresItem(){
        selectFirmwareView = createItem(getString(R.string.update_firmware_firmwares));
    }

    void addAudioFirmwaresItem(){
        selectAudioFirmwareView = createItem(getString(R.string.update_firmware_sound));
    }

    View createItem(String name){
        View item = inflater.inflate(R.layout.item_arrow, linearLayout, false);
        TextView tvName = item.findViewById(R.id.tvName);
        tvName.setText(name);
        item.setOnClickListener(onClickListener);
        linearLayout.addView(item);
        return item;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Install stores the current firmware index before asking for confirmation, then
            // returns so no other branch runs. The other two rows open their selection fragments.
            if (view == btnInstall) {
                instance.setCurrentFirmwareIndex(newestFWIndex);
                showApplyCancelDialog(getResources().getString(R.string.update_firmware_load_install), REQUEST_LOAD_INSTALL, "dialog accept");
                return;
            } else if (view == selectFirmwareView) {
                activity.showParametersFragment(fragmentSelectFirmware);
            } else if (view == selectAudioFirmwareView) {
                activity.showParametersFragment(fragmentSelectAudioFirmware);
            }
        }
    };
}
