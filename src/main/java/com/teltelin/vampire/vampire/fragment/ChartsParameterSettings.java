/*
 * Lists the chart parameters as checkmark rows so the user can pick what the first or second chart
 * graph shows, then broadcasts the pick when the screen is left. setParametersList must run before
 * onResume, because onResume reads the stored parameters as row indexes to place the checkmark and
 * to drop the row already taken by the other graph. Each click records its row's parameter into
 * the field for whichever graph opened the screen. onPause clears the rows and sends that field in
 * a broadcast whose action names the graph.
 */
package com.teltelin.vampire.vampire.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;

public class ChartsParameterSettings extends BaseFragment {
    /**
     * Parameter values for the two graphs; onResume also reads them as row positions in
     * linearLayout.
     */
    private int currentFirstGraphParameter;
    private int currentSecondGraphParameter;
    /**
     * True when the screen edits the second graph; it picks which field clicks write and which
     * broadcast onPause sends.
     */
    private boolean fromSecondGraphButton;

    View windSpeedView;
    View windDirectionView;
    View pressureView;
    View temperatureView;
    View humidityView;
    View nothingView;

    /**
     * Kept from onCreateView because the rows are built later, in onResume.
     */
    LayoutInflater inflater;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("myLogs", ((TextView) v.findViewById(R.id.tvName)).getText().toString());

            clearAllCheckMarks();

            v.findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);

            // Stays 0 if the clicked view matches none of the six rows.
            int graphParameter = 0;

            if (v == nothingView) {
                graphParameter = MainActivity.GRAPH_DEFAULT;
            } else if (v == temperatureView) {
                graphParameter = MainActivity.GRAPH_TEMPERATURE;
            } else if (v == pressureView) {
                graphParameter = MainActivity.GRAPH_PRESSURE;
            } else if (v == humidityView) {
                graphParameter = MainActivity.GRAPH_HUMIDITY;
            } else if (v == windSpeedView) {
                graphParameter = MainActivity.GRAPH_WIND_SPEED;
            } else if (v == windDirectionView) {
                graphParameter = MainActivity.GRAPH_WIND_DIRECTION;
            }

            // Only the selected graph's field changes; the other graph's value is left as set by
            // setParametersList.
            if (fromSecondGraphButton) {
                currentSecondGraphParameter = graphParameter;
            } else {
                currentFirstGraphParameter = graphParameter;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        setTitleItem(rootView, "", inflater);

        this.inflater = inflater;

        return rootView;
    }

    View createItem(LayoutInflater inflater, String name) {
        // Inflated with linearLayout for layout params but not attached, so the addView below
        // attaches it exactly once; rows therefore appear in call order.
        View view = inflater.inflate(R.layout.item_checkmark, linearLayout, false);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(name);
        view.setOnClickListener(onClickListener);
        linearLayout.addView(view);
        return view;
    }

    @Override
    public void onResume() {
        // The order of these calls fixes each row's index: nothing 0, temperature 1, pressure 2,
        // humidity 3, wind speed 4, wind direction 5. The code below reads the parameter values as
        // these indexes.
        nothingView = createItem(inflater, getString(R.string.chart_parameter_settings_nothing));
        temperatureView = createItem(inflater, getString(R.string.chart_parameter_settings_temperature));
        pressureView = createItem(inflater, getString(R.string.chart_parameter_settings_pressure));
        humidityView = createItem(inflater, getString(R.string.chart_parameter_settings_humidity));
        windSpeedView = createItem(inflater, getString(R.string.chart_parameter_settings_wind_speed));
        windDirectionView = createItem(inflater, getString(R.string.chart_parameter_settings_wind_direction));

        clearAllCheckMarks();

        // Hide the parameter shown by the other graph; the first graph also loses the "nothing" item
        if (! fromSecondGraphButton) {
            // The index lookup and removeViewAt run while all six rows are still present, before
            // nothingView is removed; removing nothingView first would shift every row down by one
            // and hit the wrong row.
            linearLayout.getChildAt(currentFirstGraphParameter).findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
            linearLayout.removeViewAt(currentSecondGraphParameter);
            linearLayout.removeView(nothingView);
        } else {
            linearLayout.getChildAt(currentSecondGraphParameter).findViewById(R.id.imgCheckmark).setVisibility(View.VISIBLE);
            linearLayout.removeViewAt(currentFirstGraphParameter);
        }

        Log.d("myLogs", "ChartsParameterSettings resume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("myLogs", "ChartsParameterSettings pause");

        // Rows are dropped here and rebuilt in onResume, so each resume starts from six fresh rows
        // instead of adding duplicates.
        linearLayout.removeAllViews();

        if (! fromSecondGraphButton) {
            broadcastUpdate("com.teltelin.vampire.vampire.WINDMASTER_CHARTS_FIRST_GRAPH_CHANGED", "com.teltelin.vampire.vampire.WINDMASTER_CHARTS_GRAPH_PARAMETER", currentFirstGraphParameter);
        } else {
            broadcastUpdate("com.teltelin.vampire.vampire.WINDMASTER_CHARTS_SECOND_GRAPH_CHANGED", "com.teltelin.vampire.vampire.WINDMASTER_CHARTS_GRAPH_PARAMETER", currentSecondGraphParameter);
        }

        super.onPause();
    }

    /**
     * Needs the six views created in onResume; before the first resume they are null. Rows already
     * removed from the layout are reset too.
     */
    private void clearAllCheckMarks() {
        nothingView.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
        temperatureView.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
        pressureView.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
        humidityView.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
        windSpeedView.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
        windDirectionView.findViewById(R.id.imgCheckmark).setVisibility(View.INVISIBLE);
    }

    /**
     * Must be called before the fragment resumes, since onResume uses these values as row indexes.
     */
    public void setParametersList(int firstGraphParameter, int secondGraphParameter, boolean fromSecondGraphButton) {
        currentFirstGraphParameter = firstGraphParameter;

        currentSecondGraphParameter = secondGraphParameter;

        this.fromSecondGraphButton = fromSecondGraphButton;
    }

    private void broadcastUpdate(final String action, String extraName, int currentParameter) {
        Intent intent = new Intent(action);
        intent.putExtra(extraName, currentParameter);
        // The selected parameter travels as an int extra under the given name.
        instance.sendBroadcast(intent);
    }
}
