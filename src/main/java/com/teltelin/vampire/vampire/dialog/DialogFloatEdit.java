/*
 * A dialog for editing a float that is kept within a minimum and maximum. The title, starting
 * value, limits, step and fraction digits arrive as arguments. onCreateView copies the limits and
 * step into fields, and the update methods can change those fields later. Tapping an arrow moves
 * the value by one step, while holding an arrow starts a Handler loop that repeats faster until
 * the touch ends. Apply or Enter sends the clamped value with RESULT_OK, and text that is empty or
 * a lone sign or point is treated as 0.
 */
package com.teltelin.vampire.vampire.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.teltelin.vampire.vampire.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class DialogFloatEdit extends DialogFragment
{
    public static final String EXTRA_RESULT = "result";

    private static final String KEY_TITLE = "title";
    private static final String KEY_VALUE = "value";
    private static final String KEY_MIN = "min";
    private static final String KEY_MAX = "max";
    private static final String KEY_STEP = "step";
    private static final String KEY_MAX_FRACTION_DIGITS = "max_fraction_digits";

    /**
     * The repeat delay starts at 300 ms and drops by 30 ms on each run while it is above 20,
     * giving 270, 240, and so on down to 30, then 0 for every later run.
     */
    private static final int INITIAL_DELAY_BETWEEN_LAUNCHES_MS = 300;
    private static final int DELAY_THRESHOLD_BETWEEN_LAUNCHES_MS = 20;
    private static final int DECREMENT_OF_DELAY_BETWEEN_LAUNCHES_MS = 30;

    private EditText etInput;
    private Button btnApply;
    private Button btnCancel;
    private ImageButton btnLeft;
    private ImageButton btnRight;
    private TextView tvTitle;
    private float step;
    private float minValue;
    private float maxValue;
    /**
     * Signed amount added on each repeat, set at the start of a long press: minus step for the
     * left button, plus step otherwise.
     */
    private float valueDelta;
    private NumberFormat formatter;

    /**
     * Shortened by each repeat and reset to the initial value when the touch ends.
     */
    private int delayBetweenLaunchesMs = INITIAL_DELAY_BETWEEN_LAUNCHES_MS;
    /**
     * Bound to the looper of the thread that constructs the dialog; the repeat runnable is posted
     * here.
     */
    private Handler handler = new Handler();

    public static DialogFloatEdit newInstance(String title, float value, float min, float max, float step, int maxFractionDigits)
    {
        DialogFloatEdit dialog = new DialogFloatEdit();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putFloat(KEY_VALUE, value);
        bundle.putFloat(KEY_MIN, min);
        bundle.putFloat(KEY_MAX, max);
        bundle.putFloat(KEY_STEP, step);
        bundle.putInt(KEY_MAX_FRACTION_DIGITS, maxFractionDigits);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Derives fraction digits from the step, e.g. step 0.01 gives 2 and step 0.5 gives 1.
     */
    public static DialogFloatEdit newInstance(String title, float value, float min, float max, float step)
    {
        int maxFractionDigits = calculateMaxFractionDigits(step);

        return newInstance(title, value, min, max, step, maxFractionDigits);
    }

    /**
     * Unlike the other getters in these dialogs, none gives a default, so a missing title reads as
     * null and missing numbers read as 0.
     */
    private String getTitle() { return getArguments().getString(KEY_TITLE); }
    private float getValue() { return getArguments().getFloat(KEY_VALUE); }
    private float getMin() { return getArguments().getFloat(KEY_MIN); }
    private float getMax() { return getArguments().getFloat(KEY_MAX); }
    private float getStep() { return getArguments().getFloat(KEY_STEP); }
    private int getMaxFractionDigits() { return getArguments().getInt(KEY_MAX_FRACTION_DIGITS); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.dialog_number_edit, null);

        tvTitle = root.findViewById(R.id.tv_title);
        tvTitle.setText(getTitle());

        CheckBox cbOption = root.findViewById(R.id.cb_option);
        // Hides the whole row that holds the option checkbox, because this dialog does not use
        // that option of the layout.
        RelativeLayout parent = (RelativeLayout) cbOption.getParent();
        parent.setVisibility(View.GONE);

        // Determine number format (fraction digits etc.)
        formatter = NumberFormat.getInstance(Locale.US);
        formatter.setGroupingUsed(false);
        // Caps the shown digits, for example 2 turns 0.333333 into "0.33".
        formatter.setMaximumFractionDigits(getMaxFractionDigits());

        etInput = root.findViewById(R.id.et_input);
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        etInput.setOnKeyListener(onKeyListener);

        etInput.setText(formatter.format(getValue()));
        // Selects the whole starting text, so the first keystroke replaces it.
        etInput.setSelection(0, etInput.getText().length());
        etInput.requestFocus();

        btnApply = root.findViewById(R.id.btn_apply);
        btnCancel = root.findViewById(R.id.btn_cancel);

        btnApply.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);

        btnLeft = root.findViewById(R.id.btn_left);
        btnRight = root.findViewById(R.id.btn_right);

        btnLeft.setOnClickListener(onClickListener);
        btnRight.setOnClickListener(onClickListener);

        // The touch listener runs next to the long-click listener, so lifting the finger can stop
        // the repeat loop that the long click started.
        btnLeft.setOnTouchListener(touchListener);
        btnRight.setOnTouchListener(touchListener);

        btnLeft.setOnLongClickListener(onLongClickListener);
        btnRight.setOnLongClickListener(onLongClickListener);

        // The limits and step are read once here; later update calls change these fields but not
        // the arguments.
        minValue = getMin();
        maxValue = getMax();

        step = getStep();

        return root;
    }

    /**
     * Uses Float.toString so that 0.1f gives scale 1 instead of the long binary expansion.
     * Math.max lifts negative scales to 0, for example step 10 strips to 1E+1 with scale -1 and
     * gives 0.
     */
    private static int calculateMaxFractionDigits(float step)
    {
        // Decimal places of the step: 0.01 gives 2 digits, 0.25 gives 2. Whole steps give 0.
        return Math.max(0, new BigDecimal(Float.toString(step)).stripTrailingZeros().scale());
    }

    /**
     * Enter sends the result and dismisses without going through the Apply button; returning false
     * leaves the key unconsumed.
     */
    private View.OnKeyListener onKeyListener = (v, keyCode, event) ->
    {
        if (keyCode == KeyEvent.KEYCODE_ENTER)
        {
            formResultsAndPassToTargetFragment();
            dismiss();
        }

        return false;
    };

    /**
     * Any view other than Apply or Cancel is handled as an arrow button.
     */
    private View.OnClickListener onClickListener = v ->
    {
        if (v == btnApply)
        {
            formResultsAndPassToTargetFragment();
            dismiss();
        }
        else if (v == btnCancel)
        {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            dismiss();
        }
        else
        {
            String inputText = etInput.getText().toString();

            // For example "-" becomes "0", so a right tap with step 0.5 yields 0.5 before
            // clamping.
            if (emptyOrHasImproperSymbols(inputText))
                inputText = "0";

            float value = 0;

            if (v == btnLeft)
                value = Float.parseFloat(inputText) - step;
            else if (v == btnRight)
                value = Float.parseFloat(inputText) + step;

            // For example, with max 10 and step 0.5, a right tap on 9.8 gives 10.3, which is
            // clamped to 10.
            float newValue = setValueWithinLimits(value, minValue, maxValue);

            etInput.setText(formatter.format(newValue));
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            if (v == btnLeft)
                valueDelta = -step;
            else
                valueDelta = step;

            String inputText = etInput.getText().toString();

            // Replaces placeholder text with "0" before the loop starts, because the runnable
            // parses the field without this check.
            if (emptyOrHasImproperSymbols(inputText))
                etInput.setText(formatter.format(0));

            // Starts the repeat loop, stopped by ACTION_UP or ACTION_CANCEL in touchListener, or
            // when the view is destroyed.
            handler.post(updateValueThenRepeat);

            return false;
        }
    };

    private Runnable updateValueThenRepeat = new Runnable()
    {
        @Override
        public void run()
        {
            // Each run adds valueDelta to whatever the field currently shows, so the value keeps
            // growing from the last written text.
            float value = Float.parseFloat(etInput.getText().toString()) + valueDelta;

            float newValue = setValueWithinLimits(value, minValue, maxValue);

            etInput.setText(formatter.format(newValue));

            if (delayBetweenLaunchesMs > DELAY_THRESHOLD_BETWEEN_LAUNCHES_MS)
                delayBetweenLaunchesMs -= DECREMENT_OF_DELAY_BETWEEN_LAUNCHES_MS;

            handler.postDelayed(this, delayBetweenLaunchesMs);
        }
    };

    private View.OnTouchListener touchListener = (v, event) ->
    {
        // Lifting the finger or cancelling the touch resets the speed-up and stops repeating for
        // either button.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            // Reset delay to the initial value
            delayBetweenLaunchesMs = INITIAL_DELAY_BETWEEN_LAUNCHES_MS;
            // Removes any pending run, so a repeat already queued does not fire after release.
            handler.removeCallbacks(updateValueThenRepeat);
        }
        return false; // Do not intercept long click event
    };

    @Override
    public void onDestroyView()
    {
        // Stops the loop before the view goes away, so no run writes to etInput after destruction.
        handler.removeCallbacks(updateValueThenRepeat);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Open keyboard automatically
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Parses and clamps the text before sending it, for example "15" with max 10 is sent as 10.0.
     */
    private void formResultsAndPassToTargetFragment()
    {
        String inputText = etInput.getText().toString();
        if (emptyOrHasImproperSymbols(inputText))
            inputText = "0";

        float value = setValueWithinLimits(Float.parseFloat(inputText), minValue, maxValue);

        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, value);

        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }

    /**
     * Only an empty string or exactly "+", "-" or "." counts as no number; every input of two or
     * more characters passes this check.
     */
    private boolean emptyOrHasImproperSymbols(String input)
    {
        if (input.isEmpty())
            return true;

        if (input.length() == 1)
            return (input.equals("+") || input.equals("-") || input.equals("."));

        return false;
    }

    /**
     * This method and the other update methods use views or the formatter set up in onCreateView,
     * so they must be called after the view exists.
     */
    public void updateTitle(String title)
    {
        tvTitle.setText(title);
    }

    /**
     * Writes the value without clamping it to the current limits.
     */
    public void updateValue(float value)
    {
        etInput.setText(formatter.format(value));
    }

    /**
     * New limits take effect on the next arrow step or Apply; the value already shown is not
     * clamped again.
     */
    public void updateMinValue(float minValue)
    {
        this.minValue = minValue;
    }

    public void updateMaxValue(float maxValue)
    {
        this.maxValue = maxValue;
    }

    /**
     * Recomputes the fraction digits so the display follows the new step, for example step 0.25
     * allows 2 digits.
     */
    public void updateStep(float step)
    {
        this.step = step;

        int maxFractionDigits = calculateMaxFractionDigits(step);
        updateMaxFractionDigits(maxFractionDigits);
    }

    public void updateMaxFractionDigits(int maxFractionDigits)
    {
        formatter.setMaximumFractionDigits(maxFractionDigits);
    }

    /**
     * Returns the typed value unclamped, unlike the value sent on Apply.
     */
    public float getCurrentValue()
    {
        String inputText = etInput.getText().toString();

        if (emptyOrHasImproperSymbols(inputText))
            return 0;

        return Float.parseFloat(inputText);
    }

    /**
     * Returns max when the value is above it, min when below, and the value itself otherwise; both
     * limits are inclusive.
     */
    private float setValueWithinLimits(float value, float minValue, float maxValue)
    {
        if (value > maxValue)
            return maxValue;
        else if (value < minValue)
            return minValue;
        else
            return value;
    }
}
