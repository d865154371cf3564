/*
 * Shows the bullet velocity settings with two mutually exclusive rows, by relation and by points,
 * each with a checkbox. The choice lives in bit 4 of the application's BC options byte: onResume
 * reads it to set the boxes and the info line, and the click listener changes it and hands the new
 * byte to the activity. Tapping the row that is already selected opens its detail fragment, built
 * in onCreateView with this screen's title as its parent title. While resumed, the receiver from
 * the base class refreshes the checked row's info on four change broadcasts.
 */
package com.teltelin.vampire.vampire.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;

public class BulletVelocity extends BaseFragment {

    /**
     * Checkbox and row for each mode; the boxes are found inside their rows, and clicks are
     * matched by comparing row identity.
     */
    CheckBox boxVelocityByRelation;
    View velocityByRelationView;
    CheckBox boxVelocityByPoints;
    View velocityByPointView;

    LayoutInflater inflater;

    /**
     * Detail screens, recreated on every onCreateView.
     */
    com.teltelin.vampire.vampire.fragment.BulletVelocityByRelation bulletVelocityByRelationFragment;
    com.teltelin.vampire.vampire.fragment.BulletVelocityByPoints bulletVelocityByPointsFragment;
    /**
     * Index of the bit in the BC options byte that selects velocity by points.
     */
    private static final int POSITION_BULLET_SPEED_BY_POINT = 4;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super must run first, because it sets instance, activity and linearLayout used below.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem(v, R.string.bc_settings_bullet_velocity, inflater);

        bulletVelocityByRelationFragment = new BulletVelocityByRelation();
        bulletVelocityByRelationFragment.setParentTitle(getResources().getString(R.string.bc_settings_bullet_velocity));

        bulletVelocityByPointsFragment = new BulletVelocityByPoints();
        bulletVelocityByPointsFragment.setParentTitle(getResources().getString(R.string.bc_settings_bullet_velocity));


        // Rows are appended relation first, then by points.
        velocityByRelationView = createItem(inflater, R.string.bc_settings_bullet_velocity_relation);
        boxVelocityByRelation = velocityByRelationView.findViewById(R.id.checkBox);
        velocityByPointView = createItem(inflater, R.string.bc_settings_bullet_velocity_by_point);
        boxVelocityByPoints = velocityByPointView.findViewById(R.id.checkBox);


        // This listener only writes a log line; selection changes go through onClickListener.
        boxVelocityByRelation.setOnCheckedChangeListener(checkedChangeListener);

        return v;
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        Log.d("myLogs","checkedChangeListener");
    };

    @Override
    public void onResume() {
        super.onResume();
        // Example: 0x15 shifted right by 4 gives 0x01, so by points is selected; 0x05 gives 0x00,
        // so by relation is.
        byte option = instance.getBcoptionsUseParams();
        option = (byte) (option >> POSITION_BULLET_SPEED_BY_POINT);

        boolean veloByPoints = ((option & 0x01) == 1);
        boxVelocityByPoints.setChecked(veloByPoints);
        boxVelocityByRelation.setChecked(!veloByPoints);

        // Only the selected row's info is filled here; the other row keeps whatever text it had.
        TextView infoView;
        if(veloByPoints){
            infoView = velocityByPointView.findViewById(R.id.textInfo);
        }else{
            infoView = velocityByRelationView.findViewById(R.id.textInfo);
        }
        infoView.setText(getTextInfoString());
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("myLogs","OnClickListener");
            // The row is taken as the checkbox's direct parent, so the box must sit directly
            // inside the row layout for the identity checks below to match.
            boolean fromBox = view.getId() == R.id.checkBox;
            if (fromBox) {
                view = (View) view.getParent();
            }
            // A tapped checkbox has already toggled by the time onClick runs, so its state is read
            // inverted. A row that was already selected opens the detail screen. Otherwise the
            // selection is moved to this row and saved, and no screen opens.
            if (view == velocityByPointView) {
                // Example: tapping an already checked points box unchecks it, so isChecked is
                // false, differs from fromBox true, and the box is set back before the screen
                // opens.
                if (boxVelocityByPoints.isChecked() != fromBox) {
                    boxVelocityByPoints.setChecked(true);
                    boxVelocityByRelation.setChecked(false);
                    activity.showParametersFragment(bulletVelocityByPointsFragment);
                } else {
                    // Clears the other row's info so only the selected row shows values.
                    TextView tv = velocityByRelationView.findViewById(R.id.textInfo);
                    tv.setText("");
                    tv = velocityByPointView.findViewById(R.id.textInfo);
                    tv.setText(getTextInfoString());
                    boxVelocityByPoints.setChecked(true);
                    boxVelocityByRelation.setChecked(false);
                    // The byte is re-read, changed and stored in the application before going to
                    // the activity, so the next onResume sees this choice; e.g. 0x05 becomes 0x15.
                    byte option = instance.getBcoptionsUseParams();

                    // bit 4 set means velocity by points is selected
                    option |= 0x10;
                    instance.setBcoptionsUseParams(option);
                    activity.writeBCOptionsUseParams(option);
                }
            } else if (view == velocityByRelationView) {
                if (boxVelocityByRelation.isChecked() != fromBox) {
                    boxVelocityByRelation.setChecked(true);
                    boxVelocityByPoints.setChecked(false);
                    activity.showParametersFragment(bulletVelocityByRelationFragment);
                } else {
                    TextView tv = velocityByPointView.findViewById(R.id.textInfo);
                    tv.setText("");
                    tv = velocityByRelationView.findViewById(R.id.textInfo);
                    tv.setText(getTextInfoString());
                    boxVelocityByRelation.setChecked(true);
                    boxVelocityByPoints.setChecked(false);
                    // e.g. 0x15 becomes 0x05; the compound assignment narrows the int result back
                    // to byte.
                    byte option = instance.getBcoptionsUseParams();

                    // bit 4 cleared means velocity by relation is selected
                    option &= 0xef;
                    instance.setBcoptionsUseParams(option);
                    activity.writeBCOptionsUseParams(option);
                }
            }
        }
    };


    /**
     * Overload with a different signature from the base createItem: no info text is set, and row
     * and checkbox share onClickListener.
     */
    View createItem(LayoutInflater inflater, int titleId) {
        View view = inflater.inflate(R.layout.item_arrow_checkbox_info, linearLayout, false);
        TextView tv = view.findViewById(R.id.tvName);
        tv.setText(titleId);


        view.setOnClickListener(onClickListener);
        linearLayout.addView(view);
        // The box gets the same listener so a tap on it runs the same logic with fromBox true.
        CheckBox cb = view.findViewById(R.id.checkBox);
        cb.setOnClickListener(onClickListener);
        return view;
    }

    @Override
    protected IntentFilter createFilter() {
        // Four actions, all handled by the same refresh in the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_BULLET_VELOCITY_CURR_TEMPERATURE_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.ATMOSPHERE_TEMPERATURE_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_SPEED_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED");
        return filter;
    }

    /**
     * Both values are rounded; e.g. a localized speed of 812.6 and temperature of 14.5 give "813"
     * and "15", each followed by its unit string and joined by a comma.
     */
    String getTextInfoString(){
        String speedUnits = " "+instance.getSpeedLocalizationString();
        String speedText = Math.round(instance.toLocalizedSpeed
                (instance.getBcoptionsBulletVelocityCurrentTemperature())) + speedUnits;
        String tempUnits = " "+instance.getTemperatureLocalizationString();
        String temperatureText = Math.round(
                instance.toLocalizedTemperature(instance.getTemperature()))+tempUnits;
        return speedText + ", " + temperatureText;
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        // Every handled action runs the same refresh, only on the checked row or rows, and changes
        // nothing when neither box is checked.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("com.teltelin.vampire.vampire.BCOPTIONS_BULLET_VELOCITY_CURR_TEMPERATURE_CHANGED".equals(action)) {
                    if (boxVelocityByPoints.isChecked()) {
                        TextView t = velocityByPointView.findViewById(R.id.textInfo);
                        t.setText(getTextInfoString());
                    }
                    if (boxVelocityByRelation.isChecked()) {
                        TextView t = velocityByRelationView.findViewById(R.id.textInfo);
                        t.setText(getTextInfoString());
                    }
                } else if ("com.teltelin.vampire.vampire.ATMOSPHERE_TEMPERATURE_CHANGED".equals(action)) {
                    if (boxVelocityByPoints.isChecked()) {
                        TextView t = velocityByPointView.findViewById(R.id.textInfo);
                        t.setText(getTextInfoString());
                    }
                    if (boxVelocityByRelation.isChecked()) {
                        TextView t = velocityByRelationView.findViewById(R.id.textInfo);
                        t.setText(getTextInfoString());
                    }
                }else if("com.teltelin.vampire.vampire.LOCALIZATION_SPEED_CHANGED".equals(action)){
                    if (boxVelocityByPoints.isChecked()) {
                        TextView t = velocityByPointView.findViewById(R.id.textInfo);
                        t.setText(getTextInfoString());
                    }
                    if (boxVelocityByRelation.isChecked()) {
                        TextView t = velocityByRelationView.findViewById(R.id.textInfo);
                        t.setText(getTextInfoString());
                    }
                } else if("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED".equals(action)){
                    if (boxVelocityByPoints.isChecked()) {
                        TextView t = velocityByPointView.findViewById(R.id.textInfo);
                        t.setText(getTextInfoString());
                    }
                    if (boxVelocityByRelation.isChecked()) {
                        TextView t = velocityByRelationView.findViewById(R.id.textInfo);
                        t.setText(getTextInfoString());
                    }
                }
            }
        };
    }
}
