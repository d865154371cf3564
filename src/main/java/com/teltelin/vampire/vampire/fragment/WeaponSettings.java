/*
 * Shows settings for the currently selected weapon: a title that can be renamed, plus bullet and
 * sight rows that open selection fragments for that weapon. The weapon index comes from the shared
 * instance in onCreateView and is read again on resume and on each relevant broadcast, so the
 * title and rows follow changes made elsewhere. Renaming goes through an edit-text dialog. Its
 * result updates the model, the activity's weapon name view and this title, and is then written
 * out through the activity. A broadcast receiver refreshes the title, bullet name or sight name
 * when the matching action arrives.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;

public class WeaponSettings extends BaseFragment {
    private static final int REQUEST_ACCEPT = 1;
    private static final int REQUEST_RENAME = 2;
    SelectBullet fragmentSelectBullet;
    SelectSight fragmentSelectSight;
    int weaponIndex;
    LayoutInflater inflater;
    View bulletView;
    View sightView;
    TextView titleAction;
    int idInfoBulletName, idInfoSightName;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        idInfoBulletName = View.generateViewId();
        idInfoSightName = View.generateViewId();

        // The sub-fragments get the weapon index and name as they are at creation time. They are
        // not rebuilt when a later broadcast changes weaponIndex.
        weaponIndex = instance.getCurrentGun();
        fragmentSelectBullet = new SelectBullet();
        fragmentSelectBullet.setParentTitle(instance.getWeaponName(weaponIndex));
        fragmentSelectBullet.setWeaponIndex(weaponIndex);

        fragmentSelectSight = new SelectSight();
        fragmentSelectSight.setParentTitle(instance.getWeaponName(weaponIndex));
        fragmentSelectSight.setWeaponIndex(weaponIndex);

        setTitleItem(view, instance.getWeaponName(weaponIndex), inflater);
        this.inflater = inflater;
        return view;
    }

    /**
     * Builds an arrow row labelled by a string resource and fills its info text from the model.
     * The bullet label gets the current bullet name, the sight label gets the current sight name,
     * and any other id gets an empty string.
     */
    View createItem(LayoutInflater inflater, int id){
        View item = inflater.inflate(R.layout.item_arrow_info, linearLayout, false);
        TextView tvName =item.findViewById(R.id.tvName);
        tvName.setText(id);

        item.setOnClickListener(onClickListener);
        String data = "";
        if (id == R.string.weapon_settings_bullet) {
            data = instance.getBulletName(weaponIndex, instance.getCurrentBullet(weaponIndex));
        } else if (id == R.string.weapon_settings_sight) {
            data = instance.getSightName(weaponIndex, instance.getCurrentSight(weaponIndex));
        }
        TextView tvInfo = item.findViewById(R.id.textInfo);
        tvInfo.setText(data);

        linearLayout.addView(item);
        return item;
    }

    /**
     * Adds a button to buttonLayout rather than linearLayout. Its clicks go to the shared
     * onClickListener, which acts only on the bullet and sight rows.
     */
    Button addButtonItem(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_button, buttonLayout, false);
        Button button = view.findViewById(R.id.button);
        button.setText(R.string.bc_settings_bullet_velocity_add_point);
        button.setOnClickListener(onClickListener);
        buttonLayout.addView(view);
        return button;
    }

    /**
     * Rows are matched by reference against bulletView and sightView, so those fields must hold
     * the rows created in onResume.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String text = ((TextView)view.findViewById(R.id.tvName)).getText().toString();
            Log.d("myLogs", text);
            if (view == bulletView) {
                activity.showParametersFragment(fragmentSelectBullet);
            } else if (view == sightView) {
                activity.showParametersFragment(fragmentSelectSight);
            }
        }
    };

    @Override
    protected void setTitleItem(View parentView, String title, LayoutInflater inflater) {
        titleAction = parentView.findViewById(R.id.textTitle);
        titleAction.setText(title);
        Bitmap bitmap = createHomeIconBitmap(parentTitle);
        ImageButton homeButton = parentView.findViewById(R.id.btnHome);
        homeButton.setImageBitmap(bitmap);
        homeButton.setOnClickListener(v -> activity.onBackPressed());
        Button btnRename = parentView.findViewById(R.id.btnRename);
        btnRename.setOnClickListener(onButtonRenameClick);
    }

    View.OnClickListener onButtonRenameClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is seeded with the weapon's current name and returns its result under
            // REQUEST_RENAME.
            showEditTextDialog(instance.getWeaponName(weaponIndex), REQUEST_RENAME, "dialogEditText");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_RENAME:
                    // The new name is read from the "result" extra set by the edit dialog.
                    String weaponName = data.getStringExtra("result");
                    instance.setWeaponName(weaponIndex, weaponName);
                    TextView tvWeaponName = activity.findViewById(R.id.tvWeaponName);
                    tvWeaponName.setText(weaponName);
                    titleAction.setText(weaponName);
                    // The model, both visible name views and the write all use the same
                    // weaponIndex, so they stay in step for the weapon being edited.
                    activity.writeWeaponName(weaponIndex, weaponName);
                    break;
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-reads the current weapon in case it changed while this screen was paused, so the
        // title and rows built next follow it.
        weaponIndex = instance.getCurrentGun();
        titleAction.setText(instance.getWeaponName(weaponIndex));
        // These rows are created on every resume, and the receiver below writes into them.
        bulletView = createItem(inflater, R.string.weapon_settings_bullet);
        sightView = createItem(inflater, R.string.weapon_settings_sight);
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("com.teltelin.vampire.vampire.WEAPON_NAME_CHANGED".equals(action)) {
                    // A missing extra yields -1, and the title is refreshed only when the id
                    // equals the weapon shown.
                    int id = intent.getIntExtra("com.teltelin.vampire.vampire.WEAPON_ID", -1);
                    if (id == weaponIndex) {
                        titleAction.setText(instance.getWeaponName(weaponIndex));
                    }
                } else if ("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED".equals(action)) {
                    // A weapon switch refreshes the title, bullet text and sight text, because all
                    // three depend on the weapon index.
                    weaponIndex = instance.getCurrentGun();
                    titleAction.setText(instance.getWeaponName(weaponIndex));
                    TextView tvInfo = bulletView.findViewById(R.id.textInfo);
                    tvInfo.setText(instance.getCurrentBulletName(weaponIndex));
                    tvInfo = sightView.findViewById(R.id.textInfo);
                    tvInfo.setText(instance.getSightName(weaponIndex, instance.getCurrentSight(weaponIndex)));
                } else if ("com.teltelin.vampire.vampire.CURRENT_BULLET_CHANGED".equals(action)) {
                    // Bullet and sight changes refresh only their own row, but still re-read the
                    // current weapon first.
                    weaponIndex = instance.getCurrentGun();
                    TextView tvInfo = bulletView.findViewById(R.id.textInfo);
                    tvInfo.setText(instance.getCurrentBulletName(weaponIndex));
                } else if ("com.teltelin.vampire.vampire.CURRENT_SIGHT_CHANGED".equals(action)) {
                    weaponIndex = instance.getCurrentGun();
                    TextView tvInfo = sightView.findViewById(R.id.textInfo);
                    tvInfo.setText(instance.getSightName(weaponIndex, instance.getCurrentSight(weaponIndex)));
                }
            }
        };
    }

    @Override
    protected IntentFilter createFilter() {
        // The filter lists exactly the four actions the receiver handles.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltelin.vampire.vampire.WEAPON_NAME_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_BULLET_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_SIGHT_CHANGED");
        return intentFilter;
    }
}
