/*
 * Shows a titled single-choice list, built at runtime with one row per option string, and returns
 * the chosen index. The options and the starting index come from the argument bundle; onCreateView
 * inflates a row per option and keeps its radio button in radioButtons at the same index. Row
 * clicks and setSelectedOptionIndex update selectedOptionIndex and re-check the buttons. Apply
 * sends that index to the target fragment, Cancel sends RESULT_CANCELED, and either button
 * dismisses the dialog.
 */
package com.teltelin.vampire.vampire.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.teltelin.vampire.vampire.R;

import java.util.ArrayList;

public class DialogRadioButtons extends DialogFragment {

    public static final String EXTRA_RESULT = "result";

    private static final String KEY_TITLE = "title";
    private static final String KEY_OPTIONS = "options";
    private static final String KEY_OPTION_INDEX = "option_index";


    private Button btnApply;
    private Button btnCancel;
    private LinearLayout linearLayout;
    /**
     * Index i holds the radio button of the row built for options.get(i).
     */
    private ArrayList<RadioButton> radioButtons;

    /**
     * Index sent on Apply; it starts at the argument value, so for example 1 checks the second
     * row.
     */
    private int selectedOptionIndex;


    public static DialogRadioButtons newInstance(String title,
                                                 ArrayList<String> options,
                                                 int optionIndex) {
        DialogRadioButtons fragment = new DialogRadioButtons();

        Bundle argument = new Bundle();
        argument.putString(KEY_TITLE, title);
        argument.putStringArrayList(KEY_OPTIONS, options);
        argument.putInt(KEY_OPTION_INDEX, optionIndex);

        fragment.setArguments(argument);
        return fragment;
    }

    private String getTitle() {
        return getArguments().getString(KEY_TITLE, "");
    }

    private ArrayList<String> getOptions() {
        return getArguments().getStringArrayList(KEY_OPTIONS);
    }

    private int getOptionIndex() {
        // A missing key defaults to the first option.
        return getArguments().getInt(KEY_OPTION_INDEX, 0);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_radio_buttons, null);

        TextView textView = rootView.findViewById(R.id.tv_title);
        textView.setText(getTitle());
        btnApply = rootView.findViewById(R.id.btn_apply);
        btnCancel = rootView.findViewById(R.id.btn_cancel);
        btnApply.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);

        radioButtons = new ArrayList<>();
        linearLayout = rootView.findViewById(R.id.ll_list);
        selectedOptionIndex = getOptionIndex();
        ArrayList<String> options = getOptions();
        for (int i = 0; i < options.size(); i++) {
            // Inflating with attachToRoot false gives the row the list's layout params; addView
            // then attaches it.
            View itemView = inflater.inflate(R.layout.item_radio, linearLayout, false);
            TextView tvName = itemView.findViewById(R.id.tv_name);
            tvName.setText(options.get(i));
            RadioButton radioButton = itemView.findViewById(R.id.radio_button);
            radioButtons.add(radioButton);
            radioButton.setChecked(i == getOptionIndex());
            // The rows are not grouped as a RadioGroup, so updateSelectedOption does the
            // unchecking itself.
            itemView.setOnClickListener(onRadioClick);
            linearLayout.addView(itemView);
        }

        return rootView;
    }

    private View.OnClickListener onRadioClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's position among linearLayout's children is taken as the option index, which
            // matches while the list holds only the rows added here, in order.
            selectedOptionIndex = linearLayout.indexOfChild(v);
            updateSelectedOption();
        }
    };

    private View.OnClickListener onClickListener = v -> {
        if (v == btnApply) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT, selectedOptionIndex);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        } else if (v == btnCancel) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }

        // Runs after either button, so the dialog closes on Apply and on Cancel alike.
        dismiss();
    };

    /**
     * Needs onCreateView to have run, because it walks radioButtons.
     */
    public void setSelectedOptionIndex(int index) {
        selectedOptionIndex = index;
        updateSelectedOption();
    }

    /**
     * Checks only the button at selectedOptionIndex; an index outside the list leaves every button
     * unchecked.
     */
    private void updateSelectedOption() {
        for (int i = 0; i < radioButtons.size(); i++) {
            radioButtons.get(i).setChecked(i == selectedOptionIndex);
        }
    }
}
