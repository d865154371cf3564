/*
 * Provides the shared base for settings screens. onCreateView inflates a common layout, keeps the
 * host activity and application object, and asks subclasses for an optional intent filter and
 * receiver. Subclasses call super.onCreateView first, then use setTitleItem and createItem or
 * createItemIcon to fill the list container with clickable rows. The receiver is registered in
 * onResume and unregistered in onPause, so broadcasts reach the screen only while it is resumed.
 * The show...Dialog helpers open dialogs aimed back at this fragment, and the home button draws
 * the parent title next to a back arrow.
 */
package com.teltelin.vampire.vampire.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.Vampire;
import com.teltelin.vampire.vampire.dialog.DialogApplyCancel;
import com.teltelin.vampire.vampire.dialog.DialogDirectionPicker;
import com.teltelin.vampire.vampire.dialog.DialogEditText;
import com.teltelin.vampire.vampire.dialog.DialogFloatEdit;
import com.teltelin.vampire.vampire.dialog.DialogIntEdit;
import com.teltelin.vampire.vampire.dialog.DialogRadioButtons;
import com.teltelin.vampire.vampire.dialog.DialogSeekBar;
import com.teltelin.vampire.vampire.dialog.DialogYesNo;

import java.util.ArrayList;

public class BaseFragment extends Fragment {
    /**
     * Application object and host activity, both set in onCreateView, so subclasses can use them
     * only after super.onCreateView has run.
     */
    protected Vampire instance;
    protected MainActivity activity;
    /**
     * Rows from createItem and createItemIcon are appended here in call order; buttonLayout is the
     * buttonGroup view of the same base layout.
     */
    protected LinearLayout linearLayout;
    protected LinearLayout buttonLayout;

    /**
     * Most recent dialog of each kind opened through the helpers below; each show call replaces
     * the reference, while the apply/cancel and yes/no dialogs are not kept.
     */
    protected DialogDirectionPicker dialogDirectionPicker;
    protected DialogEditText dialogEditText;
    protected DialogSeekBar dialogSeekBar;
    protected DialogIntEdit dialogIntEdit;
    protected DialogFloatEdit dialogFloatEdit;
    protected DialogRadioButtons dialogRadioButtons;


    /**
     * Kept so setHomeButtonText can find the home button after creation.
     */
    private View baseView;

    /**
     * Text drawn beside the back arrow; the creating screen sets it before this one builds its
     * views.
     */
    protected String parentTitle;

    /**
     * Results of createFilter and createReceiver, fetched once per onCreateView; both stay null
     * unless a subclass overrides the hooks.
     */
    protected IntentFilter filter;
    protected BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException here.
        activity = (MainActivity) getActivity();
        instance = (Vampire) activity.getApplication();


        // With attachToRoot false the container is used only for layout params; the fragment
        // manager adds the returned view itself.
        baseView = inflater.inflate(R.layout.fragment_base, container, false);
        linearLayout = (LinearLayout) baseView.findViewById(R.id.listFrame);
        buttonLayout = (LinearLayout) baseView.findViewById(R.id.buttonGroup);

        // The hooks run after the layout fields are set, so an override can use linearLayout and
        // activity.
        filter = createFilter();
        receiver = createReceiver();

        return baseView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration needs both hooks to return non-null, so with the default hooks nothing is
        // registered.
        if (receiver != null && filter != null) {
            activity.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume for the same resume and pause cycle.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    /**
     * The row must contain a textInfo view, as rows from createItem and createItemIcon do.
     */
    protected void updateItemInfo(View view, String info) {
        TextView t = view.findViewById(R.id.textInfo);
        t.setText(info);
    }

    /**
     * The row layout must contain tvName and textInfo; the row goes to the end of linearLayout and
     * is returned so callers can later update it with updateItemInfo.
     */
    protected View createItem(LayoutInflater inflater, int viewId, int titleId, String info, View.OnClickListener listener) {
        View view = inflater.inflate(viewId, linearLayout, false);
        TextView tv = view.findViewById(R.id.tvName);
        tv.setText(titleId);

        TextView infoView = view.findViewById(R.id.textInfo);
        infoView.setText(info);

        view.setOnClickListener(listener);
        linearLayout.addView(view);
        return view;
    }

    /**
     * Like createItem, but the layout must also have an icon view, which receives the drawable
     * resource resId.
     */
    protected View createItemIcon(LayoutInflater inflater, int viewId, int titleId, String info,
                                  View.OnClickListener listener, int resId) {
        View view = inflater.inflate(viewId, linearLayout, false);
        TextView tv = view.findViewById(R.id.tvName);
        tv.setText(titleId);

        TextView infoView = view.findViewById(R.id.textInfo);
        infoView.setText(info);

        ImageView icon = view.findViewById(R.id.icon);
        icon.setImageResource(resId);

        view.setOnClickListener(listener);
        linearLayout.addView(view);
        return view;
    }

    /**
     * The home icon is built from parentTitle, so that field must be set before this call; the
     * rename button is removed from its parent so it takes no space.
     */
    protected void setTitleItem(View view, String title, LayoutInflater inflater) {
        TextView tv = view.findViewById(R.id.textTitle);
        tv.setText(title);

        Bitmap bt = createHomeIconBitmap(parentTitle);

        ImageButton btnHome = view.findViewById(R.id.btnHome);
        btnHome.setImageBitmap(bt);
        // The home button acts as back through the host activity.
        btnHome.setOnClickListener(view1 ->
                getActivity().onBackPressed());

        Button btnRename = view.findViewById(R.id.btnRename);
        ((ViewGroup) btnRename.getParent()).removeView(btnRename);
    }

    /**
     * Resolves the string resource and delegates to the String form.
     */
    protected void setTitleItem(View view, int titleId, LayoutInflater inflater) {
        setTitleItem(view, getResources().getString(titleId), inflater);
    }


    /**
     * Works through baseView, so it needs onCreateView to have run.
     */
    protected void setHomeButtonText(String text) {
        ImageButton btnHome = baseView.findViewById(R.id.btnHome);
        Bitmap bt = createHomeIconBitmap(text);
        btnHome.setImageBitmap(bt);
    }


    /**
     * Call before the fragment builds its views, since setTitleItem reads the field at that point.
     */
    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    // renders the text next to the back arrow into a single bitmap; offsets are hard-coded
    protected Bitmap createHomeIconBitmap(String text) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A null parent gives no layout params; the view is only drawn into a bitmap and never
        // added to a hierarchy.
        TextView tv = (TextView) inflater.inflate(R.layout.up_text, null);
        tv.setText(text);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setBackgroundColor(0);

        // A spec of 0 is UNSPECIFIED with size 0, so the text view measures to its content; layout
        // then gives it that size so draw paints it.
        tv.measure(0, 0);
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());

        // The bitmap matches the measured text exactly, and a background color of 0 keeps the area
        // around the glyphs transparent.
        Bitmap b = Bitmap.createBitmap(tv.getMeasuredWidth(), tv.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        tv.draw(c);

        Bitmap arrow = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left_yellow);
        // Example: a 60 by 60 arrow and a 100 by 40 text give a 170 by 60 result.
        Bitmap bt = Bitmap.createBitmap(b.getWidth() + arrow.getWidth() + 10, arrow.getHeight(), b.getConfig());

        // With those numbers the text sits at x 35 and y 10; a text taller than the arrow gets a
        // negative y and is cut at top and bottom.
        Matrix m = new Matrix();
        // minus 25 is hard code here
        m.setTranslate(arrow.getWidth() - 25, (arrow.getHeight() - b.getHeight()) / 2);

        // Drawn at x minus 10, the arrow loses its first 10 pixel columns and spans 0 to 50 in the
        // example, so the text from 35 overlaps it by 15 pixels.
        Matrix m1 = new Matrix();
        m1.setTranslate(-10, 0);

        Canvas cs = new Canvas(bt);
        cs.drawBitmap(arrow, m1, null);
        cs.drawBitmap(b, m, null);

        return bt;
    }

    /**
     * Targeting this fragment with requestCode lets the dialog reach it through getTargetFragment
     * and getTargetRequestCode; the tag names the dialog in the fragment manager.
     */
    protected void showApplyCancelDialog(String title, int requestCode, String tag) {
        DialogApplyCancel dialogApplyCancel = DialogApplyCancel.newInstance(title);
        dialogApplyCancel.setTargetFragment(this, requestCode);
        dialogApplyCancel.show(getFragmentManager(), tag);
    }

    protected void showDirectionPickerDialog(String title, int value, int requestCode, String tag) {
        dialogDirectionPicker = DialogDirectionPicker.newInstance(title, value);
        dialogDirectionPicker.setTargetFragment(this, requestCode);
        dialogDirectionPicker.show(getFragmentManager(), tag);
    }

    protected void showEditTextDialog(String text, int requestCode, String tag) {
        dialogEditText = DialogEditText.newInstance(text);
        dialogEditText.setTargetFragment(this, requestCode);
        dialogEditText.show(getFragmentManager(), tag);
    }

    protected void showYesNoDialog(String text, int requestCode, String tag) {
        DialogYesNo dialogYesNo = DialogYesNo.newInstance(text);
        dialogYesNo.setTargetFragment(this, requestCode);
        dialogYesNo.show(getFragmentManager(), tag);
    }

    protected void showSeekBarDialog(String title, int value, boolean optionAvailable, String optionTitle,
                                     boolean optionValue, int requestCode, String tag) {
        dialogSeekBar = DialogSeekBar.newInstance(title, value, optionAvailable,
                optionTitle, optionValue);
        dialogSeekBar.setTargetFragment(this, requestCode);
        dialogSeekBar.show(getFragmentManager(), tag);
    }

    /**
     * Shorthand with step 1, editable, unsigned, no option checkbox, the auto-mode string as
     * option title, and the option off.
     */
    protected void showIntDialog(String title, int value, int minValue, int maxValue,
                                 int requestCode, String tag) {
        showIntDialog(title, value, minValue, maxValue, 1, true, false, false,
                getString(R.string.dialog_edit_mode_auto), false,
                requestCode, tag);
    }
    /**
     * Every argument goes to the dialog unchanged, so no check of value against minValue and
     * maxValue happens here.
     */
    protected void showIntDialog(String title, int value, int minValue, int maxValue, int step,
                                boolean isEditable, boolean isSigned, boolean isOptionAvailable,
                                 String optionTitle, boolean optionValue,int requestCode, String tag) {
        dialogIntEdit = DialogIntEdit.newInstance(title, value, minValue, maxValue, step, isEditable,
                isSigned, isOptionAvailable, optionTitle, optionValue);
        dialogIntEdit.setTargetFragment(this, requestCode);
        dialogIntEdit.show(getFragmentManager(), tag);
    }

    protected void showFloatDialog(String title, float value, float minValue, float maxValue, float increment,
                                   int requestCode, String tag) {
        dialogFloatEdit = DialogFloatEdit.newInstance(title, value, minValue, maxValue, increment);
        dialogFloatEdit.setTargetFragment(this, requestCode);
        dialogFloatEdit.show(getFragmentManager(), tag);
    }
    /**
     * Differs from the overload above only by passing maxDecimalDigits; both keep the dialog in
     * dialogFloatEdit.
     */
    protected void showFloatDialog(String title, float value, float minValue, float maxValue, float increment, int maxDecimalDigits,
                                   int requestCode, String tag) {
        dialogFloatEdit = DialogFloatEdit.newInstance(title, value, minValue, maxValue, increment, maxDecimalDigits);
        dialogFloatEdit.setTargetFragment(this, requestCode);
        dialogFloatEdit.show(getFragmentManager(), tag);
    }

    /**
     * initialOption is passed unchanged together with the list.
     */
    protected void showRadioButtonsDialog(String title, ArrayList<String> optionsTextList, int initialOption,
                                          int requestCode, String tag) {
        dialogRadioButtons = DialogRadioButtons.newInstance(title, optionsTextList, initialOption);
        dialogRadioButtons.setTargetFragment(this, requestCode);
        dialogRadioButtons.show(getFragmentManager(), tag);
    }

    /**
     * Works with any group passed in, not only buttonLayout, and returns the inner Button so the
     * caller can change it later.
     */
    protected Button addButtonView(String title, ViewGroup viewGroup, View.OnClickListener listener) {
        LayoutInflater lf = LayoutInflater.from(getContext());
        // The attach flag is false, so inflate returns the new item itself and the btn lookup
        // searches only that item; it is then added to the group once.
        View btn = lf.inflate(R.layout.item_button1, viewGroup, false);
        viewGroup.addView(btn);
        final Button b = (Button) btn.findViewById(R.id.btn);
        b.setText(title);
        b.setOnClickListener(listener);

        return b;
    }

    /**
     * Hooks for subclasses, called once each in onCreateView; a receiver is registered only when
     * both return non-null.
     */
    protected IntentFilter createFilter() {
        return null;
    }

    protected BroadcastReceiver createReceiver() {
        return null;
    }
}
