/*
 * Shows a dialog for editing one integer, with a title, a text field, left and right arrow buttons
 * that step the value, and an optional checkbox that locks the field and arrows while it is
 * checked. Settings arrive through the argument bundle from newInstance. onCreateView reads them
 * once into the views and copies the limits into minValue and maxValue, which the update methods
 * can change later. Apply or Enter clamps the text to the current limits and sends it, with the
 * checkbox state, to the target fragment through onActivityResult, while Cancel sends
 * RESULT_CANCELED with no intent. Holding an arrow starts a repeating step on the handler, and the
 * touch listener stops it when the finger lifts.
 */
package com.teltelin.vampire.vampire.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.teltelin.vampire.vampire.R;

public class DialogIntEdit extends DialogFragment {

    /**
     * Intent extra keys read by the target fragment: the clamped int value and the checkbox state.
     */
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_OPTION_RESULT = "option_result";

    /**
     * Bundle keys shared only by newInstance and the private getters below.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_VALUE = "value";
    private static final String KEY_MIN = "min";
    private static final String KEY_MAX = "max";
    private static final String KEY_STEP = "step";
    private static final String KEY_IS_EDITABLE = "is_editable";
    private static final String KEY_IS_SIGNED = "is_signed";
    private static final String KEY_IS_OPTION_AVAILABLE = "is_option_available";
    private static final String KEY_OPTION_TITLE = "option_title";
    private static final String KEY_OPTION_VALUE = "option_value";

    /**
     * Repeat timing for a held arrow: the wait starts at 300 ms and shrinks by 30 ms per run while
     * it is still above 20 ms.
     */
    private static final int INITIAL_DELAY_BETWEEN_LAUNCHES_MS = 300;
    private static final int DECREMENT_OF_DELAY_BETWEEN_LAUNCHES_MS = 30;
    private static final int DELAY_THRESHOLD_BETWEEN_LAUNCHES_MS = 20;

    private Button btnApply;
    private Button btnCancel;
    private ImageButton btnLeft;
    private ImageButton btnRight;

    private TextView tvTitle;
    private CheckBox cbOption;

    private EditText etInput;

    /**
     * Current repeat delay, shared by updateValueThenRepeat, which shortens it, and touchListener,
     * which resets it on release.
     */
    private int delayBetweenLaunchesMs = INITIAL_DELAY_BETWEEN_LAUNCHES_MS;
    /**
     * Runs updateValueThenRepeat on the looper of the thread that creates the fragment, so each
     * repeated step touches the views from that thread.
     */
    private Handler handler = new Handler();
    /**
     * Signed step for the running repeat: minus the step for the left arrow and plus it for the
     * right, set on each long click.
     */
    private int valueDelta;
    /**
     * Working limits, copied from the arguments in onCreateView and changeable through
     * updateMinValue and updateMaxValue without touching the arguments.
     */
    private int minValue;
    private int maxValue;


    /**
     * Packs every setting into the argument bundle so the fragment can be rebuilt from it; the
     * getters below read it back.
     */
    public static DialogIntEdit newInstance(String title,
                                            int value,
                                            int min,
                                            int max,
                                            int step,
                                            boolean isEditable,
                                            boolean isSigned,
                                            boolean isOptionAvailable,
                                            String optionTitle,
                                            boolean optionValue) {
        DialogIntEdit fragment = new DialogIntEdit();

        Bundle argument = new Bundle();
        argument.putString(KEY_TITLE, title);
        argument.putInt(KEY_VALUE, value);
        argument.putInt(KEY_MIN, min);
        argument.putInt(KEY_MAX, max);
        argument.putInt(KEY_STEP, step);
        argument.putBoolean(KEY_IS_EDITABLE, isEditable);
        argument.putBoolean(KEY_IS_SIGNED, isSigned);
        argument.putBoolean(KEY_IS_OPTION_AVAILABLE, isOptionAvailable);
        argument.putString(KEY_OPTION_TITLE, optionTitle);
        argument.putBoolean(KEY_OPTION_VALUE, optionValue);

        fragment.setArguments(argument);
        return fragment;
    }

    /**
     * Each getter reads the argument bundle on every call, so it works only after newInstance has
     * set arguments; missing keys give null, 0 or false.
     */
    private String getTitle() {
        return getArguments().getString(KEY_TITLE);
    }

    private int getValue() {
        return getArguments().getInt(KEY_VALUE);
    }

    private int getMin() {
        return getArguments().getInt(KEY_MIN);
    }

    private int getMax() {
        return getArguments().getInt(KEY_MAX);
    }

    private int getStep() {
        return getArguments().getInt(KEY_STEP);
    }

    private boolean isEditable() {
        return getArguments().getBoolean(KEY_IS_EDITABLE);
    }

    private boolean isSigned() {
        return getArguments().getBoolean(KEY_IS_SIGNED);
    }

    private boolean isOptionAvailable() {
        return getArguments().getBoolean(KEY_IS_OPTION_AVAILABLE);
    }

    private String getOptionTitle() {
        return getArguments().getString(KEY_OPTION_TITLE);
    }

    private boolean getOptionValue() {
        return getArguments().getBoolean(KEY_OPTION_VALUE);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_number_edit, null);

        tvTitle = rootView.findViewById(R.id.tv_title);
        tvTitle.setText(getTitle());

        cbOption = rootView.findViewById(R.id.cb_option);
        cbOption.setChecked(getOptionValue());
        cbOption.setText(getOptionTitle());
        // The cast requires the checkbox's parent in the layout to be a RelativeLayout; hiding
        // that parent removes the whole option row.
        if (!isOptionAvailable()) {
            ((RelativeLayout)cbOption.getParent()).setVisibility(View.GONE);
        }
        // The listener is attached after setChecked, so the starting state does not run it, and
        // the code below sets the enabled states from getOptionValue directly.
        cbOption.setOnCheckedChangeListener(onCheckedChangeListener);

        etInput = rootView.findViewById(R.id.et_input);
        etInput.setText(String.valueOf(getValue()));
        // With the option off, all the text is selected so typing replaces it; with the option on,
        // the field is disabled and nothing is selected.
        if (!getOptionValue()) {
            etInput.setSelection(0, etInput.getText().length());
        }
        etInput.setEnabled(!getOptionValue());

        // TYPE_NULL stops keyboard text entry, so the value changes only through the arrows; the
        // signed type adds the minus sign to the numeric keyboard.
        if (!isEditable()) {
            etInput.setInputType(InputType.TYPE_NULL);
        } else if (isSigned()) {
            etInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        etInput.setOnKeyListener(onKeyListener);

        // Focus goes to the field so the soft keyboard requested in onActivityCreated attaches to
        // it.
        etInput.requestFocus();
        btnApply = rootView.findViewById(R.id.btn_apply);
        btnCancel = rootView.findViewById(R.id.btn_cancel);
        btnApply.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);

        btnLeft = rootView.findViewById(R.id.btn_left);
        btnRight = rootView.findViewById(R.id.btn_right);
        btnLeft.setEnabled(!getOptionValue());
        btnRight.setEnabled(!getOptionValue());
        // Each arrow gets three listeners: a click steps once, a long press starts the repeat, and
        // the touch listener stops it on release.
        btnLeft.setOnClickListener(onClickListener);
        btnRight.setOnClickListener(onClickListener);
        btnLeft.setOnTouchListener(touchListener);
        btnRight.setOnTouchListener(touchListener);
        btnLeft.setOnLongClickListener(onLongClickListener);
        btnRight.setOnLongClickListener(onLongClickListener);

        // Set from the arguments here; the update methods overwrite these fields afterwards.
        minValue = getMin();
        maxValue = getMax();

        return rootView;
    }

    /**
     * Shows the keyboard only when the view actually takes focus; getContext() needs the fragment
     * to be attached.
     */
    private void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Empty, "+" or "-" becomes 0 and the value is clamped to the current limits. Digits beyond
     * int range give the nearer limit. A target fragment must be set, otherwise
     * getTargetFragment() returns null.
     */
    private void formResultsAndPassToTargetFragment() {
        String textValue = etInput.getText().toString();
        // Worked case: with limits 1 to 10, an empty field becomes "0", parses to 0 and is clamped
        // up to 1, which is what the target receives.
        String processedTextValue = emptyOrHasImproperNumber(textValue)? "0": textValue;
        int value = setValueWithinLimits(parseOrLimit(processedTextValue), minValue, maxValue);
        boolean optionValue = cbOption.isChecked();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, value);
        intent.putExtra(EXTRA_OPTION_RESULT, optionValue);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The keyboard opens with the dialog only when typing is possible, meaning the field is
        // editable and not locked by a checked option.
        if (isEditable() && !getOptionValue()) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Only empty text or a single "+" or "-" counts here; any other non-numeric text goes on to
     * the parser.
     */
    private boolean emptyOrHasImproperNumber(String textValue) {
        if (textValue.isEmpty()) {
            return true;
        } else if (textValue.length() == 1) {
            return textValue.equals("+") || textValue.equals("-");
        } else {
            return false;
        }
    }

    /**
     * These update methods write to views created in onCreateView, so they work only after the
     * view exists; updateValue sets the text without clamping it.
     */
    public void updateTitle(String title) {
        tvTitle.setText(title);
    }

    public void updateValue(int value) {
        etInput.setText(String.valueOf(value));
    }

    /**
     * New limits apply from the next step, repeat or Apply onward; the text already shown is not
     * clamped again here.
     */
    public void updateMinValue(int value) {
        minValue = value;
    }

    public void updateMaxValue(int value) {
        maxValue = value;
    }

    /**
     * When the state actually changes, this runs onCheckedChangeListener, which toggles the field
     * and arrows as a user tap would.
     */
    public void updateOptionValue(boolean optionValue) {
        cbOption.setChecked(optionValue);
    }

    /**
     * Returns the text as an int without clamping it to the limits; empty text or a lone sign
     * gives 0.
     */
    public int getCurrentValue() {
        String textValue = etInput.getText().toString();
        if (emptyOrHasImproperNumber(textValue)) {
            return 0;
        } else {
            return Integer.parseInt(textValue);
        }
    }

    /**
     * Checking the option locks the field and hides the arrows; unchecking restores them, selects
     * all the text and shows the keyboard.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
        btnLeft.setEnabled(!isChecked);
        btnRight.setEnabled(!isChecked);
        etInput.setEnabled(!isChecked);
        if (!isChecked) {
            etInput.setSelection(0, etInput.getText().length());
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            showSoftKeyboard(etInput);
        } else {
            // Clearing the selection collapses the cursor to the start of the text.
            etInput.setSelection(0, 0);
            btnLeft.setVisibility(View.INVISIBLE);
            btnRight.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Enter applies and closes the dialog the same way Apply does; returning false lets the field
     * still handle the key.
     */
    private View.OnKeyListener onKeyListener = (v, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            formResultsAndPassToTargetFragment();
            dismiss();
        }
        return false;
    };

    /**
     * One listener serves all four buttons and tells them apart by identity.
     */
    private View.OnClickListener onClickListener = v -> {
        if (v == btnApply) {
            formResultsAndPassToTargetFragment();
            dismiss();
        } else if (v == btnCancel) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            dismiss();
        } else {
            // An arrow click steps once from the text shown: with step 5, limits 0 to 100 and text
            // 98, the right arrow gives 103, which is clamped to 100.
            String textValue = etInput.getText().toString();
            String processedTextValue = emptyOrHasImproperNumber(textValue)? "0": textValue;
            int value = parseOrLimit(processedTextValue);
            if (v == btnLeft) {
                value -= getStep();
            } else if (v == btnRight) {
                value += getStep();
            }
            value = setValueWithinLimits(value, minValue, maxValue);
            etInput.setText(String.valueOf(value));
        }
    };

    /**
     * Parses the text, or returns the limit matching its sign when it is beyond int range.
     */
    private int parseOrLimit(String textValue) {
        try {
            return Integer.parseInt(textValue);
        } catch (NumberFormatException e) {
            return textValue.startsWith("-") ? minValue : maxValue;
        }
    }

    /**
     * Tests max first, then min; with limits 0 to 10, 12 gives 10 and -3 gives 0.
     */
    private int setValueWithinLimits(int value, int min, int max) {
        if (value > max) {
            value = max;
        } else if (value < min) {
            value = min;
        }
        return value;
    }

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {

            // Any view other than btnLeft counts as the right arrow.
            if (v == btnLeft) {
                valueDelta = -getStep();
            } else {
                valueDelta = getStep();
            }
            String textValue = etInput.getText().toString();
            String processedTextValue = emptyOrHasImproperNumber(textValue)? "0": textValue;
            // A blank or lone-sign field is replaced with "0", so the first repeat starts from 0
            // rather than from a limit.
            if (emptyOrHasImproperNumber(textValue)) {
                etInput.setText(processedTextValue);
            }
            // The first step runs at once on the handler, and updateValueThenRepeat then reposts
            // itself.
            handler.post(updateValueThenRepeat);

            return false;
        }
    };

    // Repeats the step while the button is held, shortening the delay each time
    private Runnable updateValueThenRepeat = new Runnable() {
        @Override
        public void run() {
            // Digits beyond int range, or a lone sign or empty text typed during the hold, give a
            // limit here.
            int value = parseOrLimit(etInput.getText().toString()) + valueDelta;
            value = setValueWithinLimits(value, minValue, maxValue);
            etInput.setText(String.valueOf(value));
            // From 300 the delay falls by 30 per run (270, 240 and so on down to 30, then 0) and
            // stays at 0 because 0 is not above 20, so later steps are posted with no wait.
            if (delayBetweenLaunchesMs > DELAY_THRESHOLD_BETWEEN_LAUNCHES_MS) {
                delayBetweenLaunchesMs -= DECREMENT_OF_DELAY_BETWEEN_LAUNCHES_MS;
            }
            handler.postDelayed(this, delayBetweenLaunchesMs);
        }
    };

    /**
     * ACTION_UP and ACTION_CANCEL stop the repeat. Returning false keeps click and long-click
     * detection working.
     */
    private View.OnTouchListener touchListener = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Resetting here makes the next hold start again from 300 ms.
            delayBetweenLaunchesMs = INITIAL_DELAY_BETWEEN_LAUNCHES_MS;
            handler.removeCallbacks(updateValueThenRepeat);
        }
        return false;
    };
}
