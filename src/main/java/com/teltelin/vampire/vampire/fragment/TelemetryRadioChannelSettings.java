/*
 * Builds a radio-telemetry settings screen with two rows in the base fragment's linearLayout: an
 * on/off switch row, and a frequency-offset info row that opens a separate offset screen. The
 * switch writes its state to the shared instance and passes it on to MainActivity. setRfEnabled
 * and setRfFrequencyOffset let outside code push new values into the rows once they exist.
 */
package com.teltelin.vampire.vampire.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;
import com.suke.widget.SwitchButton;

public class TelemetryRadioChannelSettings extends BaseFragment {
    LayoutInflater inflater;
    View telemetryRadioChannelView;
    View frequencyOffsetView;
    TextView tvFrequencyOffset;
    private SwitchButton mSwitchButton;

    /**
     * Both rows share this listener and every click logs the row's name. The row is told apart by
     * reference, and only the offset row navigates.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String text = ((TextView)view.findViewById(R.id.tvName)).getText().toString();
            Log.d("myLogs", text);
            if (view == frequencyOffsetView) {
                ((MainActivity)getActivity()).showMeteostationFrequencyOffsetFragment();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem(view, "", inflater);
        this.inflater = inflater;
        telemetryRadioChannelView = createSwitchItem(R.string.telemetry_radio_channel_settings_text);
        // createInfoItem also stores its text view in tvFrequencyOffset, so it must run before the
        // next line reads that field.
        frequencyOffsetView = createInfoItem(R.string.telemetry_radio_channel_settings_frequency_offset,"15 "+getString(R.string.telemetry_radio_channel_settings_frequency_unit));
        // Overwrites the text given at creation with the stored offset, so a stored 20 shows as
        // "20 " followed by the unit string.
        tvFrequencyOffset.setText(instance.getRfFrequencyOffset()+" "+getString(R.string.telemetry_radio_channel_settings_frequency_unit));
        mSwitchButton = telemetryRadioChannelView.findViewById(R.id.switchButton);
        mSwitchButton.setOnCheckedChangeListener((view1, isChecked) -> {
            instance.setRfEnabled(isChecked);
            ((MainActivity)getActivity()).writeRfStatus(isChecked);
        });
        mSwitchButton.setChecked(instance.getRfEnabled());
        return view;
    }

    View createSwitchItem(int id){
        View item = inflater.inflate(R.layout.item_switch_new, linearLayout, false);
        TextView tvName = item.findViewById(R.id.tvName);
        tvName.setText(id);
        item.setOnClickListener(mOnClickListener);
        linearLayout.addView(item);
        return item;
    }

    View createInfoItem(int id, String info){
        View item = inflater.inflate(R.layout.item_white_arrow_info, linearLayout, false);
        TextView tvName =item.findViewById(R.id.tvName);
        tvFrequencyOffset =item.findViewById(R.id.textInfo);
        tvName.setText(id);
        tvFrequencyOffset.setText(info);
        item.setOnClickListener(mOnClickListener);
        linearLayout.addView(item);
        return item;
    }

    public void setRfEnabled(boolean enabled){
        // Returns early when called before onCreateView has built the switch.
        if (mSwitchButton == null) return;
        mSwitchButton.setChecked(enabled);
    }

    public void setRfFrequencyOffset(int value){
        // Same guard, for the offset text view that createInfoItem sets.
        if (tvFrequencyOffset == null) return;
        tvFrequencyOffset.setText(value+" "+getString(R.string.telemetry_radio_channel_settings_frequency_unit));
    }

}
