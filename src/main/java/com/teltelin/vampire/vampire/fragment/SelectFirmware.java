/*
 * Lists the firmware versions held by the shared instance model under a header line, and opens a
 * shared FirmwareSettings fragment for the one tapped. The list is built in onResume and cleared
 * in onPause, so each return to the screen rebuilds it without duplicates. A tap stores the
 * firmware's index in the model before the settings fragment is shown.
 */
package com.teltelin.vampire.vampire.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;

public class SelectFirmware extends BaseFragment {

    FirmwareSettings fragmentFirmwareSettings;

    LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem(mainView, R.string.select_firmware_title, inflater);
        this.inflater = inflater;
        // One settings fragment is made per view and reused for every firmware tapped.
        fragmentFirmwareSettings = new FirmwareSettings();
        fragmentFirmwareSettings.setParentTitle(getResources().getString(R.string.select_firmware_title));
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("myLogs", "UpdateFirmware resume");
        // The header must be added before the items, because the click handler subtracts one for
        // it.
        addTextView(getString(R.string.update_firmware_available_firmwares));
        addFirmwareItems();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("myLogs", "UpdateFirmware pause");
        linearLayout.removeAllViews();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // the first child is the info header, not a firmware item
            int firmwareIndex =  linearLayout.indexOfChild(view)-1;
            // For example, tapping the third child (index 2) stores firmware index 1 before
            // settings open.
            instance.setCurrentFirmwareIndex(firmwareIndex);
            activity.showParametersFragment(fragmentFirmwareSettings);
        }
    };

    void addTextView(String message) {
        View view = inflater.inflate(R.layout.item_info, linearLayout, false);
        TextView infoText = (TextView) view.findViewById(R.id.tvName);
        infoText.setText(message);
        linearLayout.addView(view);
    }

    void addFirmwareItems() {
        // Adds one row per firmware in model order, so a row's position after the header matches
        // its firmware index.
        for (int i=0; i < instance.getFirmwareItemsCount(); i++) {
            String name = getString(R.string.select_firmware_version) + " " + instance.getFirmwareVersion(i);
            createItem(name);
        }
    }

    View createItem(String name){
        View view = inflater.inflate(R.layout.item_arrow, linearLayout, false);
        TextView tvStrText = (TextView) view.findViewById(R.id.tvName);
        tvStrText.setText(name);
        view.setOnClickListener(onClickListener);
        linearLayout.addView(view);
        return view;
    }
}
