/*
 * Edits one rangefinder profile, chosen by an index that must be set before the view is built,
 * because the settings object is looked up once in onCreateView. Pulse count and target type are
 * shown as clickable rows, with a rename button in the title and a clear button below. Each click
 * opens a dialog tagged with a request code. Its result comes back through onActivityResult, which
 * updates the visible text and the local settings object, then asks the activity to write the
 * value for this profile index. A broadcast receiver refreshes the rows, any matching open dialog
 * and the title when these values change elsewhere.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.RangefinderProfileSettings;
import com.teltelin.vampire.vampire.Vampire;

import java.util.ArrayList;

public class RangefinderProfile extends BaseFragment {
    /**
     * Request codes sent with each dialog. onActivityResult uses them to route results, and the
     * receiver uses them to tell which dialog is open.
     */
    private static final int REQUEST_ACCEPT = 1;
    private static final int REQUEST_RENAME = 2;
    private static final int REQUEST_IMP_COUNT = 3;
    private static final int REQUEST_ENEMY_TYPE = 4;

    RangefinderProfileSettings rangefinderSettings;

    View impCount;
    View enemyType;
    int profileIndex;
    TextView titleAction;

    /**
     * Labels for the target types. The list position is the stored enemy-type value, so values 0,
     * 1 and 2 map to the three string resources in this order.
     */
    ArrayList<String> enemyTypes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // If setProfileIndex was not called first, profileIndex is still 0 and the first profile
        // is shown.
        rangefinderSettings = instance.getRangefinderProfiles().get(profileIndex);
        setTitleItem(view, rangefinderSettings.getName(), inflater);

        enemyTypes = new ArrayList<>();
        enemyTypes.add(getResources().getString(R.string.rangefinder_profile_target_type_1));
        enemyTypes.add(getResources().getString(R.string.rangefinder_profile_target_type_2));
        enemyTypes.add(getResources().getString(R.string.rangefinder_profile_target_type_3));

        impCount = createItem(inflater, R.layout.item_arrow_info, R.string.rangefinder_profile_number_of_pulses, String.valueOf(rangefinderSettings.getImpCount()), onClickListener);
        // The stored enemy type is used directly as a list index, so a value outside 0..2 throws
        // here.
        enemyType = createItem(inflater, R.layout.item_arrow_info, R.string.rangefinder_profile_target_type,
                enemyTypes.get(rangefinderSettings.getEnemyType()), onClickListener);

        createButtonView(inflater);

        return view;
    }

    void createButtonView(LayoutInflater inflater) {
        View item = inflater.inflate(R.layout.item_button, buttonLayout, false);
        Button button = item.findViewById(R.id.button);
        button.setText(R.string.rangefinder_profile_clear_button);

        // This only asks for confirmation. The factory reset itself runs in onActivityResult under
        // REQUEST_ACCEPT.
        button.setOnClickListener((view) ->
                showApplyCancelDialog(getString(R.string.rangefinder_profile_clear_dialog_titile), REQUEST_ACCEPT, "dialogAcceptClear"));

        buttonLayout.addView(item);
    }

    @Override
    protected void setTitleItem(View view, String name, LayoutInflater inflater) {
        titleAction = view.findViewById(R.id.textTitle);
        titleAction.setText(name);

        Bitmap bmp = createHomeIconBitmap(parentTitle);
        ImageButton buttonHome = view.findViewById(R.id.btnHome);
        buttonHome.setImageBitmap(bmp);
        buttonHome.setOnClickListener((viewH) -> {
            // The home button behaves like the system back action.
            activity.onBackPressed();
        });

        Button buttonRename = view.findViewById(R.id.btnRename);
        buttonRename.setOnClickListener(onButtonRenameClick);
    }

    public void setProfileIndex(int profileIndex) {
        this.profileIndex = profileIndex;
    }

    /**
     * Picks the dialog by identity comparison with the row views created in onCreateView.
     */
    View.OnClickListener onClickListener = v -> {
        if(v == impCount){
            // The pulse range is 100..5000 by default. Both ST device types raise the lower bound,
            // so an ST device opens the dialog limited to 500..5000.
            int min = 100, max = 5000;
            if(instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST ||
                    instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357){
                min = 500;
                max = 5000;
            }
            showIntDialog(getString(R.string.rangefinder_profile_number_of_pulses),
                    rangefinderSettings.getImpCount(), min, max, min, false, false, false, getString(R.string.dialog_edit_mode_auto), false, REQUEST_IMP_COUNT, "rangefinder");
        } else if(v == enemyType){
            showRadioButtonsDialog(getString(R.string.rangefinder_profile_target_type), enemyTypes, rangefinderSettings.getEnemyType(), REQUEST_ENEMY_TYPE, "rangefinder");
        }
    };

    View.OnClickListener onButtonRenameClick = v -> showEditTextDialog(rangefinderSettings.getName(), REQUEST_RENAME, "dialogEditText");

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog leaves the screen, the settings and the device untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ACCEPT: //Clear accepted
                    activity.writeRangefinderFactoryReset(profileIndex);
                    break;

                case REQUEST_RENAME:
                    String name = data.getStringExtra("result");
                    // Updates the title, then the local settings, then writes the name to the
                    // device for this profile index.
                    titleAction.setText(name);
                    rangefinderSettings.setName(name);
                    // The name shown elsewhere in the activity changes only when this profile is
                    // the active one.
                    if (profileIndex == instance.getRangefinderCurrentProfile())
                        ((TextView) activity.findViewById(R.id.tvRangefinderName)).setText(rangefinderSettings.getName());

                    activity.writeRangefinderName(profileIndex, name);
                    break;

                case REQUEST_IMP_COUNT:
                    // A missing extra gives 0.
                    int pulseCount = data.getIntExtra("result", 0);
                    ((TextView)impCount.findViewById(R.id.textInfo)).setText(String.valueOf(pulseCount));
                    rangefinderSettings.setImpCount(pulseCount);
                    activity.writeRangefinderPulse(profileIndex, pulseCount);
                    break;

                case REQUEST_ENEMY_TYPE:
                    int enemyTypeIndex = data.getIntExtra("result", 0);
                    ((TextView)enemyType.findViewById(R.id.textInfo)).setText(enemyTypes.get(enemyTypeIndex));
                    rangefinderSettings.setEnemyType(enemyTypeIndex);
                    activity.writeRangefinderTarget(profileIndex, enemyTypeIndex);
                    break;
            }
        }
    }

    @Override
    protected BroadcastReceiver createReceiver(){
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if("com.teltelin.vampire.vampire.RANGEFINDER_PROFILE_PULSE_COUNT_CHANGED".equals(action)){
                    // The new value is read from rangefinderSettings, not from the intent extras.
                    int pulseCount = rangefinderSettings.getImpCount();
                    String pulseSummary = String.valueOf(pulseCount);
                    updateItemInfo(impCount, pulseSummary);

                    // The number dialog is refreshed only when it is visible and was opened for
                    // the pulse count, so an edit dialog used for something else is untouched.
                    if (dialogIntEdit != null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_IMP_COUNT) {
                        dialogIntEdit.updateValue(rangefinderSettings.getImpCount());
                    }
                } else if("com.teltelin.vampire.vampire.RANGEFINDER_PROFILE_TARGET_DETERMINATION_CHANGED".equals(action)){
                    String summary = enemyTypes.get(rangefinderSettings.getEnemyType());
                    updateItemInfo(enemyType, summary);

                    // Same rule for the radio dialog: it follows the new target type only if it
                    // was opened with REQUEST_ENEMY_TYPE.
                    if(dialogRadioButtons != null && dialogRadioButtons.isVisible() && dialogRadioButtons.getTargetRequestCode() == REQUEST_ENEMY_TYPE){
                        dialogRadioButtons.setSelectedOptionIndex(rangefinderSettings.getEnemyType());
                    }
                } else if("com.teltelin.vampire.vampire.PROFILE_NAME_CHANGED".equals(action)) {
                    // A missing extra gives -1, which matches no valid profile index, so the
                    // broadcast is ignored.
                    int profileId = intent.getIntExtra("com.teltelin.vampire.vampire.PROFILE_ID", -1);
                    if (profileId == profileIndex) {
                        // The name is read from instance and only shown in the title here.
                        // rangefinderSettings keeps its old name.
                        String name = instance.getRangefinderProfileName(profileId);
                        titleAction.setText(name);

                        if (dialogEditText != null && dialogEditText.isVisible() && dialogEditText.getTargetRequestCode() == REQUEST_RENAME)
                            dialogEditText.setText(instance.getRangefinderProfileName(profileId));
                    }
                }
            }
        };
    }

    @Override
    protected IntentFilter createFilter(){
        // The filter must list exactly the actions onReceive handles, or those broadcasts never
        // reach it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltelin.vampire.vampire.RANGEFINDER_PROFILE_PULSE_COUNT_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.RANGEFINDER_PROFILE_TARGET_DETERMINATION_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.PROFILE_NAME_CHANGED");
        return intentFilter;
    }


}
