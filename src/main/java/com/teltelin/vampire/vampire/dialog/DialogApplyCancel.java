/*
 * A confirmation dialog with a title. Pressing Apply sends RESULT_OK to the fragment set as its
 * target, with true stored under EXTRA_RESULT. Pressing Cancel sends RESULT_CANCELED with no
 * intent. The title travels in the arguments bundle written by newInstance and is read back in
 * onCreateView, and a target fragment must be set before either button is pressed.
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

import androidx.fragment.app.DialogFragment;

import com.teltelin.vampire.vampire.R;

public class DialogApplyCancel extends DialogFragment
{
    public static final String EXTRA_RESULT = "result";
    private static final String KEY_TITLE = "title";

    private Button btnApply;
    private Button btnCancel;

    /**
     * Keeps the title in the arguments bundle rather than a field, so it survives the framework
     * recreating the fragment.
     */
    public static DialogApplyCancel newInstance(String title)
    {
        DialogApplyCancel dialog = new DialogApplyCancel();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        dialog.setArguments(bundle);

        return dialog;

    }

    /**
     * Reads getArguments() without a null check, so the dialog must be built through newInstance;
     * a missing title shows as an empty string.
     */
    private String getTitle() { return getArguments().getString(KEY_TITLE, ""); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.dialog_apply_cancel, null);

        TextView tvTitle = root.findViewById(R.id.tv_title);
        tvTitle.setText(getTitle());

        btnApply = root.findViewById(R.id.btn_apply);
        btnCancel = root.findViewById(R.id.btn_cancel);

        btnApply.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);

        return root;
    }

    /**
     * Both buttons share this listener and tell each other apart by comparing with the fields
     * assigned in onCreateView; the dialog is dismissed after either result is delivered.
     */
    private View.OnClickListener onClickListener = v ->
    {
        if (v == btnApply)
        {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT, true);

            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        else if (v == btnCancel)
        {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
        dismiss();
    };
}
