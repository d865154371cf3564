/*
 * Collects a header of at most 10 characters for the marker given to setMarker and passes it to
 * MainActivity. Pressing Set trims the text and shows an error if it is empty or a duplicate;
 * otherwise it clears the activity's enteringHeader flag, renames the marker, clears the field and
 * dismisses. Cancelling clears the field and calls the activity's onBackPressed.
 */
package com.teltelin.vampire.vampire;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.mapbox.mapboxsdk.annotations.Marker;

public class DialogEnterHeader extends Dialog {
    private final String LOG_TAG = "myLogs";
    private final int maxCharacters = 10;
    private MainActivity mActivity;
    private Marker marker;
    private EditText etEnter;
    private Button btnSet;

    private String header;

    public DialogEnterHeader(MainActivity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // изначально убираем заголовок для всего окна
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // устанавливаем содержимое окна
        setContentView(R.layout.fragment_mapbox_header_enter);

        setCanceledOnTouchOutside(true);
        // Runs on Back and, through setCanceledOnTouchOutside, on an outside touch, but not on the
        // dismiss() after a successful rename.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                etEnter.setText("");
                mActivity.onBackPressed();
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        etEnter = findViewById(R.id.etEnter);
        // The filter limits typing to 10 characters; the trimmed header can be shorter.
        etEnter.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCharacters)});
        etEnter.setOnClickListener(onClickListener);

        btnSet = findViewById(R.id.btnSet);
        btnSet.setOnClickListener(onClickListener);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requested again here so the keyboard opens each time the dialog is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The rename uses whatever marker setMarker last stored, so setMarker must be called
            // before Set is pressed.
            if (v == btnSet) {
                header = etEnter.getText().toString().trim();
                if (header.length() == 0) {
                    etEnter.setError(mActivity.getResources().getString(R.string.mapbox_header_enter_error_empty));
                    return;
                }
                // On a duplicate, the dialog stays open with the text kept for editing.
                if (mActivity.checkTargetMarkerHeaderForDuplicate(header)) {
                    etEnter.setError(mActivity.getResources().getString(R.string.mapbox_header_enter_error_duplicate));
                } else {
                    mActivity.enteringHeader = false;
                    mActivity.renameTargetMarker(marker, header);
                    etEnter.setText("");
                    dismiss();
                }
            } else if (v == etEnter) {
                // Tapping the field clears an earlier error.
                etEnter.setError(null);

            }
        }
    };

    //  Method which sets the Marker to be renamed by this dialog
    public void setMarker(Marker marker) {
        this.marker = marker;
    }

}
