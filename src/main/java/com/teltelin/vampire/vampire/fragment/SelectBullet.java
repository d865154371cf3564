/*
 * Shows the bullet slots of the current weapon as a checkable list, followed by a shot-count line
 * and a reset button, all rebuilt in onResume from the shared instance model. Tapping an unchecked
 * row makes it the current bullet, on the device and in the model. Tapping the already-checked row
 * opens that bullet's settings fragment. Dialog results either clear the weapon's shot statistics
 * or rename the weapon. A broadcast receiver keeps the checks, names, title and count in step with
 * changes reported elsewhere, and renaming is offered only on the two ST device types.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.Vampire;

public class SelectBullet extends BaseFragment {

    TextView titleAction;
    TextView shotStatistic;

    LayoutInflater inflater;
    View mainView;

    BulletSettings bulletSettingsFragment;

    /**
     * Index of the weapon shown, reloaded from instance.getCurrentGun in onResume and on
     * CURRENT_WEAPON_CHANGED; it is volatile because the reset thread in onActivityResult reads it
     * off the UI thread.
     */
    volatile int weaponIndex;
    /**
     * Slot of the checked bullet, which is also its child index in linearLayout, because bullet
     * rows are added first and in slot order.
     */
    int bulletIndex;

    /**
     * Request codes passed to the dialogs and matched again in onActivityResult.
     */
    private static final int REQUEST_ACCEPT = 1;
    private static final int REQUEST_RENAME = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        // One settings fragment is made per view and reused, reconfigured before each open in
        // onClickListener.
        bulletSettingsFragment = new BulletSettings();
        return mainView;
    }

    @Override
    protected void setTitleItem(View mainView, String name, LayoutInflater inflater) {
        titleAction = (TextView)mainView.findViewById(R.id.textTitle);
        titleAction.setText(name);
        // parentTitle is inherited; the home button shows an icon built from it and acts as back.
        Bitmap bitmap = createHomeIconBitmap(parentTitle);
        ImageButton imageButton = (ImageButton) mainView.findViewById(R.id.btnHome);
        imageButton.setImageBitmap(bitmap);
        imageButton.setOnClickListener(view -> activity.onBackPressed());

        Button btnRename = (Button) mainView.findViewById(R.id.btnRename);
        // Layouts without a rename button skip this; on device types other than the two ST
        // variants the button is removed from its parent so it takes no space.
        if(btnRename != null) {
            if ((instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357)) {
                btnRename.setOnClickListener(onButtonRenameClick);
            }
            else {
                ViewGroup parent = (ViewGroup)btnRename.getParent();
                parent.removeView(btnRename);
            }
        }
    }

    View.OnClickListener onButtonRenameClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog opens prefilled with the current weapon name, and its answer comes back
            // as REQUEST_RENAME.
            String name = instance.getWeaponName(weaponIndex);
            showEditTextDialog(name, REQUEST_RENAME, "dialogEditText");
        }
    };

    public void setWeaponIndex(int index) {
        weaponIndex = index;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View view = v;
            // A click on the checkbox is mapped to its row, so both targets resolve to the same
            // child index.
            if(view.getId() == R.id.checkBox) {
                view = (View) view.getParent();
            }
            TextView tvStrText = (TextView) view.findViewById(R.id.tvName);
            String str = tvStrText.getText().toString();
            Log.d("myLogs", str);

            // This works because bullet rows are the first WEAPON_BULLET_AMOUNT children; for
            // example the second row gives index 1.
            bulletIndex = linearLayout.indexOfChild(view);
            if (bulletIndex != instance.getCurrentBullet(weaponIndex)) {
                // Unchecks the row of the bullet still recorded as current in instance, before the
                // model is changed.
                CheckBox checkBox = (CheckBox) linearLayout.getChildAt(instance.getCurrentBullet(weaponIndex)).findViewById(R.id.checkBox);
                checkBox.setChecked(false);
                // The new selection is written to the device while instance still holds the old
                // bullet, so that writeCurrentBullet sees the change and reads the new settings.
                activity.writeCurrentBullet(weaponIndex,bulletIndex);
                instance.setCurrentBullet(weaponIndex, bulletIndex);
                checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                checkBox.setChecked(true);
            }
            else {
                // Tapping the current bullet again opens its settings; the parent label passed
                // along is the weapon name on ST devices, otherwise this screen's title.
                if((instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357)) {
                    bulletSettingsFragment.setParentTitle(instance.getWeaponName(weaponIndex));
                }
                else {
                    bulletSettingsFragment.setParentTitle(getResources().getString(R.string.select_bullet_title));
                }
                bulletSettingsFragment.setWeaponIndex(weaponIndex);
                bulletSettingsFragment.setBulletIndex(bulletIndex);
                activity.showParametersFragment(bulletSettingsFragment);
            }
        }
    };

    void addBulletItems(LayoutInflater inflater) {
        for (int i = 0; i < MainActivity.WEAPON_BULLET_AMOUNT; i++) {
            View view = inflater.inflate(R.layout.item_icon_arrow_checkbox, linearLayout, false);
            TextView tvStrText = (TextView) view.findViewById(R.id.tvName);
            tvStrText.setText(instance.getBulletName(weaponIndex,i));
            ImageView img = (ImageView) view.findViewById(R.id.icon);
            img.setImageResource(R.drawable.bullet_item_image_asset);
            view.setOnClickListener(onClickListener);
            CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);
            checkBox.setOnClickListener(onClickListener);
            // Only the row matching bulletIndex is checked, so bulletIndex must already be set
            // when this runs.
            checkBox.setChecked((i == bulletIndex)?(true):(false));
            linearLayout.addView(view);
        }
    }

    void addStatisticItem(LayoutInflater inflater){
        View view = inflater.inflate(R.layout.item_info, linearLayout, false);
        shotStatistic = (TextView) view.findViewById(R.id.tvName);
        // The label is followed by the weapon's total from instance; the same text is refreshed
        // after a reset and on the statistics broadcast.
        shotStatistic.setText(getResources().getString(R.string.weapon_shot_count) + instance.getWeaponShotStatistics(weaponIndex));
        linearLayout.addView(view);
    }

    void addButtonItem(LayoutInflater inflater){
        View view = inflater.inflate(R.layout.item_button, linearLayout, false);
        Button resetShotCount = (Button) view.findViewById(R.id.button);
        resetShotCount.setText(R.string.weapon_button_clear);
        // Clearing is confirmed through a dialog first, and acceptance arrives as REQUEST_ACCEPT.
        resetShotCount.setOnClickListener(view1 -> showApplyCancelDialog(getString(R.string.select_bullet_dialog_clear) + instance.getWeaponName(weaponIndex) + " ?", REQUEST_ACCEPT, "dialogAcceptClear"));
        linearLayout.addView(view);
    }

    int getShotStatistic() {
        int result = 0;
        for (int i = 0; i < MainActivity.WEAPON_BULLET_AMOUNT; i++) {
            result += instance.getBulletStatistics(weaponIndex, i);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog changes nothing.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ACCEPT:
                    // The model and the label are cleared at once, while the device writes run on
                    // a separate thread so their waits do not block the UI.
                    instance.resetWeaponShotStatistics(weaponIndex);
                    shotStatistic.setText(getResources().getString(R.string.weapon_shot_count) + instance.getWeaponShotStatistics(weaponIndex));
                    new Thread(){
                        public void run(){
                            // three bullet statistic slots per weapon
                            for (int i = 0; i < MainActivity.WEAPON_BULLET_AMOUNT; i++){
                                // Slots are numbered weapon by weapon: for weaponIndex 2, the
                                // slots from 2 × WEAPON_BULLET_AMOUNT up to that plus
                                // WEAPON_BULLET_AMOUNT − 1 are zeroed, one write at a time, with
                                // waitIdle(30) between writes.
                                activity.writeBulletStatistics(weaponIndex * MainActivity.WEAPON_BULLET_AMOUNT + i, 0);
                                activity.waitIdle(30);
                            }
                        }
                    }.start();
                    break;
                case REQUEST_RENAME:
                    // The dialog returns the new name under the "result" extra; it goes to the
                    // model, the activity's weapon label and this title, and then to the device.
                    String name = data.getStringExtra("result");
                    instance.setWeaponName(weaponIndex,name);
                    TextView weaponName = (TextView)activity.findViewById(R.id.tvWeaponName);
                    weaponName.setText(name);
                    titleAction.setText(name);
                    activity.writeWeaponName(weaponIndex,name);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("myLogs", "Select bullet resume");
        // Clears the old rows so the list is rebuilt from the model each time the screen returns.
        linearLayout.removeAllViews();
        // weaponIndex and bulletIndex must be loaded before the items are added, since they pick
        // the names and the checked row.
        weaponIndex = instance.getCurrentGun();
        bulletIndex = instance.getCurrentBullet(weaponIndex);
        if((instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357)) {
            setTitleItem(mainView, instance.getWeaponName(weaponIndex), inflater);
        }
        else {
            setTitleItem(mainView, getResources().getString(R.string.select_bullet_title), inflater);
        }

        addBulletItems(inflater);
        addStatisticItem(inflater);
        addButtonItem(inflater);

        // Rewrites the names and checks over the rows just built, which are the first
        // WEAPON_BULLET_AMOUNT children.
        for (int i = 0; i < MainActivity.WEAPON_BULLET_AMOUNT; i++) {
            View view = linearLayout.getChildAt(i);
            TextView tvStrText = (TextView) view.findViewById(R.id.tvName);
            tvStrText.setText(instance.getBulletName(weaponIndex,i));
            CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);
            checkBox.setChecked((i == bulletIndex)?(true):(false));
        }
        shotStatistic.setText(getResources().getString(R.string.weapon_shot_count) + instance.getWeaponShotStatistics(weaponIndex));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.teltelin.vampire.vampire.CURRENT_BULLET_CHANGED".equals(action)) {
                    // Moves the check from the row last recorded here to the bullet the model now
                    // reports; nothing changes when the two match.
                    if(bulletIndex != instance.getCurrentBullet(weaponIndex)) {
                        CheckBox checkBox = (CheckBox) linearLayout.getChildAt(bulletIndex).findViewById(R.id.checkBox);
                        checkBox.setChecked(false);
                        bulletIndex = instance.getCurrentBullet(weaponIndex);
                        checkBox = (CheckBox) linearLayout.getChildAt(bulletIndex).findViewById(R.id.checkBox);
                        checkBox.setChecked(true);
                    }
                }
                else if ("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED".equals(action)) {
                    // A weapon change rebuilds every row, since the names, checks and count all
                    // depend on weaponIndex.
                    weaponIndex = instance.getCurrentGun();
                    bulletIndex = instance.getCurrentBullet(weaponIndex);
                    if((instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357)) {
                        titleAction.setText(instance.getWeaponName(weaponIndex));
                    }
                    linearLayout.removeAllViews();
                    addBulletItems(inflater);
                    addStatisticItem(inflater);
                    addButtonItem(inflater);
                }
                else if("com.teltelin.vampire.vampire.WEAPONS_BULLET_STATISTIC_CHANGED".equals(action)) {
                    shotStatistic.setText(getResources().getString(R.string.weapon_shot_count) + instance.getWeaponShotStatistics(weaponIndex));
                }
                else if("com.teltelin.vampire.vampire.WEAPON_NAME_CHANGED".equals(action)) {
                    // Other device types show a fixed title, so weapon names are ignored for them.
                    if ((instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST) && (instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST_SSD1357))
                        return;
                    // A missing extra yields -1, which is then compared against weaponIndex.
                    int index = intent.getIntExtra("com.teltelin.vampire.vampire.WEAPON_ID", -1);
                    if(index == weaponIndex) {
                        titleAction.setText(instance.getWeaponName(weaponIndex));
                        // An open rename dialog is updated as well, so its text follows the new
                        // name.
                        if((dialogEditText != null) && (dialogEditText.isVisible()) && (dialogEditText.getTargetRequestCode() == REQUEST_RENAME)) {
                            dialogEditText.setText(instance.getWeaponName(weaponIndex));
                        }
                    }
                }
                else if("com.teltelin.vampire.vampire.BULLET_NAME_CHANGED".equals(action)) {
                    // These locals shadow the fields, which are reached through SelectBullet.this.
                    int weaponIndex = intent.getIntExtra("com.teltelin.vampire.vampire.WEAPON_ID", -1);
                    int bulletIndex = intent.getIntExtra("com.teltelin.vampire.vampire.BULLET_ID", -1);
                    // Updates only when the change concerns the weapon shown and a bullet id was
                    // sent.
                    if ((SelectBullet.this.weaponIndex == weaponIndex)&&(bulletIndex != -1)) {
                        View view = linearLayout.getChildAt(bulletIndex);
                        TextView tvStrText = (TextView) view.findViewById(R.id.tvName);
                        tvStrText.setText(instance.getBulletName(weaponIndex,bulletIndex));
                    }
                }
            }
        };
    };

    @Override
    protected IntentFilter createFilter(){
        // Registers the five actions that the receiver's branches handle.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_BULLET_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.WEAPONS_BULLET_STATISTIC_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.WEAPON_NAME_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BULLET_NAME_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED");
        return intentFilter;
    };
}
