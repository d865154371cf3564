/*
 * Builds a read-only device information screen. After the base view is created and titled, five
 * device properties read from instance each become a name/value row. The rows are appended to
 * linearLayout in the order of the calls, so that is the order they appear in.
 */
package com.teltelin.vampire.vampire.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;

public class About extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = super.onCreateView(inflater, container, savedInstanceState);

        setTitleItem(result, R.string.system_about_device, inflater);

        createView(R.layout.item_text_textinfo, R.string.about_manufacturer_name, instance.getManufacturerName(), inflater);
        createView(R.layout.item_text_textinfo, R.string.about_model_number, instance.getModelNumber(), inflater);
        createView(R.layout.item_text_textinfo, R.string.about_serial_number, instance.getSerialNumber(), inflater);
        createView(R.layout.item_text_textinfo, R.string.about_firmware_rev, instance.getFirmwareRev(), inflater);
        createView(R.layout.item_text_textinfo, R.string.about_software_rev, instance.getSoftwareRev(), inflater);

        return result;
    }

    /**
     * Inflates the row without attaching it (false) so it can be filled first, sets the label from
     * the string resource and the value text, then adds it to linearLayout itself. The returned
     * view is not used by onCreateView.
     */
    private View createView(int id, int textName, String textValue, LayoutInflater inflater) {
        View view = inflater.inflate(id, linearLayout, false);

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(textName);

        TextView tvTextValue = (TextView) view.findViewById(R.id.textInfo);
        tvTextValue.setText(textValue);

        linearLayout.addView(view);

        return view;
    }
}
