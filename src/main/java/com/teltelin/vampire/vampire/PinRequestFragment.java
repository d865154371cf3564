/*
 * A four-digit PIN keypad. newInstance stores a mac and the expected pin as arguments, and
 * onAttach casts the host activity to both listener interfaces. Each key goes to onClick, which
 * adds or erases one digit of userPin and refreshes the four dot images. When the fourth digit
 * arrives, the entry is compared with the stored pin. A match reports the mac and entry to the
 * host after 500 ms; a mismatch shakes the message and clears the entry after 300 ms. The back
 * button image is drawn as a text label beside an arrow bitmap.
 */
package com.teltelin.vampire.vampire;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class PinRequestFragment extends Fragment implements View.OnClickListener {
    private static final String KEY_MAC = "mac";
    private static final String KEY_PIN = "pin";
    private OnCorrectPinEnterListener onCorrectPinEnterListener;
    private OnFragmentStateChangeListener onFragmentStateChangeListener;
    private TextView tvMessage;
    private ImageButton btnHome;
    /**
     * Holds the digits entered so far, from 0 to 4 characters; onClick appends only while the
     * length is below 4.
     */
    private String userPin = "";
    private ImageView dot1, dot2, dot3, dot4;

    public static PinRequestFragment newInstance(@Nonnull String mac, @Nonnull String pin) {
        PinRequestFragment fragment = new PinRequestFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MAC, mac);
        args.putString(KEY_PIN, pin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement both interfaces fails here with ClassCastException.
        onCorrectPinEnterListener = (OnCorrectPinEnterListener) activity;
        onFragmentStateChangeListener = (OnFragmentStateChangeListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the host each time this screen comes back to the foreground.
        onFragmentStateChangeListener.onFragmentResumed();
    }

    private String getMac() {
        // Returns an empty string when the key is absent.
        return getArguments().getString(KEY_MAC, "");
    }

    private String getPin() {
        return getArguments().getString(KEY_PIN, "");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_pin_request, container, false);

        btnHome = mainView.findViewById(R.id.home);
        tvMessage = mainView.findViewById(R.id.message);
        Button btnOne = mainView.findViewById(R.id.one);
        Button btnTwo = mainView.findViewById(R.id.two);
        Button btnThree = mainView.findViewById(R.id.three);
        Button btnFour = mainView.findViewById(R.id.four);
        Button btnFive = mainView.findViewById(R.id.five);
        Button btnSix = mainView.findViewById(R.id.six);
        Button btnSeven = mainView.findViewById(R.id.seven);
        Button btnEight = mainView.findViewById(R.id.eight);
        Button btnNine = mainView.findViewById(R.id.nine);
        Button btnZero = mainView.findViewById(R.id.zero);
        ImageButton btnErase = mainView.findViewById(R.id.erase);

        dot1 = mainView.findViewById(R.id.dot1);
        dot2 = mainView.findViewById(R.id.dot2);
        dot3 = mainView.findViewById(R.id.dot3);
        dot4 = mainView.findViewById(R.id.dot4);

        btnOne.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
        btnThree.setOnClickListener(this);
        btnFour.setOnClickListener(this);
        btnFive.setOnClickListener(this);
        btnSix.setOnClickListener(this);
        btnSeven.setOnClickListener(this);
        btnEight.setOnClickListener(this);
        btnNine.setOnClickListener(this);
        btnZero.setOnClickListener(this);
        btnErase.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        // Has to run after btnHome is assigned above, because setHomeButtonText sets its image.
        setHomeButtonText(getString(R.string.pin_request_back_title));
        return mainView;
    }

    private void updateDotIndicator() {
        // Dot i is filled when i <= userPin.length(); for example, "27" fills dots 1 and 2 and
        // leaves 3 and 4 empty.
        for (int i = 1; i < 5; ++i) {
            setDot(i, i < userPin.length() + 1);
        }
    }

    private void setDot(int dotNum, boolean isFilled) {
        ImageView v;
        // Any number other than 1, 2 or 3 selects dot4.
        switch (dotNum) {
            case 1:
                v = dot1;
                break;

            case 2:
                v = dot2;
                break;

            case 3:
                v = dot3;
                break;

            default:
                v = dot4;
                break;
        }
        v.setImageResource(isFilled ? R.drawable.circle_filled_white : R.drawable.circle_empty_white);
    }

    @Override
    public void onClick(View view) {
        // Stays empty for the erase and home buttons, and the length switch below treats empty as
        // erase, so a home click also drops the last digit when one is present.
        String pressedButton = "";

        switch (view.getId()) {
            case R.id.home:
                Activity a = getActivity();
                if (a != null) {
                    a.onBackPressed();
                }
                break;

            case R.id.one:
                pressedButton = "1";
                break;

            case R.id.two:
                pressedButton = "2";
                break;

            case R.id.three:
                pressedButton = "3";
                break;

            case R.id.four:
                pressedButton = "4";
                break;

            case R.id.five:
                pressedButton = "5";
                break;

            case R.id.six:
                pressedButton = "6";
                break;

            case R.id.seven:
                pressedButton = "7";
                break;

            case R.id.eight:
                pressedButton = "8";
                break;

            case R.id.nine:
                pressedButton = "9";
                break;

            case R.id.zero:
                pressedButton = "0";
                break;
        }
        // The current length picks the action. At 0 an erase does nothing. At 1 to 3 a digit is
        // appended and an erase drops the last character. At 4 only an erase has an effect, so a
        // fifth digit is ignored.
        switch (userPin.length()) {
            case 0:
                if (!pressedButton.equals("")) {
                    userPin += pressedButton;
                }
                break;

            case 1:
            case 2:
                if (pressedButton.equals("")) {
                    userPin = userPin.substring(0, userPin.length() - 1);
                } else {
                    userPin += pressedButton;
                }
                break;

            case 3:
                if (pressedButton.equals("")) {
                    userPin = userPin.substring(0, userPin.length() - 1);
                } else {
                    userPin += pressedButton;
                    if (userPin.equals(getPin())) {
                        tvMessage.setTextColor(Color.GREEN);
                        tvMessage.setText(R.string.pin_request_correct_pin);
                        // The delay leaves the success message visible before the host is called;
                        // userPin is read when the callback runs.
                        new Handler().postDelayed(() -> {
                            onCorrectPinEnterListener.onCorrectPinEntered(getMac(), userPin);
                        }, TimeUnit.MILLISECONDS.toMillis(500));
                    } else {
                        tvMessage.setTextColor(Color.RED);
                        tvMessage.setText(R.string.pin_request_wrong_pin);
                        tvMessage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.translate));
                        // The wrong entry stays on screen through the shake, with all four dots
                        // filled by the update below, and is then cleared and the dots emptied.
                        new Handler().postDelayed(() -> {
                            userPin = "";
                            updateDotIndicator();
                        }, 300);
                    }
                }
                break;

            case 4:
                if (pressedButton.equals("")) {
                    userPin = userPin.substring(0, userPin.length() - 1);
                }
                break;
            default:
        }

        updateDotIndicator();
    }

    private void setHomeButtonText(String parent) {
        Bitmap back = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left_yellow);
        btnHome.setImageBitmap(createHomeIconBitmap(parent, getLayoutInflater(), back));
    }

    /**
     * Draws the label into its own bitmap, then combines it with the arrow. The result has the
     * arrow's height and a width of arrow + text + 10. The arrow is shifted 10 px left, and the
     * text starts 25 px before the arrow's width and is centered vertically. For example, a 40x40
     * arrow and 60x20 text give 110x40, with the text at (15,10).
     */
    private Bitmap createHomeIconBitmap(String parent, LayoutInflater layoutInflater, Bitmap back) {
        // создаем надпись
        TextView tvUp = (TextView) layoutInflater.inflate(R.layout.up_text, null);
        tvUp.setText(parent);
        tvUp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvUp.setBackgroundColor(Color.TRANSPARENT);
        // measure(0,0) passes UNSPECIFIED specs, so the label takes its natural size; layout must
        // follow before draw so the view has bounds.
        tvUp.measure(0, 0);
        tvUp.layout(0, 0, tvUp.getMeasuredWidth(), tvUp.getMeasuredHeight());

        Bitmap top = Bitmap.createBitmap(tvUp.getMeasuredWidth(), tvUp.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas cs = new Canvas(top);
        tvUp.draw(cs);
        int h = back.getHeight();

        Bitmap bm = Bitmap.createBitmap(back.getWidth() + top.getWidth() + 10, h,
                top.getConfig());

        // объединеняем
        Matrix mt = new Matrix();
        mt.setTranslate(back.getWidth() - 25, (h - top.getHeight()) / 2);

        Matrix mb = new Matrix();
        mb.setTranslate(-10, 0);
        Canvas canvas = new Canvas(bm);
        canvas.drawBitmap(back, mb, null);
        canvas.drawBitmap(top, mt, null);
        return bm;
    }

    /**
     * Receives the mac argument and the entered PIN after a match.
     */
    public interface OnCorrectPinEnterListener {
        void onCorrectPinEntered(@Nonnull String mac, @Nonnull String userPin);
    }

    /**
     * Called from onResume.
     */
    public interface OnFragmentStateChangeListener {
        void onFragmentResumed();
    }
}
