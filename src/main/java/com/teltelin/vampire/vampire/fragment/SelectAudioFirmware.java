/*
 * Lists the available audio firmware versions under a header line, one clickable row per entry.
 * Tapping a row records its position as the current audio firmware index and opens the audio
 * firmware settings screen. The rows are rebuilt on each resume and removed on pause, so the list
 * follows the current firmware count.
 */
package com.teltelin.vampire.vampire.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;

public class SelectAudioFirmware extends BaseFragment {
    LayoutInflater inflater;
    AudioFirmwareSettings fragmentAudioFirmwareSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitleItem(view, R.string.select_audio_firmware_title, inflater);
        // The inflater is kept because addTextView and createItem run later, from onResume.
        this.inflater = inflater;
        // One settings fragment is created per view creation and shown again on every tap.
        fragmentAudioFirmwareSettings = new AudioFirmwareSettings();
        fragmentAudioFirmwareSettings.setParentTitle(getResources().getString(R.string.select_audio_firmware_title));


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("myLogs", "UpdateFirmware resume");

        // The header goes in before the items; the click handler's index arithmetic relies on this
        // order.
        addTextView(getString(R.string.update_firmware_available_firmwares));
        addAudioFirmwareItems();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("myLogs", "UpdateFirmware pause");
        // Without this, each resume would append another header and another full set of rows.
        linearLayout.removeAllViews();
    }


    void addTextView(String str) {
        View view = inflater.inflate(R.layout.item_info, linearLayout, false);
        ((TextView)view.findViewById(R.id.tvName)).setText(str);
        linearLayout.addView(view);
    }

    void addAudioFirmwareItems() {
        int audioCount = instance.getAudioFirmwareItemsCount();
        for (int i = 0; i < audioCount; i++) {
            String text = getString(R.string.select_audio_firmware_version) + " " + instance.getAudioFirmwareVersion(i);
            createItem(text);
        }
    }

    View createItem(String name) {
        View view = inflater.inflate(R.layout.item_arrow, linearLayout, false);
        TextView nameTextView = view.findViewById(R.id.tvName);
        nameTextView.setText(name);
        view.setOnClickListener(onClickListener);
        linearLayout.addView(view);

        return view;
    }

    // The first child of the layout is the header text view, so item indices are shifted by one.
    View.OnClickListener onClickListener = v -> {
        // For example, tapping the third firmware row (child 3) selects index 2.
        int index = linearLayout.indexOfChild(v) - 1;
        instance.setCurrentAudioFirmwareIndex(index);
        activity.showParametersFragment(fragmentAudioFirmwareSettings);
    };




}
