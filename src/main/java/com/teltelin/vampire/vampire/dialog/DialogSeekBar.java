/*
 * Shows a titled seek bar for picking an int, optionally with a checkbox that disables the bar
 * while checked. The title, starting progress and option settings travel in the argument bundle,
 * and onCreateView applies them. cbOption is looked up only when the option is available, so every
 * later use of it is guarded by isOptionAvailable. Apply sends the progress to the target
 * fragment, plus the checkbox state when the option exists; Cancel sends RESULT_CANCELED with no
 * intent, and both buttons close the dialog.
 */
package com.teltelin.vampire.vampire.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.teltelin.vampire.vampire.R;

public class DialogSeekBar extends DialogFragment {

    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_OPTION_RESULT = "option_result";

    private static final String KEY_TITLE = "title";
    private static final String KEY_VALUE = "value";
    private static final String KEY_OPTION_AVAILABLE = "option_available";
    private static final String KEY_OPTION_TITLE = "option_title";
    private static final String KEY_OPTION_VALUE = "option_value";


    private Button btnApply;
    private Button btnCancel;

    private SeekBar seekBar;
    /**
     * Null when the option is unavailable, since onCreateView never looks it up in that case.
     */
    private CheckBox cbOption;


    /**
     * Stores the settings in the argument bundle; the getters give "", 0 or false for missing
     * keys.
     */
    public static DialogSeekBar newInstance(String title,
                                            int value,
                                            boolean optionAvailable,
                                            String optionTitle,
                                            boolean optionValue) {
        DialogSeekBar fragment = new DialogSeekBar();

        Bundle argument = new Bundle();
        argument.putString(KEY_TITLE, title);
        argument.putInt(KEY_VALUE, value);
        argument.putBoolean(KEY_OPTION_AVAILABLE, optionAvailable);
        argument.putString(KEY_OPTION_TITLE, optionTitle);
        argument.putBoolean(KEY_OPTION_VALUE, optionValue);

        fragment.setArguments(argument);
        return fragment;
    }

    private String getTitle() {
        return getArguments().getString(KEY_TITLE, "");
    }

    private int getValue() {
        return getArguments().getInt(KEY_VALUE, 0);
    }

    private boolean isOptionAvailable() {
        return getArguments().getBoolean(KEY_OPTION_AVAILABLE, false);
    }

    private String getOptionTitle() {
        return getArguments().getString(KEY_OPTION_TITLE, "");
    }

    private boolean getOptionValue() {
        return getArguments().getBoolean(KEY_OPTION_VALUE, false);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_seek_bar, null);

        TextView textView = rootView.findViewById(R.id.tv_title);
        textView.setText(getTitle());

        seekBar = rootView.findViewById(R.id.seek_bar);
        // The progress range comes from the layout, and setProgress clamps a value outside it.
        seekBar.setProgress(getValue());

        if (isOptionAvailable()) {
            cbOption = rootView.findViewById(R.id.cb_option);
            cbOption.setText(getOptionTitle());
            // The listener is attached before setChecked, so a checked starting state runs it and
            // disables the bar right away.
            cbOption.setOnCheckedChangeListener((v, isChecked) -> seekBar.setEnabled(!isChecked));
            cbOption.setChecked(getOptionValue());
        } else {
            // Hiding the container removes the whole option row.
            RelativeLayout optionContainer = rootView.findViewById(R.id.cb_option_container);
            optionContainer.setVisibility(View.GONE);
        }

        btnApply = rootView.findViewById(R.id.btn_apply);
        btnCancel = rootView.findViewById(R.id.btn_cancel);
        btnApply.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);

        return rootView;
    }

    private View.OnClickListener onClickListener = v -> {
        if (v == btnApply) {
            Intent intent = new Intent();
            // Sends the progress even when the checkbox has disabled the bar.
            intent.putExtra(EXTRA_RESULT, seekBar.getProgress());
            // Without the option this extra is absent, so the receiver gets whatever default it
            // passes when reading it.
            if (isOptionAvailable()) {
                intent.putExtra(EXTRA_OPTION_RESULT, cbOption.isChecked());
            }
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        } else if (v == btnCancel) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }

        dismiss();
    };

    /**
     * Needs the view to exist; moves the bar without sending a result.
     */
    public void setValue(int value) {
        seekBar.setProgress(value);
    }

    /**
     * Ignored when the option is unavailable, because cbOption is then null.
     */
    public void setOptionValue(boolean optionValue) {
        if (isOptionAvailable()) {
            cbOption.setChecked(optionValue);
        }
    }

}
