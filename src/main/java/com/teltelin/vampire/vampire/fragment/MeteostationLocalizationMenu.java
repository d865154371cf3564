/*
 * Offers a menu of four weather parameters (temperature, atmospheric pressure, wind speed and wind
 * direction), each as an icon row in the base fragment's linearLayout. A click is matched against
 * the stored row views and asks the host MainActivity to open the unit-settings screen with the
 * matching MeteostationLocalizationSettings parameter code.
 */
package com.teltelin.vampire.vampire.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;

public class MeteostationLocalizationMenu extends BaseFragment {

    /**
     * Stored so the listener can identify the clicked row by reference.
     */
    View temperatureView;
    View atmospherePressureView;
    View windSpeedView;
    View windDirectionView;

    LayoutInflater inflater;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem(view, "", inflater);

        // Must be set before createIconItem runs, since that helper reads this field rather than
        // taking the inflater as an argument.
        this.inflater = inflater;

        temperatureView = createIconItem(R.string.meteostation_localization_menu_temperature,
                R.drawable.thermometer_icon_white);
        atmospherePressureView = createIconItem(R.string.meteostation_localization_menu_atmosphere_pressure,
                R.drawable.barometer_icon_white);
        windSpeedView = createIconItem(R.string.meteostation_localization_menu_wind_speed,
                R.drawable.windycloud_icon_white);
        windDirectionView = createIconItem(R.string.meteostation_localization_menu_wind_direction,
                R.drawable.windsock_icon_white);

        return view;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast assumes the host activity is MainActivity; the codes passed are the
            // constants that MeteostationLocalizationSettings switches on in onResume.
            if (view == temperatureView){
                ((MainActivity)getActivity()).showMeteostationLocalizationSettingsFragment(MeteostationLocalizationSettings.TEMPERATURE_LOCALIZATION_PARAMETER);

            } else if (view == atmospherePressureView){
                ((MainActivity)getActivity()).showMeteostationLocalizationSettingsFragment(MeteostationLocalizationSettings.PRESSURE_LOCALIZATION_PARAMETER);

            } else if (view == windSpeedView){
                ((MainActivity)getActivity()).showMeteostationLocalizationSettingsFragment(MeteostationLocalizationSettings.WIND_SPEED_LOCALIZATION_PARAMETER);

            } else if (view == windDirectionView){
                ((MainActivity)getActivity()).showMeteostationLocalizationSettingsFragment(MeteostationLocalizationSettings.WIND_DIRECTION_LOCALIZATION_PARAMETER);
            }
        }
    };

    /**
     * Rows are appended in call order, so the list reads temperature, pressure, wind speed, then
     * wind direction.
     */
    private View createIconItem(int textResId, int imageResId){
        View item = inflater.inflate(R.layout.item_icon_white_arrow, linearLayout, false);
        ((TextView) item.findViewById(R.id.tvName)).setText(textResId);
        ((ImageView) item.findViewById(R.id.icon)).setImageResource(imageResId);
        item.setOnClickListener(mOnClickListener);
        linearLayout.addView(item);
        return item;
    }

}
