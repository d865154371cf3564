/*
 * Shows a live line chart of up to two weather-station parameters, read from database tables
 * chosen by parameter and time scale, with buttons that pick the scale or open the parameter and
 * unit settings screens. onCreateView wires the buttons. onResume registers the broadcast
 * receiver, sets up the chart axes and starts a background refresh thread, and onPause unregisters
 * the receiver and stops that thread. Each refresh pass picks a table from tableNames by the
 * current parameter and scale, pads the axis range using the parameter's span in the current unit,
 * and hands the data to the chart on the UI thread. Broadcasts change the chosen parameters or
 * relabel the buttons after a unit change, and the next refresh pass picks the change up.
 */
package com.teltelin.vampire.vampire;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeteostationCharts extends Fragment{

    /**
     * Host activity, used for runOnUiThread, for receiver registration and for opening the
     * settings screens.
     */
    MainActivity activity;
    View baseView;
    String parentTitle;
    LinearLayout linearLayout;
    private LineChart chart;
    /**
     * Written on the UI thread by updateChart and onPause and read by the refresh thread; volatile
     * so the loop sees a pause.
     */
    private volatile boolean updatingChart;
    /**
     * The one refresh thread allowed to keep looping; a thread that has been replaced here fails
     * the identity check in its loop and ends.
     */
    private volatile Thread chartThread;
    Button btnFirstGraph, btnSecondGraph;
    ImageButton btnHome, imgBtnChangeUnit,imgBtnSecondGraph;
    Button btn1m, btn5m, btn10m, btn30m, btn1h, btn5h, btn24h;
    /**
     * Source of values, data sets and timestamp labels; setDatabaseController has to be called
     * before onResume starts the refresh thread.
     */
    private DatabaseControllerRunnable mDatabaseControllerRunnable;
    XAxis xAxis;
    YAxis leftAxis, rightAxis;
    /**
     * Installed on the x axis in adjustChart; the refresh loop replaces its labels with the
     * timestamps of the first graph's table.
     */
    private MyXAxisValueFormatter timeFormatter;
    /**
     * Application object that supplies the current unit strings for labels and axis ranges.
     */
    Vampire instance;

    // Graph parameters: 0 none, 1 temperature, 2 pressure, 3 humidity, 4 wind speed, 5 wind direction
    int firstParameter = 0;
    int secondParameter = 0;

    /**
     * Records which graph button opened the parameter settings screen, exposed through
     * getFromSecondGraphButton.
     */
    private boolean fromSecondGraphButton;

    /**
     * Index into the columns of tableNames and into the button array in highlightBtn; setScale
     * keeps it within 0..6.
     */
    private int scale = 0;
    private static final int SCALE_1M = 0;
    private static final int SCALE_5M = 1;
    private static final int SCALE_10M = 2;
    private static final int SCALE_30M = 3;
    private static final int SCALE_1H = 4;
    private static final int SCALE_5H = 5;
    private static final int SCALE_24H = 6;

    /**
     * Row is the graph parameter (0..5) and column is the time scale (0..6), so
     * tableNames[2][SCALE_10M] is "table_pressure_10m". Row 0 belongs to parameter 0, and the row
     * count also bounds isValidParameter.
     */
    private final String[][] tableNames = {
            {"","","","","","",""},
            {"table_temperature_1m","table_temperature_5m","table_temperature_10m","table_temperature_30m","table_temperature_1h","table_temperature_5h","table_temperature_24h"},
            {"table_pressure_1m","table_pressure_5m","table_pressure_10m","table_pressure_30m","table_pressure_1h","table_pressure_5h","table_pressure_24h"},
            {"table_humidity_1m","table_humidity_5m","table_humidity_10m","table_humidity_30m","table_humidity_1h","table_humidity_5h","table_humidity_24h"},
            {"table_wind_speed_1m","table_wind_speed_5m","table_wind_speed_10m","table_wind_speed_30m","table_wind_speed_1h","table_wind_speed_5h","table_wind_speed_24h"},
            {"table_wind_direction_1m","table_wind_direction_5m","table_wind_direction_10m","table_wind_direction_30m","table_wind_direction_1h","table_wind_direction_5h","table_wind_direction_24h"},
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        baseView = inflater.inflate(R.layout.fragment_windmaster_charts, container, false);
        activity = (MainActivity)getActivity();
        instance = (Vampire)activity.getApplication();
        linearLayout = baseView.findViewById(R.id.linearLayout);
        // setTitleItem draws parentTitle into the home icon, so setParentTitle must run before the
        // view is created for the text to show. mOnClickListener is a field initializer and
        // already exists here.
        setTitleItem(baseView,"",inflater);
        btn1m = baseView.findViewById(R.id.btn1m);
        btn5m = baseView.findViewById(R.id.btn5m);
        btn10m = baseView.findViewById(R.id.btn10m);
        btn30m = baseView.findViewById(R.id.btn30m);
        btn1h = baseView.findViewById(R.id.btn1h);
        btn5h = baseView.findViewById(R.id.btn5h);
        btn24h = baseView.findViewById(R.id.btn24h);
        btnFirstGraph = baseView.findViewById(R.id.btnFirstGraph);
        btnSecondGraph = baseView.findViewById(R.id.btnSecondGraph);
        imgBtnSecondGraph = baseView.findViewById(R.id.imgBtnSecondGraph);
        btn1m.setOnClickListener(mOnClickListener);
        btn5m.setOnClickListener(mOnClickListener);
        btn10m.setOnClickListener(mOnClickListener);
        btn30m.setOnClickListener(mOnClickListener);
        btn1h.setOnClickListener(mOnClickListener);
        btn5h.setOnClickListener(mOnClickListener);
        btn24h.setOnClickListener(mOnClickListener);
        btnFirstGraph.setOnClickListener(mOnClickListener);
        btnSecondGraph.setOnClickListener(mOnClickListener);
        imgBtnSecondGraph.setOnClickListener(mOnClickListener);

        // Only the chart view is looked up here; its axes are set up in adjustChart on each
        // resume.
        chart = linearLayout.findViewById(R.id.chart);

        // Every newly created view starts at the 1-minute scale with that button marked.
        setScale(SCALE_1M);
        highlightBtn();

        return baseView;
    }

    // Reloads the chart data about once per second until the fragment is paused
    private void updateChart(){
        // Parameters and scale are read afresh on every pass, so clicks and broadcasts take effect
        // within about a second without restarting the thread.
        Runnable updateChartRunnable = new Runnable() {
            @Override
            public void run() {
        // The loop exits when onPause clears updatingChart, or when a newer refresh thread has
        // been started by a later onResume.
        while(updatingChart && chartThread == Thread.currentThread()) {
            try {
                List<ILineDataSet> dataSets = new ArrayList<>();
                long startTime = System.currentTimeMillis();

                // These values serve only to bound the left axis; an empty list gives 0 for both
                // min and max.
                ArrayList<Float> values = mDatabaseControllerRunnable.getParameterValues(tableNames[getFirstGraphParameter()][getScale()]);
                float min = values.size() > 0 ? Collections.min(values) : 0;
                float max = values.size() > 0 ? Collections.max(values) : 0;
                // Equal bounds, from a single value or an empty table, would give a zero-height
                // axis, so each side is widened by one: 15..15 becomes 14..16, and 0..0 becomes
                // -1..1.
                if (min == max) {
                    min--;
                    max++;
                }

                // Padding is a share of the parameter's full span in the current unit, not of the
                // data. Celsius spans -40..80, so diff is 120, giving 9.6 below and 6 above, and
                // data of 20..25 yields an axis of 10.4..31.
                float diff = getParameterMax(getFirstGraphParameter()) - getParameterMin(getFirstGraphParameter());
                float addition1 = Math.abs(diff * 0.08f);
                float addition2 = Math.abs(diff * 0.05f);
                leftAxis.setAxisMinimum(min - addition1);
                leftAxis.setAxisMaximum(max + addition2);

                List<ILineDataSet> list;
                list = mDatabaseControllerRunnable.getParameterDataSetList(tableNames[getFirstGraphParameter()][getScale()]);
                // Each set from the controller is bound to the left axis and given the first
                // graph's colour.
                if (list != null && list.size() > 0) {
                    for (ILineDataSet set : list) {
                        ((LineDataSet) set).setAxisDependency(leftAxis.getAxisDependency());
                        ((LineDataSet) set).setColor(getResources().getColor(R.color.windmaster_charts_1st_graph));
                        // A single-entry set draws no line, so its point gets a circle and a value
                        // label; longer sets draw only the line.
                        if (set.getEntryCount() == 1) {
                            ((LineDataSet) set).setValueFormatter(new MyValueFormatter());
                            ((LineDataSet) set).setValueTextSize(10);
                            ((LineDataSet) set).setValueTextColor(getResources().getColor(R.color.windmaster_charts_1st_graph));
                            ((LineDataSet) set).setCircleColor(getResources().getColor(R.color.windmaster_charts_1st_graph));
                            ((LineDataSet) set).setDrawCircles(true);
                            ((LineDataSet) set).setDrawValues(true);
                        } else {
                            ((LineDataSet) set).setDrawCircles(false);
                            ((LineDataSet) set).setDrawValues(false);
                        }
                        ((LineDataSet) set).setHighlightEnabled(false);
                    }
                    // X labels follow the first graph's table, because the timestamps are taken
                    // right after its fetch.
                    timeFormatter.setStringValues(mDatabaseControllerRunnable.getTimestampStrings());
                    // dataSets now refers to the list returned by the controller, and the second
                    // graph's sets are appended to it below; if the first list was empty, dataSets
                    // stays the fresh empty list.
                    dataSets = list;
                }

                // A second graph is drawn only for a nonzero parameter. It uses the right axis
                // with 5% padding on both sides, so hPa pressure (667..1199, diff 532) gets 26.6
                // on each side.
                if (getSecondGraphParameter() != 0) {
                    values = mDatabaseControllerRunnable.getParameterValues(tableNames[getSecondGraphParameter()][getScale()]);
                    min = values.size() > 0 ? Collections.min(values) : 0;
                    max = values.size() > 0 ? Collections.max(values) : 0;
                    if (min == max) {
                        min--;
                        max++;
                    }

                    diff = getParameterMax(getSecondGraphParameter()) - getParameterMin(getSecondGraphParameter());
                    addition1 = Math.abs(diff * 0.05f);
                    addition2 = Math.abs(diff * 0.05f);
                    rightAxis.setAxisMinimum(min - addition1);
                    rightAxis.setAxisMaximum(max + addition2);

                    list = mDatabaseControllerRunnable.getParameterDataSetList(tableNames[getSecondGraphParameter()][getScale()]);
                    if (list != null && list.size() > 0) {
                        for (ILineDataSet set : list) {
                            ((LineDataSet) set).setAxisDependency(rightAxis.getAxisDependency());
                            ((LineDataSet) set).setColor(getResources().getColor(R.color.windmaster_charts_2nd_graph));
                            if (set.getEntryCount() == 1) {
                                ((LineDataSet) set).setValueFormatter(new MyValueFormatter());
                                ((LineDataSet) set).setValueTextSize(10);
                                ((LineDataSet) set).setValueTextColor(getResources().getColor(R.color.windmaster_charts_2nd_graph));
                                ((LineDataSet) set).setCircleColor(getResources().getColor(R.color.windmaster_charts_2nd_graph));
                                ((LineDataSet) set).setDrawCircles(true);
                                ((LineDataSet) set).setDrawValues(true);
                            } else {
                                ((LineDataSet) set).setDrawCircles(false);
                                ((LineDataSet) set).setDrawValues(false);
                            }
                            ((LineDataSet) set).setHighlightEnabled(false);
                        }
                        dataSets.addAll(list);
                    }
                    // The right axis is shown only while a second graph is selected and hidden
                    // otherwise.
                    rightAxis.setEnabled(true);
                } else {
                    rightAxis.setEnabled(false);
                }

                final LineData data = new LineData(dataSets);
                // Data is set and the redraw is done on the UI thread, because the chart may only
                // be changed and drawn there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chart.setData(data);
                        chart.notifyDataSetChanged();
                        chart.invalidate();
                    }
                });

                // Keeps each pass at least one second long by sleeping 1 ms at a time until one
                // second has passed since startTime; a pass that already took longer starts the
                // next one at once. An interrupt is printed and the loop goes on.
                long endTime;
                try {
                    do {
                        endTime = System.currentTimeMillis();
                        if (endTime - startTime < 1000)
                            Thread.sleep(1L);
                    } while (endTime - startTime < 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
                }

        };
        // The flag and chartThread are set before start so the new thread's first check passes;
        // replacing chartThread also retires any older thread still looping.
        Thread updateChartThread = new Thread(updateChartRunnable, "updateChartThread");
        updatingChart = true;
        chartThread = updateChartThread;
        updateChartThread.start();
    }

    /**
     * Sets chart interaction, colours and both y axes. It runs on every resume before updateChart,
     * because the refresh thread uses the leftAxis, rightAxis and timeFormatter assigned here.
     */
    private void adjustChart(){
        chart.getDescription().setEnabled(false);

        chart.setDoubleTapToZoomEnabled(false);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);
        chart.setAutoScaleMinMaxEnabled(true);

        chart.setBackgroundColor(getResources().getColor(R.color.windmaster_charts_chart_background));
        chart.getLegend().setEnabled(false);
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(getResources().getColor(R.color.windmaster_charts_x_axis_legend));
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setCenterAxisLabels(true);
        timeFormatter = new MyXAxisValueFormatter();
        xAxis.setValueFormatter(timeFormatter);
        xAxis.setDrawLimitLinesBehindData(true);
        // Keeps the step between x labels at no less than 1.
        xAxis.setGranularity(1f);
        leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTextSize(12f);
        leftAxis.setTextColor(getResources().getColor(R.color.windmaster_charts_1st_graph));
        // The left grid uses 10/10 dashes and the right grid 3/3, and each axis's text takes its
        // graph's colour, so the two scales can be told apart.
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setGranularity(0.1f);
        rightAxis = chart.getAxisRight();
        rightAxis.removeAllLimitLines();
        rightAxis.setValueFormatter(new MyYAxisValueFormatter());
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setTextSize(12f);
        rightAxis.setTextColor(getResources().getColor(R.color.windmaster_charts_2nd_graph));
        rightAxis.enableGridDashedLine(3f, 3f, 0f);
        rightAxis.setDrawLimitLinesBehindData(true);
        rightAxis.setGranularity(0.1f);
        // The right axis starts hidden; the refresh loop enables it once a second graph is
        // selected.
        rightAxis.setEnabled(false);
    }

    /**
     * Sets the title text, puts the arrow-plus-parent-title bitmap on the home button, and routes
     * both header buttons to the shared click listener.
     */
    void setTitleItem(View view, String title, LayoutInflater inflater){
        TextView textTitle = view.findViewById(R.id.textTitle);
        textTitle.setText(title);
        Bitmap backBmp = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left_yellow);
        Bitmap arrowBmp = createHomeIconBitmap(parentTitle,inflater,backBmp);
        btnHome = view.findViewById(R.id.btnHome);
        btnHome.setImageBitmap(arrowBmp);
        btnHome.setOnClickListener(mOnClickListener);
        imgBtnChangeUnit = view.findViewById(R.id.imgBtnChangeMeasureUnit);
        imgBtnChangeUnit.setOnClickListener(mOnClickListener);
    }


    /**
     * Renders textStr through an off-screen TextView: measuring and laying out with unspecified
     * size gives its natural size, then it is drawn into its own bitmap. The result is as tall as
     * the arrow and as wide as the arrow plus the text plus 10. The arrow is shifted 10 px left,
     * and the text starts at the arrow width minus 25, centred vertically. For example, a 60x48
     * arrow and 100x20 text give 170x48, with the text at (35, 14).
     */
    public Bitmap createHomeIconBitmap(String textStr, LayoutInflater inflater, Bitmap backBitmap) {
        TextView infoText = (TextView) inflater.inflate(R.layout.up_text, null);
        infoText.setText(textStr);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        infoText.setBackgroundColor(Color.TRANSPARENT);
        infoText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        infoText.layout(0, 0, infoText.getMeasuredWidth(), infoText.getMeasuredHeight());
        Bitmap textBitmap = Bitmap.createBitmap(infoText.getMeasuredWidth(), infoText.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(textBitmap);
        infoText.draw(textCanvas);
        Bitmap resultBitmap = Bitmap.createBitmap(backBitmap.getWidth() + textBitmap.getWidth() + 10, backBitmap.getHeight(), textBitmap.getConfig());
        Matrix matrix = new Matrix();
        matrix.setTranslate(backBitmap.getWidth()-25, (backBitmap.getHeight() - textBitmap.getHeight()) / 2);
        Matrix matrix2 = new Matrix();
        matrix2.setTranslate(-10, 0);
        Canvas tempCanvas = new Canvas(resultBitmap);
        tempCanvas.drawBitmap(backBitmap, matrix2, null);
        tempCanvas.drawBitmap(textBitmap, matrix, null);
        return resultBitmap;
    }


    /**
     * One listener for all buttons, dispatched by identity. Scale buttons change the scale and
     * repaint the highlight, graph buttons open the parameter screen noting which graph is edited,
     * home goes back, and the unit button opens the unit screen.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btn1m) {
                setScale(SCALE_1M);
                highlightBtn();
            } else
            if (v == btn5m) {
                setScale(SCALE_5M);
                highlightBtn();
            } else
            if (v == btn10m) {
                setScale(SCALE_10M);
                highlightBtn();
            } else
            if (v == btn30m) {
                setScale(SCALE_30M);
                highlightBtn();
            } else
            if (v == btn1h) {
                setScale(SCALE_1H);
                highlightBtn();
            } else
            if (v == btn5h) {
                setScale(SCALE_5H);
                highlightBtn();
            } else
            if (v == btn24h) {
                setScale(SCALE_24H);
                highlightBtn();
            } else
            if (v == btnFirstGraph) {
                showChartParameterSettingsFragment(false);
            } else
            if (v == btnSecondGraph || v == imgBtnSecondGraph) {
                showChartParameterSettingsFragment(true);
            } else
            if (v == btnHome) {
                getActivity().onBackPressed();
            } else
            if (v == imgBtnChangeUnit) {
                showChartMeasureUnitSettingsFragment();
            }
        }
    };

    void setParentTitle(String title){
        parentTitle = title;
    }

    /**
     * Handles the five actions listed in intentFilter. It is registered only between onResume and
     * onPause, so the buttons it touches exist.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int graphParameter;
            // A missing extra reads as 0; values outside 0..5 end the handler before anything
            // changes.
            graphParameter = intent.getIntExtra("com.teltelin.vampire.vampire.WINDMASTER_CHARTS_GRAPH_PARAMETER",0);
            if ("com.teltelin.vampire.vampire.WINDMASTER_CHARTS_FIRST_GRAPH_CHANGED".equals(action)){
                if (!isValidParameter(graphParameter)) return;
                setFirstGraphParameter(graphParameter);
                btnFirstGraph.setText(getParameterLabel(graphParameter));
            }
            else if ("com.teltelin.vampire.vampire.WINDMASTER_CHARTS_SECOND_GRAPH_CHANGED".equals(action)){
                if (!isValidParameter(graphParameter)) return;
                setSecondGraphParameter(graphParameter);
                // Choosing 0 removes the second graph: the icon button replaces the labelled one,
                // and the next refresh pass hides the right axis.
                if (graphParameter == 0){
                    imgBtnSecondGraph.setVisibility(View.VISIBLE);
                    btnSecondGraph.setVisibility(View.GONE);
                } else {
                    imgBtnSecondGraph.setVisibility(View.GONE);
                    btnSecondGraph.setVisibility(View.VISIBLE);
                    btnSecondGraph.setText(getParameterLabel(graphParameter));
                }
            } else if ("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED".equals(action)) {
                btnFirstGraph.setText(getParameterLabel(getFirstGraphParameter()));
                if (getSecondGraphParameter() != 0) {
                    btnSecondGraph.setText(getParameterLabel(getSecondGraphParameter()));
                }
            } else if ("com.teltelin.vampire.vampire.LOCALIZATION_PRESSURE_CHANGED".equals(action)) {
                btnFirstGraph.setText(getParameterLabel(getFirstGraphParameter()));
                if (getSecondGraphParameter() != 0) {
                    btnSecondGraph.setText(getParameterLabel(getSecondGraphParameter()));
                }
            } else if ("com.teltelin.vampire.vampire.LOCALIZATION_WIND_SPEED_CHANGED".equals(action)) {
                btnFirstGraph.setText(getParameterLabel(getFirstGraphParameter()));
                if (getSecondGraphParameter() != 0) {
                    btnSecondGraph.setText(getParameterLabel(getSecondGraphParameter()));
                }
            }
        }
    };





    @Override
    public void onResume() {
        // Paired with unregisterReceiver in onPause.
        activity.registerReceiver(receiver, intentFilter());

        // Restores the button labels and visibility from the kept parameters, using the same rule
        // as the receiver.
        btnFirstGraph.setText(getParameterLabel(getFirstGraphParameter()));

        if (getSecondGraphParameter() == 0){
            imgBtnSecondGraph.setVisibility(View.VISIBLE);
            btnSecondGraph.setVisibility(View.GONE);
        } else {
            imgBtnSecondGraph.setVisibility(View.GONE);
            btnSecondGraph.setVisibility(View.VISIBLE);
            btnSecondGraph.setText(getParameterLabel(getSecondGraphParameter()));
        }

        // Must come before updateChart, which needs the axes and formatter this assigns.
        adjustChart();

        // Starts a new refresh thread on every resume; the thread from before the last pause stops
        // once it sees updatingChart as false or that it is no longer chartThread.
        updateChart();

        super.onResume();
    }

    @Override
    public void onPause() {
        activity.unregisterReceiver(receiver);
        // The refresh loop sees this and ends once its current pass completes.
        updatingChart = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Resets the second graph to none; the first graph parameter is left as it is.
        setSecondGraphParameter(0);
        super.onDestroy();
    }


    /**
     * Posted to the UI thread. It resets all seven scale buttons to the default background, then
     * marks the one at getScale(); array indexes equal the SCALE constants. If any button is still
     * null, it returns before changing anything.
     */
    private void highlightBtn(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button[] btnArray = new Button[7];
                btnArray[SCALE_1M] = btn1m;
                btnArray[SCALE_5M] = btn5m;
                btnArray[SCALE_10M] = btn10m;
                btnArray[SCALE_30M] = btn30m;
                btnArray[SCALE_1H] = btn1h;
                btnArray[SCALE_5H] = btn5h;
                btnArray[SCALE_24H] = btn24h;
                for (Button button : btnArray) {
                    if (button == null) return;
                    button.setBackground(getResources().getDrawable(R.drawable.windmaster_charts_button_default));
                    // Padding is set again after setBackground because a new background drawable
                    // can change the view's padding.
                    button.setPadding(-5, -5, -5, -5);
                }
                btnArray[getScale()].setBackground(getResources().getDrawable(R.drawable.windmaster_charts_button_pressed));
                btnArray[getScale()].setPadding(-5, -5, -5, -5);
            }
        });
    }

    /**
     * Out-of-range values are ignored, so scale always indexes a tableNames column and the button
     * array.
     */
    private void setScale(int scale){
        if (scale >= SCALE_1M && scale <= SCALE_24H) {
            this.scale = scale;
        }
    }

    private int getScale(){
        return scale;
    }

    private void showChartParameterSettingsFragment(boolean secondButton){
        // Which graph is being edited is stored before the host shows the settings screen.
        setFromSecondGraphButton(secondButton);
        activity.showChartsParameterSettingsFragment();
    }

    private void showChartMeasureUnitSettingsFragment(){
        activity.showChartsMeasureUnitSettingsFragment();
    }

    /**
     * Lower end of a parameter's full range in the current unit, found by matching the localized
     * unit strings; it only sizes the axis padding. Humidity, unmatched units, wind direction and
     * parameter 0 all give 0.
     */
    public float getParameterMin(int parameter){
        if (parameter == 1) {
            String temperatureLocalization = instance.getTemperatureLocalizationString();
            if (temperatureLocalization.equals(getString(R.string.localization_temperature_array_сelsius))) {
                return -40f;
            } else if (temperatureLocalization.equals(getString(R.string.localization_temperature_array_fahrenheit))) {
                return -40f;
            }
        } else if (parameter == 2) {
            String pressureLocalization = instance.getPressureLocalizationString();
            if (pressureLocalization.equals(getString(R.string.localization_atmosphere_array_mm_hg))) {
                return 500f;
            } else if (pressureLocalization.equals(getString(R.string.localization_atmosphere_array_hpa)) ||
                    pressureLocalization.equals(getString(R.string.localization_atmosphere_array_mbar))) {
                return 667f;
            }
        } else if (parameter == 3) {
            return 0f;
        } else if (parameter == 4) {
            String windSpeedLocalization = instance.getWindSpeedLocalizationString();
            if (windSpeedLocalization.equals(getString(R.string.localization_wind_speed_array_m_s))) {
                return 0f;
            } else if (windSpeedLocalization.equals(getString(R.string.localization_wind_speed_array_ft_s))) {
                return 0f;
            } else if (windSpeedLocalization.equals(getString(R.string.localization_wind_speed_array_km_h))) {
                return 0f;
            } else if (windSpeedLocalization.equals(getString(R.string.localization_wind_speed_array_mph_short))) {
                return 0f;
            }
        }
        return 0f;
    }

    /**
     * Upper end of the same range. Anything unmatched, including wind direction and parameter 0,
     * gives 360. Fahrenheit spans -40..176, a diff of 216, so the first graph gets 17.28 below and
     * 10.8 above; m/s wind speed (diff 30) gets 2.4 and 1.5.
     */
    public float getParameterMax(int parameter){
        if (parameter == 1) {
            String temperatureLocalization = instance.getTemperatureLocalizationString();
            if (temperatureLocalization.equals(getString(R.string.localization_temperature_array_сelsius))) {
                return 80f;
            } else if (temperatureLocalization.equals(getString(R.string.localization_temperature_array_fahrenheit))) {
                return 176f;
            }
        } else if (parameter == 2) {
            String pressureLocalization = instance.getPressureLocalizationString();
            if (pressureLocalization.equals(getString(R.string.localization_atmosphere_array_mm_hg))) {
                return 900f;
            } else if (pressureLocalization.equals(getString(R.string.localization_atmosphere_array_hpa)) ||
                    pressureLocalization.equals(getString(R.string.localization_atmosphere_array_mbar))) {
                return 1199f;
            }
        } else if (parameter == 3) {
            return 100f;
        } else if (parameter == 4) {
            String windSpeedLocalization = instance.getWindSpeedLocalizationString();
            if (windSpeedLocalization.equals(getString(R.string.localization_wind_speed_array_m_s))) {
                return 30f;
            } else if (windSpeedLocalization.equals(getString(R.string.localization_wind_speed_array_ft_s))) {
                return 98.4f;
            } else if (windSpeedLocalization.equals(getString(R.string.localization_wind_speed_array_km_h))) {
                return 108f;
            } else if (windSpeedLocalization.equals(getString(R.string.localization_wind_speed_array_mph_short))) {
                return 67.1f;
            }
        }
        return 360f;
    }

    /**
     * Accepts 0..5, the rows of tableNames, so 0 (none) is valid.
     */
    private boolean isValidParameter(int parameter){
        return parameter >= 0 && parameter < tableNames.length;
    }

    /**
     * Invalid values are ignored and the current parameter is kept.
     */
    public void setFirstGraphParameter(int parameter){
        if (isValidParameter(parameter)) {
            firstParameter = parameter;
        }
    }

    public int getFirstGraphParameter(){
        return firstParameter;
    }

    public void setSecondGraphParameter(int parameter){
        if (isValidParameter(parameter)) {
            secondParameter = parameter;
        }
    }

    public int getSecondGraphParameter(){
        return secondParameter;
    }

    public void setFromSecondGraphButton(boolean fromSecondButton){
        fromSecondGraphButton = fromSecondButton;
    }

    public boolean getFromSecondGraphButton(){
        return fromSecondGraphButton;
    }

    /**
     * Localized name plus unit: the unit comes from the application for temperature, pressure and
     * wind speed, with a fixed percent sign for humidity and degree sign for direction. Any other
     * value, including 0, gives an empty label.
     */
    public String getParameterLabel(int parameter){
        switch (parameter) {
            case 1:
                return getString(R.string.meteostation_charts_temperature_label)+", "+instance.getTemperatureLocalizationString();
            case 2:
                return getString(R.string.meteostation_charts_pressure_label)+", "+instance.getPressureLocalizationString();
            case 3:
                return getString(R.string.meteostation_charts_humidity_label)+", %";
            case 4:
                return getString(R.string.meteostation_charts_wind_speed_label)+", "+instance.getWindSpeedLocalizationString();
            case 5:
                return getString(R.string.meteostation_charts_wind_direction_label)+", \u00b0";
            default:
                return "";
        }
    }

    /**
     * Must be called before onResume, because the refresh thread calls this controller on its
     * first pass.
     */
    public void setDatabaseController(DatabaseControllerRunnable databaseControllerRunnable){
        mDatabaseControllerRunnable = databaseControllerRunnable;
    }

    /**
     * Builds a new filter on each call, holding exactly the actions the receiver handles.
     */
    private static IntentFilter intentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltelin.vampire.vampire.WINDMASTER_CHARTS_FIRST_GRAPH_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.WINDMASTER_CHARTS_SECOND_GRAPH_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_PRESSURE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_WIND_SPEED_CHANGED");

        return intentFilter;
    }

}
