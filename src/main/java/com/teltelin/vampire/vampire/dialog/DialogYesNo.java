/*
 * Asks a yes-or-no question under a title and reports the answer to the target fragment through
 * onActivityResult. Yes sends RESULT_OK with the result extra set to true. No sends
 * RESULT_CANCELED with no intent, so the extra is never false and callers tell the answers apart
 * by result code. Either button dismisses the dialog.
 */
package com.teltelin.vampire.vampire.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.teltelin.vampire.vampire.R;

public class DialogYesNo extends DialogFragment {

    public static final String EXTRA_RESULT = "result";

    private static final String KEY_TITLE = "title";


    private Button btnYes;
    private Button btnNo;


    public static DialogYesNo newInstance(String title) {
        DialogYesNo fragment = new DialogYesNo();

        Bundle argument = new Bundle();
        argument.putString(KEY_TITLE, title);

        fragment.setArguments(argument);
        return fragment;
    }

    private String getTitle() {
        // A missing title shows as an empty string.
        return getArguments().getString(KEY_TITLE, "");
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_yes_no, null);

        TextView textView = rootView.findViewById(R.id.tv_title);
        textView.setText(getTitle());

        btnYes = rootView.findViewById(R.id.btn_yes);
        btnNo = rootView.findViewById(R.id.btn_no);
        btnYes.setOnClickListener(onClickListener);
        btnNo.setOnClickListener(onClickListener);

        return rootView;
    }


    /**
     * One listener serves both buttons and matches them by identity; a target fragment must be set
     * before the dialog is shown, because both branches call getTargetFragment().
     */
    private View.OnClickListener onClickListener = v -> {
        if (v == btnYes) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT, true);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        } else if (v == btnNo) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }

        // Runs after either branch, so each answer closes the dialog.
        dismiss();
    };

}
