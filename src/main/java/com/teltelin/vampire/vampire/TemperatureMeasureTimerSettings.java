/*
 * Fragment screen for picking the measurement interval on a wheel picker, with its own action bar
 * that holds a back button and an Apply action. onCreateView takes the application object as
 * Vampire, builds the action bar, then fills the wheel with an off entry of 0 followed by 5
 * through 60 and selects the application's current interval. Choosing any wheel item marks the
 * interval as changed and shows Apply. Apply stores the chosen value on the application and
 * through MainActivity, and both buttons leave through the activity's back handling.
 * setParentTitle supplies the text drawn into the back button, which is read when the view is
 * created.
 */
package com.teltelin.vampire.vampire;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class TemperatureMeasureTimerSettings extends Fragment {
    final String LOG_TAG = "myLogs";
    String parentTitle;
    Vampire instance;
    LayoutInflater inflater;
    FragmentTransaction fTrans;
    TextView tvApply;
    WheelPicker wheelPicker;
    /**
     * Set by any wheel selection event, even one that lands back on the original value; Apply
     * writes only when this is true.
     */
    private boolean intervalChanged = false;

    /**
     * Interval value of the off entry, which is first in the list.
     */
    public static final int MEASURE_INTERVAL_MIN = 0;

    private static final int MEASURE_INTERVAL_MAX = 60;
    /**
     * Values 1 to 4 are skipped, so the wheel reads off, 5, 6, and so on up to 60, which is 57
     * entries.
     */
    private static final int MEASURE_INTERVAL_IGNORED_UNTIL = 5;

    /**
     * Backs the wheel; an index in this list equals a wheel position, which is how Apply maps the
     * current position back to an interval.
     */
    List<IntervalEntry> data = new ArrayList<>();

    void setParentTitle(String text) {
        parentTitle = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_windmaster_measure_interval, null);
        instance = (Vampire) getActivity().getApplication(); // получаем доступ к экземпляру (т.е. фактически к переменным приложения)

        // setActionBar runs before the wheel setup because it assigns tvApply, which the wheel's
        // selection listener uses.
        setActionBar(view.findViewById(R.id.layoutActionBar));
        initWheelPicker(view.findViewById(R.id.layoutContent));

        return view;
    }

    private void initWheelPicker(RelativeLayout container) {
        wheelPicker = container.findViewById(R.id.wheelPicker);
        // добавили в$off = 0 в качестве первого значения
        IntervalEntry turnedOff = new IntervalEntry(getString(R.string.temperature_measure_timer_settings_turned_off), MEASURE_INTERVAL_MIN);
        data.add(turnedOff);
        for (int i=1; i <= MEASURE_INTERVAL_MAX; i++) {
            // исключаем всё, что < 5й записи
            if (i < MEASURE_INTERVAL_IGNORED_UNTIL) continue;
            data.add(new IntervalEntry(String.valueOf(i), i));
        }
        wheelPicker.setData(data);
        // The wheel is placed on the stored interval before the selection listener is attached.
        setWheelPicker(instance.getMeasurementInterval());

        wheelPicker.setOnItemSelectedListener((WheelPicker picker, Object data, int position) -> {
            intervalChanged = true;
            tvApply.setVisibility(View.VISIBLE);
        });
    }

    private void setActionBar(RelativeLayout layoutActionBar) {
        Bitmap iconBackArrowYellow = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left_yellow);
        Bitmap yellowIconWithText = instance.createHomeIconBitmap(parentTitle,
                inflater,
                iconBackArrowYellow);
        ImageButton btnHome = layoutActionBar.findViewById(R.id.btnHome);
        btnHome.setImageBitmap(yellowIconWithText);
        btnHome.setOnClickListener((View v) -> {
            this.getActivity().onBackPressed();
        });

        tvApply = layoutActionBar.findViewById(R.id.tvApply);
        tvApply.setOnClickListener((View v) -> {
            if (intervalChanged) {
                // Example: position 3 maps to the entry with interval 7, since position 0 is off,
                // 1 is 5 and 2 is 6.
                int newMeasurementInterval = data.get(wheelPicker.getCurrentItemPosition()).getInterval();
                instance.setMeasurementInterval(newMeasurementInterval);
                ((MainActivity) getActivity()).writeMeasurementInterval(newMeasurementInterval);
            }
            // Back is pressed whether or not anything was written.
            this.getActivity().onBackPressed();
        });
    }

    // выставление позиции таймера (если значение не соответствует требованиям - кидается в $off)
    private void setWheelPicker(int selectedInterval) {
        // Linear search in which i tracks the list index. Example: a stored 12 is found at
        // position 8, while a stored 3 is not in the list and falls back to position 0, the off
        // entry.
        int i = 0;
        boolean found = false;
        for (IntervalEntry entry: data) {
            if (entry.getInterval() == selectedInterval) {
                wheelPicker.setSelectedItemPosition(i);
                found = true;
                break;
            }
            i++;
        }
        if (!found) wheelPicker.setSelectedItemPosition(0);
    }

    private class IntervalEntry {
        private String text;
        private int interval;

        /**
         * text is the label and interval the value stored when this entry is applied.
         */
        IntervalEntry(String text, int interval) {
            this.text = text;
            this.interval = interval;
        }

        int getInterval() {
            return interval;
        }

        /**
         * Returns the label given at construction: the off string resource or the number as text.
         */
        @Override
        public String toString() {
            return text;
        }
    }
}
