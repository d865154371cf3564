/*
 * A settings screen for the selected sight of the selected weapon. It shows a title bar with a
 * rename button and three rows: height above sight, click interval and click unit. Tapping a row
 * opens a dialog tagged with a request code. The result comes back through onActivityResult, which
 * updates the row text and the shared instance, then writes the value out through the activity. A
 * broadcast receiver keeps the title, the rows and any open dialog in step with changes made
 * elsewhere. The field currentDimension remembers which height unit the open dialog was built for,
 * so results and unit switches can be read in that unit.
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

import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.Vampire;

import java.util.ArrayList;

/**
 * Reads and writes all settings through the inherited instance. It places its rows in the
 * inherited linearLayout and reaches the host through the inherited activity.
 */
public class SightSettings extends BaseFragment {

    /**
     * Request code for the height-above-sight dialog; both onActivityResult and the receiver match
     * dialogs by it.
     */
    private static final int REQUEST_ENEMY_HEIGHT = 1;
    /**
     * Request code for the click-unit radio dialog; its result is an index into clicksType.
     */
    private static final int REQUEST_CLICK_LOCALIZATION = 2;
    /**
     * Request code for the rename text dialog.
     */
    private static final int REQUEST_RENAME = 3;

    /**
     * Weapon and sight whose name is shown and renamed. They are re-read from the instance on
     * create, on resume and on weapon or sight broadcasts.
     */
    int weaponIndex;
    int sightIndex;
    /**
     * Height unit the open height dialog was built for. It is set when the row is tapped and again
     * after a dialog is converted to a new unit. onActivityResult branches on it, so the result
     * type (int for mm, float otherwise) matches the dialog that produced it.
     */
    int currentDimension;

    /**
     * Display names for the click units. The position of each name is the value stored by
     * setLocalizationClick.
     */
    ArrayList<String> clicksType;

    View heightOfSightView;

    View clickIntervalView;
    /**
     * Child screen for click intervals, opened by the interval row. It is created once per view
     * with this sight's name as its back-button title.
     */
    ClickSettings clickSettingsFragment;

    View clickTypeView;

    /**
     * Title text. Rename results and the weapon, sight and name broadcasts write into it.
     */
    TextView titleAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the view; the rows below are added to its linearLayout in creation
        // order: height, interval, click type.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        weaponIndex = instance.getCurrentGun();
        sightIndex = instance.getCurrentSight(weaponIndex);

        setTitleItem(view, instance.getSightName(weaponIndex, sightIndex), inflater);

        // The sight name is passed before the fragment is shown, so its home icon can be drawn
        // from it.
        clickSettingsFragment = new ClickSettings();
        clickSettingsFragment.setParentTitle(instance.getSightName(weaponIndex, sightIndex));

        // The order of these adds must match the stored click-unit index. For example, a stored
        // value of 1 selects the mil string and 3 selects the in/100y string.
        clicksType = new ArrayList<>();
        clicksType.add(getResources().getString(R.string.localization_clicks_moa));
        clicksType.add(getResources().getString(R.string.localization_clicks_mil));
        clicksType.add(getResources().getString(R.string.localization_clicks_mm_100m));
        clicksType.add(getResources().getString(R.string.localization_clicks_in_100y));

        // Formats the height in the current unit: mm is rounded to a whole number, cm uses
        // formatter and inches use twistFormatter, each followed by the unit string. Any other
        // unit yields an empty info text.
        heightOfSightView = createItem(inflater, R.string.bc_settings_height_above_sight,
                instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_MM ?
                        Math.round(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString() :
                        instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_CM ?
                                instance.formatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString() :
                                instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_IN ?
                                        instance.twistFormatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString() : "");

        // This row uses the plain arrow layout and gets no info text.
        clickIntervalView = createClickIntervalItem(inflater, R.string.click_settings_title);

        // getLocalizationClick is used directly as an index, so it must lie between 0 and 3.
        clickTypeView = createItem(inflater, R.string.localization_clicks,clicksType.get(instance.getLocalizationClick()));

        return view;
    }

    @Override
    protected void setTitleItem(View view, String text, LayoutInflater inflater) {
        // Kept in titleAction so later renames and broadcasts can change the title without another
        // lookup.
        titleAction = (TextView) view.findViewById(R.id.textTitle);
        titleAction.setText(text);

        // The home icon is drawn from parentTitle, the title of the screen this one was opened
        // from.
        Bitmap bitmap = createHomeIconBitmap(parentTitle);

        ImageButton btnHome = (ImageButton) view.findViewById(R.id.btnHome);
        btnHome.setImageBitmap(bitmap);
        // Home acts as the system back action.
        btnHome.setOnClickListener(v -> getActivity().onBackPressed());

        Button btnRename = (Button) view.findViewById(R.id.btnRename);
        btnRename.setOnClickListener(onButtonRenameClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("myLogs", "Sight settings resume");

        // Re-read on resume, because the current weapon or sight may have changed while this
        // screen was hidden.
        weaponIndex = instance.getCurrentGun();
        sightIndex = instance.getCurrentSight(weaponIndex);
    }

    @Override
    protected void updateItemInfo(View view, String info) {
        // Expects the row view to contain a textInfo view; the height and click-type rows use the
        // arrow-info layout.
        TextView itemInfo = (TextView) view.findViewById(R.id.textInfo);
        itemInfo.setText(info);
    }

    View.OnClickListener onButtonRenameClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pre-fills the dialog with the current name. The new name arrives in onActivityResult
            // under REQUEST_RENAME.
            showEditTextDialog(instance.getSightName(weaponIndex, sightIndex), REQUEST_RENAME, "dialogEditText");
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all three rows and tells them apart by identity with the stored
            // views.
            if (v == heightOfSightView) {
                // Records the unit now, so the later result is read the same way the dialog was
                // built.
                currentDimension = instance.getLocalizationHeightAboveSight();

                String title = getString(R.string.bc_settings_height_above_sight) + ", " + instance.getHeightAboveSightLocalizationString();

                // Each unit gets its own dialog. mm uses an integer dialog; cm uses a float dialog
                // with step 0.1 and inches use step 0.01. All share the range 0 to 300 in the
                // displayed unit.
                if (currentDimension == Vampire.HEIGHT_DIMENSION_MM) {
                    int currentValue = Math.round(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight()));
                    // Clamps the start value into the dialog range. For example, 312.4 mm rounds
                    // to 312 and is cut to 300; a negative value starts at 0.
                    if (currentValue < 0) {
                        currentValue = 0;
                    }
                    if (currentValue > 300) {
                        currentValue = 300;
                    }
                    showIntDialog(title, currentValue, 0, 300, REQUEST_ENEMY_HEIGHT, "bc");
                } else if (currentDimension == Vampire.HEIGHT_DIMENSION_CM) {
                    float currentValue = instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight());
                    if (currentValue < 0) {
                        currentValue = 0;
                    }
                    if (currentValue > 300) {
                        currentValue = 300;
                    }
                    showFloatDialog(title, currentValue, 0f, 300f, 0.1f, REQUEST_ENEMY_HEIGHT, "bc");
                } else if (currentDimension == Vampire.HEIGHT_DIMENSION_IN) {
                    float currentValue = instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight());
                    if (currentValue < 0) {
                        currentValue = 0;
                    }
                    if (currentValue > 300) {
                        currentValue = 300;
                    }
                    showFloatDialog(title, currentValue, 0f, 300f, 0.01f, REQUEST_ENEMY_HEIGHT, "bc");
                }
            } else if (v == clickIntervalView) {
                // The host activity shows the click-interval child screen.
                activity.showParametersFragment(clickSettingsFragment);
            } else if (v == clickTypeView) {
                // Pre-selects the stored click unit; the chosen index returns under
                // REQUEST_CLICK_LOCALIZATION.
                showRadioButtonsDialog(getResources().getString(R.string.localization_clicks), clicksType,
                        instance.getLocalizationClick(), REQUEST_CLICK_LOCALIZATION, "localization");
            }
        }
    };

    /**
     * Delegates to the five-argument overload with the arrow-info layout and the shared row
     * listener.
     */
    View createItem(LayoutInflater inflater, int nameId, String info) {
        return createItem(inflater, R.layout.item_arrow_info, nameId, info, onClickListener);
    }

    /**
     * Unlike the overload above, this one sets no info text.
     */
    View createItem(LayoutInflater inflater, int layout, int nameId, View.OnClickListener listener) {

        // Inflating with attachToRoot false and then calling addView gives the row the container's
        // layout params and places it after the rows already added.
        View view = inflater.inflate(layout, linearLayout, false);
        TextView itemName = (TextView) view.findViewById(R.id.tvName);
        itemName.setText(nameId);
        view.setOnClickListener(listener);

        linearLayout.addView(view);
        return view;

    }

    /**
     * Builds the click-interval row. It is the same as the four-argument createItem, with the
     * plain arrow layout and the shared listener fixed.
     */
    View createClickIntervalItem(LayoutInflater inflater, int nameId) {
        View view = inflater.inflate(R.layout.item_arrow, linearLayout, false);
        TextView itemName = (TextView) view.findViewById(R.id.tvName);
        itemName.setText(nameId);
        view.setOnClickListener(onClickListener);

        linearLayout.addView(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled dialogs change nothing. A result missing the "result" extra falls back to 0,
        // 0f or null.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQUEST_ENEMY_HEIGHT:
                    TextView tv = (TextView) heightOfSightView.findViewById(R.id.textInfo);
                    // Branches on the unit saved when the dialog opened, not on the current unit.
                    // The dialog type must match that unit.
                    if (currentDimension == Vampire.HEIGHT_DIMENSION_MM) {
                        int result = data.getIntExtra("result", 0);
                        tv.setText("" + result +  " " + instance.getHeightAboveSightLocalizationString());
                        // The mm branch stores the integer as returned. The cm and inch branches
                        // convert the localized float back through fromLocalizedHeightAboveSight
                        // before storing and writing it.
                        instance.setHeightAboveSight(result);

                        activity.writeBCOptionsHeightAboveSight(result);
                    } else if (currentDimension == Vampire.HEIGHT_DIMENSION_CM) {
                        float result = data.getFloatExtra("result", 0f);
                        tv.setText(instance.formatter.format(result) + " " +  instance.getHeightAboveSightLocalizationString());
                        instance.setHeightAboveSight(instance.fromLocalizedHeightAboveSight(result));

                        activity.writeBCOptionsHeightAboveSight(instance.fromLocalizedHeightAboveSight(result));
                    } else if (currentDimension == Vampire.HEIGHT_DIMENSION_IN) {
                        float result = data.getFloatExtra("result", 0f);
                        tv.setText(instance.twistFormatter.format(result) + " " +  instance.getHeightAboveSightLocalizationString());
                        instance.setHeightAboveSight(instance.fromLocalizedHeightAboveSight(result));

                        activity.writeBCOptionsHeightAboveSight(instance.fromLocalizedHeightAboveSight(result));
                    }
                    break;

                case REQUEST_CLICK_LOCALIZATION:
                    // An index into clicksType, chosen from the list the dialog was given.
                    int clickLocalizationPosition = data.getIntExtra("result", 0);

                    TextView textTypeClick = (TextView) clickTypeView.findViewById(R.id.textInfo);
                    textTypeClick.setText(clicksType.get(clickLocalizationPosition));

                    instance.setLocalizationClick(clickLocalizationPosition);

                    // After the row and the instance are updated, the activity persists the new
                    // choice.
                    activity.writeLocalizationClick(clickLocalizationPosition);
                    break;

                case REQUEST_RENAME:
                    String str = data.getStringExtra("result");
                    // The instance, the title and the stored name all receive the same string.
                    instance.setSightName(weaponIndex, sightIndex, str);
                    titleAction.setText(str);

                    // sight names are stored in blocks of 8 per weapon
                    int index = weaponIndex*MainActivity.SIGHT_AMOUNT + sightIndex;
                    // Saves the name under the flat index computed above; for example, weapon 1
                    // and sight 2 give SIGHT_AMOUNT + 2.
                    activity.writeSightName(index, str);
                    break;

            }
        }
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // A weapon change re-reads both indices, because the current sight is looked up
                // per weapon.
                if ("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED".equals(action)) {
                    weaponIndex = instance.getCurrentGun();
                    sightIndex = instance.getCurrentSight(weaponIndex);
                    titleAction.setText(instance.getSightName(weaponIndex, sightIndex));
                } else if ("com.teltelin.vampire.vampire.CURRENT_SIGHT_CHANGED".equals(action)) {
                    // A sight change keeps weaponIndex and re-reads only the sight of the weapon
                    // already shown.
                    sightIndex = instance.getCurrentSight(weaponIndex);
                    titleAction.setText(instance.getSightName(weaponIndex, sightIndex));
                } else if ("com.teltelin.vampire.vampire.SIGHT_NAME_CHANGED".equals(action)) {
                    // -1 is the fallback when an id extra is absent; it cannot equal a real index.
                    int receivedweaponIndex = intent.getIntExtra("com.teltelin.vampire.vampire.WEAPON_ID", -1);
                    int receivedSightIndex = intent.getIntExtra("com.teltelin.vampire.vampire.SIGHT_ID", -1);

                    if (receivedweaponIndex == weaponIndex && receivedSightIndex == sightIndex) {
                        titleAction.setText(instance.getSightName(weaponIndex, sightIndex));
                    }

                    titleAction.setText(instance.getSightName(weaponIndex, sightIndex));
                } else if ("com.teltelin.vampire.vampire.BCOPTIONS_HEIGHT_ABOVE_SIGHT_CHANGED".equals(action)) {
                    // Same unit-dependent formatting as in onCreateView: rounded mm, formatter for
                    // cm, twistFormatter for inches.
                    String value = "";
                    if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_MM)
                        value = "" + Math.round(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_CM)
                        value = instance.formatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_IN)
                        value = instance.twistFormatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    updateItemInfo(heightOfSightView, value);

                    // Refreshes an open height dialog, matched by REQUEST_ENEMY_HEIGHT, so it shows
                    // the value that changed elsewhere.
                    if (dialogIntEdit != null && dialogIntEdit.isVisible()) {
                        if (dialogIntEdit.getTargetRequestCode() == REQUEST_ENEMY_HEIGHT) {
                            dialogIntEdit.updateValue(Math.round(instance.getHeightAboveSight()));
                        }
                    } else if (dialogFloatEdit != null && dialogFloatEdit.isVisible()) {
                        if (dialogFloatEdit.getTargetRequestCode() == REQUEST_ENEMY_HEIGHT) {
                            dialogFloatEdit.updateValue(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight()));
                        }
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_CLICKS_CHANGED".equals(action)) {
                    // Re-indexes clicksType with the new stored value.
                    updateItemInfo(clickTypeView, clicksType.get(instance.getLocalizationClick()));

                    // Moves the selection in an open click-type dialog, REQUEST_CLICK_LOCALIZATION,
                    // when the click unit changes from outside this screen.
                    if (dialogRadioButtons != null && dialogRadioButtons.isVisible()) {
                        if (dialogRadioButtons.getTargetRequestCode() == REQUEST_CLICK_LOCALIZATION) {
                            dialogRadioButtons.setSelectedOptionIndex(instance.getLocalizationClick());
                        }
                    }

                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_HEIGHT_ABOVE_SIGHT_CHANGED".equals(action)) {
                    // The unit itself changed, so the row text is rebuilt in the new unit first.
                    String value = "";
                    if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_MM)
                        value = "" + Math.round(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_CM)
                        value = instance.formatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_IN)
                        value = instance.twistFormatter.format(instance.toLocalizedHeightAboveSight(instance.getHeightAboveSight())) + " " + instance.getHeightAboveSightLocalizationString();
                    updateItemInfo(heightOfSightView, value);

                    // Only a height dialog left in the wrong form is handled. In mm an open float
                    // dialog is replaced by an integer one. In cm or inches an open integer dialog
                    // is replaced by a float one, and an open float dialog is updated in place
                    // with the new step.
                    if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_MM) {
                        if (dialogFloatEdit != null && dialogFloatEdit.isVisible()) {
                            if (dialogFloatEdit.getTargetRequestCode() == REQUEST_ENEMY_HEIGHT) {
                                // Converts the dialog's current value out of the old unit held in
                                // currentDimension, then into the new unit. currentDimension must
                                // still hold the old unit here, so it is updated only after this
                                // step.
                                float newValue = instance.toLocalizedHeightAboveSight(instance.fromLocalizedHeightAboveSight(dialogFloatEdit.getCurrentValue(), currentDimension));
                                // Dismissed before the replacement is shown, so only one height
                                // dialog is open.
                                dialogFloatEdit.dismiss();

                                // Keeps the converted value inside the 0 to 300 range of the new
                                // dialog. For example, 317.5 becomes 300 and is then rounded for
                                // the integer dialog.
                                if (newValue < 0) {
                                    newValue = 0;
                                } else if (newValue > 300) {
                                    newValue = 300;
                                }

                                String title = getResources().getString(R.string.bc_settings_height_above_sight) + ", " + instance.getHeightAboveSightLocalizationString();

                                // The replacement dialog reuses REQUEST_ENEMY_HEIGHT, so its
                                // result still reaches the height branch of onActivityResult.
                                showIntDialog(title, Math.round(newValue), 0, 300, REQUEST_ENEMY_HEIGHT, "bc");

                                // The dialog now matches the new unit, so later results and
                                // conversions read it in that unit.
                                currentDimension = instance.getLocalizationHeightAboveSight();
                            }
                        }
                    } else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_CM) {
                        // Going to cm from an integer (mm) dialog needs a float dialog with step
                        // 0.1, so the old dialog is swapped.
                        if (dialogIntEdit != null && dialogIntEdit.isVisible()) {
                            if (dialogIntEdit.getTargetRequestCode() == REQUEST_ENEMY_HEIGHT) {
                                float newValue = instance.toLocalizedHeightAboveSight(instance.fromLocalizedHeightAboveSight(dialogIntEdit.getCurrentValue(), currentDimension));
                                dialogIntEdit.dismiss();

                                if (newValue < 0) {
                                    newValue = 0;
                                } else if (newValue > 300) {
                                    newValue = 300;
                                }

                                String title = getString(R.string.bc_settings_height_above_sight) + ", " + instance.getHeightAboveSightLocalizationString();

                                showFloatDialog(title, newValue, 0f, 300f, 0.1f, REQUEST_ENEMY_HEIGHT, "bc");

                                currentDimension = instance.getLocalizationHeightAboveSight();
                            }
                        } else if (dialogFloatEdit != null && dialogFloatEdit.isVisible()) {
                            // A float dialog already open, for example one in inches, is kept and
                            // given the cm title, range, step and converted value.
                            if (dialogFloatEdit.getTargetRequestCode() == REQUEST_ENEMY_HEIGHT) {

                                float newValue = instance.toLocalizedHeightAboveSight(instance.fromLocalizedHeightAboveSight(dialogFloatEdit.getCurrentValue(), currentDimension));

                                if (newValue < 0) {
                                    newValue = 0;
                                } else if (newValue > 300) {
                                    newValue = 300;
                                }

                                String title = getString(R.string.bc_settings_height_above_sight) + ", " + instance.getHeightAboveSightLocalizationString();

                                // The title carries the unit string, so it is rebuilt for the new
                                // unit.
                                dialogFloatEdit.updateTitle(title);

                                dialogFloatEdit.updateMinValue(0);
                                dialogFloatEdit.updateMaxValue(300f);
                                dialogFloatEdit.updateStep(0.1f);

                                dialogFloatEdit.updateValue(newValue);

                                currentDimension = instance.getLocalizationHeightAboveSight();
                            }
                        }
                    } else if (instance.getLocalizationHeightAboveSight() == Vampire.HEIGHT_DIMENSION_IN) {
                        // Going to inches mirrors the cm case, but with step 0.01.
                        if (dialogIntEdit != null && dialogIntEdit.isVisible()) {
                            if (dialogIntEdit.getTargetRequestCode() == REQUEST_ENEMY_HEIGHT) {
                                float newValue = instance.toLocalizedHeightAboveSight(instance.fromLocalizedHeightAboveSight(dialogIntEdit.getCurrentValue(), currentDimension));
                                dialogIntEdit.dismiss();

                                if (newValue < 0) {
                                    newValue = 0;
                                } else if (newValue > 300) {
                                    newValue = 300;
                                }

                                String title = getResources().getString(R.string.bc_settings_height_above_sight) + ", " + instance.getHeightAboveSightLocalizationString();

                                showFloatDialog(title, newValue, 0f, 300f, 0.01f, REQUEST_ENEMY_HEIGHT, "bc");

                                currentDimension = instance.getLocalizationHeightAboveSight();
                            }
                        } else if (dialogFloatEdit != null && dialogFloatEdit.isVisible()) {
                            if (dialogFloatEdit.getTargetRequestCode() == REQUEST_ENEMY_HEIGHT) {

                                // Converted from the unit the dialog was showing, which may be cm.
                                float newValue = instance.toLocalizedHeightAboveSight(instance.fromLocalizedHeightAboveSight(dialogFloatEdit.getCurrentValue(), currentDimension));

                                if (newValue < 0) {
                                    newValue = 0;
                                } else if (newValue > 300) {
                                    newValue = 300;
                                }

                                String title = getString(R.string.bc_settings_height_above_sight) + ", " + instance.getHeightAboveSightLocalizationString();

                                dialogFloatEdit.updateTitle(title);
                                dialogFloatEdit.updateMinValue(0f);
                                dialogFloatEdit.updateMaxValue(300f);
                                dialogFloatEdit.updateStep(0.01f);

                                dialogFloatEdit.updateValue(newValue);

                                // Set last, after every update that depended on the old unit.
                                currentDimension = instance.getLocalizationHeightAboveSight();
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    protected IntentFilter createFilter() {
        // Lists the six broadcast actions the receiver handles; each one has a matching branch in
        // onReceive.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.teltelin.vampire.vampire.SIGHT_NAME_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_WEAPON_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.CURRENT_SIGHT_CHANGED");

        intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_HEIGHT_ABOVE_SIGHT_CHANGED");

        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_CLICKS_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_HEIGHT_ABOVE_SIGHT_CHANGED");

        return intentFilter;
    }

}
