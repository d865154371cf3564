/*
 * Edits one bullet velocity point: its muzzle speed and the temperature it was measured at, with a
 * delete action. setBulletVelocityPoint, and optionally setTitle, must be called before
 * onCreateView, which reads point to fill both rows. Tapping a row opens an integer dialog in the
 * current display units, clamped to a per-unit range. The picked value comes back through
 * onActivityResult, is converted back, stored on point and written through activity by the point's
 * index. A broadcast receiver keeps the rows and any open dialog in step when the display units or
 * the point's values change elsewhere.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltelin.vampire.vampire.BulletVelocityPoint;
import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.Vampire;

public class AddBulletVelocityPoint extends BaseFragment {

    /**
     * Request codes tag each dialog. onActivityResult uses them to pick the field to update, and
     * the receiver uses them to tell which field an open dialog edits.
     */
    private static final int REQUEST_MUZZLE_VELOCITY            = 0x01;
    private static final int REQUEST_V0_TEMP                    = 0x02;

    private Button deletePointView;

    private View measurementTemperatureView;
    private View muzzleVelocityView;

    private BulletVelocityPoint point;

    /**
     * Holds the units that were active when the open dialog was shown. On a unit switch the
     * receiver converts the dialog's value out of these units, then updates this field so a second
     * switch converts from the right ones.
     */
    private int currentDimension;

    /**
     * Left empty, onCreateView falls back to the default add-point title resource.
     */
    private String title = "";

    public void setTitle(String title) {
        this.title = title;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view == muzzleVelocityView) {

                // Recorded at open time so that a unit change while the dialog is showing can
                // convert its value from these units.
                currentDimension = instance.getLocalizationSpeed();

                // allowed range depends on the selected speed units
                int min;
                int max;
                // The km/h bounds are the m/s ones times 3.6 (250 × 3.6 = 900, 1350 × 3.6 = 4860),
                // so both describe the same span. The receiver repeats this table, and the two
                // copies must be changed together.
                switch (instance.getLocalizationSpeed()) {
                    case Vampire.SPEED_DIMENSION_M_S:
                        min = 250;
                        max = 1350;
                        break;
                    case Vampire.SPEED_DIMENSION_F_S:
                        min = 820;
                        max = 4429;
                        break;
                    case Vampire.SPEED_DIMENSION_KM_H:
                        min = 900;
                        max = 4860;
                        break;
                    default:
                        min = 559;
                        max = 3020;
                        break;
                }

                // The stored speed is shown in current units and clamped so the dialog never opens
                // outside its bounds; for example, 1400 in m/s opens at 1350.
                int value = Math.round(instance.toLocalizedSpeed(point.getSpeed()));

                if (value > max)
                    value = max;

                if (value < min)
                    value = min;

                showIntDialog(getString(R.string.bc_settings_start_speed) + ", " + instance.getSpeedLocalizationString(),
                        value,
                        min,
                        max,
                        1,
                        true,
                        false,
                        false,
                        getString(R.string.dialog_edit_mode_auto),
                        false,
                        REQUEST_MUZZLE_VELOCITY,
                        "bc");

            } else if (view == measurementTemperatureView) {

                currentDimension = instance.getLocalizationTemperature();

                // Celsius allows -40 to 65, and any other temperature unit allows -60 to 180. For
                // example, 70 in Celsius is clamped to 65 before the dialog opens.
                int min = instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C ? -40 : -60;
                int max = instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C ? 65 : 180;

                int value = Math.round(instance.toLocalizedTemperature(point.getTemperature()));

                if (value > max)
                    value = max;

                if (value < min)
                    value = min;

                showIntDialog(getString(R.string.bc_settings_v0_temperature) + ", " + instance.getTemperatureLocalizationString(),
                        value,
                        min,
                        max,
                        1,
                        true,
                        true,
                        false,
                        getString(R.string.dialog_edit_mode_auto),
                        false,
                        REQUEST_V0_TEMP,
                        "bc");

            } else if (view == deletePointView) {

                // The write addresses the point by its position, so the index is looked up first;
                // onBackPressed then leaves this screen.
                int index = instance.getBulletVelocityPointIndex(point);
                activity.writeBulletVelocityPointDelete(index);

                activity.onBackPressed();
            }
        }
    };

    public void setBulletVelocityPoint(BulletVelocityPoint point) {
        this.point = point;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = super.onCreateView(inflater, container, savedInstanceState);

        // A title given through setTitle replaces the default add-point title.
        if (title.length() != 0)
            setTitleItem(result, title, inflater);
        else
            setTitleItem(result, R.string.bc_settings_bullet_velocity_add_point, inflater);

        // Both rows start from point's stored values in the current units. The views are kept so
        // the listener can identify the clicked row and the receiver can rewrite its text.
        muzzleVelocityView      = createItem(inflater, R.layout.item_arrow_info, R.string.bc_settings_start_speed, Math.round(instance.toLocalizedSpeed(point.getSpeed())) + " " + instance.getSpeedLocalizationString(), onClickListener);
        measurementTemperatureView = createItem(inflater, R.layout.item_arrow_info, R.string.bc_settings_v0_temperature, Math.round(instance.toLocalizedTemperature(point.getTemperature())) + " " + instance.getTemperatureLocalizationString(), onClickListener);

        deletePointView = addButtonView(getString(R.string.bc_settings_velocity_point_delete), buttonLayout, onClickListener);

        if (point == null)
            deletePointView.setVisibility(View.GONE);

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            // The dialog value is in the current display units, because the receiver keeps an open
            // dialog in step with them. It is shown as is, then converted with fromLocalized…
            // before being stored on point and written. A missing "result" extra reads as 0.
            int value = data.getIntExtra("result", 0);

            switch (requestCode) {
                case REQUEST_MUZZLE_VELOCITY:
                    TextView tvMuzzleVelocity = (TextView) muzzleVelocityView.findViewById(R.id.textInfo);
                    tvMuzzleVelocity.setText(value + " " + instance.getSpeedLocalizationString());
                    point.setSpeed(instance.fromLocalizedSpeed(value));
                    // The index is found from point itself, so point must be the same object the
                    // instance's list holds.
                    activity.writeBulletVelocityPointSpeed(instance.getBulletVelocityPointIndex(point), instance.fromLocalizedSpeed(value));
                    break;
                case REQUEST_V0_TEMP:
                    TextView tvV0Temperature = (TextView) measurementTemperatureView.findViewById(R.id.textInfo);
                    tvV0Temperature.setText(value + " " + instance.getTemperatureLocalizationString());
                    point.setTemperature(instance.fromLocalizedTemperature(value));
                    activity.writeBulletVelocityPointTemperature(instance.getBulletVelocityPointIndex(point), instance.fromLocalizedTemperature(value));
                    break;
            }
        }
    }

    @Override
    protected BroadcastReceiver createReceiver() {

        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                // Shared by the two unit-change branches, which recompute bounds and value for the
                // new units.
                int min, max, value;

                // On a unit change the row text is always redrawn. The dialog is adjusted only if
                // it is showing and was opened for this field, since its title, bounds and value
                // all depend on the units.
                if ("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED".equals(action)) {

                    String tmpString = Math.round(instance.toLocalizedTemperature(point.getTemperature())) + " " + instance.getTemperatureLocalizationString();
                    updateItemInfo(measurementTemperatureView, tmpString);

                    if (dialogIntEdit != null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_V0_TEMP) {

                        tmpString = getString(R.string.bc_settings_v0_temperature) + ", " + instance.getTemperatureLocalizationString();

                        min = instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C ? -40 : -60;
                        max = instance.getLocalizationTemperature() == Vampire.TEMPERATURE_DIMENSION_C ? 65 : 180;

                        // convert the dialog value from the previous units to the new ones
                        value = Math.round(instance.toLocalizedTemperature(instance.fromLocalizedTemperature(dialogIntEdit.getCurrentValue(), currentDimension)));

                        // The converted value can land outside the new bounds, so it is clamped
                        // again before the dialog is updated.
                        if (value > max)
                            value = max;

                        if (value < min)
                            value = min;

                        // The title, bounds and value are all replaced so that the dialog matches
                        // the new units.
                        dialogIntEdit.updateTitle(tmpString);
                        dialogIntEdit.updateMinValue(min);
                        dialogIntEdit.updateMaxValue(max);
                        dialogIntEdit.updateValue(value);

                        // Once the dialog holds the new units, currentDimension follows, so a
                        // further switch converts from these.
                        currentDimension = instance.getLocalizationTemperature();
                    }

                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_SPEED_CHANGED".equals(action)) {

                    String tmpString = Math.round(instance.toLocalizedSpeed(point.getSpeed())) + " " + instance.getSpeedLocalizationString();
                    updateItemInfo(muzzleVelocityView, tmpString);

                    if (dialogIntEdit != null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_MUZZLE_VELOCITY) {

                        tmpString = getString(R.string.bc_settings_start_speed) + ", " + instance.getSpeedLocalizationString();

                        // Same per-unit table as in the click listener; both must stay equal.
                        switch (instance.getLocalizationSpeed()) {
                            case Vampire.SPEED_DIMENSION_M_S:
                                min = 250;
                                max = 1350;
                                break;
                            case Vampire.SPEED_DIMENSION_F_S:
                                min = 820;
                                max = 4429;
                                break;
                            case Vampire.SPEED_DIMENSION_KM_H:
                                min = 900;
                                max = 4860;
                                break;
                            default:
                                min = 559;
                                max = 3020;
                                break;
                        }

                        // convert the dialog value from the previous units to the new ones
                        value = Math.round(instance.toLocalizedSpeed(instance.fromLocalizedSpeed(dialogIntEdit.getCurrentValue(), currentDimension)));

                        if (value > max)
                            value = max;

                        if (value < min)
                            value = min;

                        dialogIntEdit.updateTitle(tmpString);
                        dialogIntEdit.updateMinValue(min);
                        dialogIntEdit.updateMaxValue(max);
                        dialogIntEdit.updateValue(value);

                        // Keeps the next conversion starting from the units the dialog now shows.
                        currentDimension = instance.getLocalizationSpeed();
                    }

                } else if ("com.teltelin.vampire.vampire.BULLET_VELOCITY_V0_POINT_CHANGED".equals(action)) {

                    // The point's speed changed outside this screen. The row is refreshed, and an
                    // open speed dialog gets the new value without clamping and without touching
                    // currentDimension.
                    String tmpString = Math.round(instance.toLocalizedSpeed(point.getSpeed())) + " " + instance.getSpeedLocalizationString();

                    updateItemInfo(muzzleVelocityView, tmpString);

                    if (dialogIntEdit != null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_MUZZLE_VELOCITY)
                        dialogIntEdit.updateValue(Math.round(instance.toLocalizedSpeed(point.getSpeed())));

                } else if ("com.teltelin.vampire.vampire.BULLET_VELOCITY_TV0_POINT_CHANGED".equals(action)) {

                    // Same handling for the measurement temperature: the row is rewritten, and an
                    // open temperature dialog takes the new value as is.
                    String tmpString = Math.round(instance.toLocalizedTemperature(point.getTemperature())) + " " + instance.getTemperatureLocalizationString();

                    updateItemInfo(measurementTemperatureView, tmpString);

                    if (dialogIntEdit != null && dialogIntEdit.isVisible() && dialogIntEdit.getTargetRequestCode() == REQUEST_V0_TEMP)
                        dialogIntEdit.updateValue(Math.round(instance.toLocalizedTemperature(point.getTemperature())));

                }
            }
        };
    }

    @Override
    protected IntentFilter createFilter() {

        // These four actions match the receiver's four branches, so a new branch also needs its
        // action added here to be delivered.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_SPEED_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BULLET_VELOCITY_V0_POINT_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BULLET_VELOCITY_TV0_POINT_CHANGED");

        return intentFilter;
    }
}
