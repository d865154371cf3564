/*
 * Builds the rangefinder settings screen: one checkbox row per rangefinder profile, a
 * reset-distance item, a distance-correction item and, on two device types, a toggle for the
 * hardware button. Every value is read from the shared instance. Each edit updates the row text,
 * then instance, then calls the matching activity write method. Distance edits go through an
 * integer dialog whose result returns in onActivityResult. The broadcast receiver keeps the rows,
 * and any open dialog, in step with changes made elsewhere, including a change of distance unit.
 * The code treats a profile row's child index in linearLayout as that profile's index.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.RangefinderProfileSettings;
import com.teltelin.vampire.vampire.Vampire;

import java.util.ArrayList;

public class Rangefinder extends BaseFragment {

    /**
     * A single profile fragment, created once per view creation and reused for every profile; its
     * index is set just before it is shown.
     */
    RangefinderProfile fragProfile;
    /**
     * This fragment's copy of the selected profile index. The receiver compares it with instance
     * to find which row's checkbox is stale.
     */
    int activeProfile;
    /**
     * Request codes are passed to showIntDialog and matched both in onActivityResult and against
     * the open dialog's target request code.
     */
    private static final int REQUEST_SHOT_CLEAR = 1;
    private static final int REQUEST_DISTANCE_CORRECTION = 2;
    /**
     * Kept so the click handler can tell rows apart by identity and so their info text can be
     * rewritten later.
     */
    View shotClear;
    View distanceCorrectionView;
    /**
     * Stays null unless the device type is one of the two checked in onCreateView.
     */
    View rangefinderButtonView;
    /**
     * The distance unit in force when the dialog was opened or last converted. A unit change reads
     * the dialog's value in this unit.
     */
    int currentDimension;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem(v, R.string.parameters_rangefinder, inflater);
        // fragProfile must exist before any profile row can be clicked, because the click handler
        // only sets its index and shows it.
        fragProfile = new RangefinderProfile();
        fragProfile.setParentTitle(getResources().getString(R.string.parameters_rangefinder));
        activeProfile = instance.getRangefinderCurrentProfile();
        setRangefinderProfileItems(inflater);
        // The stored distance is converted to the current unit, rounded and suffixed with the unit
        // string. The receiver rebuilds the same text when the value or the unit changes.
        shotClear = createRangefinderItem(inflater, R.drawable.distance_reset_icon_image_asset, R.string.bc_settings_reset_distance,
                Math.round(instance.toLocalizedDistance(instance.getRangefinderDistanceReset())) + " " + instance.getDistanceLocalizationString());
        distanceCorrectionView = createRangefinderItem(inflater, R.drawable.correction_item_image_asset, R.string.rangefinder_correction_of_distance,
                Math.round(instance.toLocalizedDistance((instance.getRangefinderCorrection())))+" "+instance.getDistanceLocalizationString());
        // Only these device types have a hardware rangefinder button
        if (instance.getDeviceType()==Vampire.DeviceType.VAMPIRE_ST || instance.getDeviceType()==Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
            rangefinderButtonView = setRangefinderButtonView(inflater);
        }
        return v;
    }



    /**
     * Builds an icon, arrow and info row through createItem, wired to onDistanceClick, with a
     * custom icon and a top margin. The cast assumes createItem returns a view whose layout params
     * are LinearLayout params; any other type throws ClassCastException.
     */
    View createRangefinderItem(LayoutInflater inflater, int imageRes, int titleRes, String info ){
        View view = createItem(inflater, R.layout.item_icon_arrow_info, titleRes, info, onDistanceClick);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        ImageView image = (ImageView)  view.findViewById(R.id.icon);
        image.setImageResource(imageRes);
        // 15 dp is converted to pixels with the screen density, so at density 2.0 the top margin
        // is 30 px.
        params.setMargins(0, (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 15,  getResources().getDisplayMetrics()),0,0);
        view.setLayoutParams(params);

        return view;
    }



    /**
     * Handles the two distance items and the button toggle, choosing the action by comparing the
     * clicked row with the stored views.
     */
    View.OnClickListener onDistanceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A tap on the checkbox arrives with the checkbox itself as v. Stepping up to its
            // parent makes the identity checks below match the row; this assumes the checkbox is a
            // direct child of the row.
            if(v.getId()==R.id.checkBox){
                v = (View) v.getParent();
            }

            Log.d("myLogs", ((TextView)v.findViewById(R.id.tvName)).getText().toString());

            if (v == distanceCorrectionView) {
                // Records the unit the dialog opens in, so a later unit change can convert the
                // dialog's value correctly.
                currentDimension = instance.getLocalizationDistance();
                String title = getResources().getString(R.string.rangefinder_correction_of_distance)+", "+instance.getDistanceLocalizationString();
                // The correction range is -50..50 when the unit is Vampire.DISTANCE_DIMENSION_M
                // and -55..55 otherwise. The stored value is clamped so the dialog never opens
                // outside it: a localized 60 opens as 50 in that unit.
                int min = (instance.getLocalizationDistance()==Vampire.DISTANCE_DIMENSION_M) ? -50 : -55;
                int max = (instance.getLocalizationDistance()==Vampire.DISTANCE_DIMENSION_M) ? 50 : 55;
                int value = Math.round(instance.toLocalizedDistance(instance.getRangefinderCorrection()));
                if (value < min)  value = min;
                else if (value > max)  value = max;
                showIntDialog(title, value, min, max, REQUEST_DISTANCE_CORRECTION,  "distance correction");
            }
            else if (v == shotClear) {
                currentDimension = instance.getLocalizationDistance();
                // The reset distance range is 10 to 1500 or 10 to 1650 depending on the unit.
                // Unlike the correction, the starting value is not clamped here.
                int min = 10;
                int max = (instance.getLocalizationDistance()==Vampire.DISTANCE_DIMENSION_M) ? 1500 : 1650;
                int value = Math.round(instance.toLocalizedDistance(instance.getRangefinderDistanceReset()));
                showIntDialog(getString(R.string.bc_settings_reset_distance)+", "+instance.getDistanceLocalizationString(), value, min,
                        max, REQUEST_SHOT_CLEAR, "bc");
            }
            else if (v == rangefinderButtonView) {
                // The new state comes from instance, not from the checkbox, so a direct checkbox
                // tap still ends in a consistent state. The order is checkbox, then model, then
                // device write.
                boolean state = !instance.getRangefinderButtonEnabled();
                ((CheckBox)rangefinderButtonView.findViewById(R.id.checkBox)).setChecked(state);
                instance.setRangefinderButtonEnabled(state);
                activity.writeRangefinderButtonEnabled(state);
            }
        }
    };

    /**
     * Handles taps on a profile row or its checkbox. The first tap on an inactive profile selects
     * it; a tap on the already active profile opens its settings.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v.getId()==R.id.checkBox){
                v = (View) v.getParent();
            }

            // The row's position among linearLayout's children is used directly as the profile
            // index.
            activeProfile = linearLayout.indexOfChild(v);
            // Tapping another profile activates it; tapping the active one opens its settings
            if(activeProfile != instance.getRangefinderCurrentProfile()){
                // The old row must be looked up before setRangefinderCurrentProfile below changes
                // the index. Done the other way round, the newly chosen row would be unchecked
                // instead.
                View oldView = linearLayout.getChildAt(instance.getRangefinderCurrentProfile());
                CheckBox cb = (CheckBox) oldView.findViewById(R.id.checkBox);
                cb.setChecked(false);
                instance.setRangefinderCurrentProfile(activeProfile);
                ((TextView)activity.findViewById(R.id.tvRangefinderName)).setText(instance.getRangefinderProfiles().get(activeProfile).getName());
                cb = (CheckBox) v.findViewById(R.id.checkBox);
                cb.setChecked(true);
                // activeProfile already holds the new index here. So when the current-profile
                // broadcast arrives, the receiver finds no difference and leaves the checkboxes
                // alone.
                activity.writeRangefinderCurrentProfile(activeProfile);
            }
            else{
                fragProfile.setProfileIndex(linearLayout.indexOfChild(v));

                activity.showParametersFragment(fragProfile);
            }
        }
    };

    /**
     * Adds one row per profile in list order, checking only the active one, so child order follows
     * profile order.
     */
    void setRangefinderProfileItems(LayoutInflater inflater){
        ArrayList<RangefinderProfileSettings> rpList = instance.getRangefinderProfiles();
        activeProfile = instance.getRangefinderCurrentProfile();
        for(int i=0; i < rpList.size(); i++){
            View view = inflater.inflate(R.layout.item_icon_arrow_checkbox_info, linearLayout, false);
            ((TextView) view.findViewById(R.id.tvName)).setText(rpList.get(i).getName());
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.rangefinder_item_image_asset);
            // The row is inflated without attaching, so its width is forced to MATCH_PARENT before
            // it is added.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setOnClickListener(onClickListener);
            CheckBox cb = (CheckBox)view.findViewById(R.id.checkBox);
            // Both the row and its checkbox get the listener, so a tap on either has the same
            // effect.
            cb.setOnClickListener(onClickListener);
            cb.setChecked(((i == activeProfile) ? true : false));
            linearLayout.addView(view);
        }
    }

    /**
     * Builds the hardware-button toggle row after the profile rows. It shares onDistanceClick,
     * which recognises it by identity.
     */
    View setRangefinderButtonView(LayoutInflater inflater){
        View view = inflater.inflate(R.layout.item_checkbox, linearLayout, false);
        ((TextView)view.findViewById(R.id.tvName)).setText(R.string.rangefinder_lrf_switch);
        view.setOnClickListener(onDistanceClick);
        view.findViewById(R.id.checkBox).setOnClickListener(onDistanceClick);
        ((CheckBox)view.findViewById(R.id.checkBox)).setChecked(instance.getRangefinderButtonEnabled());
        linearLayout.addView(view);
        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        Log.d("myLogs", "Rangefinder resume");

        // Refreshes names and checks, because they can change while the profile settings fragment
        // is shown. The loop assumes the first rpList.size() children are the profile rows.
        activeProfile = instance.getRangefinderCurrentProfile();
        ArrayList<RangefinderProfileSettings> rpList = instance.getRangefinderProfiles();
        for(int i=0; i < rpList.size(); i++){
            View view = linearLayout.getChildAt(i);
            TextView tv = (TextView) view.findViewById(R.id.tvName);
            tv.setText(rpList.get(i).getName());
            CheckBox cb = (CheckBox)view.findViewById(R.id.checkBox);
            cb.setChecked(((i == activeProfile) ? true : false));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog changes nothing. The value is in the displayed unit and defaults to 0
        // if the result extra is missing.
        if (resultCode == Activity.RESULT_OK) {
            int value = data.getIntExtra("result", 0);
            switch (requestCode) {
                case REQUEST_SHOT_CLEAR:
                    ((TextView)shotClear.findViewById(R.id.textInfo)).setText(value+" "+instance.getDistanceLocalizationString());
                    instance.setRangefinderDistanceReset(instance.fromLocalizedDistance((float) value));
                    activity.writeRangefinderDistanceReset(instance.fromLocalizedDistance((float) value));
                    break;
                case REQUEST_DISTANCE_CORRECTION:
                    ((TextView)distanceCorrectionView.findViewById(R.id.textInfo)).setText(value+" "+instance.getDistanceLocalizationString());
                    instance.setRangefinderCorrection(instance.fromLocalizedDistance((float) value));
                    activity.writeRangefinderCorrection(instance.fromLocalizedDistance((float) value));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reacts to the actions listed in createFilter by re-reading instance and updating only the
     * affected views.
     */
    @Override
    protected BroadcastReceiver createReceiver() {

        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.teltelin.vampire.vampire.RANGEFINDER_CURRENT_PROFILE_CHANGED".equals(action)) {
                    // Acts only when the change came from elsewhere. A change made through this
                    // fragment's click handler has already updated activeProfile.
                    if(activeProfile != instance.getRangefinderCurrentProfile()){
                        View oldView = linearLayout.getChildAt(activeProfile);
                        CheckBox cb = (CheckBox) oldView.findViewById(R.id.checkBox);
                        cb.setChecked(false);
                        activeProfile = instance.getRangefinderCurrentProfile();
                        View view = linearLayout.getChildAt(activeProfile);
                        cb = (CheckBox)view.findViewById(R.id.checkBox);
                        cb.setChecked(true);
                    }
                } else if ("com.teltelin.vampire.vampire.RANGEFINDER_DISTANCE_RESET_CHANGED".equals(action)) {
                    String info = Math.round(instance.toLocalizedDistance((instance.getRangefinderDistanceReset())))+" "+instance.getDistanceLocalizationString();
                    updateItemInfo(shotClear, info);
                    // A dialog that is open for this same value shows the new value. A dialog for
                    // the other item is left unchanged.
                    if (dialogIntEdit!= null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_SHOT_CLEAR) {
                        dialogIntEdit.updateValue(Math.round(instance.toLocalizedDistance(instance.getRangefinderDistanceReset())));
                    }
                }
                else if("com.teltelin.vampire.vampire.RANGEFINDER_CORRECTION_CHANGED".equals(action)){
                    String info = Math.round(instance.toLocalizedDistance((instance.getRangefinderCorrection())))+" "+instance.getDistanceLocalizationString();
                    updateItemInfo(distanceCorrectionView, info);
                    if (dialogIntEdit!= null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_DISTANCE_CORRECTION) {
                        dialogIntEdit.updateValue(Math.round(instance.toLocalizedDistance(instance.getRangefinderCorrection())));
                    }
                }
                else if ("com.teltelin.vampire.vampire.LOCALIZATION_DISTANCE_CHANGED".equals(action)) {
                    String info = Math.round(instance.toLocalizedDistance((instance.getRangefinderDistanceReset())))+" "+instance.getDistanceLocalizationString();
                    updateItemInfo(shotClear, info);
                    updateItemInfo(distanceCorrectionView, Math.round(instance.toLocalizedDistance((instance.getRangefinderCorrection())))+" "+instance.getDistanceLocalizationString());
                    // Convert an open dialog's value and limits to the new distance units
                    if (dialogIntEdit!= null && dialogIntEdit.isVisible()) {
                        if (dialogIntEdit.getTargetRequestCode() == REQUEST_SHOT_CLEAR) {
                            String title = getResources().getString(R.string.bc_settings_reset_distance)+", "+instance.getDistanceLocalizationString();
                            int min = 10;
                            int max = (instance.getLocalizationDistance()==Vampire.DISTANCE_DIMENSION_M) ? 1500 : 1650;
                            // For example, if the conversion yields 1700 in the new unit, the
                            // clamp lowers it to 1650, the reset maximum outside the
                            // Vampire.DISTANCE_DIMENSION_M unit.
                            int value = Math.round(instance.toLocalizedDistance(instance.fromLocalizedDistance(dialogIntEdit.getCurrentValue(), currentDimension)));
                            if (value < min)  value = min;
                            else if (value > max)  value = max;
                            dialogIntEdit.updateTitle(title);
                            dialogIntEdit.updateMinValue(min);
                            dialogIntEdit.updateMaxValue(max);
                            dialogIntEdit.updateValue(value);
                            // Updating currentDimension lets a second unit change, made while the
                            // same dialog stays open, convert from the correct unit.
                            currentDimension = instance.getLocalizationDistance();
                        }
                        else if (dialogIntEdit.getTargetRequestCode() == REQUEST_DISTANCE_CORRECTION){
                            String title = getResources().getString(R.string.rangefinder_correction_of_distance)+", "+instance.getDistanceLocalizationString();
                            int min = (instance.getLocalizationDistance()==Vampire.DISTANCE_DIMENSION_M) ? -50 : -55;
                            int max = (instance.getLocalizationDistance()==Vampire.DISTANCE_DIMENSION_M) ? 50 : 55;
                            int value = Math.round(instance.toLocalizedDistance(instance.fromLocalizedDistance(dialogIntEdit.getCurrentValue(), currentDimension)));
                            if (value < min)  value = min;
                            else if (value > max)  value = max;
                            dialogIntEdit.updateTitle(title);
                            dialogIntEdit.updateMinValue(min);
                            dialogIntEdit.updateMaxValue(max);
                            dialogIntEdit.updateValue(value);
                            currentDimension = instance.getLocalizationDistance();
                        }
                    }
                }
                else if("com.teltelin.vampire.vampire.PROFILE_NAME_CHANGED".equals(action)) {
                    // -1 means the broadcast carried no profile id, so nothing is updated. A valid
                    // id is used directly as the child index of the profile row.
                    int id = intent.getIntExtra("com.teltelin.vampire.vampire.PROFILE_ID",(-1));
                    if(id!=(-1)) {
                        View view = linearLayout.getChildAt(id);
                        TextView tv = (TextView) view.findViewById(R.id.tvName);
                        tv.setText(instance.getRangefinderProfileName(id));
                    }
                }
                else if("com.teltelin.vampire.vampire.RANGEFINDER_BUTTON_ENABLED_CHANGED".equals(action)){
                    ((CheckBox)rangefinderButtonView.findViewById(R.id.checkBox)).setChecked(instance.getRangefinderButtonEnabled());
                }
            }
        };
    }

    @Override
    protected IntentFilter createFilter() {
        // Only the actions added here reach the receiver; a branch in onReceive without a matching
        // action here would never run.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltelin.vampire.vampire.RANGEFINDER_CURRENT_PROFILE_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.RANGEFINDER_DISTANCE_RESET_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_DISTANCE_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.PROFILE_NAME_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.RANGEFINDER_BUTTON_ENABLED_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.RANGEFINDER_CORRECTION_CHANGED");
        return filter;
    }
}
