/*
 * Shows the sights of the current weapon as a list of rows and keeps that list in step with the
 * shared state held in instance. addSightItems builds the rows in index order, so a row's position
 * in linearLayout is its sight index. Only the current sight's row shows height above sight,
 * vertical and horizontal click values, arrows and the click unit. Tapping another row makes it
 * current, moves the filled info strip to it and saves the choice through the activity; tapping
 * the current row opens the settings screen. A broadcast receiver updates single fields, or
 * rebuilds the whole list, when weapon, sight, click or height values or their units change
 * elsewhere.
 */
package com.teltelin.vampire.vampire.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.Vampire;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Uses activity, instance, linearLayout and parentTitle, which it inherits from BaseFragment
 * rather than declaring here.
 */
public class SelectSight extends BaseFragment {
    /**
     * Settings screen opened when the row that is already current is tapped; a new one is made on
     * each onCreateView.
     */
    SightSettings sightSettingsFragment;
    /**
     * Weapon whose sights are listed. onResume and the weapon-changed broadcast overwrite it from
     * instance, so a value passed to setWeaponIndex lasts only until then.
     */
    int weaponIndex;
    /**
     * Position of the row that currently shows the info strip, which is also its sight index.
     * Receiver branches that update a single field find the row through this value, so it must
     * match the checked row on screen.
     */
    int sightIndex;

    ArrayList<String> clicksType;

    /**
     * Kept from onCreateView so that onResume and the receiver can inflate rows later; it stays
     * null until onCreateView has run.
     */
    LayoutInflater inflater;

    /**
     * Made at runtime and shared by every row: each row's info strip holds one view with each id.
     * To reach a single row's field, the lookup must go through that row view and not through
     * linearLayout.
     */
    int idInfoSightHeight;
    int idInfoClickVerticalInterval;
    int idInfoVerticalArrow;
    int idInfoClickHorizontalInterval;
    int idInfoHorizontalArrow;
    int idInfoClickUnit;

    TextView titleAction;

    /**
     * The stored index is replaced from instance on the next onResume.
     */
    public void setWeaponIndex(int weaponIndex){
        this.weaponIndex = weaponIndex;
    }
    /**
     * Only prepares state here: the ids, the settings fragment and the inflater. The rows
     * themselves are built in onResume, which the fragment lifecycle runs after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem(rootView, R.string.sight_title, inflater);
        sightSettingsFragment = new SightSettings();

        // The ids must exist before addSightItems runs, since it gives them to the info views, and
        // the click handler and receiver look views up by them.
        idInfoSightHeight = View.generateViewId();
        idInfoClickVerticalInterval = View.generateViewId();
        idInfoClickHorizontalInterval = View.generateViewId();
        idInfoVerticalArrow = View.generateViewId();
        idInfoHorizontalArrow = View.generateViewId();
        idInfoClickUnit = View.generateViewId();

        clicksType = new ArrayList<>();
        clicksType.add(getResources().getString(R.string.localization_clicks_moa));
        clicksType.add(getResources().getString(R.string.localization_clicks_mil));
        clicksType.add(getResources().getString(R.string.localization_clicks_mm_100m));
        clicksType.add(getResources().getString(R.string.localization_clicks_in_100y));

        this.inflater = inflater;

        return rootView;
    }

    /**
     * Fills the title bar. The home button shows an icon made from parentTitle and acts as back.
     * The rename button is removed from its parent, so this screen does not show it.
     */
    @Override
    protected void setTitleItem(View rootView, String title, LayoutInflater inflater) {
        titleAction = (TextView)rootView.findViewById(R.id.textTitle);
        titleAction.setText(title);
        Bitmap btnHomeBitmap = createHomeIconBitmap(parentTitle);
        ImageButton btnHome = (ImageButton)rootView.findViewById(R.id.btnHome);
        btnHome.setImageBitmap(btnHomeBitmap);
        btnHome.setOnClickListener(v -> activity.onBackPressed());

        Button btnRename = (Button)rootView.findViewById(R.id.btnRename);
        ((ViewGroup) btnRename.getParent()).removeView(btnRename);
    }

    /**
     * Rebuilds the list from scratch on every resume and rereads the current gun and sight, so
     * changes made on other screens while this one was hidden show up. Clearing the layout first
     * keeps child positions equal to sight indices.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("myLogs", "Select sight resume");
        linearLayout.removeAllViews();
        weaponIndex = instance.getCurrentGun();
        sightIndex = instance.getCurrentSight(weaponIndex);
        addSightItems(inflater);
    }

    /**
     * One listener is shared by every row and by every row's check box.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String name;
            View item;
            // The check box's parent is taken as the row, so the check box must sit directly
            // inside the row view. The row in turn must be a direct child of linearLayout, or
            // indexOfChild below returns -1.
            if (view.getId() == R.id.checkBox) {
                item = (View) view.getParent();
            } else {
                item = view;
            }
            name = ((TextView) item.findViewById(R.id.tvName)).getText().toString();
            // The row position equals the sight index because addSightItems adds rows in index
            // order into an emptied layout.
            sightIndex = linearLayout.indexOfChild(item);
            Log.d("myLogs", name + " " + sightIndex);
            // The old row is found through the current sight stored in instance, since the field
            // was just overwritten with the tapped position. Example: with sight 0 current,
            // tapping row 2 clears and unchecks row 0, stores 2 in instance and fills row 2.
            if (sightIndex != instance.getCurrentSight(weaponIndex)) {
                View oldItem;
                oldItem = linearLayout.getChildAt(instance.getCurrentSight(weaponIndex));
                String text;
                CheckBox checkBox = (CheckBox)oldItem.findViewById(R.id.checkBox);
                checkBox.setChecked(false);
                TextView sightHeight = (TextView) oldItem.findViewById(idInfoSightHeight);
                // Emptying the texts and hiding the arrows blanks the old row's strip. Its text
                // size is left as it was.
                text = "";
                sightHeight.setText(text);
                TextView horizontalClick = (TextView) oldItem.findViewById(idInfoClickHorizontalInterval);
                horizontalClick.setText(text);
                TextView verticalClick = (TextView) oldItem.findViewById(idInfoClickVerticalInterval);
                verticalClick.setText(text);
                TextView clickUnits = (TextView) oldItem.findViewById(idInfoClickUnit);
                clickUnits.setText(text);
                ImageView arrowHorizontal = (ImageView) oldItem.findViewById(idInfoHorizontalArrow);
                arrowHorizontal.setVisibility(View.GONE);
                ImageView arrowVertical = (ImageView) oldItem.findViewById(idInfoVerticalArrow);
                arrowVertical.setVisibility(View.GONE);

                // After this call, instance and sightIndex agree. A CURRENT_SIGHT_CHANGED
                // broadcast that arrives later therefore finds no difference and leaves the rows
                // alone.
                instance.setCurrentSight(weaponIndex, sightIndex);
                item = linearLayout.getChildAt(sightIndex);
                checkBox = (CheckBox)item.findViewById(R.id.checkBox);
                checkBox.setChecked(true);

                text = "";
                sightHeight = (TextView) item.findViewById(idInfoSightHeight);
                // The height text depends on the height unit. Millimetres are rounded to a whole
                // number, so 37.6 becomes 38 followed by the unit string. Centimetres use
                // formatter and inches use twistFormatter. Any other unit leaves the text empty.
                if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_MM) {
                    text = Math.round(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                } else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_CM) {
                    text = instance.formatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                } else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_IN) {
                    text = instance.twistFormatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                }
                sightHeight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                sightHeight.setText(text);

                // Click values in the CLICK_DIMENSION_MM_M unit use formatter; every other click
                // unit uses ballisticFormatter.
                NumberFormat format = instance.getLocalizationClick() == Vampire.CLICK_DIMENSION_MM_M ? instance.formatter : instance.ballisticFormatter;

                verticalClick = (TextView) item.findViewById(idInfoClickVerticalInterval);
                verticalClick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                verticalClick.setText(format.format(instance.toLocalizedClickValue(instance.getBcoptionsClickVValue())));

                horizontalClick = (TextView) item.findViewById(idInfoClickHorizontalInterval);
                horizontalClick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                horizontalClick.setText(format.format(instance.toLocalizedClickValue(instance.getBcoptionsClickHValue())));

                arrowHorizontal = (ImageView) item.findViewById(idInfoHorizontalArrow);
                arrowHorizontal.setVisibility(View.VISIBLE);
                arrowVertical = (ImageView) item.findViewById(idInfoVerticalArrow);
                arrowVertical.setVisibility(View.VISIBLE);

                clickUnits = (TextView) item.findViewById(idInfoClickUnit);
                clickUnits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                clickUnits.setText("[" + instance.getClickLocalizationString() + "]");
                // The choice is passed to the activity only after both rows have been updated on
                // screen.
                activity.writeCurrentSight(weaponIndex, sightIndex);
            } else {
                // Tapping the row that is already current hands this screen's title to the
                // settings fragment as its parent title, then shows that fragment.
                sightSettingsFragment.setParentTitle(getResources().getString(R.string.sight_title));
                activity.showParametersFragment(sightSettingsFragment);
            }
        }
    };

    /**
     * Builds one cell of the info strip with fixed colours, centred 12 dip text and no font
     * padding. Rows that are not current get an empty string, so the cell still exists and can be
     * filled later but shows nothing.
     */
    TextView createTextView(int viewId, String text) {
        TextView textView = new TextView(activity);
        textView.setId(viewId);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);

        textView.setBackgroundColor(Color.parseColor("#2E2E2E"));
        textView.setTextColor(Color.parseColor("#848484"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setText(text);

        return textView;
    }

    /**
     * Appends one row per sight of weaponIndex, in index order, and needs sightIndex to be set
     * first. Every row gets the same info views with the shared ids, in this order: height,
     * vertical arrow, vertical value, horizontal arrow, horizontal value, unit. Only the row at
     * sightIndex gets text and visible arrows. This lets the click handler and the receiver move
     * the display by editing existing views instead of rebuilding the list.
     */
    void addSightItems(LayoutInflater inflater){
        for (int i = 0; i < instance.getSightCount(weaponIndex); i++) {
            // The row is inflated with attachToRoot set to false, so its layout params come from
            // linearLayout but it is added only at the end of the loop.
            View item = inflater.inflate(R.layout.item_icon_arrow_checkbox_multiple_info, linearLayout, false);
            ((TextView) item.findViewById(R.id.tvName)).setText(instance.getSightName(weaponIndex, i));
            ((ImageView) item.findViewById(R.id.icon)).setImageResource(R.drawable.rifle_item_image_asset);

            LinearLayout infoLayout = (LinearLayout) item.findViewById(R.id.layoutInfo);
            LinearLayout.LayoutParams params;
            String text = "";

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // A row that is not current keeps the empty text, so its height cell is added blank.
            if (i == sightIndex) {
                if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_MM) {
                    text = Math.round(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                } else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_CM) {
                    text = instance.formatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                } else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_IN) {
                    text = instance.twistFormatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                }
            }
            infoLayout.addView(createTextView(idInfoSightHeight, text), params);

            // The format is worked out for every row, including rows whose value cells stay empty.
            NumberFormat format = instance.getLocalizationClick() == Vampire.CLICK_DIMENSION_MM_M ? instance.formatter : instance.ballisticFormatter;

            text = "";
            // Each arrow is a 10 by 10 dp square, centred, with a 5 dp start margin; a value cell
            // follows it 1 dp away.
            params = new LinearLayout.LayoutParams(dpToPx(10), dpToPx(10));
            params.setMarginStart(dpToPx(5));
            params.gravity = Gravity.CENTER;
            ImageView arrowVertical = new ImageView(activity);
            arrowVertical.setImageResource(R.drawable.wind_arrow_gray);
            arrowVertical.setId(idInfoVerticalArrow);
            if (i != sightIndex) {
                arrowVertical.setVisibility(View.GONE);
            }
            infoLayout.addView(arrowVertical, params);

            if (i == sightIndex) {
                text = format.format(instance.toLocalizedClickValue(instance.getBcoptionsClickVValue()));
            }
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMarginStart(dpToPx(1));
            infoLayout.addView(createTextView(idInfoClickVerticalInterval, text), params);

            text = "";
            params = new LinearLayout.LayoutParams(dpToPx(10), dpToPx(10));

            params.setMarginStart(dpToPx(5));
            params.gravity = Gravity.CENTER;
            ImageView arrowHorizontal = new ImageView(activity);
            arrowHorizontal.setImageResource(R.drawable.wind_arrow_gray);
            arrowHorizontal.setId(idInfoHorizontalArrow);
            // Both axes use the same arrow drawable; turning it by 90 degrees marks it as the
            // horizontal one.
            arrowHorizontal.setRotation(90);
            if (i != sightIndex) {
                arrowHorizontal.setVisibility(View.GONE);
            }
            infoLayout.addView(arrowHorizontal, params);

            if (i == sightIndex) {
                text = format.format(instance.toLocalizedClickValue(instance.getBcoptionsClickHValue()));
            }
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMarginStart(dpToPx(1));
            infoLayout.addView(createTextView(idInfoClickHorizontalInterval, text), params);

            text = "";
            if (i == sightIndex) {
                // The unit label is shown in square brackets after the two values.
                text = "[" + instance.getClickLocalizationString() + "]";
            }
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMarginStart(dpToPx(5));
            infoLayout.addView(createTextView(idInfoClickUnit, text), params);

            // The row and its check box share the listener, which resolves either of them back to
            // the row.
            item.setOnClickListener(onClickListener);

            CheckBox checkBox = (CheckBox)item.findViewById(R.id.checkBox);
            checkBox.setOnClickListener(onClickListener);
            // The check state is always set explicitly, so only the row at sightIndex starts
            // checked.
            if (i == sightIndex) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            linearLayout.addView(item);
        }
    }

    /**
     * Converts dp to pixels by scaling with the screen's horizontal dpi over the 160 dpi baseline
     * and then rounding. For example, with xdpi 320, 10 dp gives 10 * 2 = 20 px. The float
     * division keeps fractional ratios until the rounding step.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Handles the actions listed in createFilter. Each branch rereads instance and changes only
     * the row views it needs.
     */
    @Override
    protected BroadcastReceiver createReceiver() {
        return new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A weapon change can change the number and names of sights, so the whole list is
                // rebuilt rather than patched.
                if ("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED".equals(action)) {
                    weaponIndex = instance.getCurrentGun();
                    sightIndex = instance.getCurrentSight(weaponIndex);
                    linearLayout.removeAllViews();
                    addSightItems(inflater);
                } else if ("com.teltelin.vampire.vampire.CURRENT_SIGHT_CHANGED".equals(action)) {
                    View oldItem;
                    // Here the field still holds the old row, while the click handler reads the
                    // old index from instance. If a tap has already set both to the new value, the
                    // condition is false and nothing changes.
                    if (sightIndex != instance.getCurrentSight(weaponIndex)) {
                        oldItem = linearLayout.getChildAt(sightIndex);
                        String text;
                        CheckBox checkBox = (CheckBox)oldItem.findViewById(R.id.checkBox);
                        checkBox.setChecked(false);
                        text = "";
                        ((TextView) oldItem.findViewById(idInfoSightHeight)).setText(text);
                        ((TextView) oldItem.findViewById(idInfoClickHorizontalInterval)).setText(text);
                        ((TextView) oldItem.findViewById(idInfoClickVerticalInterval)).setText(text);
                        ((TextView) oldItem.findViewById(idInfoClickUnit)).setText(text);
                        ((ImageView) oldItem.findViewById(idInfoHorizontalArrow)).setVisibility(View.GONE);
                        ((ImageView) oldItem.findViewById(idInfoVerticalArrow)).setVisibility(View.GONE);

                        // The field is updated before the new row is looked up, so the later
                        // single-field branches target the new row.
                        sightIndex = instance.getCurrentSight(weaponIndex);
                        View item;
                        item = linearLayout.getChildAt(sightIndex);
                        checkBox = (CheckBox)item.findViewById(R.id.checkBox);
                        checkBox.setChecked(true);
                        text = "";
                        TextView sightHeight = (TextView) item.findViewById(idInfoSightHeight);
                        if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_MM) {
                            text = Math.round(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                        } else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_CM) {
                            text = instance.formatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                        } else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_IN) {
                            text = instance.twistFormatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                        }
                        sightHeight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        sightHeight.setText(text);

                        NumberFormat format = instance.getLocalizationClick() == Vampire.CLICK_DIMENSION_MM_M ? instance.formatter : instance.ballisticFormatter;

                        TextView verticalClick = (TextView) item.findViewById(idInfoClickVerticalInterval);
                        verticalClick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        verticalClick.setText(format.format(instance.toLocalizedClickValue(instance.getBcoptionsClickVValue())));

                        TextView horizontalClick = (TextView) item.findViewById(idInfoClickHorizontalInterval);
                        horizontalClick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        horizontalClick.setText(format.format(instance.toLocalizedClickValue(instance.getBcoptionsClickHValue())));

                        TextView clickUnits = (TextView) item.findViewById(idInfoClickUnit);
                        clickUnits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        clickUnits.setText("[" + instance.getClickLocalizationString() + "]");

                        ((ImageView) item.findViewById(idInfoHorizontalArrow)).setVisibility(View.VISIBLE);
                        ((ImageView) item.findViewById(idInfoVerticalArrow)).setVisibility(View.VISIBLE);
                    }
                } else if ("com.teltelin.vampire.vampire.BCOPTIONS_HEIGHT_ABOVE_SIGHT_CHANGED".equals(action)) {
                    // This branch and the similar ones below update only the row at sightIndex,
                    // because no other row shows values.
                    View item = linearLayout.getChildAt(sightIndex);
                    String text = "";
                    TextView sightHeight = (TextView) item.findViewById(idInfoSightHeight);
                    if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_MM) {
                        text = Math.round(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    } else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_CM) {
                        text = instance.formatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    } else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_IN) {
                        text = instance.twistFormatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    }
                    sightHeight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    sightHeight.setText(text);
                } else if ("com.teltelin.vampire.vampire.BCOPTIONS_CLICK_H_VALUE_CHANGED".equals(action)) {
                    // Only the horizontal cell is rewritten; the format is chosen again because
                    // the click unit may have changed since the row was built.
                    NumberFormat format = instance.getLocalizationClick() == Vampire.CLICK_DIMENSION_MM_M ? instance.formatter : instance.ballisticFormatter;
                    TextView horizontalClick = (TextView) linearLayout.getChildAt(sightIndex).findViewById(idInfoClickHorizontalInterval);
                    horizontalClick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    horizontalClick.setText(format.format(instance.toLocalizedClickValue(instance.getBcoptionsClickHValue())));
                } else if ("com.teltelin.vampire.vampire.BCOPTIONS_CLICK_V_VALUE_CHANGED".equals(action)) {
                    NumberFormat format = instance.getLocalizationClick() == Vampire.CLICK_DIMENSION_MM_M ? instance.formatter : instance.ballisticFormatter;
                    TextView verticalClick = (TextView) linearLayout.getChildAt(sightIndex).findViewById(idInfoClickVerticalInterval);
                    verticalClick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    verticalClick.setText(format.format(instance.toLocalizedClickValue(instance.getBcoptionsClickVValue())));
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_CLICKS_CHANGED".equals(action)) {
                    // A change of click unit reformats both click values with the format that fits
                    // the new unit.
                    NumberFormat format = instance.getLocalizationClick() == Vampire.CLICK_DIMENSION_MM_M ? instance.formatter : instance.ballisticFormatter;

                    View item = linearLayout.getChildAt(sightIndex);
                    TextView verticalClick = (TextView) item.findViewById(idInfoClickVerticalInterval);
                    verticalClick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    verticalClick.setText(format.format(instance.toLocalizedClickValue(instance.getBcoptionsClickVValue())));

                    TextView horizontalClick = (TextView) item.findViewById(idInfoClickHorizontalInterval);
                    horizontalClick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    horizontalClick.setText(format.format(instance.toLocalizedClickValue(instance.getBcoptionsClickHValue())));
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_HEIGHT_ABOVE_SIGHT_CHANGED".equals(action)) {
                    // A change of height unit reapplies the same three-way height formatting as
                    // the other height branches.
                    View item = linearLayout.getChildAt(sightIndex);
                    String text = "";
                    TextView sightHeight = (TextView) item.findViewById(idInfoSightHeight);
                    if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_MM) {
                        text = Math.round(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    } else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_CM) {
                        text = instance.formatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    } else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_IN) {
                        text = instance.twistFormatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    }
                    sightHeight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    sightHeight.setText(text);
                }else if ("com.teltelin.vampire.vampire.SIGHT_NAME_CHANGED".equals(action)){
                    // A missing extra defaults to -1, which the check treats as absent. The name
                    // is updated only when the renamed sight belongs to the weapon shown, and
                    // sightId is used directly as the row position.
                    int weaponId = intent.getIntExtra("com.teltelin.vampire.vampire.WEAPON_ID", -1);
                    int sightId = intent.getIntExtra("com.teltelin.vampire.vampire.SIGHT_ID", -1);
                    if ((weaponId != -1) && (weaponId == weaponIndex) && (sightId != -1)) {
                        TextView textView = (TextView) linearLayout.getChildAt(sightId).findViewById(R.id.tvName);
                        textView.setText(instance.getSightName(weaponId, sightId));
                    }
                }
            }};
    }

    /**
     * Lists the actions the receiver handles; a branch whose action is missing from this filter
     * would never run.
     */
    @Override
    protected IntentFilter createFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltelin.vampire.vampire.SIGHT_NAME_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_SIGHT_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_HEIGHT_ABOVE_SIGHT_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_CLICK_H_VALUE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_CLICK_V_VALUE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_CLICKS_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_HEIGHT_ABOVE_SIGHT_CHANGED");
        return intentFilter;
    }
}
