/*
 * Lets the user view and set temperature, pressure and humidity. Each quantity has a text label,
 * an icon and a wheel picker, and parallel maps keyed by MainActivity's cm codes pick out the
 * matching trio. Scrolling a wheel sends its index to the matching activity change method, and
 * tapping an icon passes that quantity's code to activity.changeAutoMode. The activity pushes
 * state back through updateAll, updateCurrentValue and updateAutoModeEnabled. These need
 * onCreateView to have run and a code that is one of the three keys; otherwise get returns null
 * and the call throws a NullPointerException.
 */
package com.teltelin.vampire.vampire.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.vampire.vampire.ControllerModel;
import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.WheelPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PagerFragment_12 extends BaseFragment implements View.OnClickListener, ControllerModel.Callback {

    private TextView tvTemperature;
    private TextView tvPressure;
    private TextView tvHumidity;
    private ImageView mTemperatureImageView;
    private ImageView mPressureImageView;
    private ImageView mHumidityImageView;
    private WheelPicker mTemperaturePicker;
    private WheelPicker mPressurePicker;
    private WheelPicker mHumidityPicker;
    private View rootView;
    /**
     * Maps a cm code to the icon that toggles auto mode; onClick also uses it in reverse to turn a
     * tapped view back into its code.
     */
    private HashMap<Integer, ImageView> mImageViewsHashMap;
    /**
     * Each list holds the auto drawable at index 0 and the normal drawable at index 1, and
     * updateAutoModeEnabled relies on that order.
     */
    private HashMap<Integer, ArrayList<Integer>> mImageResourcesHashMap;
    private HashMap<Integer, WheelPicker> mPickersHashMap;
    private HashMap<Integer, TextView> mTextViewsHashMap;
    private ArrayList<Integer> mTemperatureImageResources;
    private ArrayList<Integer> mPressureImageResources;
    private ArrayList<Integer> mHumidityImageResources;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        super.onCreateView(inflater, container, savedState);
        rootView = inflater.inflate(R.layout.fragment_12, container, false);

        tvTemperature = (TextView) rootView.findViewById(R.id.tvTemperature);
        tvPressure = (TextView) rootView.findViewById(R.id.tvPressure);
        tvHumidity = (TextView) rootView.findViewById(R.id.tvHumidity);

        mTemperatureImageView = (ImageView) rootView.findViewById(R.id.temperatureImageView);
        mPressureImageView = (ImageView) rootView.findViewById(R.id.pressureImageView);
        mHumidityImageView = (ImageView) rootView.findViewById(R.id.humidityImageView);

        mTemperaturePicker = (WheelPicker) rootView.findViewById(R.id.temperaturePicker);
        mPressurePicker = (WheelPicker) rootView.findViewById(R.id.pressurePicker);
        mHumidityPicker = (WheelPicker) rootView.findViewById(R.id.humidityPicker);

        // The four maps must use the same three keys, because each update method indexes several
        // of them with one code.
        mPickersHashMap = new HashMap<>();
        mPickersHashMap.put(MainActivity.cmTemperatureCode, mTemperaturePicker);
        mPickersHashMap.put(MainActivity.cmPressureCode, mPressurePicker);
        mPickersHashMap.put(MainActivity.cmHumidityCode, mHumidityPicker);

        mImageViewsHashMap = new HashMap<>();
        mImageViewsHashMap.put(MainActivity.cmTemperatureCode, mTemperatureImageView);
        mImageViewsHashMap.put(MainActivity.cmPressureCode, mPressureImageView);
        mImageViewsHashMap.put(MainActivity.cmHumidityCode, mHumidityImageView);

        mTextViewsHashMap = new HashMap<>();
        mTextViewsHashMap.put(MainActivity.cmTemperatureCode, tvTemperature);
        mTextViewsHashMap.put(MainActivity.cmPressureCode, tvPressure);
        mTextViewsHashMap.put(MainActivity.cmHumidityCode, tvHumidity);

        // Order matters: element 0 is shown while auto mode is on, element 1 while it is off.
        mTemperatureImageResources = new ArrayList<>(Arrays.asList(R.drawable.temperature_auto, R.drawable.temperature_normal));
        mPressureImageResources = new ArrayList<>(Arrays.asList(R.drawable.pressure_auto, R.drawable.pressure_normal));
        mHumidityImageResources = new ArrayList<>(Arrays.asList(R.drawable.humidity_auto, R.drawable.humidity_normal));
        mImageResourcesHashMap = new HashMap<>();
        mImageResourcesHashMap.put(MainActivity.cmTemperatureCode, mTemperatureImageResources);
        mImageResourcesHashMap.put(MainActivity.cmPressureCode, mPressureImageResources);
        mImageResourcesHashMap.put(MainActivity.cmHumidityCode, mHumidityImageResources);

        // All three icons share this fragment as their click listener, and onClick tells them
        // apart by looking up the view in mImageViewsHashMap.
        mTemperatureImageView.setOnClickListener(this);
        mPressureImageView.setOnClickListener(this);
        mHumidityImageView.setOnClickListener(this);

        mTemperaturePicker.setOnScrollListener(new WheelPicker.OnScrollListener() {
            @Override
            public void onScrollChanged(int index) {
                // Passes the picker's position unchanged; the activity turns it into a value.
                activity.changeTemperature(index);
            }

            // Double taps on the wheels are deliberately ignored.
            public void onDoubleTapPerformed() {}
        });
        mPressurePicker.setOnScrollListener(new WheelPicker.OnScrollListener() {
            public void onScrollChanged(int index) {
                activity.changePressure(index);
            }

            public void onDoubleTapPerformed() {}
        });
        mHumidityPicker.setOnScrollListener(new WheelPicker.OnScrollListener() {
            public void onScrollChanged(int index) {
                activity.changeHumidity(index);
            }

            public void onDoubleTapPerformed() {}
        });

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only the three icons register this listener here, so the check filters out any other
        // view.
        if (mImageViewsHashMap.containsValue(view)) {
            // cmCode stays 0 only when no entry matches, which the containsValue check above rules
            // out.
            int cmCode = 0;
            // Reverse lookup over three entries; each icon appears once, so at most one key
            // matches.
            for (Map.Entry<Integer, ImageView> entry : mImageViewsHashMap.entrySet()) {
                if (view.equals(entry.getValue())) {
                    cmCode = entry.getKey();
                }
            }
            activity.changeAutoMode(cmCode);
        }
    }

    /**
     * Replaces the picker's value list before setting the index, so the index refers to a position
     * in the new dataSet. sValue goes to the text label separately from the picker.
     */
    public void updateAll(int cmCode, int index, ArrayList<String> dataSet, String sValue) {
        mPickersHashMap.get(cmCode).setDisplayedValues(dataSet);
        mPickersHashMap.get(cmCode).setCurrentIndex(index);
        mTextViewsHashMap.get(cmCode).setText(sValue);
    }

    /**
     * Only moves the wheel; the displayed values and the text label stay as they were.
     */
    public void updateCurrentValue(int cmCode, int index) {
        mPickersHashMap.get(cmCode).setCurrentIndex(index);
    }

    /**
     * With auto mode on, the auto icon is shown and the wheel is hidden, so the value can't be
     * picked by hand. For example, temperature with true shows temperature_auto and hides
     * mTemperaturePicker; false shows temperature_normal and the wheel again.
     */
    public void updateAutoModeEnabled(int cmCode, boolean autoModeEnabled) {
        if (autoModeEnabled) {
            mImageViewsHashMap.get(cmCode).setImageResource(mImageResourcesHashMap.get(cmCode).get(0));
            mPickersHashMap.get(cmCode).hideWheel();
        } else {
            mImageViewsHashMap.get(cmCode).setImageResource(mImageResourcesHashMap.get(cmCode).get(1));
            mPickersHashMap.get(cmCode).showWheel();
        }
    }
}
