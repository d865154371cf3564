/*
 * A single-field text entry dialog prefilled from its arguments with the cursor placed at the end.
 * Apply sends the typed string under EXTRA_RESULT with RESULT_OK to the target fragment. Cancel
 * sends RESULT_CANCELED with no intent. The Enter key goes through the Apply button's click, so
 * both end on the same result and dismiss path.
 */
package com.teltelin.vampire.vampire.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.teltelin.vampire.vampire.R;

public class DialogEditText extends DialogFragment
{
    public static final String EXTRA_RESULT = "result";

    private static final String KEY_TEXT = "text";

    private EditText etInput;
    private Button btnApply;
    private Button btnCancel;

    public static DialogEditText newInstance(String text)
    {
        DialogEditText dialog = new DialogEditText();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TEXT, text);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Falls back to an empty string when no text was stored.
     */
    private String getText() { return getArguments().getString(KEY_TEXT, ""); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.dialog_edit_text, null);

        etInput = root.findViewById(R.id.et_input);
        etInput.setText(getText());
        // Puts the cursor after the preset text, for example at position 3 for "abc", so typing
        // appends.
        etInput.setSelection(etInput.getText().length());

        etInput.setOnKeyListener(onKeyListener);

        btnApply = root.findViewById(R.id.btn_apply);
        btnCancel = root.findViewById(R.id.btn_cancel);

        btnApply.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);

        return root;
    }

    /**
     * Returns false so the key is not consumed and the EditText still receives it.
     */
    private View.OnKeyListener onKeyListener = (v, keyCode, event) ->
    {
        if (keyCode == KeyEvent.KEYCODE_ENTER)
            btnApply.performClick(); // Press Apply button if user pressed 'enter'

        return false;
    };

    private View.OnClickListener onClickListener = v ->
    {
        if (v == btnApply)
        {
            Intent intent = new Intent();
            // Sends the text exactly as typed, which may be empty.
            intent.putExtra(EXTRA_RESULT, etInput.getText().toString());

            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        else if (v == btnCancel)
        {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
        dismiss();
    };

    /**
     * Requires the view to exist, since etInput is assigned in onCreateView; the cursor is moved
     * to the end just as at creation.
     */
    public void setText(String text)
    {
        etInput.setText(text);
        etInput.setSelection(etInput.getText().length());
    }
}
