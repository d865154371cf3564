/*
 * Shows current weather readings (temperature, pressure, humidity, wind speed and wind azimuth) as
 * text in its own inflated layout, with a close button that triggers the activity's back handling.
 * Other code pushes already-formatted strings in through the setters. The values are not stored,
 * so a setter called before onCreateView has run is dropped.
 */
package com.teltelin.vampire.vampire.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;

public class MeteostationMenu extends BaseFragment {

    private TextView tvTemperature;
    private TextView tvPressure;
    private TextView tvHumidity;
    private TextView tvWindSpeed;
    private TextView tvWindAzimuth;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The return of the base call is ignored; this screen uses fragment_meteostation_menu
        // instead of the base view.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_meteostation_menu, container, false);

        tvTemperature = view.findViewById(R.id.tvTemperature);
        tvPressure = view.findViewById(R.id.tvPressure);
        tvHumidity = view.findViewById(R.id.tvHumidity);
        tvWindSpeed = view.findViewById(R.id.tvWindSpeed);
        tvWindAzimuth = view.findViewById(R.id.tvWindAzimuth);

        Button button = view.findViewById(R.id.btnClose);

        // Closing goes through back handling, so the activity decides which screen is shown next.
        button.setOnClickListener(v -> activity.onBackPressed());

        return view;
    }

    /**
     * Each setter is guarded because the text views exist only after onCreateView; calls made
     * before that do nothing.
     */
    public void setTemperature(String tempString){
        if (tvTemperature != null) {
            tvTemperature.setText(tempString);
        }
    }

    public void setPressure(String pressString){
        if (tvPressure != null) {
            tvPressure.setText(pressString);
        }
    }

    public void setHumidity(String humidityString){
        if (tvHumidity != null) {
            tvHumidity.setText(humidityString);
        }
    }

    public void setWindSpeed(String windSpeedString){
        if (tvWindSpeed != null) {
            tvWindSpeed.setText(windSpeedString);
        }
    }

    public void setWindAzimuth(String windAzimuthString){
        if (tvWindAzimuth != null) {
            tvWindAzimuth.setText(windAzimuthString);
        }
    }
}
