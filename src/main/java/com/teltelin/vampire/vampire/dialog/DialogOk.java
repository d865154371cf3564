/*
 * Shows a dialog with a title and an OK button that only dismisses it. newInstance stores the
 * title in the argument bundle, and onCreateView reads it back, using an empty string when the key
 * is missing. Unlike the other dialogs here, it sends no result to a target fragment.
 */
package com.teltelin.vampire.vampire.dialog;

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

public class DialogOk extends DialogFragment {

    public static final String EXTRA_RESULT = "result";

    private static final String KEY_TITLE = "title";


    public static DialogOk newInstance(String title) {
        DialogOk fragment = new DialogOk();

        Bundle argument = new Bundle();
        argument.putString(KEY_TITLE, title);

        fragment.setArguments(argument);
        return fragment;
    }

    private String getTitle() {
        return getArguments().getString(KEY_TITLE, "");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_ok, null);

        TextView textView = rootView.findViewById(R.id.tv_title);
        textView.setText(getTitle());

        Button button = rootView.findViewById(R.id.btn_ok);
        // Dismissing is the only action, so no target fragment or request code is needed.
        button.setOnClickListener(v -> dismiss());

        return rootView;
    }
}
