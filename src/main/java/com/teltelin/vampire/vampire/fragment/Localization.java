/*
 * Builds a settings screen of unit choices: language, distance, temperature, pressure, speed, wind
 * speed, corrections, clicks, and four bullet and sight measures. Each choice is an integer index
 * into a list of localized labels. onCreateView fills the label lists, then adds one row per
 * setting that shows the label at the index read from instance. Tapping a row records the setting
 * in settingsMode and opens a radio-button dialog; onActivityResult uses settingsMode to apply the
 * chosen index to the row, to instance and to activity's write method. A broadcast receiver
 * refreshes rows, and an open dialog's selection, when a matching change action arrives.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.Vampire;

import java.util.ArrayList;

/**
 * The fragment reads and stores current indices through instance, passes chosen ones to activity,
 * adds its rows to linearLayout, and lets the receiver adjust dialogRadioButtons while it is open.
 */
public class Localization extends BaseFragment {

    /**
     * Names which row opened the radio dialog, one constant per row, so onActivityResult and the
     * receiver can route a result or refresh. CORRECTIONS and CORRECTIONS_MAIN share
     * correctionsType but read and write separate values, the alternate offset and the main
     * offset.
     */
    public enum enLocalizationSettings{
        LANGUAGE,
        DISTANCE,
        TEMPERATURE,
        ATMOSPHERE,
        SPEED,
        WIND_SPEED,
        CORRECTIONS,
        CORRECTIONS_MAIN,
        CLICKS,
        BULLET_SIZE,
        BULLET_WEIGHT,
        TWIST_VALUE,
        HEIGHT_ABOVE_SIGHT
    }

    /**
     * Request code given to every radio dialog this fragment opens; the receiver adjusts an open
     * dialog only when its target request code equals this value.
     */
    private static final int REQUEST_DIALOG = 1;
    /**
     * Set by onClickListener just before a dialog opens and read when its result or a change
     * broadcast arrives, so it names the most recently tapped row. It stays null until the first
     * tap.
     */
    enLocalizationSettings settingsMode;
    /**
     * Row views returned by MainActivity.setItem and compared by identity in onClickListener.
     * tvCorrections is created only on non-ST devices, and tvClicks only on ST devices with an
     * in-range click index; otherwise they stay null, which is why the receiver null-checks those
     * two.
     */
    View tvLanguage, tvDistance, tvTemperature, tvAtmosphere, tvSpeed, tvWindSpeed, tvCorrections, tvClicks, tvCorrectionsMain, tvBulletSize, tvBulletWeight, tvTwistValue, tvHeightAboveSight;
    /**
     * Label lists filled by initializeTypeArrays. A stored setting is a position in its list, so
     * list order defines what each stored integer means, and a row's text is always
     * list.get(index).
     */
    ArrayList<String> distanceType, temperatureType, atmosphereType, speedType, windSpeedType, correctionsType, clicksType, languageType, bulletSizeType, bulletWeightType, twistValueType, heightAboveSightType;

    /**
     * Builds the rows in a fixed order. An index outside its list's range makes get throw
     * IndexOutOfBoundsException here; only the click index is range-checked first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Log.d("myLogs", "Localization 2 onCreateView");

        setTitleItem(view, R.string.system_localization, inflater);

        // Must run before any row is added, because every setItem call below takes its displayed
        // text from these lists, which are still null until this call fills them.
        initializeTypeArrays();
        // Each row shows its title and the label for the current index; for example, a language
        // index of 1 shows the English label. All rows share one onClickListener that tells them
        // apart by identity.
        tvLanguage = MainActivity.setItem(R.layout.item_arrow_info, getResources().getString(R.string.localization_language), languageType.get(instance.getLocalizationLanguage()), onClickListener, linearLayout, inflater);
        tvDistance = MainActivity.setItem(R.layout.item_arrow_info, getResources().getString(R.string.localization_distance), distanceType.get(instance.getLocalizationDistance()), onClickListener, linearLayout, inflater);
        tvTemperature = MainActivity.setItem(R.layout.item_arrow_info, getResources().getString(R.string.localization_temperature), temperatureType.get(instance.getLocalizationTemperature()), onClickListener, linearLayout, inflater);
        tvAtmosphere = MainActivity.setItem(R.layout.item_arrow_info, getResources().getString(R.string.localization_atmospheric_pressure), atmosphereType.get(instance.getLocalizationPressure()), onClickListener, linearLayout, inflater);
        tvSpeed = MainActivity.setItem(R.layout.item_arrow_info, getResources().getString(R.string.localization_speed), speedType.get(instance.getLocalizationSpeed()), onClickListener, linearLayout, inflater);
        tvWindSpeed = MainActivity.setItem(R.layout.item_arrow_info, getResources().getString(R.string.localization_wind_speed), windSpeedType.get(instance.getLocalizationWindSpeed()), onClickListener, linearLayout, inflater);
        // Both branches add the main corrections row. Only devices other than VAMPIRE_ST and
        // VAMPIRE_ST_SSD1357 also get the alternate corrections row, so tvCorrections stays null
        // on those two types.
        if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
            tvCorrectionsMain = MainActivity.setItem(R.layout.item_arrow_info, getResources().getString(R.string.localization_corrections_main), correctionsType.get(instance.getLocalizationOffsetMain()), onClickListener, linearLayout, inflater);
        } else {
            tvCorrectionsMain = MainActivity.setItem(R.layout.item_arrow_info, getResources().getString(R.string.localization_corrections_main), correctionsType.get(instance.getLocalizationOffsetMain()), onClickListener, linearLayout, inflater);
            tvCorrections = MainActivity.setItem(R.layout.item_arrow_info, getResources().getString(R.string.localization_corrections_alt), correctionsType.get(instance.getLocalizationOffsetAlt()), onClickListener, linearLayout, inflater);
        }
        // The clicks row exists only on the two ST device types, and only when the stored index
        // fits clicksType. With four entries, an index of 3 shows the row, while 4 or -1 leaves
        // tvClicks null and the row absent.
        if (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST || instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357) {
            int clicks = instance.getLocalizationClick();
            if ((clicks >= 0) && (clicks < clicksType.size())) {
                tvClicks = MainActivity.setItem(R.layout.item_arrow_info, getResources().getString(R.string.localization_clicks), clicksType.get(clicks), onClickListener, linearLayout, inflater);
            }
        }
        tvBulletSize = MainActivity.setItem(R.layout.item_arrow_info, getResources().getString(R.string.localization_bullet_length_title), bulletSizeType.get(instance.getLocalizationBulletSize()), onClickListener, linearLayout, inflater);
        tvBulletWeight = MainActivity.setItem(R.layout.item_arrow_info, getResources().getString(R.string.localization_bullet_weight_title), bulletWeightType.get(instance.getLocalizationBulletWeight()), onClickListener, linearLayout, inflater);
        // twistValueType and heightAboveSightType list mm, cm, in, while bulletSizeType lists in,
        // mm. The same index therefore means different units across rows: 0 is millimetres here
        // but inches for bullet size.
        tvTwistValue = MainActivity.setItem(R.layout.item_arrow_info, getResources().getString(R.string.localization_twist_value_title), twistValueType.get(instance.getLocalizationTwistValue()), onClickListener, linearLayout, inflater);
        tvHeightAboveSight = MainActivity.setItem(R.layout.item_arrow_info, getResources().getString(R.string.localization_height_above_sight_title), heightAboveSightType.get(instance.getLocalizationHeightAboveSight()), onClickListener, linearLayout, inflater);
        return view;
    }

    /**
     * One listener for every row: it records the setting being edited, then opens the dialog with
     * that setting's labels and its current index preselected. A view that matches no row does
     * nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The setting must be recorded before the dialog opens, because onActivityResult has
            // no other way to know which list the returned index belongs to.
            if (view == tvDistance) {
                settingsMode = enLocalizationSettings.DISTANCE;
                showRadioDialog(getResources().getString(R.string.localization_distance), distanceType, instance.getLocalizationDistance(), "localization");
            } else if (view == tvLanguage) {
                settingsMode = enLocalizationSettings.LANGUAGE;
                showRadioDialog(getResources().getString(R.string.localization_language), languageType, instance.getLocalizationLanguage(), "localization");
            } else if (view == tvTemperature) {
                settingsMode = enLocalizationSettings.TEMPERATURE;
                showRadioDialog(getResources().getString(R.string.localization_temperature), temperatureType, instance.getLocalizationTemperature(), "localization");
            } else if (view == tvAtmosphere) {
                settingsMode = enLocalizationSettings.ATMOSPHERE;
                showRadioDialog(getResources().getString(R.string.localization_atmospheric_pressure), atmosphereType, instance.getLocalizationPressure(), "localization");
            } else if (view == tvSpeed) {
                settingsMode = enLocalizationSettings.SPEED;
                showRadioDialog(getResources().getString(R.string.localization_speed), speedType, instance.getLocalizationSpeed(), "localization");
            } else if (view == tvWindSpeed) {
                settingsMode = enLocalizationSettings.WIND_SPEED;
                showRadioDialog(getResources().getString(R.string.localization_wind_speed), windSpeedType, instance.getLocalizationWindSpeed(), "localization");
            } else if (view == tvCorrections) {
                settingsMode = enLocalizationSettings.CORRECTIONS;
                // The title depends on device type. This dialog uses the same correctionsType list
                // as the main corrections row but preselects the alternate offset instead of the
                // main one.
                int title = R.string.localization_corrections_alt;
                if ((instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST) || (instance.getDeviceType() == Vampire.DeviceType.VAMPIRE_ST_SSD1357)) {
                    title = R.string.localization_corrections;
                }
                showRadioDialog(getResources().getString(title), correctionsType, instance.getLocalizationOffsetAlt(), "localization");
            } else if (view == tvCorrectionsMain) {
                settingsMode = enLocalizationSettings.CORRECTIONS_MAIN;
                showRadioDialog(getResources().getString(R.string.localization_corrections_main), correctionsType, instance.getLocalizationOffsetMain(), "localization");
            } else if (view == tvClicks) {
                settingsMode = enLocalizationSettings.CLICKS;
                showRadioDialog(getResources().getString(R.string.localization_clicks), clicksType, instance.getLocalizationClick(), "localization");
            } else if (view == tvBulletSize) {
                settingsMode = enLocalizationSettings.BULLET_SIZE;
                showRadioDialog(getResources().getString(R.string.localization_bullet_length_title), bulletSizeType, instance.getLocalizationBulletSize(), "localization");
            } else if (view == tvBulletWeight) {
                settingsMode = enLocalizationSettings.BULLET_WEIGHT;
                showRadioDialog(getResources().getString(R.string.localization_bullet_weight_title), bulletWeightType, instance.getLocalizationBulletWeight(), "localization");
            } else if (view == tvTwistValue) {
                settingsMode = enLocalizationSettings.TWIST_VALUE;
                showRadioDialog(getResources().getString(R.string.localization_twist_value_title), twistValueType, instance.getLocalizationTwistValue(), "localization");
            } else if (view == tvHeightAboveSight) {
                settingsMode = enLocalizationSettings.HEIGHT_ABOVE_SIGHT;
                showRadioDialog(getResources().getString(R.string.localization_height_above_sight_title), heightAboveSightType, instance.getLocalizationHeightAboveSight(), "localization");
            }
        }
    };

    /**
     * Fixes the request code to REQUEST_DIALOG so the receiver can later recognise any dialog from
     * this screen. index is the option preselected, and tag is passed through unchanged.
     */
    void showRadioDialog(String title, ArrayList<String> aList, int index, String tag) {
        showRadioButtonsDialog(title, aList, index, REQUEST_DIALOG, tag);
    }

    /**
     * Receives the index chosen in the radio dialog and routes it by settingsMode. Results other
     * than RESULT_OK are ignored, so the row and the stored value stay as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A missing "result" extra yields index 0, which selects the first label of the list.
            // data must be non-null on RESULT_OK, or getIntExtra throws NullPointerException.
            int result = data.getIntExtra("result", 0);
            // settingsMode must already be set by a tap, since switching on a null enum throws
            // NullPointerException. Each case takes the same steps: show the label, store the
            // index, then pass it to activity's matching write method.
            switch (settingsMode) {
                case LANGUAGE:
                    ((TextView) tvLanguage.findViewById(R.id.textInfo)).setText(languageType.get(result));
                    // Storing in instance keeps later reads consistent with the new choice,
                    // including the next dialog's preselected index and the receiver's refresh.
                    instance.setLocalizationLanguage(result);
                    activity.writeLocalizationLanguage(result);
                    break;
                case DISTANCE:
                    ((TextView) tvDistance.findViewById(R.id.textInfo)).setText(distanceType.get(result));
                    instance.setLocalizationDistance(result);
                    activity.writeLocalizationDistance(result);
                    break;
                case TEMPERATURE:
                    ((TextView) tvTemperature.findViewById(R.id.textInfo)).setText(temperatureType.get(result));
                    instance.setLocalizationTemperature(result);
                    activity.writeLocalizationTemperature(result);
                    break;
                case ATMOSPHERE:
                    ((TextView) tvAtmosphere.findViewById(R.id.textInfo)).setText(atmosphereType.get(result));
                    instance.setLocalizationPressure(result);
                    activity.writeLocalizationPressure(result);
                    break;
                case SPEED:
                    ((TextView) tvSpeed.findViewById(R.id.textInfo)).setText(speedType.get(result));
                    instance.setLocalizationSpeed(result);
                    activity.writeLocalizationSpeed(result);
                    break;
                case WIND_SPEED:
                    ((TextView) tvWindSpeed.findViewById(R.id.textInfo)).setText(windSpeedType.get(result));
                    instance.setLocalizationWindSpeed(result);
                    activity.writeLocalizationWindSpeed(result);
                    break;
                case CORRECTIONS:
                    ((TextView) tvCorrections.findViewById(R.id.textInfo)).setText(correctionsType.get(result));
                    instance.setLocalizationOffsetAlt(result);
                    activity.writeLocalizationOffsetAlt(result);
                    break;
                case CORRECTIONS_MAIN:
                    ((TextView) tvCorrectionsMain.findViewById(R.id.textInfo)).setText(correctionsType.get(result));
                    instance.setLocalizationOffsetMain(result);
                    activity.writeLocalizationOffsetMain(result);
                    break;
                case CLICKS:
                    ((TextView) tvClicks.findViewById(R.id.textInfo)).setText(clicksType.get(result));
                    // The clicks value is stored through activity.setLocalizationClick rather than
                    // through instance as in the other cases; the row text still comes from
                    // clicksType at the chosen index.
                    activity.setLocalizationClick(result);
                    activity.writeLocalizationClick(result);
                    break;
                case BULLET_SIZE:
                    ((TextView) tvBulletSize.findViewById(R.id.textInfo)).setText(bulletSizeType.get(result));
                    instance.setLocalizationBulletSize(result);
                    activity.writeLocalizationBulletSize(result);
                    break;
                case BULLET_WEIGHT:
                    ((TextView) tvBulletWeight.findViewById(R.id.textInfo)).setText(bulletWeightType.get(result));
                    instance.setLocalizationBulletWeight(result);
                    activity.writeLocalizationBulletWeight(result);
                    break;
                case TWIST_VALUE:
                    ((TextView) tvTwistValue.findViewById(R.id.textInfo)).setText(twistValueType.get(result));
                    instance.setLocalizationTwistValue(result);
                    activity.writeLocalizationTwistValue(result);
                    break;
                case HEIGHT_ABOVE_SIGHT:
                    ((TextView) tvHeightAboveSight.findViewById(R.id.textInfo)).setText(heightAboveSightType.get(result));
                    instance.setLocalizationHeightAboveSight(result);
                    activity.writeLocalizationHeightAboveSight(result);
                    break;
            }
        }
    }

    /**
     * Rebuilds all twelve label lists from string resources each time the view is created, so the
     * labels follow the current resource configuration.
     */
    void initializeTypeArrays(){
        // Position matters: 0 is meters and 1 is yards, matching the integer read from
        // getLocalizationDistance and returned by the dialog.
        distanceType = new ArrayList<>();
        distanceType.add(getResources().getString(R.string.localization_distance_array_meters));
        distanceType.add(getResources().getString(R.string.localization_distance_array_yards));

        temperatureType = new ArrayList<>();
        temperatureType.add(getResources().getString(R.string.localization_temperature_array_сelsius));
        temperatureType.add(getResources().getString(R.string.localization_temperature_array_fahrenheit));

        atmosphereType = new ArrayList<>();
        atmosphereType.add(getResources().getString(R.string.localization_atmosphere_array_mm_hg_bcoptions));
        atmosphereType.add(getResources().getString(R.string.localization_atmosphere_array_hpa));
        atmosphereType.add(getResources().getString(R.string.localization_atmosphere_array_mbar));

        // A stored speed index of 2 displays the km/h label and 3 displays mph; windSpeedType uses
        // the same order.
        speedType = new ArrayList<>();
        speedType.add(getResources().getString(R.string.localization_speed_array_m_s));
        speedType.add(getResources().getString(R.string.localization_speed_array_ft_s));
        speedType.add(getResources().getString(R.string.localization_speed_array_km_h));
        speedType.add(getResources().getString(R.string.localization_speed_array_mph));

        windSpeedType = new ArrayList<>();
        windSpeedType.add(getResources().getString(R.string.localization_wind_speed_array_m_s));
        windSpeedType.add(getResources().getString(R.string.localization_wind_speed_array_ft_s));
        windSpeedType.add(getResources().getString(R.string.localization_wind_speed_array_km_h));
        windSpeedType.add(getResources().getString(R.string.localization_wind_speed_array_mph));

        // Shared by the main and alternate correction rows. It has seven entries, so valid indices
        // are 0 to 6, and 6 is the clicks label.
        correctionsType = new ArrayList<>();
        correctionsType.add(getResources().getString(R.string.localization_corrections_array_mil));
        correctionsType.add(getResources().getString(R.string.localization_corrections_array_TMOA));
        correctionsType.add(getResources().getString(R.string.localization_corrections_array_SMOA));
        correctionsType.add(getResources().getString(R.string.localization_corrections_array_inch));
        correctionsType.add(getResources().getString(R.string.localization_corrections_array_cm));
        correctionsType.add(getResources().getString(R.string.localization_corrections_array_mm));
        correctionsType.add(getResources().getString(R.string.localization_corrections_array_clicks));

        // Four entries; onCreateView checks the stored click index against this size before
        // creating the clicks row.
        clicksType = new ArrayList<>();
        clicksType.add(getResources().getString(R.string.localization_clicks_moa));
        clicksType.add(getResources().getString(R.string.localization_clicks_mil));
        clicksType.add(getResources().getString(R.string.localization_clicks_mm_100m));
        clicksType.add(getResources().getString(R.string.localization_clicks_in_100y));

        // Index 0 is the Russian label and 1 is the English label for the language row.
        languageType = new ArrayList<>();
        languageType.add(getResources().getString(R.string.localization_language_array_russian));
        languageType.add(getResources().getString(R.string.localization_language_array_english));

        bulletSizeType = new ArrayList<>();        
        bulletSizeType.add(getResources().getString(R.string.localization_in)); 
        bulletSizeType.add(getResources().getString(R.string.localization_mm));
        
        // Index 0 is grain, 1 gram and 2 mg for the bullet weight row.
        bulletWeightType = new ArrayList<>();        
        bulletWeightType.add(getResources().getString(R.string.localization_grain)); 
        bulletWeightType.add(getResources().getString(R.string.localization_gram)); 
        bulletWeightType.add(getResources().getString(R.string.localization_mg)); 
        
        twistValueType = new ArrayList<>();        
        twistValueType.add(getResources().getString(R.string.localization_mm)); 
        twistValueType.add(getResources().getString(R.string.localization_cm)); 
        twistValueType.add(getResources().getString(R.string.localization_in)); 
        
        heightAboveSightType = new ArrayList<>();        
        heightAboveSightType.add(getResources().getString(R.string.localization_mm)); 
        heightAboveSightType.add(getResources().getString(R.string.localization_cm)); 
        heightAboveSightType.add(getResources().getString(R.string.localization_in)); 
    }

    /**
     * Sets a row's label by writing into its textInfo child. The receiver uses this method, while
     * onActivityResult does the same lookup inline.
     */
    @Override
    protected void updateItemInfo(View item, String info) {
        TextView textInfo = item.findViewById(R.id.textInfo);
        textInfo.setText(info);
    }

    /**
     * Handles the actions listed in createFilter. Each branch reads the value again from instance
     * rather than from the intent, so the row shows whatever instance holds when the broadcast is
     * handled.
     */
    @Override
    protected BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Every branch follows the same pattern: refresh the row's label from instance,
                // then update the dialog's selection only if it exists, is visible, was opened
                // with REQUEST_DIALOG and is editing this same setting. A dialog open for
                // temperature is therefore untouched by a distance change.
                if ("com.teltelin.vampire.vampire.LOCALIZATION_DISTANCE_CHANGED".equals(action)) {
                    updateItemInfo(tvDistance, distanceType.get(instance.getLocalizationDistance()));
                    if ((dialogRadioButtons != null) && (dialogRadioButtons.isVisible()) && (dialogRadioButtons.getTargetRequestCode() == REQUEST_DIALOG) && (settingsMode == enLocalizationSettings.DISTANCE)) {
                        dialogRadioButtons.setSelectedOptionIndex(instance.getLocalizationDistance());
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED".equals(action)) {
                    updateItemInfo(tvTemperature, temperatureType.get(instance.getLocalizationTemperature()));
                    if ((dialogRadioButtons != null) && (dialogRadioButtons.isVisible()) && (dialogRadioButtons.getTargetRequestCode() == REQUEST_DIALOG) && (settingsMode == enLocalizationSettings.TEMPERATURE)) {
                        dialogRadioButtons.setSelectedOptionIndex(instance.getLocalizationTemperature());
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_PRESSURE_CHANGED".equals(action)) {
                    updateItemInfo(tvAtmosphere, atmosphereType.get(instance.getLocalizationPressure()));
                    if ((dialogRadioButtons != null) && (dialogRadioButtons.isVisible()) && (dialogRadioButtons.getTargetRequestCode() == REQUEST_DIALOG) && (settingsMode == enLocalizationSettings.ATMOSPHERE)) {
                        dialogRadioButtons.setSelectedOptionIndex(instance.getLocalizationPressure());
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_SPEED_CHANGED".equals(action)) {
                    updateItemInfo(tvSpeed, speedType.get(instance.getLocalizationSpeed()));
                    if ((dialogRadioButtons != null) && (dialogRadioButtons.isVisible()) && (dialogRadioButtons.getTargetRequestCode() == REQUEST_DIALOG) && (settingsMode == enLocalizationSettings.SPEED)) {
                        dialogRadioButtons.setSelectedOptionIndex(instance.getLocalizationSpeed());
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_WIND_SPEED_CHANGED".equals(action)) {
                    updateItemInfo(tvWindSpeed, windSpeedType.get(instance.getLocalizationWindSpeed()));
                    if ((dialogRadioButtons != null) && (dialogRadioButtons.isVisible()) && (dialogRadioButtons.getTargetRequestCode() == REQUEST_DIALOG) && (settingsMode == enLocalizationSettings.WIND_SPEED)) {
                        dialogRadioButtons.setSelectedOptionIndex(instance.getLocalizationWindSpeed());
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_OFFSET_CHANGED".equals(action)) {
                    // Null check needed because this row is absent on the two ST device types. The
                    // dialog check still runs, so an open corrections dialog follows the change.
                    if (tvCorrections != null) {
                        updateItemInfo(tvCorrections, correctionsType.get(instance.getLocalizationOffsetAlt()));
                    }
                    if ((dialogRadioButtons != null) && (dialogRadioButtons.isVisible()) && (dialogRadioButtons.getTargetRequestCode() == REQUEST_DIALOG) && (settingsMode == enLocalizationSettings.CORRECTIONS)) {
                        dialogRadioButtons.setSelectedOptionIndex(instance.getLocalizationOffsetAlt());
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_OFFSET_MAIN_CHANGED".equals(action)) {
                    updateItemInfo(tvCorrectionsMain, correctionsType.get(instance.getLocalizationOffsetMain()));
                    if ((dialogRadioButtons != null) && (dialogRadioButtons.isVisible()) && (dialogRadioButtons.getTargetRequestCode() == REQUEST_DIALOG) && (settingsMode == enLocalizationSettings.CORRECTIONS_MAIN)) {
                        dialogRadioButtons.setSelectedOptionIndex(instance.getLocalizationOffsetMain());
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_CLICKS_CHANGED".equals(action)) {
                    // tvClicks is null on non-ST devices, or when the click index was out of range
                    // at creation, so the refresh is skipped in those cases.
                    if (tvClicks != null) {
                        updateItemInfo(tvClicks, clicksType.get(instance.getLocalizationClick()));
                    }
                    if ((dialogRadioButtons != null) && (dialogRadioButtons.isVisible()) && (dialogRadioButtons.getTargetRequestCode() == REQUEST_DIALOG) && (settingsMode == enLocalizationSettings.CLICKS)) {
                        dialogRadioButtons.setSelectedOptionIndex(instance.getLocalizationClick());
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_LANGUAGE_CHANGED".equals(action)) {
                    updateItemInfo(tvLanguage, languageType.get(instance.getLocalizationLanguage()));
                    if ((dialogRadioButtons != null) && (dialogRadioButtons.isVisible()) && (dialogRadioButtons.getTargetRequestCode() == REQUEST_DIALOG) && (settingsMode == enLocalizationSettings.LANGUAGE)) {
                        dialogRadioButtons.setSelectedOptionIndex(instance.getLocalizationLanguage());
                    }                    
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_BULLET_SIZE_CHANGED".equals(action)) {
                    updateItemInfo(tvBulletSize, bulletSizeType.get(instance.getLocalizationBulletSize()));
                    if ((dialogRadioButtons != null) && (dialogRadioButtons.isVisible()) && (dialogRadioButtons.getTargetRequestCode() == REQUEST_DIALOG) && (settingsMode == enLocalizationSettings.BULLET_SIZE)) {
                        dialogRadioButtons.setSelectedOptionIndex(instance.getLocalizationBulletSize());
                    }                    
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_BULLET_WEIGHT_CHANGED".equals(action)) {
                    updateItemInfo(tvBulletWeight, bulletWeightType.get(instance.getLocalizationBulletWeight()));
                    if ((dialogRadioButtons != null) && (dialogRadioButtons.isVisible()) && (dialogRadioButtons.getTargetRequestCode() == REQUEST_DIALOG) && (settingsMode == enLocalizationSettings.BULLET_WEIGHT)) {
                        dialogRadioButtons.setSelectedOptionIndex(instance.getLocalizationBulletWeight());
                    }                    
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_TWIST_VALUE_CHANGED".equals(action)) {
                    updateItemInfo(tvTwistValue, twistValueType.get(instance.getLocalizationTwistValue()));
                    if ((dialogRadioButtons != null) && (dialogRadioButtons.isVisible()) && (dialogRadioButtons.getTargetRequestCode() == REQUEST_DIALOG) && (settingsMode == enLocalizationSettings.TWIST_VALUE)) {
                        dialogRadioButtons.setSelectedOptionIndex(instance.getLocalizationTwistValue());
                    }                    
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_HEIGHT_ABOVE_SIGHT_CHANGED".equals(action)) {
                    updateItemInfo(tvHeightAboveSight, heightAboveSightType.get(instance.getLocalizationHeightAboveSight()));
                    if ((dialogRadioButtons != null) && (dialogRadioButtons.isVisible()) && (dialogRadioButtons.getTargetRequestCode() == REQUEST_DIALOG) && (settingsMode == enLocalizationSettings.HEIGHT_ABOVE_SIGHT)) {
                        dialogRadioButtons.setSelectedOptionIndex(instance.getLocalizationHeightAboveSight());
                    }                    
                }
            }
        };
    }

    /**
     * Returns a filter for the BroadcastReceiver.
     * @return A configured IntentFilter.
     */
    @Override
    protected IntentFilter createFilter() {
        // These actions must match the strings compared in createReceiver. An action added only
        // here reaches the receiver but matches no branch and is ignored, and a branch without a
        // matching action here never runs.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_DISTANCE_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_PRESSURE_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_SPEED_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_WIND_SPEED_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_OFFSET_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_OFFSET_MAIN_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_CLICKS_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_LANGUAGE_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_BULLET_SIZE_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_BULLET_WEIGHT_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_TWIST_VALUE_CHANGED");
        filter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_HEIGHT_ABOVE_SIGHT_CHANGED");
        return filter;
    }

}
