/*
 * Shows a read-only list of three device details (firmware revision, model number and serial
 * number), each read from instance once when the view is created and placed in a labelled row
 * under an empty title.
 */
package com.teltelin.vampire.vampire.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;

public class MeteostationDeviceInfo extends BaseFragment {

    LayoutInflater inflater;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem(view, "", inflater);

        this.inflater = inflater;

        // Rows appear in call order; the values are not refreshed afterwards, so a later change on
        // instance shows only after the view is recreated.
        createInfoItem(R.string.meteostation_device_info_firmware_revision, instance.getFirmwareRev());
        createInfoItem(R.string.meteostation_device_info_model_number, instance.getModelNumber());
        createInfoItem(R.string.meteostation_device_info_serial_number, instance.getSerialNumber());

        return view;
    }

    /**
     * Uses the inflater stored in onCreateView, so it must run after that assignment; these rows
     * get no click listener.
     */
    private View createInfoItem(int titleRes, String info){
        View item = inflater.inflate(R.layout.item_white_arrow_info, linearLayout, false);
        TextView textView = (TextView) item.findViewById(R.id.tvName);
        TextView textViewInfo = (TextView) item.findViewById(R.id.textInfo);
        textView.setText(titleRes);
        textViewInfo.setText(info);
        linearLayout.addView(item);
        return item;
    }

}
