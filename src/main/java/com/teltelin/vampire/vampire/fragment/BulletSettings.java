/*
 * Builds the settings screen for the current bullet's ballistic-calculator options and keeps it in
 * step with the shared model. onCreateView adds one row per option to the inherited linearLayout,
 * with each value converted into the user's chosen unit through the shared instance. Tapping a row
 * either opens an int, float or radio dialog or swaps in a child fragment. A dialog's answer comes
 * back through onActivityResult, which updates the row text, sets the value on the instance and
 * calls the matching activity write method. A broadcast receiver refreshes rows and any open
 * dialog when values, units, names or the selected weapon or bullet change elsewhere;
 * currentDimension records which unit an open dialog's value is in, so a unit change can convert
 * it.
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

import androidx.fragment.app.FragmentTransaction;

import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.Vampire;

import java.util.ArrayList;

/**
 * Uses fields and helpers it does not declare (instance, activity, linearLayout, buttonLayout,
 * parentTitle, the dialog fields and the show*Dialog methods), so it depends on its superclass
 * chain to provide them before onCreateView builds any rows.
 */
public class BulletSettings extends BaseFragment {

    /**
     * Bit positions inside the byte from getBcoptionsUseParams. A flag is read as ((params >>
     * position) & 1) == 1. For example, params 9 (binary 01001) has derivation (bit 0) and roll
     * (bit 3) set and the other flags clear.
     */
    public static final int POSITION_BULLET_SPEED_BY_POINT = 4;
    public static final int POSITION_CORIOLIS = 1;
    public static final int POSITION_DERIVATION = 0;
    public static final int POSITION_POWDER_TEMPERATURE = 2;
    public static final int POSITION_ROLL = 3;

    /**
     * Request codes passed to the show*Dialog helpers and returned as requestCode in
     * onActivityResult. The receiver also compares them with an open dialog's target request code
     * to find which option that dialog edits, so every code must be distinct.
     */
    private static final int REQUEST_SHOT_DISTANCE = 1;
    private static final int REQUEST_ZEROING_INCLINATION = 2;
    private static final int REQUEST_SHOT_TEMP = 3;
    private static final int REQUEST_SHOT_ATM_PRES = 4;
    private static final int REQUEST_SHOT_HUMID = 5;
    private static final int REQUEST_ENEMY_HEIGHT = 6;
    private static final int REQUEST_BALLISTIC_FACTOR = 7;
    private static final int REQUEST_START_SPEED = 8;
    private static final int REQUEST_TEMP_FUNC = 9;
    private static final int REQUEST_DRAG_FUNC = 10;
    private static final int REQUEST_V0_TEMP = 11;
    private static final int REQUEST_ACCEPT = 12;
    private static final int REQUEST_RENAME = 13;

    /**
     * Title text view, found again on each setTitleItem call; a successful rename writes the new
     * bullet name here directly.
     */
    private TextView titleAction;
    /**
     * Text of the statistics row. It is rewritten on resume, after a confirmed clear, and on
     * statistic, weapon or bullet broadcasts, always as the shot-count label followed by the
     * number.
     */
    private TextView shotCount;

    /**
     * Row views returned by the create* helpers. The click listener finds the tapped option by
     * comparing the clicked view with these references, and the receiver passes them to
     * updateItemInfo to refresh their info text.
     */
    private View shotDistance;
    private View zeroingInclination;
    private View dragFunc;
    private View ballisticFactor;
    private View startSpeed;
    private View tempFunc;
    private View v0Temp;
    private View rollApplying;
    private View shotTemp;
    private View shotAtmPres;
    private View shotHumid;
    private View enemyHeight;

    /**
     * Rows that open child fragments instead of dialogs; their info text only shows a flag state
     * read from the use-params byte.
     */
    private View bulletVelocity;
    private View derivationParams;
    private View coriolisParams;
    private View powderTemperature;

    /**
     * Child screens created once per onCreateView and reused each time their row is tapped, so
     * their parent titles reflect the bullet name at creation time.
     */
    private DerivationParams derivationParamsFragment;
    private CoriolisParams coriolisParamsFragment;
    private PowderTemperature powderTemperatureFragment;
    private BulletVelocity bulletVelocityFragment;

    /**
     * Holds the most recent transaction; every navigation tap begins and commits a new one, so the
     * field only keeps the last.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * Checkbox inside the roll row. Its checked state mirrors bit 3 of the use-params byte and is
     * reset from that byte on toggle and on broadcasts.
     */
    private CheckBox boxRoll;

    /**
     * Labels for the drag-function radio dialog. Index 0 maps to stored value 1 and index 1 maps
     * to stored value 7, both when saving and when preselecting.
     */
    private ArrayList<String> dragTypes;

    /**
     * Weapon and bullet that the statistics, names and slot writes refer to. The setters may fill
     * them before the view exists, but onResume and the weapon or bullet broadcasts replace them
     * with the instance's current selection.
     */
    private int bulletIndex;
    private int weaponIndex;

    /**
     * Kept from onCreateView so that setTitleItem can be called again later from onResume and from
     * the receiver, which have no inflater or root view of their own.
     */
    private View mainView;
    private LayoutInflater inflater;
    /**
     * Unit code in which the open dialog's value is currently shown. It is set when a
     * unit-dependent dialog opens and again after each unit-change conversion, so the next
     * conversion starts from the right unit. onActivityResult also reads it to tell int height
     * results from float ones.
     */
    private int currentDimension;

    /**
     * Public no-argument constructor; the Android fragment framework needs one to recreate the
     * fragment, so setup goes through the setters and lifecycle methods instead.
     */
    public BulletSettings() {

    }

    public void setWeaponIndex(int index) {
        this.weaponIndex = index;
    }

    public void setBulletIndex(int index) {
        this.bulletIndex = index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view from the base class is stored first, because setTitleItem later searches
        // mainView for the title, home and rename views.
        this.mainView = super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        // The list is rebuilt on every view creation in G1, G7 order; this order defines the index
        // mapping used by the drag dialog and by onActivityResult.
        dragTypes = new ArrayList<>();
        dragTypes.add("G1");
        dragTypes.add("G7");

        // Order matters: rows are appended as they are created, so the settings rows come first
        // and the shot-count row below them, while the clear button goes to the separate
        // buttonLayout.
        createBCSettingsItems();
        addStatisticItem(inflater);
        addButtonItem(inflater);
        return this.mainView;
    }

    /**
     * Creates the child fragments and appends every settings row in display order, reading the
     * use-params byte once to label the flag rows and set the roll checkbox. It runs inside
     * onCreateView, so it uses weaponIndex as set at that time, before onResume refreshes it.
     */
    public void createBCSettingsItems(){
            // Each child fragment gets the current bullet name for weaponIndex as its parent
            // title, which its own home button can then show.
            derivationParamsFragment = new DerivationParams();
            derivationParamsFragment.setParentTitle(instance.getCurrentBulletName(weaponIndex));
            coriolisParamsFragment = new CoriolisParams();
            coriolisParamsFragment.setParentTitle(instance.getCurrentBulletName(weaponIndex));
            powderTemperatureFragment = new PowderTemperature();
            powderTemperatureFragment.setParentTitle(instance.getCurrentBulletName(weaponIndex));
            bulletVelocityFragment = new BulletVelocity();
            bulletVelocityFragment.setParentTitle(instance.getCurrentBulletName(weaponIndex));

            // Bit flags: 0 derivation, 1 coriolis, 2 powder temperature, 3 roll, 4 velocity by point
            byte params = instance.getBcoptionsUseParams();

            // Rounds the zero range after converting it to the display unit and adds the unit
            // label. For example, a localized 99.6 is shown as "100" plus the label.
            String distanceText = Math.round(instance.toLocalizedDistance(instance.getZerorange()))+ " " + instance.getDistanceLocalizationString();
        shotDistance = createBCSettingsIconItem(inflater, R.string.bc_settings_zeroing_distance, distanceText, R.drawable.zeroing_distance);

            // Inclination is shown as the stored integer plus a degree sign; no unit conversion
            // applies.
            String zeroingInclinationText = instance.getBcoptionsZeroingInclination() + "°";
        zeroingInclination = createBCSettingsIconItem(inflater, R.string.bc_settings_zeroing_inclination, zeroingInclinationText, R.drawable.zeroing_inclination);

            // Temperature is converted and rounded. The unit string is appended without a space,
            // unlike distance and pressure.
            String shotTempText = Math.round(instance.toLocalizedTemperature(instance.getZeroingTemperature()))+ instance.getTemperatureLocalizationString();
        shotTemp = createBCSettingsIconItem(inflater, R.string.bc_settings_zeroing_temperature, shotTempText, R.drawable.temperature_item_image_asset);

            String atmPressText = Math.round(instance.toLocalizedPressure(instance.getZeroingAtmospherePressure()))+ " " + instance.getPressureBCOptionsLocalizationString();
        shotAtmPres = createBCSettingsIconItem(inflater, R.string.bc_settings_zeroing_atmospheric_pressure, atmPressText, R.drawable.pressure_item_image_asset);

            String humidText = instance.getZeroingHumidity() + "%";
        shotHumid = createBCSettingsIconItem(inflater, R.string.bc_settings_zeroing_humidity, humidText, R.drawable.humidity_item_image_asset);

            String enemyHeightText = humidText;
            // Height formatting depends on its unit: millimetres are rounded to a whole number,
            // centimetres go through formatter and inches through twistFormatter. The same
            // three-way choice appears again in the receiver.
            if(instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_MM){
                enemyHeightText = Math.round(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight()))
                                + " " + instance.getHeightAboveSightLocalizationString();
            }else if(instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_CM){
                enemyHeightText = instance.formatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight()))
                        + " " + instance.getHeightAboveSightLocalizationString();
            }else if(instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_IN){
                enemyHeightText = instance.twistFormatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight()))
                        + " " + instance.getHeightAboveSightLocalizationString();
            }


        // The height row exists only for the two ST device types; on other devices enemyHeight
        // stays null and no row is added.
        if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST ||
                instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357){
            enemyHeight = createBCSettingsIconItem(inflater, R.string.bc_settings_height_above_sight, enemyHeightText, R.drawable.sight_height);
        }

        // The velocity row shows the by-point text when bit 4 is set and the relation text
        // otherwise; tapping it opens the velocity fragment rather than a dialog.
        String velocityByPoint = getResources().getString(((params >> POSITION_BULLET_SPEED_BY_POINT) & 1) == 1 ? R.string.bc_settings_bullet_velocity_by_point : R.string.bc_settings_bullet_velocity_relation);
        bulletVelocity = createBCSettingsIconItem(inflater, R.string.bc_settings_bullet_velocity, velocityByPoint, R.drawable.bullet_velocity);

            // The coefficient text goes through ballisticFormatter, the same formatting the
            // receiver uses when the factor changes.
            String bulletFactorText = instance.ballisticFormatter.format(instance.getBallisticCoefficient());
        ballisticFactor = createBCSettingsIconItem(inflater, R.string.bc_settings_ballistic_factor, bulletFactorText, R.drawable.ballistic_factor);

            // Shown as "G" followed by the stored number, so a stored 7 reads "G7".
            String dragFuncText = "G" + instance.getDragFunction();
        dragFunc = createBCSettingsIconItem(inflater, R.string.bc_settings_drag_function, dragFuncText, R.drawable.drag_function);

            // Derivation and coriolis rows show on or off according to bits 0 and 1.
            String stabilizingParam = getResources().getString(((params >> POSITION_DERIVATION) & 1) == 1 ? R.string.bc_settings_parameter_on : R.string.bc_settings_parameter_off);
        derivationParams = createBCSettingsIconItem(inflater, R.string.derivation_params_title, stabilizingParam, R.drawable.spin_drift);

            String coriolisParam = getResources().getString(((params >> POSITION_CORIOLIS) & 1) == 1 ? R.string.bc_settings_parameter_on : R.string.bc_settings_parameter_off);
        coriolisParams = createBCSettingsIconItem(inflater, R.string.coriolis_params_title, coriolisParam, R.drawable.coriolis);

            // Tests != 1 and swaps the two resources, which gives the same on/off result as the ==
            // 1 form used for the other flags.
            String powderTempParam = getResources().getString(((params >> POSITION_POWDER_TEMPERATURE) & 1) != 1 ? R.string.bc_settings_parameter_off : R.string.bc_settings_parameter_on);
        powderTemperature = createBCSettingsIconItem(inflater, R.string.bc_settings_powder_temperature, powderTempParam, R.drawable.temperature_item_image_asset);

        // The roll row uses the checkbox layout, so its state lives in the checkbox instead of an
        // info text. The shared listener is also set on the checkbox so that tapping either the
        // box or the row goes through the same toggle code.
        rollApplying = createRollItem(inflater, getResources().getString(R.string.bc_settings_cant_error));
        boxRoll = rollApplying.findViewById(R.id.checkBox);
        boxRoll.setChecked(((params >> POSITION_ROLL) & 1) == 1);
        boxRoll.setOnClickListener(onClickListener);
    }

    /**
     * Standard settings row: icon, name, info text and arrow, wired to the shared click listener
     * and appended to linearLayout.
     */
    View createBCSettingsIconItem(LayoutInflater inflater, int nameId, String info, int resIcon){
        return createItem(inflater, R.layout.item_icon_arrow_info, nameId, info, onClickListener, resIcon);
    }

    /**
     * Inflates against linearLayout only for layout parameters, with attachToRoot false, then adds
     * the view explicitly. Each call appends, so the order of calls is the order of rows on
     * screen. The returned view is the reference the click listener compares against.
     */
    View createItem(LayoutInflater inflater, int layoutId, int nameId, String info, View.OnClickListener onClickListener, int res){
        View item = inflater.inflate(layoutId, linearLayout, false);

        ImageView imageView = item.findViewById(R.id.icon);
        imageView.setImageResource(res);

            TextView textName = item.findViewById(R.id.tvName);
            textName.setText(nameId);

            TextView textInfo = item.findViewById(R.id.textInfo);
            textInfo.setText(info);

            item.setOnClickListener(onClickListener);
            linearLayout.addView(item);
        return item;
    }

    /**
     * Builds the checkbox row with a fixed roll icon and a plain name string rather than a
     * resource id, and appends it like the other rows.
     */
    View createRollItem(LayoutInflater inflater, String name){
        View item = inflater.inflate(R.layout.item_icon_checkbox, linearLayout, false);
        TextView tv = item.findViewById(R.id.tvName);
        tv.setText(name);

        ImageView imageView = item.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.roll_applying);

        item.setOnClickListener(onClickListener);

        linearLayout.addView(item);
        return item;
    }

    /**
     * Variant with only a name and arrow, without icon or info text, using the same listener and
     * append behaviour.
     */
    View createItem(int nameId, LayoutInflater inflater){
        View view = inflater.inflate(R.layout.item_arrow, linearLayout, false);
        TextView textView = (TextView) view.findViewById(R.id.tvName);
        textView.setText(nameId);
        view.setOnClickListener(onClickListener);

        linearLayout.addView(view);
        return view;
    }

    /**
     * Appends a non-clickable info row whose text is the shot-count label followed directly by the
     * statistic for the current weapon and bullet; no separator is added between them.
     */
    void addStatisticItem(LayoutInflater inflater){
        View item = inflater.inflate(R.layout.item_info, linearLayout, false);
        shotCount = (TextView) item.findViewById(R.id.tvName);
        shotCount.setText(getResources().getString(R.string.weapon_shot_count) + instance.getBulletStatistics(weaponIndex, bulletIndex));
        linearLayout.addView(item);
    }

    /**
     * The single button goes into buttonLayout rather than the scrolling list. It only opens a
     * confirmation dialog; the reset itself happens in onActivityResult under REQUEST_ACCEPT.
     */
    void addButtonItem(LayoutInflater inflater){
        View item = inflater.inflate(R.layout.item_button, buttonLayout, false);

        Button button = (Button) item.findViewById(R.id.button);
        button.setText(R.string.weapon_button_clear);
        button.setOnClickListener(onButtonClear);

        buttonLayout.addView(item);
    }

    /**
     * Opens a text dialog prefilled with the current bullet name; the edited name comes back under
     * REQUEST_RENAME.
     */
    View.OnClickListener onButtonRenameClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showEditTextDialog(instance.getBulletName(weaponIndex, bulletIndex), REQUEST_RENAME, "RenameBullet");
        }
    };

    /**
     * Asks for confirmation before clearing the shot statistics; nothing is reset unless the
     * dialog returns RESULT_OK for REQUEST_ACCEPT.
     */
    View.OnClickListener onButtonClear = v -> showApplyCancelDialog(getString(R.string.bullet_settings_dialog_clear), REQUEST_ACCEPT, "AcceptClear");

    /**
     * Single listener for every row and the roll checkbox. It identifies the option by comparing
     * references with the row fields, then opens a dialog with unit-dependent bounds, navigates to
     * a child fragment, or toggles the roll flag. Unit-dependent branches record currentDimension
     * before opening their dialog.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view;

                // A tap on the checkbox reports the checkbox itself, so its parent row is used
                // instead to match rollApplying.
                if (v.getId() == R.id.checkBox) {
                    view = (View) v.getParent();
                } else {
                    view = v;
                }

                if (view == shotDistance) {
                    // Records the distance unit so a later unit change can convert the dialog's
                    // value from it.
                    currentDimension = instance.getLocalizationDistance();
                    Log.d("myLogs", "BulletSettings set current dimension: " + currentDimension);
                    // The range is 10 to 300 in metres and 10 to 330 in any other distance unit;
                    // the receiver uses the same bounds when the unit changes.
                    int max = 300;
                    if (instance.getLocalizationDistance() != Vampire.DISTANCE_DIMENSION_M) {
                        max = (300 + 30);
                    }
                    showIntDialog(getString(R.string.bc_settings_zeroing_distance) + ", " + instance.getDistanceLocalizationString(),
                            Math.round(instance.toLocalizedDistance(instance.getZerorange())),
                            10, max, REQUEST_SHOT_DISTANCE, "bc");
                } else if (view == zeroingInclination) {
                    // Inclination spans -90 to 90 degrees with step 1 through the longer
                    // showIntDialog overload that also takes the auto-mode label. currentDimension
                    // is not touched because degrees have no unit switch.
                    showIntDialog(getString(R.string.bc_settings_zeroing_inclination) + ", °", instance.getBcoptionsZeroingInclination(), -90, 90, 1, true, true, false, getString(R.string.dialog_edit_mode_auto), false, REQUEST_ZEROING_INCLINATION, "bc");
                } else if (view == shotTemp) {
                    currentDimension = instance.getLocalizationTemperature();
                    // Bounds follow the display unit: -40 to 65 in Celsius, otherwise -60 to 180.
                    // The receiver repeats these bounds when the unit changes while the dialog is
                    // open.
                    int min = 0;
                    int max = 0;
                    if (instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C) {
                        min = -40;
                        max = 65;
                    } else {
                        min = -60;
                        max = 180;
                    }
                    showIntDialog(getString(R.string.bc_settings_zeroing_temperature) + ", " + instance.getTemperatureLocalizationString(),
                            Math.round(instance.toLocalizedTemperature(instance.getZeroingTemperature())),
                            min, max, 1, true, true, false, getString(R.string.dialog_edit_mode_auto), false, REQUEST_SHOT_TEMP, "bc");
                } else if (view == shotAtmPres) {
                    currentDimension = instance.getLocalizationPressure();
                    // Bounds are 600 to 900 for the mmHg unit and 800 to 1200 for any other
                    // pressure unit; the starting value is the rounded localized pressure.
                    int min, max;
                    if (instance.getLocalizationPressure() == Vampire.PRESSURE_DIMENSION_MM_HG) {
                        min = 600;
                        max = 900;
                    } else {
                        min = 800;
                        max = 1200;
                    }
                    Log.d("myLogs", "Zeroing pressure: " + instance.getZeroingAtmospherePressure() + " Local: " + instance.toLocalizedPressure(instance.getZeroingAtmospherePressure()) +
                            " min: " + min + " max: " + max);
                    showIntDialog(getString(R.string.bc_settings_zeroing_atmospheric_pressure) + ", " + instance.getPressureBCOptionsLocalizationString(),
                            Math.round(instance.toLocalizedPressure(instance.getZeroingAtmospherePressure())),
                            min, max, REQUEST_SHOT_ATM_PRES, "bc");
                } else if (view == shotHumid) {
                    // Humidity is a plain 0 to 100 percent integer with no unit switch.
                    showIntDialog(getString(R.string.bc_settings_zeroing_humidity) + ", %", instance.getZeroingHumidity(), 0, 100, REQUEST_SHOT_HUMID, "bc");
                } else if (view == enemyHeight) {
                    // Height uses a different dialog per unit. Millimetres use an int dialog,
                    // centimetres a float dialog with step 0.1, and inches a float dialog with
                    // step 0.01, all limited to 0 to 300.
                    currentDimension = instance.getLocalizationHeightAboveSight();
                    int max = 0;
                    String bcString = getString(R.string.bc_settings_height_above_sight) + ", " + instance.getHeightAboveSightLocalizationString();
                    if (currentDimension == Vampire.HEIGHT_DIMENSION_MM) {
                        max = 300;

                        int value = 0;
                        value = Math.round(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight()));
                        // Clamps the starting value into the dialog range: a localized 320 opens
                        // at 300, and -5 opens at 0.
                        if (value < 0) {
                            value = 0;
                        }
                        if (value > max) {
                            value = max;
                        }
                        showIntDialog(bcString, value, 0, max, REQUEST_ENEMY_HEIGHT, "bc");
                    } else if (currentDimension == Vampire.HEIGHT_DIMENSION_CM) {
                        // Same 0 to 300 clamp, kept as a float so fractional centimetres survive.
                        float value = instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight());
                        if (value < 0) {
                            value = 0;
                        }
                        if (value > 300) {
                            value = 300;
                        }
                        showFloatDialog(bcString, value, 0.0f, 300, 0.1F, REQUEST_ENEMY_HEIGHT, "bc");
                    } else if (currentDimension == Vampire.HEIGHT_DIMENSION_IN) {
                        float value = instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight());
                        if (value < 0) {
                            value = 0;
                        }
                        if (value > 300) {
                            value = 300;
                        }
                        showFloatDialog(bcString, value, 0.0f, 300, 0.01F, REQUEST_ENEMY_HEIGHT, "bc");
                    }
                } else if (view == bulletVelocity) {
                    // Registers the child with the activity's parameters list, then replaces the
                    // content of R.id.mFrame with it. No back-stack entry is added by this
                    // transaction.
                    activity.addToParametersFragmentList(bulletVelocityFragment);
                    fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.mFrame, bulletVelocityFragment);
                    fragmentTransaction.commit();
                } else if (view == ballisticFactor) {
                    // Coefficient range 0.1 to 2.0 with step 0.001, edited as a float without unit
                    // conversion.
                    showFloatDialog(getString(R.string.bc_settings_ballistic_factor), instance.getBallisticCoefficient(),
                            0.1F, 2.0F, 0.001F, REQUEST_BALLISTIC_FACTOR, "bc");
                } else if (view == startSpeed) {
                    currentDimension = instance.getLocalizationSpeed();

                    int min = 0, max = 0;
                    switch (instance.getLocalizationSpeed()) {
                        case Vampire.SPEED_DIMENSION_M_S: min = 250; max = 1350; break;
                        case Vampire.SPEED_DIMENSION_F_S: min = 820; max = 4430; break;
                        case Vampire.SPEED_DIMENSION_KM_H: min = 900; max = 4860; break;
                        default: min = 560; max = 3020; break;
                    }

                    String bcString = getString(R.string.bc_settings_start_speed) + ", " + instance.getSpeedLocalizationString();
                    showIntDialog(bcString,
                            (int) (instance.toLocalizedSpeed(instance.getMuzzleVelocity())),
                                    min, max,
                                    REQUEST_START_SPEED, "bc");
                } else if (view == tempFunc) {
                    String bcString = getString(R.string.bc_settings_temperature_function) + ",\n" + getString(R.string.bc_settings_meters_celsius);
                    showFloatDialog(bcString, instance.getTemperatureFunction(),
                            0.1f, 10.0f, 0.1f, REQUEST_TEMP_FUNC, "bc");
                } else if (view == dragFunc) {
                    // Preselects G1 (index 0) when the stored function is 1 and G7 (index 1) for
                    // any other stored value.
                    showRadioButtonsDialog(getResources().getString(R.string.bc_settings_drag_function),
                            dragTypes,
                            instance.getDragFunction() == 1 ? 0 : 1,
                            REQUEST_DRAG_FUNC, "bc");
                } else if (view == v0Temp) {
                    currentDimension = instance.getLocalizationTemperature();
                    int min, max;
                    if (instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C) {
                        min = -40;
                        max = 65;
                    } else {
                        min = -60;
                        max = 180;
                    }
                    showIntDialog(getString(R.string.bc_settings_v0_temperature) + ", " + instance.getTemperatureLocalizationString(),
                                   Math.round(instance.toLocalizedTemperature(instance.getBcoptionsV0Temperature())),
                                   min, max, 1, true, true, false, getString(R.string.dialog_edit_mode_auto), false, REQUEST_V0_TEMP, "bc");
                } else if (view == derivationParams) {
                    // Derivation, coriolis and powder-temperature rows navigate the same way as
                    // the velocity row: register the child with the activity, replace R.id.mFrame,
                    // commit.
                    fragmentTransaction = getFragmentManager().beginTransaction();
                    activity.addToParametersFragmentList(derivationParamsFragment);
                    fragmentTransaction.replace(R.id.mFrame, derivationParamsFragment);
                    fragmentTransaction.commit();
                } else if (view == coriolisParams) {
                    fragmentTransaction = getFragmentManager().beginTransaction();
                    activity.addToParametersFragmentList(coriolisParamsFragment);
                    fragmentTransaction.replace(R.id.mFrame, coriolisParamsFragment);
                    fragmentTransaction.commit();
                } else if (view == powderTemperature) {
                    fragmentTransaction = getFragmentManager().beginTransaction();
                    activity.addToParametersFragmentList(powderTemperatureFragment);
                    fragmentTransaction.replace(R.id.mFrame, powderTemperatureFragment);
                    fragmentTransaction.commit();
                } else if (view == rollApplying) {
                    // Reads the stored flag instead of the checkbox, because the checkbox has
                    // already flipped itself when it was tapped directly, while a tap on the row
                    // leaves it unchanged.
                    byte params = instance.getBcoptionsUseParams();
                    // Toggle the roll flag (bit 3)
                    boolean isApplying = ((params >> POSITION_ROLL) & 1) == 0;
                    // Forces the checkbox to the computed state so that it matches the stored flag
                    // whichever of the two views was tapped.
                    boxRoll.setChecked(isApplying);

                    byte newParams = 0;
                    if (isApplying) {
                        newParams = (byte) (params | (1 << POSITION_ROLL));
                    } else {
                        newParams = (byte) (params & ~(1 << POSITION_ROLL));
                    }
                    // The new byte goes to the shared instance first and is then passed to the
                    // activity's write method; the other flag bits are carried over unchanged.
                    instance.setBcoptionsUseParams(newParams);
                    activity.writeBCOptionsUseParams(newParams);
                }
            }
        };

        /**
         * Receives dialog answers. On RESULT_OK it shows the value in the matching row, converts
         * unit-dependent values back from the display unit, stores them on the instance and calls
         * the matching activity write method. Other result codes change nothing.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == Activity.RESULT_OK) {
                // Both types are read under the same "result" key. The extra that does not match
                // the stored type falls back to the default 0, so each case must use the read that
                // matches the dialog it opened.
                int intValue = data.getIntExtra("result", 0);
                float floatValue = data.getFloatExtra("result", 0);
                TextView tvInfo;
                switch (requestCode) {
                    // The dialog value is in the display unit. The row shows it as entered, while
                    // the instance and the activity receive it converted back with
                    // fromLocalizedDistance.
                    case REQUEST_SHOT_DISTANCE:
                        tvInfo = (TextView) shotDistance.findViewById(R.id.textInfo);
                        tvInfo.setText(String.valueOf(intValue) + " " + instance.getDistanceLocalizationString());
                        instance.setZerorange(instance.fromLocalizedDistance((float) intValue));
                        activity.writeBCOptionsZerorange(instance.fromLocalizedDistance((float) intValue));
                        break;
                    case REQUEST_ZEROING_INCLINATION:
                        // Inclination and humidity are stored exactly as entered, with no unit
                        // conversion.
                        tvInfo = (TextView) zeroingInclination.findViewById(R.id.textInfo);
                        tvInfo.setText(String.valueOf(intValue) + "°");
                        instance.setBcoptionsZeroingInclination(intValue);
                        activity.writeBCOptionsZeroingInclination(intValue);
                        break;
                    case REQUEST_SHOT_TEMP:
                        // Temperature and pressure follow the distance pattern: show the entered
                        // integer with its unit, then store and write the value converted back
                        // from the display unit.
                        tvInfo = (TextView) shotTemp.findViewById(R.id.textInfo);
                        tvInfo.setText(String.valueOf(intValue) + " " + instance.getTemperatureLocalizationString());
                        instance.setZeroingTemperature(instance.fromLocalizedTemperature((float) intValue));
                        activity.writeBCOptionsZeroingTemperature(instance.fromLocalizedTemperature((float) intValue));
                        break;
                    case REQUEST_SHOT_ATM_PRES:
                        tvInfo = (TextView) shotAtmPres.findViewById(R.id.textInfo);
                        tvInfo.setText(String.valueOf(intValue) + " " + instance.getPressureBCOptionsLocalizationString());
                        instance.setZeroingAtmospherePressure(instance.fromLocalizedPressure((float) intValue));
                        activity.writeBCOptionsZeroingAtmPressure(instance.fromLocalizedPressure((float) intValue));
                        break;
                    case REQUEST_SHOT_HUMID:
                        tvInfo = (TextView) shotHumid.findViewById(R.id.textInfo);
                        tvInfo.setText(String.valueOf(intValue) + "%");
                        instance.setZeroingHumidity(intValue);
                        activity.writeBCOptionsZeroingHumidity(intValue);
                        break;
                    // Uses currentDimension, the unit in effect when the dialog was opened or last
                    // converted, to decide whether the answer came from the int dialog (mm) or a
                    // float dialog (cm, in).
                    case REQUEST_ENEMY_HEIGHT:
                        tvInfo = (TextView) enemyHeight.findViewById(R.id.textInfo);
                        if(currentDimension == Vampire.HEIGHT_DIMENSION_MM) {
                            tvInfo.setText(String.valueOf(intValue) + " " + instance.getHeightAboveSightLocalizationString());
                            // In millimetres the integer is stored directly as a float, while cm
                            // and inch values pass through fromLocalizedHeightAboveSight before
                            // storing.
                            instance.setHeightAboveSight((float) intValue);
                            activity.writeBCOptionsHeightAboveSight((float) intValue);
                        } else if(currentDimension == Vampire.HEIGHT_DIMENSION_CM){
                            tvInfo.setText(instance.formatter.format(floatValue) + " " + instance.getHeightAboveSightLocalizationString());
                            instance.setHeightAboveSight(instance.fromLocalizedHeightAboveSight(floatValue));
                            activity.writeBCOptionsHeightAboveSight(instance.fromLocalizedHeightAboveSight(floatValue));
                        } else if(currentDimension == Vampire.HEIGHT_DIMENSION_IN){
                            tvInfo.setText(instance.twistFormatter.format(floatValue) + " " + instance.getHeightAboveSightLocalizationString());
                            instance.setHeightAboveSight(instance.fromLocalizedHeightAboveSight(floatValue));
                            activity.writeBCOptionsHeightAboveSight(instance.fromLocalizedHeightAboveSight(floatValue));
                        }
                        break;
                    case REQUEST_BALLISTIC_FACTOR:
                        tvInfo = (TextView) ballisticFactor.findViewById(R.id.textInfo);
                        tvInfo.setText(String.valueOf(floatValue));
                        instance.setBallisticCoefficient(floatValue);
                        activity.writeBCOptionsBallisticFactor(floatValue);
                        break;
                    case REQUEST_START_SPEED:
                        tvInfo = startSpeed.findViewById(R.id.textInfo);
                        tvInfo.setText(String.valueOf(intValue) + " " + instance.getSpeedLocalizationString());
                        instance.setMuzzleVelocity(instance.fromLocalizedSpeed((float) intValue));
                        activity.writeBCOptionsMuzzleVelocity(instance.fromLocalizedSpeed((float) intValue));
                        break;
                    case REQUEST_TEMP_FUNC:
                        tvInfo = tempFunc.findViewById(R.id.textInfo);
                        tvInfo.setText(String.valueOf(floatValue) + " " + getResources().getString(R.string.bc_settings_meters_celsius));
                        instance.setTemperatureFunction(floatValue);
                        activity.writeBCOptionsTemperatureFunction(floatValue);
                        break;
                    // Maps the radio index back to the stored function: index 0 becomes 1 (G1) and
                    // index 1 becomes 7 (G7), matching the dragTypes order.
                    case REQUEST_DRAG_FUNC:
                        int index = data.getIntExtra("result", 0);
                        tvInfo = dragFunc.findViewById(R.id.textInfo);
                        tvInfo.setText(dragTypes.get(index));
                        instance.setDragFunction(index == 0 ? 1 : 7);
                        activity.writeBCOptionsDragFunction(index == 0 ? 1 : 7);
                        break;
                    case REQUEST_V0_TEMP:
                        tvInfo = (TextView) v0Temp.findViewById(R.id.textInfo);
                        tvInfo.setText(String.valueOf(intValue) + " " + instance.getTemperatureLocalizationString());
                        instance.setBcoptionsV0Temperature(instance.fromLocalizedTemperature((float) intValue));
                        activity.writeBCOptionsV0Temperature(instance.fromLocalizedTemperature((float) intValue));
                        break;
                    // Confirmed clear: resets the statistic on the instance, shows 0 at once, and
                    // writes 0 for this weapon and bullet slot.
                    case REQUEST_ACCEPT:
                        instance.resetBulletStatistics(weaponIndex, bulletIndex);
                        shotCount.setText(getResources().getString(R.string.weapon_shot_count) + "0");
                        // Each weapon has three bullet slots
                        activity.writeBulletStatistics(weaponIndex * MainActivity.WEAPON_BULLET_AMOUNT + bulletIndex, 0);
                        break;
                    case REQUEST_RENAME:
                        // Applies a new name to the instance, this screen's title and the
                        // activity's tvBulletName view, then writes it. The slot index is weapon
                        // times WEAPON_BULLET_AMOUNT plus bullet; with 3 per weapon, weapon 2
                        // bullet 1 gives slot 7.
                        String short_name = data.getStringExtra("result");
                        instance.setBulletName(weaponIndex, bulletIndex, short_name);
                        titleAction.setText(short_name);
                        TextView tv = activity.findViewById(R.id.tvBulletName);
                        tv.setText(short_name);
                        activity.writeBulletName(weaponIndex * MainActivity.WEAPON_BULLET_AMOUNT + bulletIndex, short_name);

                        break;
                }
            }
        }

        /**
         * Replaces the indices from the setters with the instance's current selection, then
         * rebuilds the title and shot count, so the screen shows the selected bullet after
         * returning from child screens or other changes.
         */
        @Override
        public void onResume() {
            super.onResume();
            this.weaponIndex = instance.getCurrentGun();
            this.bulletIndex = instance.getCurrentBullet(weaponIndex);
            setTitleItem(mainView, instance.getBulletName(weaponIndex, bulletIndex), inflater);
            shotCount.setText(getResources().getString(R.string.weapon_shot_count) + instance.getBulletStatistics(weaponIndex, bulletIndex));
        }
        /**
         * Refreshes the title bar. It sets the bullet name, draws the home icon from parentTitle,
         * makes home act as back through the activity, and wires the rename button. It is called
         * from onResume and from the receiver, so each call finds the views again and replaces
         * their listeners.
         */
        @Override
        protected void setTitleItem(View view, String name, LayoutInflater inflater)
        {
            this.titleAction = view.findViewById(R.id.textTitle);
            this.titleAction.setText(name);

            // The home icon is built from parentTitle at call time, which is why the receiver
            // updates parentTitle before calling this method on weapon changes.
            Bitmap bitmap = createHomeIconBitmap(this.parentTitle);

            ImageButton imageButton = view.findViewById(R.id.btnHome);
            imageButton.setImageBitmap(bitmap);
            imageButton.setOnClickListener(v -> activity.onBackPressed());

            Button button = view.findViewById(R.id.btnRename);
            button.setOnClickListener(onButtonRenameClick);
        }

        /**
         * Returns the receiver that reacts to model, unit, name and selection broadcasts. Value
         * broadcasts redraw one row and, when a dialog for that option is visible, push the new
         * value into it. Unit broadcasts also convert the open dialog's value from
         * currentDimension to the new unit and reset its bounds.
         */
        @Override
        protected BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Statistic changes are handled in their own if, outside the else-if chains below,
                // and only refresh the shot-count text.
                if("com.teltelin.vampire.vampire.WEAPONS_BULLET_STATISTIC_CHANGED".equals(action)){
                    shotCount.setText(getString(R.string.weapon_shot_count) + instance.getBulletStatistics(weaponIndex, bulletIndex));
                }

                // A weapon rename matters only on ST devices, and only when the renamed weapon is
                // the one shown; its name then becomes parentTitle for the home icon.
                if("com.teltelin.vampire.vampire.WEAPON_NAME_CHANGED".equals(action)){
                    if(instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357){
                        int weapon = intent.getIntExtra("com.teltelin.vampire.vampire.WEAPON_ID", -1);
                        if(weaponIndex == weapon){
                            parentTitle = instance.getWeaponName(weaponIndex);
                            setTitleItem(mainView, instance.getBulletName(weaponIndex, bulletIndex), inflater);
                        }
                    }
                } else if("com.teltelin.vampire.vampire.BULLET_NAME_CHANGED".equals(action)){
                    // Missing extras default to -1, which never equals a valid index, so
                    // broadcasts without ids change nothing here.
                    int weapon = intent.getIntExtra("com.teltelin.vampire.vampire.WEAPON_ID", -1);
                    int bullet = intent.getIntExtra("com.teltelin.vampire.vampire.BULLET_ID", -1);
                    if(weapon == weaponIndex && bullet == bulletIndex){
                        titleAction.setText(instance.getBulletName(weaponIndex, bulletIndex));
                        // An open rename dialog is refreshed too, so it shows the name that came
                        // from elsewhere; any text typed there is replaced.
                        if(dialogEditText != null && dialogEditText.isVisible() && dialogEditText.getTargetRequestCode() == REQUEST_RENAME){
                            dialogEditText.setText(instance.getBulletName(weaponIndex, bulletIndex));
                        }
                    }
                } else if("com.teltelin.vampire.vampire.BCOPTIONS_ZERORANGE_CHANGED".equals(action)){
                    // Zero-range value change: rebuilds the row text the same way as at creation
                    // and updates an open distance dialog.
                    String zeroDistanceInfo = Math.round(instance.toLocalizedDistance(instance.getZerorange())) + " " + instance.getDistanceLocalizationString();
                    updateItemInfo(shotDistance, zeroDistanceInfo);
                    if(dialogIntEdit != null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_SHOT_DISTANCE){
                        dialogIntEdit.updateValue(Math.round(instance.toLocalizedDistance(instance.getZerorange())));
                    }
                } else if("com.teltelin.vampire.vampire.LOCALIZATION_DISTANCE_CHANGED".equals(action)){
                    // Distance unit change: the row is redrawn, and an open distance dialog has
                    // its title, bounds and value moved to the new unit.
                    String zeroDistanceInfo = Math.round(instance.toLocalizedDistance(instance.getZerorange())) + " " + instance.getDistanceLocalizationString();
                    updateItemInfo(shotDistance, zeroDistanceInfo);
                    if(dialogIntEdit != null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_SHOT_DISTANCE){
                        int max;
                        if(instance.getLocalizationDistance() == Vampire.DISTANCE_DIMENSION_M){
                            max = 300;
                        } else {
                            max = 330;
                        }

                        String bcString = getString(R.string.bc_settings_zeroing_distance) + ", " + instance.getDistanceLocalizationString();
                        // Converts the dialog's in-progress value from the previous unit stored in
                        // currentDimension back to the internal value, then into the new unit and
                        // rounds it.
                        int value = Math.round(instance.toLocalizedDistance(instance.fromLocalizedDistance(dialogIntEdit.getCurrentValue(), currentDimension)));

                        // Clamps the converted value into the new range 10 to max, so a result of
                        // 5 becomes 10 and 400 in a non-metre unit becomes 330.
                        if(value < 10) value = 10;
                        if(value > max) value = max;

                        dialogIntEdit.updateTitle(bcString);
                        dialogIntEdit.updateMinValue(10);
                        dialogIntEdit.updateMaxValue(max);
                        dialogIntEdit.updateValue(value);
                        // Records the new unit so that a further unit change converts from it
                        // rather than from the old one.
                        currentDimension = instance.getLocalizationDistance();
                    }
                }

                // A new if chain begins here; the action strings are distinct, so at most one
                // branch of all the chains runs for a given broadcast.
                if("com.teltelin.vampire.vampire.BCOPTIONS_ZEROING_INCLINATION_CHANGED".equals(action)){
                    String inclinationInfo = instance.getBcoptionsZeroingInclination() + "°";
                    updateItemInfo(zeroingInclination, inclinationInfo);
                    if(dialogIntEdit != null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_ZEROING_INCLINATION){
                        dialogIntEdit.updateValue(instance.getBcoptionsZeroingInclination());
                    }
                } else if("com.teltelin.vampire.vampire.BCOPTIONS_ZEROING_TEMPERATURE_CHANGED".equals(action)){
                    // Zeroing-temperature change: redraws the row and updates an open
                    // zeroing-temperature dialog with the rounded localized value.
                    String tempInfo = Math.round(instance.toLocalizedTemperature(instance.getZeroingTemperature())) + instance.getTemperatureLocalizationString();
                    updateItemInfo(shotTemp, tempInfo);
                    if(dialogIntEdit != null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_SHOT_TEMP){
                        dialogIntEdit.updateValue(Math.round(instance.toLocalizedTemperature(instance.getZeroingTemperature())));
                    }
                } else if("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED".equals(action)){
                    // Temperature unit change: redraws only the zeroing-temperature row, but
                    // converts an open dialog whether it edits zeroing temperature or v0
                    // temperature.
                    Log.d("myLogs", "Localization temperature changed.");
                    String tempInfo = Math.round(instance.toLocalizedTemperature(instance.getZeroingTemperature())) + instance.getTemperatureLocalizationString();
                    updateItemInfo(shotTemp, tempInfo);
                    if(dialogIntEdit != null && dialogIntEdit.isVisible()){
                        int min, max;
                        if(dialogIntEdit.getTargetRequestCode() == REQUEST_SHOT_TEMP) {
                            String bcString = getResources().getString(R.string.bc_settings_zeroing_temperature) + ", " + instance.getTemperatureLocalizationString();

                            // Same bounds as when the dialog opens: -40 to 65 for Celsius and -60
                            // to 180 otherwise.
                            if (instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C) {
                                min = -40;
                            } else {
                                min = -60;
                            }
                            if (instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C) {
                                max = 65;
                            } else {
                                max = 180;
                            }

                            // Converts the in-progress value from the previous temperature unit to
                            // the new one and rounds it, then clamps it into the new bounds before
                            // updating the dialog.
                            int value = Math.round(instance.toLocalizedTemperature(instance.fromLocalizedTemperature(dialogIntEdit.getCurrentValue(), currentDimension)));

                            if(value < min) value = min;
                            if(value > max) value = max;

                            dialogIntEdit.updateTitle(bcString);
                            dialogIntEdit.updateMinValue(min);
                            dialogIntEdit.updateMaxValue(max);
                            dialogIntEdit.updateValue(value);
                            currentDimension = instance.getLocalizationTemperature();
                        } else if(dialogIntEdit.getTargetRequestCode() == REQUEST_V0_TEMP){
                            // The v0-temperature dialog gets the same conversion and bounds and
                            // differs only in its title; currentDimension is updated in the same
                            // way afterwards.
                            String bcString = getResources().getString(R.string.bc_settings_v0_temperature) + ", " + instance.getTemperatureLocalizationString();

                            if (instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C) {
                                min = -40;
                            } else {
                                min = -60;
                            }
                            if (instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C) {
                                max = 65;
                            } else {
                                max = 180;
                            }
                            int value = Math.round(instance.toLocalizedTemperature(instance.fromLocalizedTemperature(dialogIntEdit.getCurrentValue(), currentDimension)));

                            if(value < min) value = min;
                            if(value > max) value = max;

                            dialogIntEdit.updateTitle(bcString);
                            dialogIntEdit.updateMinValue(min);
                            dialogIntEdit.updateMaxValue(max);
                            dialogIntEdit.updateValue(value);
                            currentDimension = instance.getLocalizationTemperature();
                        }
                    }
                }

                if("com.teltelin.vampire.vampire.BCOPTIONS_ZEROING_PRESSURE_CHANGED".equals(action)){
                    // Pressure value change: redraws the row and updates an open pressure dialog
                    // with the rounded localized value.
                    String pressureInfo = Math.round(instance.toLocalizedPressure(instance.getZeroingAtmospherePressure())) + " " + instance.getPressureBCOptionsLocalizationString();
                    updateItemInfo(shotAtmPres, pressureInfo);
                    if(dialogIntEdit != null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_SHOT_ATM_PRES){
                        dialogIntEdit.updateValue(Math.round(instance.toLocalizedPressure(instance.getZeroingAtmospherePressure())));
                    }
                } else if("com.teltelin.vampire.vampire.LOCALIZATION_PRESSURE_CHANGED".equals(action)){
                    // Pressure unit change: redraws the row and, for an open pressure dialog,
                    // resets bounds to 600 to 900 for mmHg or 800 to 1200 otherwise.
                    String pressureInfo = Math.round(instance.toLocalizedPressure(instance.getZeroingAtmospherePressure())) + " " + instance.getPressureBCOptionsLocalizationString();
                    updateItemInfo(shotAtmPres, pressureInfo);
                    if(dialogIntEdit != null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_SHOT_ATM_PRES){
                        int min, max;
                        String bcString = getResources().getString(R.string.bc_settings_zeroing_atmospheric_pressure) + ", " + instance.getPressureBCOptionsLocalizationString();
                        if (instance.getLocalizationPressure() == Vampire.PRESSURE_DIMENSION_MM_HG) {
                            min = 600;
                        } else {
                            min = 800;
                        }
                        if (instance.getLocalizationPressure() == Vampire.PRESSURE_DIMENSION_MM_HG) {
                            max = 900;
                        } else {
                            max = 1200;
                        }
                        // Converts the in-progress pressure from the previous unit to the new one,
                        // clamps it into the new range and records the new unit.
                        int value = Math.round(instance.toLocalizedPressure(instance.fromLocalizedPressure(dialogIntEdit.getCurrentValue(), currentDimension)));

                        if(value < min) value = min;
                        if(value > max) value = max;

                        dialogIntEdit.updateTitle(bcString);
                        dialogIntEdit.updateMinValue(min);
                        dialogIntEdit.updateMaxValue(max);
                        dialogIntEdit.updateValue(value);
                        currentDimension = instance.getLocalizationPressure();
                    }
                } else if("com.teltelin.vampire.vampire.BCOPTIONS_ZEROING_HUMIDITY_CHANGED".equals(action)){
                    // Humidity change: no unit involved, so the row and any open humidity dialog
                    // simply get the stored percentage.
                    String humidityInfo = instance.getZeroingHumidity() + "%";
                    updateItemInfo(shotHumid, humidityInfo);
                    if(dialogIntEdit != null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_SHOT_HUMID){
                        dialogIntEdit.updateValue(instance.getZeroingHumidity());
                    }
                } else if("com.teltelin.vampire.vampire.BCOPTIONS_HEIGHT_ABOVE_SIGHT_CHANGED".equals(action)){
                    // The height row exists only on ST devices, so a height change is ignored
                    // elsewhere. The row text uses the same three unit formats as at creation.
                    if(instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                        String heightInfo = "";
                        if(instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_MM) {
                            heightInfo = Math.round(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                        }else if(instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_CM){
                            heightInfo = instance.formatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                        } else if(instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_IN){
                            heightInfo = instance.twistFormatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                        }
                        updateItemInfo(enemyHeight, heightInfo);
                        // An int dialog can only be open for height in millimetres and a float
                        // dialog only in cm or inches, so the branch follows whichever dialog is
                        // visible.
                        if(dialogIntEdit != null && dialogIntEdit.isVisible()){
                            if(dialogIntEdit.getTargetRequestCode() == REQUEST_ENEMY_HEIGHT) {
                                dialogIntEdit.updateValue(Math.round(instance.getHeightAboveSight()));
                            }
                        } else if(dialogFloatEdit != null && dialogFloatEdit.isVisible()){
                            if(dialogFloatEdit.getTargetRequestCode() == REQUEST_ENEMY_HEIGHT) {
                                dialogFloatEdit.updateValue(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight()));
                            }
                        }
                    }
                } else if("com.teltelin.vampire.vampire.LOCALIZATION_HEIGHT_ABOVE_SIGHT_CHANGED".equals(action)){
                    // Height unit change: redraws the height row, then moves an open height dialog
                    // into the new unit. Switching between int and float units needs a different
                    // dialog, while a float-to-float switch updates the dialog in place.
                    String bcString = "";
                    if(instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_MM) {
                        bcString = Math.round(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    } else if(instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_CM){
                        bcString = instance.formatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    } else if(instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_IN){
                        bcString = instance.twistFormatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    }
                    updateItemInfo(enemyHeight, bcString);

                    // Switching to millimetres: an open float height dialog is replaced by an int
                    // dialog holding the converted, rounded value clamped to 0 to 300.
                    if(instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_MM) {
                        if (dialogFloatEdit != null && dialogFloatEdit.isVisible() && dialogFloatEdit.getTargetRequestCode() == REQUEST_ENEMY_HEIGHT) {
                            int value = Math.round(instance.toLocalizedHeightAboveSight(instance.fromLocalizedHeightAboveSight(dialogFloatEdit.getCurrentValue(), currentDimension)));

                            // The float dialog is dismissed before the int dialog is shown, after
                            // its current value has been read for conversion.
                            dialogFloatEdit.dismiss();

                            if (value < 0) {
                                value = 0;
                            } if (value > 300) {
                                value = 300;
                            }
                            bcString = getString(R.string.bc_settings_height_above_sight) + ", " + instance.getHeightAboveSightLocalizationString();
                            // currentDimension is updated after the new dialog opens, so a later
                            // result or unit change is read as millimetres.
                            showIntDialog(bcString, value, 0, 300, REQUEST_ENEMY_HEIGHT, "bc");
                            currentDimension = instance.getLocalizationHeightAboveSight();
                        }
                    }
                    else if(instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_CM){
                        if (dialogIntEdit != null && dialogIntEdit.isVisible()) {
                            if (dialogIntEdit.getTargetRequestCode() == REQUEST_ENEMY_HEIGHT) {
                                float value = instance.toLocalizedHeightAboveSight(instance.fromLocalizedHeightAboveSight(dialogIntEdit.getCurrentValue(), currentDimension));

                                dialogIntEdit.dismiss();

                                if (value < 0) {
                                    value = 0;
                                } else if (value > 300) {
                                    value = 300;
                                }
                                bcString = getResources().getString(R.string.bc_settings_height_above_sight) + ", " + instance.getHeightAboveSightLocalizationString();
                                showFloatDialog(bcString, value, 0.0f, 300, 0.1F, REQUEST_ENEMY_HEIGHT, "bc");
                                currentDimension = instance.getLocalizationHeightAboveSight();
                            }
                        } else if(dialogFloatEdit != null && dialogFloatEdit.isVisible() && dialogFloatEdit.getTargetRequestCode() == REQUEST_ENEMY_HEIGHT){
                            // In-place update: converts the value from the previous unit, clamps
                            // it to 0 to 300, then resets title, bounds, step and value on the
                            // same dialog.
                            float value = instance.toLocalizedHeightAboveSight(instance.fromLocalizedHeightAboveSight(dialogFloatEdit.getCurrentValue(), currentDimension));
                            if (value < 0) {
                                value = 0;
                            }
                            if (value > 300) {
                                value = 300;
                            }

                            bcString = getString(R.string.bc_settings_height_above_sight) + ", " + instance.getHeightAboveSightLocalizationString();
                            dialogFloatEdit.updateTitle(bcString);
                            dialogFloatEdit.updateMinValue(0.0f);
                            dialogFloatEdit.updateMaxValue(300);
                            dialogFloatEdit.updateStep(0.1f);
                            dialogFloatEdit.updateValue(value);
                            currentDimension = instance.getLocalizationHeightAboveSight();
                        }
                    }
                    else if(instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_IN){
                        if (dialogIntEdit != null && dialogIntEdit.isVisible()) {
                            if (dialogIntEdit.getTargetRequestCode() == REQUEST_ENEMY_HEIGHT) {
                                float value = instance.toLocalizedHeightAboveSight(instance.fromLocalizedHeightAboveSight(dialogIntEdit.getCurrentValue(), currentDimension));

                                dialogIntEdit.dismiss();

                                if (value < 0) {
                                    value = 0;
                                } else if (value > 300) {
                                    value = 300;
                                }
                                bcString = getResources().getString(R.string.bc_settings_height_above_sight) + ", " + instance.getHeightAboveSightLocalizationString();
                                showFloatDialog(bcString, value, 0.0f, 300, 0.01F, REQUEST_ENEMY_HEIGHT, "bc");
                                currentDimension = instance.getLocalizationHeightAboveSight();
                            }
                        } else if(dialogFloatEdit != null && dialogFloatEdit.isVisible() && dialogFloatEdit.getTargetRequestCode() == REQUEST_ENEMY_HEIGHT){
                            float value = instance.toLocalizedHeightAboveSight(instance.fromLocalizedHeightAboveSight(dialogFloatEdit.getCurrentValue(), currentDimension));
                            if (value < 0) {
                                value = 0;
                            }
                            if (value > 300) {
                                value = 300;
                            }

                            bcString = getString(R.string.bc_settings_height_above_sight) + ", " + instance.getHeightAboveSightLocalizationString();
                            dialogFloatEdit.updateTitle(bcString);
                            dialogFloatEdit.updateMinValue(0.0f);
                            dialogFloatEdit.updateMaxValue(300);
                            dialogFloatEdit.updateStep(0.01f);
                            dialogFloatEdit.updateValue(value);
                            currentDimension = instance.getLocalizationHeightAboveSight();
                        }
                    }
                } else if("com.teltelin.vampire.vampire.BCOPTIONS_DRAG_FUNCTION_CHANGED".equals(action)){
                    // Drag-function change: redraws "G" plus the number and moves an open radio
                    // dialog's selection using the same 1 to G1, otherwise G7 mapping.
                    String dragInfo = "G" + instance.getDragFunction();
                    updateItemInfo(dragFunc, dragInfo);
                    if(dialogRadioButtons != null && dialogRadioButtons.isVisible() && dialogRadioButtons.getTargetRequestCode() == REQUEST_DRAG_FUNC){
                        dialogRadioButtons.setSelectedOptionIndex(instance.getDragFunction() == 1 ? 0 : 1);
                    }
                } else if("com.teltelin.vampire.vampire.BCOPTIONS_BALLISTIC_FACTOR_CHANGED".equals(action)){
                    // Ballistic-factor change: redraws the row through ballisticFormatter and
                    // pushes the raw coefficient into an open factor dialog.
                    String factor = instance.ballisticFormatter.format(instance.getBallisticCoefficient());
                    updateItemInfo(ballisticFactor, factor);
                    if(dialogFloatEdit != null && dialogFloatEdit.isVisible() && dialogFloatEdit.getTargetRequestCode() == REQUEST_BALLISTIC_FACTOR){
                        dialogFloatEdit.updateValue(instance.getBallisticCoefficient());
                    }
                } else if("com.teltelin.vampire.vampire.BCOPTIONS_USE_PARAMS_CHANGED".equals(action)){
                    // Use-params change: every flag row and the roll checkbox are rebuilt from the
                    // one byte, since any bit may have changed.
                    byte params = instance.getBcoptionsUseParams();
                    String info = getResources().getString(((params >> POSITION_DERIVATION) & 1) == 1 ? R.string.bc_settings_parameter_on : R.string.bc_settings_parameter_off);
                    updateItemInfo(derivationParams, info);

                    info = getResources().getString(((params >> POSITION_CORIOLIS) & 1) == 1 ? R.string.bc_settings_parameter_on : R.string.bc_settings_parameter_off);
                    updateItemInfo(coriolisParams, info);

                    info = getResources().getString(((params >> POSITION_POWDER_TEMPERATURE) & 1) == 1 ? R.string.bc_settings_parameter_on : R.string.bc_settings_parameter_off);
                    updateItemInfo(powderTemperature, info);

                    boxRoll.setChecked(((params >> POSITION_ROLL) & 1) == 1);

                    info = getResources().getString(((params >> POSITION_BULLET_SPEED_BY_POINT) & 1) == 1 ? R.string.bc_settings_bullet_velocity_by_point : R.string.bc_settings_bullet_velocity_relation);
                    updateItemInfo(bulletVelocity, info);
                }else if("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED".equals(action)) {
                    // Weapon selection change: takes the new weapon and its current bullet,
                    // updates parentTitle on ST devices only, then rebuilds the title and shot
                    // count for the new pair.
                    weaponIndex = instance.getCurrentGun();
                    bulletIndex = instance.getCurrentBullet(weaponIndex);
                    if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
                        parentTitle = instance.getWeaponName(instance.getCurrentGun());
                    }
                    setTitleItem(mainView, instance.getBulletName(weaponIndex, bulletIndex), inflater);
                    shotCount.setText(getResources().getString(R.string.weapon_shot_count) + instance.getBulletStatistics(weaponIndex, bulletIndex));
                } else if("com.teltelin.vampire.vampire.CURRENT_BULLET_CHANGED".equals(action)) {
                    // Bullet changes for a weapon other than the one shown are ignored. Otherwise
                    // only bulletIndex moves, and the title and count follow it.
                    if(weaponIndex != instance.getCurrentGun()) return;
                    bulletIndex = instance.getCurrentBullet(weaponIndex);
                    setTitleItem(mainView, instance.getBulletName(weaponIndex, bulletIndex), inflater);
                    shotCount.setText(getResources().getString(R.string.weapon_shot_count) + instance.getBulletStatistics(weaponIndex, bulletIndex));
                }

            }
        };
    }

        /**
         * Builds the set of broadcast actions this screen listens for, matched against the action
         * strings tested in createReceiver; the names must match character for character.
         */
        @Override
        protected IntentFilter createFilter(){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_BULLET_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.WEAPONS_BULLET_STATISTIC_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.WEAPON_NAME_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.BULLET_NAME_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_ZERORANGE_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_ZEROING_INCLINATION_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_ZEROING_TEMPERATURE_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_ZEROING_PRESSURE_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_ZEROING_HUMIDITY_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_HEIGHT_ABOVE_SIGHT_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_MUZZLE_VELOSITY_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_TEMPERATURE_FUNCTION_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_BALLISTIC_FACTOR_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_DRAG_FUNCTION_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_V0_TEMPERATURE_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_USE_PARAMS_CHANGED");

            intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_SPEED_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_DISTANCE_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_PRESSURE_CHANGED");
            intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED");

            intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_HEIGHT_ABOVE_SIGHT_CHANGED");
            return intentFilter;
        }
}
