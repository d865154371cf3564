/*
 * Builds a checklist of unit choices for the one or two chart parameters given through
 * setMeasureUnitsList, with a header and a group of rows per parameter. Rows are created in
 * onResume and all removed in onPause, so the list is rebuilt from instance's current units each
 * time the fragment returns. Each row's string tag encodes the parameter type and unit index. A
 * tap decodes the tag, saves the unit on instance, moves the checkmark and broadcasts a
 * localization change, such as the temperature action BulletVelocityByRelation listens for.
 * Humidity and wind direction get a single fixed row that a tap does not change.
 */
package com.teltelin.vampire.vampire.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;

public class ChartsMeasureUnitSettings extends BaseFragment {

    /**
     * Graph parameter constants from MainActivity. They must be set before onResume runs, because
     * that is where the groups are chosen.
     */
    private int currentFirstGraphParameter, currentSecondGraphParameter;
    LayoutInflater inflater;
    DisplayMetrics metrics;
    /**
     * Screen width in pixels, used to scale the bottom margin after each group.
     */
    int ppi;
    // tag: first digit is the parameter type, second digit is the unit index
    View.OnClickListener onClickListener = v -> {
        Log.d("myLogs", ((TextView) v.findViewById(R.id.tvName)).getText().toString());
        String tag = (String) v.getTag();
        // Only one character is read for each part, so tag "12" means type 1, unit 2. Unit lists
        // must therefore hold at most ten entries for the index to decode correctly. Types 3 and 5
        // have no case, so tapping the humidity or wind direction row does nothing.
        int type = Integer.parseInt(tag.substring(0, 1));
        switch (type) {
            case 1: {
                setTemperatureMeasureUnit(Integer.parseInt(tag.substring(1, 2)));
                break;
            }
            case 2: {
                setPressureMeasureUnit(Integer.parseInt(tag.substring(1, 2)));
                break;
            }
            case 4: {
                setWindSpeedMeasureUnit(Integer.parseInt(tag.substring(1, 2)));
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem(v, "", inflater);
        this.inflater = inflater;
        metrics = getContext().getResources().getDisplayMetrics();
        ppi = metrics.widthPixels;
        return v;
    }

    @Override
    public void onResume() {
        // Each check tests both slots, so a parameter chosen for both graphs still gets only one
        // group. Groups always appear in the order temperature, pressure, humidity, wind speed,
        // wind direction, whatever the slot order.
        if (currentFirstGraphParameter == MainActivity.GRAPH_TEMPERATURE || currentSecondGraphParameter == MainActivity.GRAPH_TEMPERATURE)
            createTemperatureItems();
        if (currentFirstGraphParameter == MainActivity.GRAPH_PRESSURE || currentSecondGraphParameter == MainActivity.GRAPH_PRESSURE)
            createPressureItems();
        if (currentFirstGraphParameter == MainActivity.GRAPH_HUMIDITY || currentSecondGraphParameter == MainActivity.GRAPH_HUMIDITY)
            createHumidityItems();
        if (currentFirstGraphParameter == MainActivity.GRAPH_WIND_SPEED || currentSecondGraphParameter == MainActivity.GRAPH_WIND_SPEED)
            createWindSpeedItems();
        if (currentFirstGraphParameter == MainActivity.GRAPH_WIND_DIRECTION || currentSecondGraphParameter == MainActivity.GRAPH_WIND_DIRECTION)
            createWindDirectionItems();
        Log.d("myLogs", "ChartsMeasureUnit resume");
        super.onResume();
    }

    @Override
    public void onPause() {
        // Clearing here stops onResume from appending a second copy of every group when the
        // fragment comes back.
        linearLayout.removeAllViews();
        Log.d("myLogs", "ChartsMeasureUnit pause");
        super.onPause();
    }

    void addTextView(String text) {
        View itemInfo = inflater.inflate(R.layout.item_info, linearLayout, false);
        ((TextView) itemInfo.findViewById(R.id.tvName)).setText(text);
        linearLayout.addView(itemInfo);
    }

    /**
     * Rows are inflated against linearLayout without attaching and then added explicitly.
     * INVISIBLE rather than GONE keeps the checkmark's space, so checked and unchecked rows stay
     * aligned.
     */
    View createItem(String text, boolean checkedMark) {
        View v = inflater.inflate(R.layout.item_checkmark, linearLayout, false);
        ((TextView) v.findViewById(R.id.tvName)).setText(text);
        v.setOnClickListener(onClickListener);
        if (checkedMark)
            v.findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
        else
            v.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
        linearLayout.addView(v);
        return v;
    }


    private void createTemperatureItems() {
        addTextView(getString(R.string.chart_parameter_settings_temperature));
        for (int i = 0; i < instance.temperatureLocalizationArray.size(); i++) {
            // The row whose index equals the stored unit index is shown checked.
            View v = createItem(instance.temperatureLocalizationArray.get(i), i == instance.temperatureLocalization);
            v.setTag(String.valueOf(1) + i);
            if (i == instance.temperatureLocalizationArray.size() - 1) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                // The margin scales with screen width: ppi * 50 is integer math and is then
                // divided by 1080f. A 1080-pixel-wide screen gets 50 px, and a 720-pixel one gets
                // 33.33, rounded to 33. Only the last row of a group gets it, which separates the
                // groups.
                params.setMargins(0, 0, 0, Math.round(ppi * 50 / 1080f));
            }
        }
    }

    private void createPressureItems() {
        addTextView(getString(R.string.chart_parameter_settings_pressure));
        for (int i = 0; i < instance.pressureLocalizationArray.size(); i++) {
            View v = createItem(instance.pressureLocalizationArray.get(i), i == instance.pressureLocalization);
            v.setTag(String.valueOf(2) + i);
            if (i == instance.pressureLocalizationArray.size() - 1) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.setMargins(0, 0, 0, Math.round(ppi * 50 / 1080f));
            }
        }
    }

    private void createHumidityItems() {
        addTextView(getString(R.string.chart_parameter_settings_humidity));
        // Humidity has only the percent unit, so its single row is always checked.
        View v = createItem("%", true);
        v.setTag(String.valueOf(3) + "0");
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        params.setMargins(0, 0, 0, Math.round(ppi * 50 / 1080f));
    }

    private void createWindSpeedItems() {
        addTextView(getString(R.string.chart_parameter_settings_wind_speed));
        for (int i = 0; i < instance.windSpeedLocalizationArray.size(); i++) {
            View v = createItem(instance.windSpeedLocalizationArray.get(i), i == instance.windSpeedLocalization);
            v.setTag(String.valueOf(4) + i);
            if (i == instance.windSpeedLocalizationArray.size() - 1) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.setMargins(0, 0, 0, Math.round(ppi * 50 / 1080f));
            }
        }
    }

    private void createWindDirectionItems() {
        addTextView(getString(R.string.chart_parameter_settings_wind_direction));
        View v = createItem("°", true);
        v.setTag(String.valueOf(5) + "0");
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        params.setMargins(0, 0, 0, Math.round(ppi * 50 / 1080f));
    }

    /**
     * Only stores the parameters; rows follow on the next onResume, so calling this while the
     * fragment is showing changes nothing until it pauses and resumes.
     */
    public void setMeasureUnitsList(int currentFirstGraphParameter, int currentSecondGraphParameter) {
        this.currentFirstGraphParameter = currentFirstGraphParameter;
        this.currentSecondGraphParameter = currentSecondGraphParameter;
    }

    /**
     * Stores the unit first, then moves the checkmark by looking up each row by its tag. Every row
     * of the group exists because the click came from one of them in the current build. The
     * broadcast comes after the store, so receivers read the new unit from instance.
     */
    private void setTemperatureMeasureUnit(int index) {
        instance.setLocalizationTemperature(index);
        for (int i = 0; i < instance.temperatureLocalizationArray.size(); i++) {
            View view = linearLayout.findViewWithTag(String.valueOf(1) + i);
            if (i == index)
                view.findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
            else
                view.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
        }
        broadcastUpdate("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED");
    }

    private void setPressureMeasureUnit(int index) {
        instance.setLocalizationPressure(index);
        for (int i = 0; i < instance.pressureLocalizationArray.size(); i++) {
            View view = linearLayout.findViewWithTag(String.valueOf(2) + i);
            if (i == index)
                view.findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
            else
                view.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
        }
        broadcastUpdate("com.teltelin.vampire.vampire.LOCALIZATION_PRESSURE_CHANGED");
    }


    private void setWindSpeedMeasureUnit(int index) {
        instance.setLocalizationWindSpeed(index);
        for (int i = 0; i < instance.windSpeedLocalizationArray.size(); i++) {
            View view = linearLayout.findViewWithTag(String.valueOf(4) + i);
            if (i == index)
                view.findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
            else
                view.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
        }
        broadcastUpdate("com.teltelin.vampire.vampire.LOCALIZATION_WIND_SPEED_CHANGED");
    }

    /**
     * Sends only the action with no extras; receivers read the new value from instance rather than
     * from the intent.
     */
    private void broadcastUpdate(String action) {
        Intent intent = new Intent(action);
        instance.sendBroadcast(intent);
    }

}
