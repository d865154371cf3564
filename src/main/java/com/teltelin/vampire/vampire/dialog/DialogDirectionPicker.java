/*
 * A dialog that shows a title and a DirectionPicker preset to an initial angle. On Apply it sends
 * the picker's angle, rounded, under EXTRA_RESULT with RESULT_OK to the target fragment. Cancel
 * sends RESULT_CANCELED with no intent. The title and starting angle come from the arguments
 * bundle written by newInstance, and setValue moves the picker while the dialog is open.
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

import com.teltelin.vampire.vampire.DirectionPicker;
import com.teltelin.vampire.vampire.R;

public class DialogDirectionPicker extends DialogFragment
{
    public static final String EXTRA_RESULT = "result";

    private static final String KEY_TITLE = "title";
    private static final String KEY_VALUE = "value";

    private Button btnApply;
    private Button btnCancel;

    private DirectionPicker directionPicker;

    /**
     * Stores both the title and the starting angle as arguments, so they are restored if the
     * fragment is recreated.
     */
    public static DialogDirectionPicker newInstance(String title, int value)
    {
        DialogDirectionPicker dialog = new DialogDirectionPicker();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putInt(KEY_VALUE, value);
        dialog.setArguments(bundle);

        return dialog;
    }

    private String getTitle() { return getArguments().getString(KEY_TITLE, ""); }
    /**
     * A missing value reads as 0.
     */
    private int getValue() { return getArguments().getInt(KEY_VALUE, 0); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.dialog_direction_picker, null);

        TextView tvTitle = root.findViewById(R.id.tv_title);
        tvTitle.setText(getTitle());

        directionPicker = root.findViewById(R.id.direction_picker);
        // The angle is reapplied from the arguments each time the view is created, so after
        // recreation the picker shows the argument value rather than one set later through
        // setValue.
        directionPicker.setAngle(getValue());

        btnApply = root.findViewById(R.id.btn_apply);
        btnCancel = root.findViewById(R.id.btn_cancel);

        btnApply.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);

        return root;
    }

    private View.OnClickListener onClickListener = v ->
    {
        if (v == btnApply)
        {
            Intent intent = new Intent();
            // Rounds to the nearest whole angle before sending, for example 44.6 becomes 45.
            intent.putExtra(EXTRA_RESULT, Math.round(directionPicker.getAngle()));

            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        else if (v == btnCancel)
        {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
        dismiss();
    };

    /**
     * Needs the view to exist, since directionPicker is assigned in onCreateView; it does not
     * change the stored argument.
     */
    public void setValue(int value)
    {
        directionPicker.setAngle(value);
    }
}
