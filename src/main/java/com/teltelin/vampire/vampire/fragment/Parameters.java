/*
 * Builds the parameters menu: tappable rows for weapon, atmosphere, wind, rangefinder and general
 * settings, a disconnect row, and an about block with the app version and a privacy policy link.
 * Each row is inflated into the inherited linearLayout in the order onCreateView creates it. One
 * shared click listener tells rows apart by comparing the clicked view with the stored fields,
 * then asks the activity to show the matching child fragment. The disconnect row goes through a
 * yes/no dialog, and a positive answer ends the activity in onActivityResult. A broadcast receiver
 * keeps the weapon row's label in step with the current weapon and its name.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;

public class Parameters extends BaseFragment{
    /**
     * Request code passed to the yes/no dialog and matched again in onActivityResult; the two uses
     * must stay equal for the disconnect to take effect.
     */
    private static final int REQUEST_DISCONNECT = 1;

    /**
     * Row views are kept so the click listener can identify the clicked row by reference equality.
     */
    View basicSettingsView; View atmosphereView; View windView; View rangefinderView; View weaponSettingsView; View  disconnectFromDevice; View aboutProgramView;
    /**
     * activeWeapon is an index into the weapon list of instance; selectedWeapon is the label on
     * the weapon row that shows that weapon's name.
     */
    TextView selectedWeapon; int activeWeapon;

    /**
     * Child screens are created once per onCreateView, and the same instance is shown each time
     * its row is tapped.
     */
    Atmosphere fragmentAtmosphere; SelectWeapon fragmentSelectWeapon; SelectSight fragmentSelectSight;
    Wind fragmentWind; Rangefinder fragmentRangefinder; public GeneralSettings fragmentGeneralSettings;

    final String LOG_TAG = "myLogs";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The rows below are not attached to v directly; each create method appends its row to the
        // inherited linearLayout.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Uses the override below, which also strips the home and rename buttons from the title
        // bar.
        setTitleItem(v, getResources().getString(R.string.parameters_name), inflater);

        // Each child screen gets this screen's title as its parent title.
        fragmentSelectWeapon = new SelectWeapon(); fragmentSelectWeapon.setParentTitle(getResources().getString(R.string.parameters_name));

        fragmentSelectSight = new SelectSight(); fragmentSelectSight.setParentTitle(getResources().getString(R.string.parameters_name));
        fragmentAtmosphere = new Atmosphere(); fragmentAtmosphere.setParentTitle(getResources().getString(R.string.parameters_name));
        fragmentWind = new Wind(); fragmentWind.setParentTitle(getResources().getString(R.string.parameters_name));
        fragmentRangefinder = new Rangefinder(); fragmentRangefinder.setParentTitle(getResources().getString(R.string.parameters_name));
        fragmentGeneralSettings = new GeneralSettings(); fragmentGeneralSettings.setParentTitle(getResources().getString(R.string.parameters_name));

        // Must be read before createWeaponItemIcon, which uses it as an index into the weapon list
        // to show the current weapon's name.
        activeWeapon = instance.getCurrentGun();
        // Rows appear in the order of these calls, because each create method appends to
        // linearLayout.
        weaponSettingsView = createWeaponItemIcon(inflater, R.drawable.target_item_image_asset);
        atmosphereView = createItemIcon(R.string.parameters_atmosphere, inflater, R.drawable.atmosphere_item_image_asset);

        windView = createItemIcon(R.string.parameters_wind, inflater, R.drawable.wind_item_image_asset);
        rangefinderView = createItemIcon(R.string.parameters_rangefinder, inflater, R.drawable.rangefinder_item_image_asset);
        basicSettingsView = createItemIcon(R.string.parameters_basic, inflater, R.drawable.general_settings_item_image_asset);
        // The next line gives this row a top margin scaled to screen width. A 1080 px wide screen
        // gets 100 px; a 720 px screen gets 720*100/1080 = 66.67, rounded to 67.
        disconnectFromDevice = createIconItemWithoutArrow(R.string.settings_disconnect_from_device, R.drawable.logout_icon_gray, inflater);
        ((ViewGroup.MarginLayoutParams)disconnectFromDevice.getLayoutParams()).setMargins(0, Math.round(getContext().getResources().getDisplayMetrics().widthPixels * 100 / 1080f), 0, 0);

        // Added last, so the version and policy block sits at the bottom of the list.
        aboutProgramView = createItemDouble(inflater);

        return v;
    }

    /**
     * Builds the about block from the flavor name, the version and a privacy policy link; unlike
     * the other rows it is not given the shared click listener.
     */
    View createItemDouble(LayoutInflater inflater){
        View v = inflater.inflate(R.layout.item_info_privacy_policy, linearLayout, false);
        TextView tvVersion = v.findViewById(R.id.tvVersion); TextView link =  v.findViewById(R.id.tvLink);

        // If the package lookup fails, version stays empty and the label ends with a bare " v".
        String version = "";
        try {
            version = "" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("myLogs", "Get package info error: " + e.getMessage());
        }
        tvVersion.setText(getString(R.string.app_flavor_name) + " v" +version);

        link.setText(R.string.settings_privacy_policy_link);

        link.setMovementMethod(LinkMovementMethod.getInstance());
        // Tapping the link opens the policy address from resources with whatever app handles
        // ACTION_VIEW for that URI.
        link.setOnClickListener(view -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.settings_privacy_policy_iwt)));
            startActivity(i);
        });

        linearLayout.addView(v);

        return v;
    }

    /**
     * Row without the trailing arrow, used for the disconnect action; like the other rows it
     * registers the shared listener and appends itself to linearLayout.
     */
    View createIconItemWithoutArrow(int nameId, int imgId, LayoutInflater inflater){
        View v = inflater.inflate(R.layout.item_icon_without_arrow, linearLayout, false);

        TextView tvTitle = v.findViewById(R.id.tvName); tvTitle.setText(nameId);
        ImageView imgIcon = v.findViewById(R.id.icon); imgIcon.setImageResource(imgId);

        v.setOnClickListener(onClickListener);
        linearLayout.addView(v);

        return v;
    }

    /**
     * Weapon row with an info text on the right. selectedWeapon is kept so the receiver can
     * rewrite it later, and activeWeapon must already hold a valid index into getWeaponList().
     */
    View createWeaponItemIcon(LayoutInflater inflater,  int imgId){
        View v = inflater.inflate(R.layout.item_icon_arrow_info, linearLayout, false);

        TextView tvTitle = v.findViewById(R.id.tvName); tvTitle.setText(R.string.parameters_weapon_settings);
        selectedWeapon = v.findViewById(R.id.textInfo); selectedWeapon.setText(instance.getWeaponList().get(activeWeapon).getName());
        ImageView imgIcon = v.findViewById(R.id.icon); imgIcon.setImageResource(imgId);

        v.setOnClickListener(onClickListener);
        linearLayout.addView(v);

        return v;
    }


    View createItem(int nameId, LayoutInflater inflater){
        View v = inflater.inflate(R.layout.item_arrow, linearLayout, false);

        TextView tvTitle = v.findViewById(R.id.tvName); tvTitle.setText(nameId);

        v.setOnClickListener(onClickListener);
        linearLayout.addView(v);

        return v;
    }

    /**
     * Arrow row with an icon, used for atmosphere, wind, rangefinder and general settings.
     */
    View createItemIcon(int nameId, LayoutInflater inflater,  int imgId){
        View v = inflater.inflate(R.layout.item_icon_arrow, linearLayout, false);

        TextView tvTitle = v.findViewById(R.id.tvName); tvTitle.setText(nameId);
        ImageView imgIcon = v.findViewById(R.id.icon); imgIcon.setImageResource(imgId);

        v.setOnClickListener(onClickListener);
        linearLayout.addView(v);

        return v;
    }

    /**
     * Each row given this listener has a tvName view, which the log line reads. A view that
     * matches none of the fields is ignored.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(LOG_TAG, ((TextView)view.findViewById(R.id.tvName)).getText().toString());

            if(view == weaponSettingsView){
                activity.showParametersFragment(fragmentSelectWeapon);

            }else if(view == atmosphereView){
                activity.showParametersFragment(fragmentAtmosphere);
            }else if(view == windView){
                activity.showParametersFragment(fragmentWind);
            }else if(view == rangefinderView){
                activity.showParametersFragment(fragmentRangefinder);
            }else if(view == basicSettingsView){
                activity.showParametersFragment(fragmentGeneralSettings);
            }else if(view == disconnectFromDevice){
                // The request code lets onActivityResult recognise the answer to this dialog.
                showYesNoDialog(getResources().getString(R.string.settings_disconnect_from_device) + "?", REQUEST_DISCONNECT, "dialog yes no");
            }
        }
    };

    @Override
    protected void setTitleItem(View v, String title, LayoutInflater inflater){
        TextView tvTitle = v.findViewById(R.id.textTitle);
        tvTitle.setText(title);

        ImageButton btnHome = v.findViewById(R.id.btnHome);
        ((ViewGroup)btnHome.getParent()).removeView(btnHome);

        Button btnRename = v.findViewById(R.id.btnRename);
        ((ViewGroup)btnRename.getParent()).removeView(btnRename);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a positive result acts, so a declined dialog leaves the screen as it is; unknown
        // request codes fall through the switch.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DISCONNECT:
                    activity.finishActivity();
                    break;
            }
        }
    }



    @Override
    protected BroadcastReceiver createReceiver(){return new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED".equals(action)) {
                // On a weapon switch, re-reads the index from instance and shows the new weapon's
                // name.
                activeWeapon = instance.getCurrentGun();
                selectedWeapon.setText(instance.getWeaponName(activeWeapon));
            }

            //Если сменилось имя оружия
            if("com.teltelin.vampire.vampire.WEAPON_NAME_CHANGED".equals(action)){
                // A missing extra gives -1. The label only changes when the id equals
                // activeWeapon, so a rename of another weapon is ignored.
                int weaponChangeId = intent.getIntExtra("com.teltelin.vampire.vampire.WEAPON_ID", -1);

                if(weaponChangeId == activeWeapon){
                    selectedWeapon.setText(instance.getWeaponName(weaponChangeId));
                }

            }
        }
    };}

    @Override
    protected IntentFilter createFilter(){
        //Создаем фильтр для обработки определенных событий
        IntentFilter intentFilter = new IntentFilter();
        // Must list every action onReceive checks; an action left out here never reaches the
        // receiver.
        intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED"); intentFilter.addAction("com.teltelin.vampire.vampire.WEAPON_NAME_CHANGED");

        return intentFilter;
    }
}
