/*
 * Shows a checkmark list of measurement units for one weather parameter, chosen by the code passed
 * to setLocalizationParameter before the fragment resumes. onResume fills the base fragment's
 * linearLayout with one row per unit name from the matching list on instance and marks the current
 * index. onPause removes every row, so the list is rebuilt from current state each time. Each
 * row's tag joins the parameter code and the unit index; a click parses the tag back, stores the
 * new unit on instance, moves the checkmark and broadcasts a change action. The public
 * ...UnitChanged methods re-sync the checkmarks from instance when the unit changes elsewhere.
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

import com.teltelin.vampire.vampire.R;

public class MeteostationLocalizationSettings extends BaseFragment {

    /**
     * Parameter codes; each also becomes the first character of a row tag, so each must stay a
     * single digit for the click handler's one-character parse.
     */
    final static int TEMPERATURE_LOCALIZATION_PARAMETER = 1;
    final static int PRESSURE_LOCALIZATION_PARAMETER = 2;
    final static int WIND_SPEED_LOCALIZATION_PARAMETER = 4;
    final static int WIND_DIRECTION_LOCALIZATION_PARAMETER = 5;

    LayoutInflater inflater;
    DisplayMetrics metrics;
    /**
     * Selects which unit list onResume builds; the default 0 matches no case, which leaves the
     * list empty.
     */
    private int mParameterCode = 0;
    /**
     * Holds the screen width in pixels, set in onCreateView and used to scale the last row's
     * bottom margin.
     */
    int ppi;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem(view, "", inflater);

        this.inflater = inflater;

        metrics = getContext().getResources().getDisplayMetrics();
        ppi = metrics.widthPixels;

        return view;
    }

    /**
     * Must be called before the fragment resumes, because only onResume reads the code; a change
     * made while resumed shows after the next pause and resume.
     */
    public void setLocalizationParameter(int parameter){
        mParameterCode = parameter;
    }

    @Override
    public void onResume() {
        // Rows are created here rather than in onCreateView, paired with the removal in onPause,
        // so each resume reflects the current selection on instance without duplicating rows.
        switch (mParameterCode){
            case TEMPERATURE_LOCALIZATION_PARAMETER:
                createTemperatureItems();
                break;
            case PRESSURE_LOCALIZATION_PARAMETER:
                createPressureItems();
                break;
            case WIND_SPEED_LOCALIZATION_PARAMETER:
                createWindSpeedItems();
                break;
            case WIND_DIRECTION_LOCALIZATION_PARAMETER:
                createWindDirectionItems();
                break;
        }

        Log.d("myLogs", "ChartsMeasureUnit resume");
        super.onResume();
    }

    @Override
    public void onPause() {
        // Clears the rows built in onResume; the next resume rebuilds them, and lookups by tag
        // find nothing in between.
        linearLayout.removeAllViews();
        Log.d("myLogs", "ChartsMeasureUnit pause");
        super.onPause();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView textView = view.findViewById(R.id.tvName);
            Log.d("myLogs", textView.getText().toString());

            // Tag: first digit is the parameter type, second digit is the unit index
            String tag = (String) view.getTag();
            // For temperature row 2 the tag is "12": the first character gives code 1 and the
            // second gives unit 2. Only one character is read for the unit, so the round trip
            // holds for indices 0 to 9.
            String localizationType = tag.substring(0, 1);
            switch (Integer.parseInt(localizationType)) {
                case TEMPERATURE_LOCALIZATION_PARAMETER:
                    setTemperatureMeasureUnit(Integer.parseInt(tag.substring(1, 2)));
                    break;
                case PRESSURE_LOCALIZATION_PARAMETER:
                    setPressureMeasureUnit(Integer.parseInt(tag.substring(1, 2)));
                    break;
                case WIND_SPEED_LOCALIZATION_PARAMETER:
                    setWindSpeedMeasureUnit(Integer.parseInt(tag.substring(1, 2)));
                    break;
                case WIND_DIRECTION_LOCALIZATION_PARAMETER:
                    setWindDirectionMeasureUnit(Integer.parseInt(tag.substring(1, 2)));
                    break;

            }
        }
    };

    /**
     * Inflates one checkmark row, shows the mark only when selected, and appends it to
     * linearLayout; INVISIBLE rather than GONE keeps the mark's space reserved.
     */
    View createItem(String text, boolean selected) {
        View item = inflater.inflate(R.layout.item_checkmark, linearLayout, false);
        ((TextView)item.findViewById(R.id.tvName)).setText(text);
        item.setOnClickListener(onClickListener);
        if (selected){
            item.findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
        } else {
            item.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
        }
        linearLayout.addView(item);
        return item;
    }

    private void createTemperatureItems(){
        // One row per unit name, in list order, so the row index equals the unit index stored on
        // instance; an empty list builds nothing.
        for (int i = 0; i < instance.temperatureLocalizationArray.size(); i++) {
            View view = createItem(instance.temperatureLocalizationArray.get(i),
                    (i == instance.temperatureLocalization) ? true : false);
            // The tag is the code followed by the index, e.g. "1" + 0 gives "10"; the set and
            // refresh methods find rows again by this same string.
            view.setTag(String.valueOf(TEMPERATURE_LOCALIZATION_PARAMETER) + i);

            // Only the last row gets a bottom margin: 50 px on a 1080-px-wide screen, so a 720-px
            // width gives round(36000 / 1080f) = round(33.33) = 33 px.
            if (i == (instance.temperatureLocalizationArray.size() - 1)){
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, Math.round(ppi*50/1080f));
            }
        }
    }

    /**
     * Same steps as createTemperatureItems, applied to the pressure list with code 2.
     */
    private void createPressureItems(){
        for (int i = 0; i < instance.pressureLocalizationArray.size(); i++) {
            View view = createItem(instance.pressureLocalizationArray.get(i),
                    (i == instance.pressureLocalization) ? true : false);
            view.setTag(String.valueOf(PRESSURE_LOCALIZATION_PARAMETER) + i);

            if (i == (instance.pressureLocalizationArray.size() - 1)){
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, Math.round(ppi*50/1080f));
            }
        }
    }

    /**
     * Same steps, applied to wind speed with code 4.
     */
    private void createWindSpeedItems(){
        for (int i = 0; i < instance.windSpeedLocalizationArray.size(); i++) {
            View view = createItem(instance.windSpeedLocalizationArray.get(i),
                    (i == instance.windSpeedLocalization) ? true : false);
            view.setTag(String.valueOf(WIND_SPEED_LOCALIZATION_PARAMETER) + i);

            if (i == (instance.windSpeedLocalizationArray.size() - 1)){
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, Math.round(ppi*50/1080f));
            }
        }
    }

    /**
     * Same steps, applied to wind direction with code 5.
     */
    private void createWindDirectionItems(){
        for (int i = 0; i < instance.windDirectionLocalizationArray.size(); i++) {
            View view = createItem(instance.windDirectionLocalizationArray.get(i),
                    (i == instance.windDirectionLocalization) ? true : false);
            view.setTag(String.valueOf(WIND_DIRECTION_LOCALIZATION_PARAMETER) + i);

            if (i == (instance.windDirectionLocalizationArray.size() - 1)){
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, Math.round(ppi*50/1080f));
            }
        }
    }

    /**
     * Stores the new unit on instance first, then walks every temperature row by tag and shows the
     * checkmark only on the chosen index, and finally broadcasts the change so other components
     * can react.
     */
    private void setTemperatureMeasureUnit(int unit){
        instance.setLocalizationTemperature(unit);
        for (int i = 0; i < instance.temperatureLocalizationArray.size(); i++) {
            View view = linearLayout.findViewWithTag(String.valueOf(TEMPERATURE_LOCALIZATION_PARAMETER) + String.valueOf(i));

            if (i == unit){
                view.findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
            }
        }
        broadcastUpdate("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED");
    }

    /**
     * Same order as setTemperatureMeasureUnit: store the unit, update the checkmarks, then
     * broadcast the pressure change action.
     */
    private void setPressureMeasureUnit(int unit){
        instance.setLocalizationPressure(unit);
        for (int i = 0; i < instance.pressureLocalizationArray.size(); i++) {
            View view = linearLayout.findViewWithTag(String.valueOf(PRESSURE_LOCALIZATION_PARAMETER) + String.valueOf(i));

            if (i == unit){
                view.findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
            }
        }
        broadcastUpdate("com.teltelin.vampire.vampire.LOCALIZATION_PRESSURE_CHANGED");

    }

    /**
     * Same order for wind speed: store, re-mark, broadcast.
     */
    private void setWindSpeedMeasureUnit(int unit){
        instance.setLocalizationWindSpeed(unit);
        for (int i = 0; i < instance.windSpeedLocalizationArray.size(); i++) {
            View view = linearLayout.findViewWithTag(String.valueOf(WIND_SPEED_LOCALIZATION_PARAMETER) + String.valueOf(i));

            if (i == unit){
                view.findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
            }
        }
        broadcastUpdate("com.teltelin.vampire.vampire.LOCALIZATION_WIND_SPEED_CHANGED");

    }

    /**
     * Same order for wind direction: store, re-mark, broadcast.
     */
    private void setWindDirectionMeasureUnit(int unit){
        instance.setLocalizationWindDirection(unit);
        for (int i = 0; i < instance.windDirectionLocalizationArray.size(); i++) {
            View view = linearLayout.findViewWithTag(String.valueOf(WIND_DIRECTION_LOCALIZATION_PARAMETER) + String.valueOf(i));

            if (i == unit){
                view.findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
            }
        }
        broadcastUpdate("com.teltelin.vampire.vampire.LOCALIZATION_WIND_DIRECTION_CHANGED");

    }

    /**
     * Called from outside when the temperature unit changes elsewhere; it reads the current unit
     * from instance and re-marks the rows without storing or broadcasting, so no change action is
     * sent back.
     */
    public void temperatureUnitChanged(){
        int localizationTemperature = instance.getLocalizationTemperature();
        for (int i = 0; i < instance.temperatureLocalizationArray.size(); i++) {
            View view = linearLayout.findViewWithTag(String.valueOf(TEMPERATURE_LOCALIZATION_PARAMETER) + String.valueOf(i));

            if (i == localizationTemperature){
                view.findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same re-sync as temperatureUnitChanged, applied to the pressure rows.
     */
    public void pressureUnitChanged(){
        int localizationPressure = instance.getLocalizationPressure();
        for (int i = 0; i < instance.pressureLocalizationArray.size(); i++) {
            View view = linearLayout.findViewWithTag(String.valueOf(PRESSURE_LOCALIZATION_PARAMETER) + String.valueOf(i));

            if (i == localizationPressure){
                view.findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same re-sync, applied to the wind-speed rows.
     */
    public void windSpeedUnitChanged(){
        int localizationWindSpeed = instance.getLocalizationWindSpeed();
        for (int i = 0; i < instance.windSpeedLocalizationArray.size(); i++) {
            View view = linearLayout.findViewWithTag(String.valueOf(WIND_SPEED_LOCALIZATION_PARAMETER) + String.valueOf(i));

            if (i == localizationWindSpeed){
                view.findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
            }
        }
    }

    public void windDirectionUnitChanged(){
        int localizationWindDirection = instance.getLocalizationWindDirection();
        for (int i = 0; i < instance.windDirectionLocalizationArray.size(); i++) {
            View view = linearLayout.findViewWithTag(String.valueOf(WIND_DIRECTION_LOCALIZATION_PARAMETER) + String.valueOf(i));

            // Rows are absent when the list shows another parameter or was cleared in onPause, so
            // missing tags are skipped.
            if (view == null){
                continue;
            }

            if (i == localizationWindDirection){
                view.findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Wraps the action string in a bare Intent and sends it as a broadcast through instance; no
     * extras are attached, so receivers must read the new value from instance.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        instance.sendBroadcast(intent);
    }
}
