/*
 * Shows the weapons as selectable rows, a total shot count and a clear button, and keeps them in
 * step with the shared state held in instance. onResume rebuilds every row from instance, so the
 * child index of each weapon row in linearLayout equals its weapon index, and the click listener
 * and broadcast receiver rely on that. Tapping a different row makes it current, refreshes the
 * activity header and writes the choice to the device. Tapping the current row opens a bullet
 * picker on the two ST device types or weapon settings on others. Broadcasts update the checked
 * row, bullet and sight labels, names and the shot total in place.
 */
package com.teltelin.vampire.vampire.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.vampire.vampire.Bullet;
import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.Vampire;
import com.teltelin.vampire.vampire.Weapon;

import java.util.ArrayList;

public class SelectWeapon extends BaseFragment {

    /**
     * The only request code this class passes to the clear dialog.
     */
    private static final int REQUEST_CLEAR = 1;
    /**
     * Filled from instance on every resume; onActivityResult, getShotStatistic and the click
     * listener read it, so they need onResume to have run first.
     */
    ArrayList<Weapon> weaponList;
    /**
     * Label holding the total shot count; created by addStatisticItem and rewritten after a clear
     * or a statistic broadcast.
     */
    TextView shotStatistic;

    /**
     * Ids generated once per created view and given to the bullet and sight labels of every row,
     * so findViewById on one row finds that row's own label.
     */
    int idBulletInfo, idSightInfo;
    /**
     * Copy of the current gun, its bullet and its sight as last read from instance; the receiver
     * uses the old weaponIndex to find the row to unselect before rereading it.
     */
    int weaponIndex, bulletIndex;
    int sightIndex;

    /**
     * Only one of these two is created, chosen by device type: selectBulletFragment for the two ST
     * types, weaponSettings for all others; the other stays null.
     */
    WeaponSettings weaponSettings;
    SelectBullet selectBulletFragment;

    /**
     * Kept from onCreateView so onResume can inflate the rows again.
     */
    LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem(view, R.string.weapon_title, inflater);

        if(instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST ||
                instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
            selectBulletFragment = new SelectBullet();
        }
        else {
            weaponSettings = new WeaponSettings();
        }

        this.inflater = inflater;
        idBulletInfo = View.generateViewId();
        idSightInfo = View.generateViewId();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("myLogs", "Select weapon resume");

        // Both containers are emptied before rebuilding, otherwise each resume would append a
        // second copy of every row and row positions would no longer match weapon indexes.
        linearLayout.removeAllViews();
        buttonLayout.removeAllViews();

        weaponList = instance.getWeaponList();

        // weaponIndex must be set before addWeaponItems, which checks and fills labels only for
        // the row equal to it.
        weaponIndex = instance.getCurrentGun();

        bulletIndex = instance.getCurrentBullet(weaponIndex);
        sightIndex = instance.getCurrentSight(weaponIndex);

        // Weapon rows go in first and the statistic row last, so child i of linearLayout is weapon
        // i.
        addWeaponItems(inflater);
        addStatisticItem(inflater);

        addButtonItem(inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK starts the clear, whatever the request code. Local counters are zeroed
        // first so the total label shows 0 at once.
        if (resultCode == activity.RESULT_OK) {
            for(int i = 0; i < weaponList.size(); i++) {
                ArrayList<Bullet> bulletList = weaponList.get(i).getBullets();
                for(int j = 0; j < bulletList.size(); j++) {
                    bulletList.get(j).resetShotCount();
                }
            }

            shotStatistic.setText(getResources().getString(R.string.weapon_shot_count) +
                    getShotStatistic());

            // Clear the shot counters on the device: 8 weapons with 3 bullets each
            Thread t = new Thread() {
                @Override
                public void run()
                {
                    // Device writes run off the UI thread with a waitIdle(30) pause after each.
                    // Slots are flattened as weapon * WEAPON_BULLET_AMOUNT + bullet: with three
                    // bullets per weapon, weapon 2 bullet 1 goes to slot 7. The bounds come from
                    // MainActivity constants, not from weaponList.
                    for(int i = 0; i < MainActivity.WEAPON_AMOUNT; i++) {
                        for(int j = 0; j < MainActivity.WEAPON_BULLET_AMOUNT; j++) {
                            activity.writeBulletStatistics(i * MainActivity.WEAPON_BULLET_AMOUNT + j, 0);
                            activity.waitIdle(30);
                        }
                    }
                }
            };
            t.start();
        }
    }

    View.OnClickListener onButtonClear = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showApplyCancelDialog(getString(R.string.weapon_dialog_clear), REQUEST_CLEAR,
                    "dialogAcceptClear");
        }
    };

    /**
     * Inflates one clear button into buttonLayout; its click opens the confirm dialog tagged with
     * REQUEST_CLEAR.
     */
    void addButtonItem(LayoutInflater inflater){
        View item = inflater.inflate(R.layout.item_button, buttonLayout, false);

        Button btnClear = item.findViewById(R.id.button);
        btnClear.setText(R.string.weapon_button_clear);
        btnClear.setOnClickListener(onButtonClear);

        buttonLayout.addView(item);
    }

    /**
     * Builds the row showing the shot total and keeps its TextView in shotStatistic for later
     * updates.
     */
    void addStatisticItem(LayoutInflater inflater){
        View item = inflater.inflate(R.layout.item_info, linearLayout, false);

        shotStatistic = item.findViewById(R.id.tvName);
        shotStatistic.setText(getResources().getString(R.string.weapon_shot_count) +
                getShotStatistic());

        linearLayout.addView(item);
    }

    /**
     * Sums getStatistic over every bullet of every weapon: bullets with counts 5 and 3 on one
     * weapon and 2 on another give 10, and an empty list gives 0.
     */
    int getShotStatistic() {
        int shotCount = 0;

        for(int i = 0; i < weaponList.size(); i++) {
            Weapon weapon = weaponList.get(i);

            for(int j = 0; j < weapon.getBullets().size(); j++) {
                shotCount += weapon.getBullets().get(j).getStatistic();
            }
        }

        return shotCount;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap on the checkbox is mapped to its parent so indexOfChild and the lookups below
            // act on the row; this needs the checkbox to be a direct child of the row root.
            if(view.getId() == R.id.checkBox) view = (View)view.getParent();

            TextView tvName = view.findViewById(R.id.tvName);

            String name = tvName.getText().toString();

            // Row position gives the weapon index because rows were added in weaponList order.
            weaponIndex = linearLayout.indexOfChild(view);
            Log.d("myLogs", name + " " + weaponIndex);

            // The old row is found through instance.getCurrentGun before that value changes, then
            // unchecked and its labels blanked.
            if (weaponIndex != instance.getCurrentGun()) {
                View unselView = linearLayout.getChildAt(instance.getCurrentGun());

                CheckBox cb = unselView.findViewById(R.id.checkBox);
                cb.setChecked(false);

                TextView tvInfo = unselView.findViewById(idBulletInfo);
                tvInfo.setText("");

                // ST rows have no sight label, so the sight label is touched only on other device
                // types.
                if(instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST &&
                        instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                    tvInfo = unselView.findViewById(idSightInfo);
                    tvInfo.setText("");
                }

                // instance is updated first so the bullet and sight reads below refer to the new
                // gun.
                instance.setCurrentGun(weaponIndex);
                bulletIndex = instance.getCurrentBullet(weaponIndex);
                sightIndex = instance.getCurrentSight(weaponIndex);

                // Header views belong to the activity layout, so they are found through activity
                // rather than this fragment's view.
                TextView tv = (TextView) activity.findViewById(R.id.tvWeaponName);
                tv.setText(weaponList.get(weaponIndex).getName());
                tv = (TextView) activity.findViewById(R.id.tvBulletName);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tv.setText(weaponList.get(weaponIndex).getBullets().
                        get(weaponList.get(weaponIndex).getCurrentBullet()).getName());

                View selView = linearLayout.getChildAt(weaponIndex);

                cb = selView.findViewById(R.id.checkBox);
                cb.setChecked(true);

                tvInfo = selView.findViewById(idBulletInfo);
                tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tvInfo.setText(instance.getBulletName(weaponIndex,
                        instance.getCurrentBullet(weaponIndex)));

                if(instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST &&
                        instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                    tvInfo = selView.findViewById(idSightInfo);
                    tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    tvInfo.setText("| " + instance.getSightName(weaponIndex,
                            instance.getCurrentSight(weaponIndex)));
                }

                // Sends the new selection to the device after the screen already reflects it.
                activity.writeCurrentGun(weaponIndex);
            } else {
                // Tapping the already current weapon opens its detail screen instead; only the
                // fragment created for this device type is non-null here, so the branch must match
                // the one in onCreateView.
                if(instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST &&
                        instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                    weaponSettings.setParentTitle(getResources().getString(R.string.weapon_title));
                    activity.showParametersFragment(weaponSettings);
                }
                else {
                    selectBulletFragment.setParentTitle(getResources().getString(R.string.weapon_title));
                    activity.showParametersFragment(selectBulletFragment);
                }
            }
        }
    };

    /**
     * Builds one row per weapon. Each row gets a bullet label and, on non-ST devices, a sight
     * label placed 5 dp after it. Only the row equal to weaponIndex has its labels filled and its
     * checkbox checked, and the row and its checkbox share onClickListener.
     */
    void addWeaponItems(LayoutInflater inflater){
        for(int i = 0; i < weaponList.size(); i++){
            View item = inflater.inflate(R.layout.item_icon_arrow_checkbox_multiple_info, linearLayout, false);

            TextView tvName = item.findViewById(R.id.tvName);
            tvName.setText(weaponList.get(i).getName());

            ImageView icon = item.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.rifle_item_image_asset);

            LinearLayout layoutInfo = item.findViewById(R.id.layoutInfo);
            LinearLayout.LayoutParams lParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);

            // Labels are created in code rather than inflated so they can carry the ids generated
            // in onCreateView.
            TextView tvInfo = new TextView(activity);
            tvInfo.setId(idBulletInfo);
            tvInfo.setBackgroundColor(Color.parseColor("#2E2E2E"));
            tvInfo.setTextColor(Color.parseColor("#848484"));
            tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            if(i == weaponIndex) tvInfo.setText(instance.getBulletName(i, instance.getCurrentBullet(i)));

            layoutInfo.addView(tvInfo, lParams);

            if(instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST &&
                    instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                tvInfo = new TextView(activity);
                tvInfo.setId(idSightInfo);
                tvInfo.setBackgroundColor(Color.parseColor("#2E2E2E"));
                tvInfo.setTextColor(Color.parseColor("#848484"));
                tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                if (i == weaponIndex)
                    tvInfo.setText("| " + instance.getSightName(i, instance.getCurrentSight(i)));

                lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lParams.setMarginStart(dpToPx(5));
                layoutInfo.addView(tvInfo, lParams);
            }

            item.setOnClickListener(onClickListener);

            CheckBox cb = item.findViewById(R.id.checkBox);
            cb.setOnClickListener(onClickListener);
            cb.setChecked(i == weaponIndex);

            linearLayout.addView(item);
        }
    }

    /**
     * Converts dp to pixels from the horizontal physical dpi over the 160 dpi baseline: with xdpi
     * 320, 5 dp becomes 10 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        // Each action updates only the affected views, reading new values from instance; the name
        // actions take the weapon and bullet or sight ids from intent extras.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED".equals(action)) {
                    // The previously selected row is cleared through the stored weaponIndex before
                    // that index is reread from instance; in the other order the new row would be
                    // cleared.
                    View unselView = linearLayout.getChildAt(weaponIndex);

                    CheckBox cb = unselView.findViewById(R.id.checkBox);
                    cb.setChecked(false);

                    TextView tvInfo = unselView.findViewById(idBulletInfo);
                    tvInfo.setText("");

                    if(instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST &&
                            instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                        tvInfo = unselView.findViewById(idSightInfo);
                        tvInfo.setText("");
                    }

                    weaponIndex = instance.getCurrentGun();
                    bulletIndex = instance.getCurrentBullet(weaponIndex);
                    sightIndex = instance.getCurrentSight(weaponIndex);

                    View selView = linearLayout.getChildAt(weaponIndex);

                    cb = selView.findViewById(R.id.checkBox);
                    cb.setChecked(true);

                    tvInfo = selView.findViewById(idBulletInfo);
                    tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    tvInfo.setText(instance.getBulletName(weaponIndex, bulletIndex));

                    if(instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST &&
                            instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                        tvInfo = selView.findViewById(idSightInfo);

                        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        tvInfo.setText("| " + instance.getSightName(weaponIndex, sightIndex));
                    }
                }
                else if("com.teltelin.vampire.vampire.CURRENT_SIGHT_CHANGED".equals(action)) {
                    // ST rows have no sight label, so the update is skipped there.
                    if(instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST &&
                            instance.getDeviceType() != Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                        sightIndex = instance.getCurrentSight(weaponIndex);

                        View selView = linearLayout.getChildAt(weaponIndex);

                        TextView tvInfo = selView.findViewById(idSightInfo);
                        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        tvInfo.setText("| " + instance.getSightName(weaponIndex,
                                instance.getCurrentSight(weaponIndex)));
                    }
                }
                else if("com.teltelin.vampire.vampire.CURRENT_BULLET_CHANGED".equals(action)) {
                    // Only the current row shows a bullet label, so only that row is updated.
                    bulletIndex = instance.getCurrentBullet(weaponIndex);

                    View selView = linearLayout.getChildAt(weaponIndex);
                    TextView tvInfo = selView.findViewById(idBulletInfo);

                    tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    tvInfo.setText(instance.getBulletName(weaponIndex,
                            instance.getCurrentBullet(weaponIndex)));
                }
                else if("com.teltelin.vampire.vampire.WEAPONS_BULLET_STATISTIC_CHANGED".equals(action)) {
                    shotStatistic.setText(getResources().getString(R.string.weapon_shot_count) +
                            getShotStatistic());
                }
                else if("com.teltelin.vampire.vampire.WEAPON_NAME_CHANGED".equals(action)) {
                    // A missing extra yields -1, and then nothing changes.
                    int weapon = intent.getIntExtra("com.teltelin.vampire.vampire.WEAPON_ID", -1);

                    if(weapon != -1) {
                        View view = linearLayout.getChildAt(weapon);
                        TextView tvName = view.findViewById(R.id.tvName);
                        tvName.setText(instance.getWeaponName(weapon));
                    }
                }
                else if("com.teltelin.vampire.vampire.BULLET_NAME_CHANGED".equals(action)) {
                    int weapon = intent.getIntExtra("com.teltelin.vampire.vampire.WEAPON_ID", -1);
                    int bullet = intent.getIntExtra("com.teltelin.vampire.vampire.BULLET_ID", -1);

                    if(weapon != -1 && bullet != -1) {
                        // Only the shown label needs refreshing, so a rename is applied just when
                        // it matches the current weapon and bullet; other renames appear when
                        // onResume rebuilds the rows from instance.
                        if(weapon == weaponIndex &&
                                bullet == bulletIndex) {
                            View view = linearLayout.getChildAt(weaponIndex);
                            TextView tvInfo = view.findViewById(idBulletInfo);

                            tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            tvInfo.setText(instance.getBulletName(weaponIndex, bulletIndex));
                        }
                    }
                }
                else if("com.teltelin.vampire.vampire.SIGHT_NAME_CHANGED".equals(action)) {
                    int weapon = intent.getIntExtra("com.teltelin.vampire.vampire.WEAPON_ID", -1);
                    int sight = intent.getIntExtra("com.teltelin.vampire.vampire.SIGHT_ID", -1);

                    if(weapon != -1 && sight != -1) {
                        // Same rule as for bullets: only a rename of the current weapon's current
                        // sight changes the visible label.
                        if(weapon == weaponIndex &&
                            sight == sightIndex) {
                            View view = linearLayout.getChildAt(weaponIndex);
                            TextView tvInfo = view.findViewById(idSightInfo);

                            tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            tvInfo.setText("| " + instance.getSightName(weaponIndex, sightIndex));
                        }
                    }
                }
            }
        };
    }

    /**
     * Lists the seven actions the receiver above handles; an action left out here never reaches
     * it.
     */
    @Override
    protected IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.CURRENT_BULLET_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.CURRENT_SIGHT_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.WEAPONS_BULLET_STATISTIC_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.WEAPON_NAME_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.BULLET_NAME_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.SIGHT_NAME_CHANGED");

        return filter;
    }

}
