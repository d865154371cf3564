/*
 * Shows a modal progress dialog with a title and a progress bar that the caller updates through
 * setValue. setDialogTitle must be called before the view is created, since the title is read only
 * in onCreateView.
 */
package com.teltelin.vampire.vampire;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

public class UpdateData extends DialogFragment {

    ProgressBar progressBar;
    String mTitle;

    public void setDialogTitle(String arg) {
        mTitle = arg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_update_data,container,false);

        progressBar = v.findViewById(R.id.progressBar);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        tvTitle.setText(mTitle);
        // Touches outside do not close the dialog, and a cancel is passed on to the activity's
        // back handling.
        getDialog().setCanceledOnTouchOutside(false);
        return v;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        getActivity().onBackPressed();
    }

    public void setValue(int value) {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(value);
    }
}
