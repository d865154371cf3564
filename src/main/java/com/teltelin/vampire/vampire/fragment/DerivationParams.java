/*
 * Builds a screen for the spin-drift (derivation) settings and keeps it in step with the shared
 * `instance` object. onCreateView adds a checkbox row for the derivation flag, five editable rows
 * (twist value, twist direction, caliber, bullet weight, bullet length) and a read-only FGS line,
 * each shown in the unit currently selected for its quantity. A tap is routed through
 * onClickListener to an int, float or radio dialog tagged with a request code. onActivityResult
 * takes the chosen value, converts it out of the displayed unit, stores it on `instance` and
 * writes it through `activity`. The receiver from createReceiver, listening to the actions in
 * createFilter, redraws rows and any open dialog when a value or a unit changes elsewhere, and
 * uses currentDimension to convert a dialog's pending value from the unit it was entered in.
 */
package com.teltelin.vampire.vampire.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.Vampire;

import java.text.NumberFormat;
import java.util.ArrayList;

public class DerivationParams extends BaseFragment{
    /**
     * Row views kept so onClickListener can tell which row was tapped by identity, and so the
     * receiver and onActivityResult can find each row's text views for redrawing.
     */
    View enableDerivationView;
    View twistValue;
    View twistDirection;
    View caliber;
    View bulletWeight;
    View bulletLength;
    View fgs;

    CheckBox enableDerivationCheckBox;

    /**
     * POSITION_DERIVATION is a bit index into the use-params byte, not a request code. The
     * REQUEST_ values tag dialogs; each is matched in onActivityResult and against
     * getTargetRequestCode() in the receiver, so they must stay distinct from one another.
     */
    private static final int POSITION_DERIVATION        = 0;
    private static final int REQUEST_TWIST_VALUE        = 1;
    private static final int REQUEST_TWIST_DIRECTION    = 2;
    private static final int REQUEST_CALIBER            = 3;
    private static final int REQUEST_TWIST_BULLET_WEIGHT     = 4;
    private static final int REQUEST_TWIST_BULLET_LENGTH    = 5;

    /**
     * Set whenever a twist, caliber, weight or length dialog opens, and passed as the source unit
     * to the fromLocalized...(value, currentDimension) calls in the receiver. After each
     * conversion it is reset to the new unit, so a second unit switch while the same dialog is
     * open converts from the right unit.
     */
    int currentDimension; //used to store current dimension of values to correctly handle changing of measurement system while in dialog

    /**
     * Index 0 is left and index 1 is right. The stored twist direction and the radio dialog's
     * result are both used directly as indexes here, so they must be 0 or 1.
     */
    ArrayList<String> twistDirectionType;

    /**
     * Builds the rows in screen order and fills each one from `instance` in the unit currently
     * selected. The title is set first, then the checkbox row, then the five editable rows, then
     * the FGS line; createCheckItem and createItemInfo add their rows to linearLayout as soon as
     * they are built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleItem(view, R.string.derivation_params_title, inflater);

        // Filled before the twist-direction row is created, because that row's text is looked up
        // in this list.
        twistDirectionType = new ArrayList<String>();
        twistDirectionType.add(getResources().getString(R.string.derivation_params_twist_direction_left));
        twistDirectionType.add(getResources().getString(R.string.derivation_params_twist_direction_right));

        enableDerivationView = createCheckItem(inflater, R.string.derivation_params_usage);
        enableDerivationCheckBox = (CheckBox) enableDerivationView.findViewById(R.id.checkBox);
        enableDerivationCheckBox.setOnClickListener(onClickListener);
        // Example: a use-params byte of 0b0101 shifted right by 0 and masked with 1 gives 1, so
        // the box starts checked; 0b0100 gives 0 and leaves it unchecked.
        byte bsoptionsUseParams = instance.getBcoptionsUseParams();
        enableDerivationCheckBox.setChecked(((bsoptionsUseParams >> POSITION_DERIVATION) & 1) == 1);

        // In the MM twist unit the value is rounded to a whole number, so 254.6 displays as "255"
        // followed by the unit string; the other twist units go through twistFormatter and keep
        // their fraction. The receiver rebuilds this same string on value and unit changes.
        twistValue = createItem(inflater, R.layout.item_arrow_info, R.string.derivation_params_twist_value,
                instance.getLocalizationTwistValue() == Vampire.TWIST_DIMENSION_MM? (Math.round(instance.toLocalizedTwistValue(instance.getSpinDriftTwistValue()))) + " " + instance.getTwistValueLocalizationString() :
                        instance.twistFormatter.format(instance.toLocalizedTwistValue(instance.getSpinDriftTwistValue())) + " " + instance.getTwistValueLocalizationString(), onClickListener);

        twistDirection = createItem(inflater, R.layout.item_arrow_info, R.string.derivation_params_twist_direction,
                twistDirectionType.get(instance.getSpinDriftTwistDirection()), onClickListener);

        // Inch sizes are formatted with ballisticFormatter and all other size units with
        // twistFormatter. Bullet length uses the same choice, and the receiver's size-unit branch
        // repeats it.
        caliber = createItem(inflater, R.layout.item_arrow_info, R.string.derivation_params_caliber,
                (instance.getLocalizationBulletSize()==Vampire.BULLET_SIZE_DIMENSION_IN? instance.ballisticFormatter.format(instance.toLocalizedBulletSize(instance.getSpinDriftCaliber()))
                        : instance.twistFormatter.format(instance.toLocalizedBulletSize(instance.getSpinDriftCaliber()))) + " " + instance.getBulletSizeLocalizationString(), onClickListener);

        // Grain weights use instance.formatter and every other weight unit uses twistFormatter.
        // The weight dialogs follow the same split: a 0.1 step for grains, and a 0.05 step with
        // two fraction digits otherwise.
        bulletWeight = createItem(inflater, R.layout.item_arrow_info, R.string.derivation_params_bullet_weight,
                (instance.getLocalizationBulletWeight() == Vampire.BULLET_WEIGHT_DIMENSION_GR? instance.formatter.format(instance.toLocalizedBulletWeight(instance.getSpinDriftBulletWeight())) :
                        instance.twistFormatter.format(instance.toLocalizedBulletWeight(instance.getSpinDriftBulletWeight()))) + " " + instance.getBulletWeightLocalizationString(), onClickListener);

        bulletLength = createItem(inflater, R.layout.item_arrow_info, R.string.derivation_params_bullet_length,
                (instance.getLocalizationBulletSize() == Vampire.BULLET_SIZE_DIMENSION_IN? instance.ballisticFormatter.format(instance.toLocalizedBulletSize(instance.getSpinDriftBulletLength())) :
                        instance.twistFormatter.format(instance.toLocalizedBulletSize(instance.getSpinDriftBulletLength())))+ " " + instance.getBulletSizeLocalizationString(), onClickListener);

        // FGS is display only: this row gets no click listener, and its label and value share one
        // text that the receiver replaces in full through updateItemInfoFgs.
        fgs = createItemInfo(inflater, getResources().getString(R.string.derivation_params_fgs) + " " + instance.twistFormatter.format(instance.getSpinDriftFGS()));

        return view;
    }

    /**
     * One listener serves every row and the checkbox. Branches compare the clicked view by
     * identity against the stored row views, so a view that matches no branch does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on the checkbox itself reports the checkbox, not its row. Switching to its
            // parent lets it match enableDerivationView, which assumes the checkbox is a direct
            // child of the inflated row.
            if (v.getId() == R.id.checkBox) {
                v = (View) v.getParent();
            }
            if (v == enableDerivationView) {
                byte bsoptionsUseParams = instance.getBcoptionsUseParams();
                // The new state is the inverse of the stored bit, not the checkbox's own state, so
                // row taps and checkbox taps toggle in the same way. setChecked then forces the
                // box to match. Example: a byte of 0x06 has bit 0 clear, so enable is true and the
                // new byte is 0x06 | 0x01 = 0x07; a byte of 0x07 becomes 0x07 & ~0x01 = 0x06.
                boolean enable = ((bsoptionsUseParams >> POSITION_DERIVATION) & 1) == 0;
                enableDerivationCheckBox.setChecked(enable);
                byte newUseParams = enable ? (byte)(bsoptionsUseParams | (1 << POSITION_DERIVATION)) :
                        (byte)(bsoptionsUseParams & ~(1 << POSITION_DERIVATION));
                // The in-memory value is updated before the write through activity, so later reads
                // of getBcoptionsUseParams see the new bits.
                instance.setBcoptionsUseParams(newUseParams);
                activity.writeBCOptionsUseParams(newUseParams);

            } else if (v == twistValue) {
                // Records the unit in which the dialog's value is expressed, so a unit change
                // while the dialog is open can convert it.
                currentDimension = instance.getLocalizationTwistValue();
                // MM uses an integer dialog with a rounded starting value; CM and IN use float
                // dialogs with a 0.01 step and their own bounds. If the twist unit matches none of
                // the three constants, no dialog is shown, although currentDimension has already
                // been set.
                if (instance.getLocalizationTwistValue() == Vampire.TWIST_DIMENSION_MM)
                    showIntDialog(getString(R.string.derivation_params_twist_value) + ", " + instance.getTwistValueLocalizationString(),
                            Math.round(instance.toLocalizedTwistValue(instance.getSpinDriftTwistValue())),
                            9, 965, REQUEST_TWIST_VALUE, "bc");
                else if (instance.getLocalizationTwistValue() == Vampire.TWIST_DIMENSION_CM)
                    showFloatDialog(getString(R.string.derivation_params_twist_value) + ", " + instance.getTwistValueLocalizationString(),
                            instance.toLocalizedTwistValue(instance.getSpinDriftTwistValue()), 0.87f, 96.52f, 0.01f, REQUEST_TWIST_VALUE, "bc");
                else if (instance.getLocalizationTwistValue() == Vampire.TWIST_DIMENSION_IN)
                    showFloatDialog(getString(R.string.derivation_params_twist_value) + ", " + instance.getTwistValueLocalizationString(),
                            instance.toLocalizedTwistValue(instance.getSpinDriftTwistValue()), 0.35f, 38.00f, 0.01f, REQUEST_TWIST_VALUE, "bc");
            } else if (v == twistDirection) {
                // The radio dialog opens with the stored direction preselected, used as an index
                // into twistDirectionType.
                showRadioButtonsDialog(getResources().getString(R.string.derivation_params_twist_direction), twistDirectionType, instance.getSpinDriftTwistDirection(), REQUEST_TWIST_DIRECTION, "bc");
            } else if (v == caliber) {
                // Bounds and step depend only on whether sizes are in inches: 0.1 to 1 with a
                // 0.001 step for inches, otherwise 2.54 to 25.40 with a 0.01 step.
                currentDimension = instance.getLocalizationBulletSize();
                float min = instance.getLocalizationBulletSize() == Vampire.BULLET_SIZE_DIMENSION_IN?0.1f:2.54f;
                float max = instance.getLocalizationBulletSize() == Vampire.BULLET_SIZE_DIMENSION_IN?1f:25.40f;
                float step = instance.getLocalizationBulletSize() == Vampire.BULLET_SIZE_DIMENSION_IN?0.001f:0.01f;
                showFloatDialog(getString(R.string.derivation_params_caliber) + ", " + instance.getBulletSizeLocalizationString(),
                        instance.toLocalizedBulletSize(instance.getSpinDriftCaliber()),  min, max, step, REQUEST_CALIBER, "bc");
            } else if (v == bulletWeight) {
                // In the non-grain branch the extra argument 2 sits before the request code; the
                // receiver passes the same 2 to updateMaxFractionDigits for non-grain units, so it
                // sets the number of fraction digits the dialog allows.
                currentDimension = instance.getLocalizationBulletWeight();
                if (instance.getLocalizationBulletWeight() == Vampire.BULLET_WEIGHT_DIMENSION_GR)
                    showFloatDialog(getString(R.string.derivation_params_bullet_weight) + ", " + instance.getBulletWeightLocalizationString(),
                            instance.toLocalizedBulletWeight(instance.getSpinDriftBulletWeight()),  4.9f, 1500.1f, 0.1f, REQUEST_TWIST_BULLET_WEIGHT, "bc");
                else
                    showFloatDialog(getString(R.string.derivation_params_bullet_weight) + ", " + instance.getBulletWeightLocalizationString(),
                            instance.toLocalizedBulletWeight(instance.getSpinDriftBulletWeight()),  0.32f, 97.20f,
                            0.05f, 2, REQUEST_TWIST_BULLET_WEIGHT, "bc");
            } else if (v == bulletLength) {
                // Same scheme as caliber with wider bounds: 0.2 to 3.5 for inches, 5.08 to 88.9
                // otherwise, and the same steps.
                currentDimension = instance.getLocalizationBulletSize();
                float min = (instance.getLocalizationBulletSize() == Vampire.BULLET_SIZE_DIMENSION_IN? 0.2f : 5.08f);
                float max = (instance.getLocalizationBulletSize() == Vampire.BULLET_SIZE_DIMENSION_IN? 3.5f : 88.9f);
                float step = instance.getLocalizationBulletSize() == Vampire.BULLET_SIZE_DIMENSION_IN?0.001f:0.01f;
                showFloatDialog(getString(R.string.derivation_params_bullet_length) + ", " + instance.getBulletSizeLocalizationString(),
                        instance.toLocalizedBulletSize(instance.getSpinDriftBulletLength()), min, max,
                        step, REQUEST_TWIST_BULLET_LENGTH, "bc");
            }
        }
    };

    /**
     * Adds a plain text row holding the whole string in tvName. Inflating with linearLayout as
     * parent but without attaching gives the row its layout params; the explicit addView then
     * appends it.
     */
    View createItemInfo(LayoutInflater inflater, String info){
        View view = inflater.inflate(R.layout.item_info, linearLayout, false);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(info);
        linearLayout.addView(view);
        return view;
    }

    /**
     * The FGS row keeps its label and value together in tvName, not in a separate value view, so
     * it is refreshed here rather than through updateItemInfo.
     */
    void updateItemInfoFgs(View view, String info){
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(info);
    }

    /**
     * Builds the checkbox row, wires the row itself to onClickListener, appends it and gives it a
     * 15dp bottom margin. The params are cast to LinearLayout.LayoutParams because inflating
     * against linearLayout produces that type. Example: at a display density of 2.0, 15dp becomes
     * 30 pixels; fractional results are truncated by the int cast.
     */
    View createCheckItem(LayoutInflater inflater, int nameResourceId){
        View view = inflater.inflate(R.layout.item_checkbox, linearLayout, false);
        TextView textView = (TextView) view.findViewById(R.id.tvName);
        textView.setText(nameResourceId);
        view.setOnClickListener(onClickListener);
        linearLayout.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
        params.setMargins(0,0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15f, getResources().getDisplayMetrics()));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Only RESULT_OK results are applied; a cancelled dialog leaves both the row and the stored
     * value unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Read as a float up front for the float dialogs. The integer results (MM twist and
            // direction) are read again with getIntExtra, since an Android Bundle returns the
            // default 0 when the stored type does not match the getter.
            float result = data.getFloatExtra("result", 0);
            switch (requestCode) {
                case REQUEST_TWIST_VALUE:
                    TextView textView = (TextView) twistValue.findViewById(R.id.textInfo);
                    // The branch depends on the twist unit at the time the result arrives, not on
                    // currentDimension. The MM case reads the integer result and displays it
                    // without formatting.
                    if (instance.getLocalizationTwistValue() == Vampire.TWIST_DIMENSION_MM) {
                        int roundedTwistValue = data.getIntExtra("result", 0);
                        textView.setText(roundedTwistValue + " " + instance.getTwistValueLocalizationString());
                        // The localized result is converted with fromLocalizedTwistValue before it
                        // is stored and written, so the stored value does not depend on the
                        // displayed unit.
                        instance.setSpinDriftTwistValue(instance.fromLocalizedTwistValue((float) roundedTwistValue));
                        activity.writeSpinDriftTwistValue(instance.fromLocalizedTwistValue((float) roundedTwistValue));
                    }
                    else {
                        textView.setText(instance.twistFormatter.format(result) + " " + instance.getTwistValueLocalizationString());
                        instance.setSpinDriftTwistValue(instance.fromLocalizedTwistValue(result));
                        activity.writeSpinDriftTwistValue(instance.fromLocalizedTwistValue(result));
                    }
                    break;
                case REQUEST_TWIST_DIRECTION:
                    // The selected index is both shown, via twistDirectionType, and persisted, so
                    // it must stay within that list's 0..1 range.
                    int twistDirection = data.getIntExtra("result", 0);
                    ((TextView) this.twistDirection.findViewById(R.id.textInfo)).setText(twistDirectionType.get(twistDirection));
                    instance.setSpinDriftTwistDirection(twistDirection);
                    activity.writeSpinDriftTwistDirection(twistDirection);
                    break;
                case REQUEST_CALIBER:
                    ((TextView) caliber.findViewById(R.id.textInfo)).setText((instance.getLocalizationBulletSize() == Vampire.BULLET_SIZE_DIMENSION_IN? instance.ballisticFormatter.format(result) :
                            instance.twistFormatter.format(result)) + " " + instance.getBulletSizeLocalizationString());
                    // Stored and written in the converted form; the row shows the localized result
                    // with the same formatter choice as onCreateView.
                    instance.setSpinDriftCaliber(instance.fromLocalizedBulletSize(result));
                    activity.writeSpinDriftCaliber(instance.fromLocalizedBulletSize(result));
                    break;
                case REQUEST_TWIST_BULLET_WEIGHT:
                    TextView textView1 = (TextView) this.bulletWeight.findViewById(R.id.textInfo);
                    // Logs the raw localized result under the myLogs tag before it is converted.
                    Log.d("myLogs", "Bullet weight g: " + instance.twistFormatter.format(result));
                    if (instance.getLocalizationBulletWeight() == Vampire.BULLET_WEIGHT_DIMENSION_GR)
                        textView1.setText(instance.formatter.format(result) + " " + instance.getBulletWeightLocalizationString());
                    else
                        textView1.setText(instance.twistFormatter.format(result) + " " + instance.getBulletWeightLocalizationString());
                    // Both the stored and the written value come from converting the localized
                    // dialog result with fromLocalizedBulletWeight.
                    instance.setSpinDriftBulletWeight(instance.fromLocalizedBulletWeight(result));
                    activity.writeSpinDriftBulletWeight(instance.fromLocalizedBulletWeight(result));
                    break;
                case REQUEST_TWIST_BULLET_LENGTH:
                    TextView textView2 = (TextView) bulletLength.findViewById(R.id.textInfo);
                    textView2.setText((instance.getLocalizationBulletSize() == Vampire.BULLET_SIZE_DIMENSION_IN? instance.ballisticFormatter.format(result) :
                            instance.twistFormatter.format(result)) + " " + instance.getBulletSizeLocalizationString());
                    // Length is converted with the same bullet-size conversion as caliber, since
                    // both share one size unit.
                    instance.setSpinDriftBulletLength(instance.fromLocalizedBulletSize(result));
                    activity.writeSpinDriftBulletLength(instance.fromLocalizedBulletSize(result));
                    break;
                // Request codes this fragment did not issue are ignored here, after the super call
                // has seen them.
                default:
                    break;
            }
        }
    }

    /**
     * Returns a receiver that redraws rows when values or units change outside this screen. If a
     * dialog for the affected field is open, it pushes the new value, or converts the pending one,
     * into that dialog. Each branch rebuilds its display string the same way onCreateView does, so
     * the two must be kept in step.
     */
    @Override
    protected BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String valueString;
                // A changed twist value updates the row and, if a dialog opened for
                // REQUEST_TWIST_VALUE is visible, that dialog too: the integer dialog in MM, the
                // float dialog in any other unit.
                if("com.teltelin.vampire.vampire.SPIN_DRIFT_TWIST_VALUE_CHANGED".equals(action)) {
                    valueString = instance.getLocalizationTwistValue() == Vampire.TWIST_DIMENSION_MM? (Math.round(instance.toLocalizedTwistValue(instance.getSpinDriftTwistValue()))) + " " + instance.getTwistValueLocalizationString() :
                        instance.twistFormatter.format(instance.toLocalizedTwistValue(instance.getSpinDriftTwistValue())) + " " + instance.getTwistValueLocalizationString();
                    updateItemInfo(twistValue, valueString);
                    if (instance.getLocalizationTwistValue() == Vampire.TWIST_DIMENSION_MM) {
                        if ((dialogIntEdit != null) && dialogIntEdit.isVisible() && (dialogIntEdit.getTargetRequestCode() == REQUEST_TWIST_VALUE))
                            dialogIntEdit.updateValue(Math.round(instance.toLocalizedTwistValue(instance.getSpinDriftTwistValue())));
                    }
                    else {
                        if ((dialogFloatEdit != null) && dialogFloatEdit.isVisible() && (dialogFloatEdit.getTargetRequestCode() == REQUEST_TWIST_VALUE))
                            dialogFloatEdit.updateValue(instance.toLocalizedTwistValue(instance.getSpinDriftTwistValue()));
                    }

                } else if("com.teltelin.vampire.vampire.SPIN_DRIFT_TWIST_DIRECTION_CHANGED".equals(action)){
                    // Refreshes the direction text and moves the selection of an open direction
                    // dialog to the new index.
                    valueString = twistDirectionType.get(instance.getSpinDriftTwistDirection());
                    updateItemInfo(twistDirection, valueString);
                    if ((dialogRadioButtons != null) && dialogRadioButtons.isVisible() && (dialogRadioButtons.getTargetRequestCode() == REQUEST_TWIST_DIRECTION))
                        dialogRadioButtons.setSelectedOptionIndex(instance.getSpinDriftTwistDirection());
                } else if (("com.teltelin.vampire.vampire.SPIN_DRIFT_CALIBER_CHANGED".equals(action)) || ("com.teltelin.vampire.vampire.SPIN_DRIFT_BULLET_WEIGHT_CHANGED".equals(action)) || ("com.teltelin.vampire.vampire.SPIN_DRIFT_BULLET_LENGTH_CHANGED".equals(action))){
                    if (("com.teltelin.vampire.vampire.SPIN_DRIFT_CALIBER_CHANGED".equals(action))){
                        valueString = (instance.getLocalizationBulletSize() == Vampire.BULLET_SIZE_DIMENSION_IN? instance.ballisticFormatter.format(instance.toLocalizedBulletSize(instance.getSpinDriftCaliber())) : instance.twistFormatter.format(instance.toLocalizedBulletSize(instance.getSpinDriftCaliber()))) + " " + instance.getBulletSizeLocalizationString();
                        updateItemInfo(caliber, valueString);
                        if ((dialogFloatEdit != null) && dialogFloatEdit.isVisible() && (dialogFloatEdit.getTargetRequestCode() == REQUEST_CALIBER))
                            dialogFloatEdit.updateValue(instance.toLocalizedBulletSize(instance.getSpinDriftCaliber()));
                        else return;

                    }
                    if (("com.teltelin.vampire.vampire.SPIN_DRIFT_BULLET_WEIGHT_CHANGED".equals(action))){
                        valueString = instance.getLocalizationBulletWeight() == Vampire.BULLET_WEIGHT_DIMENSION_GR? instance.formatter.format(instance.toLocalizedBulletWeight(instance.getSpinDriftBulletWeight())) + " " + instance.getBulletWeightLocalizationString() :
                                instance.twistFormatter.format(instance.toLocalizedBulletWeight(instance.getSpinDriftBulletWeight())) + " " + instance.getBulletWeightLocalizationString();
                        updateItemInfo(bulletWeight, valueString);
                        if ((dialogFloatEdit != null) && dialogFloatEdit.isVisible() && (dialogFloatEdit.getTargetRequestCode() == REQUEST_TWIST_BULLET_WEIGHT))
                            dialogFloatEdit.updateValue(instance.toLocalizedBulletWeight(instance.getSpinDriftBulletWeight()));
                        else return;
                    }
                    if (("com.teltelin.vampire.vampire.SPIN_DRIFT_BULLET_LENGTH_CHANGED".equals(action))){
                        valueString = (instance.getLocalizationBulletSize() == Vampire.BULLET_SIZE_DIMENSION_IN? instance.ballisticFormatter.format(instance.toLocalizedBulletSize(instance.getSpinDriftBulletLength())) : instance.twistFormatter.format(instance.toLocalizedBulletSize(instance.getSpinDriftBulletLength()))) + " " + instance.getBulletSizeLocalizationString();
                        updateItemInfo(bulletLength, valueString);
                        if ((dialogFloatEdit != null) && dialogFloatEdit.isVisible() && (dialogFloatEdit.getTargetRequestCode() == REQUEST_TWIST_BULLET_LENGTH))
                            dialogFloatEdit.updateValue(instance.toLocalizedBulletSize(instance.getSpinDriftBulletLength()));
                        else return;
                    }
                } else if ("com.teltelin.vampire.vampire.SPIN_DRIFT_FGS_CHANGED".equals(action)){
                    // The FGS text is rebuilt in full, label included, because the row stores both
                    // in tvName.
                    valueString = getResources().getString(R.string.derivation_params_fgs) + " " + instance.twistFormatter.format(instance.getSpinDriftFGS());
                    updateItemInfoFgs(fgs, valueString);
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_TWIST_VALUE_CHANGED".equals(action)) {
                    // On a twist unit change the row is redrawn. Then four cases are handled: old
                    // and new integer dialog, float to integer, integer to float, and old and new
                    // float dialog. In every case the dialog's pending value is taken from the
                    // unit it was entered in (currentDimension) and re-expressed in the new unit,
                    // the bounds become 0..1000, and currentDimension is updated.
                    valueString = instance.getLocalizationTwistValue() == Vampire.TWIST_DIMENSION_MM ? (Math.round(instance.toLocalizedTwistValue(instance.getSpinDriftTwistValue()))) + " " + instance.getTwistValueLocalizationString() :
                            instance.twistFormatter.format(instance.toLocalizedTwistValue(instance.getSpinDriftTwistValue())) + " " + instance.getTwistValueLocalizationString();
                    updateItemInfo(twistValue, valueString);
                    if (instance.getLocalizationTwistValue() == Vampire.TWIST_DIMENSION_MM) {
                        if (dialogIntEdit != null && dialogIntEdit.isVisible()) {
                            if (dialogIntEdit.getTargetRequestCode() == REQUEST_TWIST_VALUE) {
                                String title = getResources().getString(R.string.derivation_params_twist_value) + ", "
                                        +instance.getTwistValueLocalizationString(); //title
                                // Example: if the re-expressed value is 254.6 it rounds to 255. A
                                // result of 1234 is clamped to 1000, and a negative one to 0, to
                                // fit the new 0..1000 bounds.
                                float baseValue = instance.fromLocalizedTwistValue(dialogIntEdit.getCurrentValue(), currentDimension);
                                float localizedValue = instance.toLocalizedTwistValue(baseValue);
                                int curV = Math.round(localizedValue);
                                if (curV < 0) curV = 0;
                                if (curV > 1000) curV = 1000;
                                dialogIntEdit.updateTitle(title);
                                dialogIntEdit.updateValue(curV);
                                dialogIntEdit.updateMinValue(0);
                                dialogIntEdit.updateMaxValue(1000);
                                currentDimension = instance.getLocalizationTwistValue();
                            }
                        } else if (dialogFloatEdit != null && dialogFloatEdit.isVisible()) {
                            // An open float dialog cannot hold an integer MM value, so it is
                            // dismissed and an integer dialog is shown in its place with the
                            // converted, rounded and clamped value under the same request code.
                            if (dialogFloatEdit.getTargetRequestCode() == REQUEST_TWIST_VALUE) {
                                // switch from the float dialog to the integer one for the new unit
                                float baseValue = instance.fromLocalizedTwistValue(dialogFloatEdit.getCurrentValue(), currentDimension);
                                float localizedValue = instance.toLocalizedTwistValue(baseValue);
                                int curV = Math.round(localizedValue);
                                dialogFloatEdit.dismiss();
                                if (curV < 0) curV = 0;
                                if (curV > 1000) curV = 1000;
                                showIntDialog(getString(R.string.derivation_params_twist_value) + ", " + instance.getTwistValueLocalizationString(),
                                        curV, 0, 1000, REQUEST_TWIST_VALUE, "bc");
                                currentDimension = instance.getLocalizationTwistValue();
                            }
                        }
                    } else {
                        // The reverse switch: the integer dialog is dismissed and a float dialog
                        // with a 0.01 step and 0..1000 bounds is shown. The converted value is
                        // clamped but not rounded.
                        if (dialogIntEdit != null && dialogIntEdit.isVisible()) {
                            if (dialogIntEdit.getTargetRequestCode() == REQUEST_TWIST_VALUE) {
                                // switch from the integer dialog to the float one for the new unit
                                float baseValue = instance.fromLocalizedTwistValue(dialogIntEdit.getCurrentValue(), currentDimension);
                                float localizedValue = instance.toLocalizedTwistValue(baseValue);
                                dialogIntEdit.dismiss();
                                if (localizedValue < 0) localizedValue = 0;
                                if (localizedValue > 1000) localizedValue = 1000;
                                showFloatDialog(getString(R.string.derivation_params_twist_value) + ", " + instance.getTwistValueLocalizationString(),
                                        localizedValue, 0, 1000, 0.01f, REQUEST_TWIST_VALUE, "bc");
                                currentDimension = instance.getLocalizationTwistValue();
                            }
                        } else if (dialogFloatEdit != null && dialogFloatEdit.isVisible()) {
                            // The dialog stays a float dialog; its title, bounds and value are
                            // rewritten in place. The step is not changed here, since every non-MM
                            // twist dialog opens with a 0.01 step.
                            if (dialogFloatEdit.getTargetRequestCode() == REQUEST_TWIST_VALUE) {
                                String title = getString(R.string.derivation_params_twist_value) + ", " + instance.getTwistValueLocalizationString();
                                float baseValue = instance.fromLocalizedTwistValue(dialogFloatEdit.getCurrentValue(), currentDimension);
                                float localizedValue = instance.toLocalizedTwistValue(baseValue);
                                if (localizedValue < 0) localizedValue = 0;
                                if (localizedValue > 1000) localizedValue = 1000;
                                dialogFloatEdit.updateTitle(title);
                                dialogFloatEdit.updateMinValue(0);
                                dialogFloatEdit.updateMaxValue(1000);
                                dialogFloatEdit.updateValue(localizedValue);
                                currentDimension = instance.getLocalizationTwistValue();
                            }
                        }
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_BULLET_SIZE_CHANGED".equals(action)) {
                    // Both size rows share this formatter choice. f is only written to the log
                    // lines and does not affect formatting.
                    NumberFormat n = instance.getLocalizationBulletSize() == Vampire.BULLET_SIZE_DIMENSION_IN? instance.ballisticFormatter : instance.twistFormatter;
                    String f = instance.getLocalizationBulletSize() == Vampire.BULLET_SIZE_DIMENSION_IN? "0.000" : "0.00";
                    valueString = n.format(instance.toLocalizedBulletSize(instance.getSpinDriftCaliber())) + " " + instance.getBulletSizeLocalizationString();
                    updateItemInfo(caliber, valueString);
                    valueString = n.format(instance.toLocalizedBulletSize(instance.getSpinDriftBulletLength())) + " " + instance.getBulletSizeLocalizationString();
                    updateItemInfo(bulletLength, valueString);
                    // Only the float dialog is checked, since caliber and length are always edited
                    // in float dialogs. The pending value is converted from currentDimension into
                    // the new size unit, clamped to 0..1000 and shown with the new unit's step.
                    if (dialogFloatEdit != null && dialogFloatEdit.isVisible()) {
                        if (dialogFloatEdit.getTargetRequestCode() == REQUEST_CALIBER) {
                            String title = getString(R.string.derivation_params_caliber) + ", " + instance.getBulletSizeLocalizationString();
                            float baseValue = instance.fromLocalizedBulletSize(dialogFloatEdit.getCurrentValue(), currentDimension);
                            float localizedValue = instance.toLocalizedBulletSize(baseValue);
                            Log.d("myLogs", "LOCALIZATION_BULLET_SIZE_CHANGED. Caliber. Value: " + localizedValue + " Format: " + f);
                            if (localizedValue < 0) localizedValue = 0;
                            if (localizedValue > 1000) localizedValue = 1000;
                            dialogFloatEdit.updateTitle(title);
                            dialogFloatEdit.updateMinValue(0);
                            dialogFloatEdit.updateMaxValue(1000);
                            dialogFloatEdit.updateStep(instance.getLocalizationBulletSize()==Vampire.BULLET_SIZE_DIMENSION_IN?0.001f:0.01f);
                            dialogFloatEdit.updateValue(localizedValue);
                            currentDimension = instance.getLocalizationBulletSize();
                        } else if (dialogFloatEdit.getTargetRequestCode() == REQUEST_TWIST_BULLET_LENGTH) {
                            String title = getString(R.string.derivation_params_bullet_length) + ", " + instance.getBulletSizeLocalizationString();
                            float baseValue = instance.fromLocalizedBulletSize(dialogFloatEdit.getCurrentValue(), currentDimension);
                            float localizedValue = instance.toLocalizedBulletSize(baseValue);
                            Log.d("myLogs", "LOCALIZATION_BULLET_SIZE_CHANGED. Bullet length. Value: " + localizedValue + " Format: " + f);
                            if (localizedValue < 0) localizedValue = 0;
                            if (localizedValue > 1000) localizedValue = 1000;
                            dialogFloatEdit.updateTitle(title);
                            dialogFloatEdit.updateMinValue(0);
                            dialogFloatEdit.updateMaxValue(1000);
                            dialogFloatEdit.updateStep(instance.getLocalizationBulletSize()==Vampire.BULLET_SIZE_DIMENSION_IN?0.001f:0.01f);
                            dialogFloatEdit.updateValue(localizedValue);
                            currentDimension = instance.getLocalizationBulletSize();
                        }
                    }
                } else if ("com.teltelin.vampire.vampire.LOCALIZATION_BULLET_WEIGHT_CHANGED".equals(action)) {
                    // Redraws the weight row. For an open weight dialog it converts the pending
                    // value, clamps it to 0..1000, and resets the step and fraction digits to
                    // match how the weight dialog opens in the new unit: 0.1 and 1 for grains,
                    // 0.05 and 2 otherwise.
                    valueString = instance.getLocalizationBulletWeight() == Vampire.BULLET_WEIGHT_DIMENSION_GR? instance.formatter.format(instance.toLocalizedBulletWeight(instance.getSpinDriftBulletWeight())) + " " + instance.getBulletWeightLocalizationString() :
                            instance.twistFormatter.format(instance.toLocalizedBulletWeight(instance.getSpinDriftBulletWeight())) + " " + instance.getBulletWeightLocalizationString();
                    updateItemInfo(bulletWeight, valueString);
                    if (dialogFloatEdit != null && dialogFloatEdit.isVisible()) {
                        if (dialogFloatEdit.getTargetRequestCode() == REQUEST_TWIST_BULLET_WEIGHT) {
                            String title = getString(R.string.derivation_params_bullet_weight) + ", " + instance.getBulletWeightLocalizationString();
                            float baseValue = instance.fromLocalizedBulletWeight(dialogFloatEdit.getCurrentValue(), currentDimension);
                            float localizedValue = instance.toLocalizedBulletWeight(baseValue);
                            if (localizedValue < 0) localizedValue = 0;
                            if (localizedValue > 1000) localizedValue = 1000;
                            dialogFloatEdit.updateTitle(title);
                            dialogFloatEdit.updateMinValue(0);
                            dialogFloatEdit.updateMaxValue(1000);
                            dialogFloatEdit.updateStep(instance.getLocalizationBulletWeight()==Vampire.BULLET_WEIGHT_DIMENSION_GR?0.1f:0.05f);
                            dialogFloatEdit.updateMaxFractionDigits(instance.getLocalizationBulletWeight()==Vampire.BULLET_WEIGHT_DIMENSION_GR?1:2);
                            dialogFloatEdit.updateValue(localizedValue);
                            currentDimension = instance.getLocalizationBulletWeight();
                        }
                    }
                } else if ("com.teltelin.vampire.vampire.BCOPTIONS_USE_PARAMS_CHANGED".equals(action)) {
                    // Syncs the checkbox with bit 0 of the stored byte without writing anything
                    // back, unlike the click handler, which both updates and writes the byte.
                    byte useParams = instance.getBcoptionsUseParams();
                    boolean checked = (((useParams >> POSITION_DERIVATION) & 1) == 1);
                    enableDerivationCheckBox.setChecked(checked);
                }
            }
        };
    }

    /**
     * Lists every action the receiver handles. A new action must be added both here and in
     * onReceive, or it is never delivered or never acted on.
     */
    @Override
    protected IntentFilter createFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltelin.vampire.vampire.SPIN_DRIFT_TWIST_VALUE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.SPIN_DRIFT_TWIST_DIRECTION_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.SPIN_DRIFT_CALIBER_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.SPIN_DRIFT_BULLET_WEIGHT_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.SPIN_DRIFT_BULLET_LENGTH_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.SPIN_DRIFT_FGS_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_TWIST_VALUE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_BULLET_SIZE_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_BULLET_WEIGHT_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BCOPTIONS_USE_PARAMS_CHANGED");
        return intentFilter;
    }
}
