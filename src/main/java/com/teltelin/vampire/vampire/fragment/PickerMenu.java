/*
 * Numeric keypad screen that lets the user type, nudge and confirm a single number. A caller sets
 * the title, starting value, bounds and step through setMainParameters before the view is built,
 * and onCreateView shows them. Every button routes to the one onClick handler, which edits the
 * text in tvValue as a plain string. The step decides the display format: whole numbers when step
 * is at least 1, one decimal place otherwise. Only Accept turns the text back into a float, clamps
 * it to the bounds, hands it to the activity as the new target distance, and closes the screen.
 */
package com.teltelin.vampire.vampire.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltelin.vampire.vampire.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PickerMenu extends BaseFragment implements View.OnClickListener {

    private TextView tvTitle; private TextView tvValue;
    private Button btn1; private Button btn2; private Button btn3;
    private Button btn4; private Button btn5; private Button btn6;
    private Button btn7; private Button btn8; private Button btn9;
    private Button btnDot; private Button btnZero; private Button btnMinus;
    private Button btnCancel; private ImageButton btnErase; private Button btnAccept;
    private Button btnDecrement; private Button btnIncrement;

    /**
     * Set by setMainParameters. value is both the starting display and the fallback shown when the
     * text cannot be parsed. minValue and maxValue apply only on Accept, not while typing or
     * stepping.
     */
    private String title; private float value; private float minValue; private float maxValue; private float step;

    /**
     * One-decimal formatter with a fixed '.' separator, built in onCreateView; getStringValue
     * needs it whenever step is below 1.
     */
    DecimalFormatSymbols dfs; DecimalFormat df;

    /**
     * True until the first press after attach, so the first digit, dot or minus replaces the shown
     * value instead of extending it.
     */
    private boolean firstClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class view is discarded; this screen inflates its own layout below.
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_picker_menu, container, false);

        tvTitle = v.findViewById(R.id.tvTitle);
        tvValue = v.findViewById(R.id.tvValue);
        btn1 = v.findViewById(R.id.btn1);
        btn2 = v.findViewById(R.id.btn2);
        btn3 = v.findViewById(R.id.btn3);
        btn4 = v.findViewById(R.id.btn4);
        btn5 = v.findViewById(R.id.btn5);
        btn6 = v.findViewById(R.id.btn6);
        btn7 = v.findViewById(R.id.btn7);
        btn8 = v.findViewById(R.id.btn8);
        btn9 = v.findViewById(R.id.btn9);
        btnDot = v.findViewById(R.id.btnDot);
        btnZero = v.findViewById(R.id.btnZero);
        btnMinus = v.findViewById(R.id.btnMinus);
        btnCancel = v.findViewById(R.id.btnCancel);
        btnErase = v.findViewById(R.id.imgBtnErase);
        btnAccept = v.findViewById(R.id.btnAccept);
        btnDecrement = v.findViewById(R.id.btnDecrement);
        btnIncrement = v.findViewById(R.id.btnIncrement);

        //Задаем строку для вывода знака точки для дробных чисел
        dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        dfs.setDecimalSeparator('.');
        // The pattern always prints one decimal and at least one integer digit: 0.37 becomes "0.4"
        // and 12 becomes "12.0".
        df = new DecimalFormat("#0.0", dfs);

        // title and value must already be set by setMainParameters. Otherwise the title is empty
        // and, with step still 0, the value shows as "0.0".
        tvTitle.setText(title);
        tvValue.setText(getStringValue(value));

        //Устанавливаем обзоры нажатий на кнопки
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btnDot.setOnClickListener(this);
        btnZero.setOnClickListener(this);
        btnMinus.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnErase.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        btnDecrement.setOnClickListener(this);
        btnIncrement.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Reset on each attach so a reused instance starts in replace mode again.
        firstClick = true;
    }

    @Override
    public void onClick(View v) {
        // A parse failure from Accept, Increment or Decrement lands in the catch below, which puts
        // back the last stored value.
        try{
            //При первом нажатии на кнопку и при наличии в строке вывода числа
            //Устанавливаем выводимое значение в пусутую строку, после этого идет обычное добавление числа/символа
            if(firstClick){
                // Any button clears the flag. If erase, a step button or cancel is pressed first,
                // the old text stays and later digits append to it.
                firstClick = false;

                if(v.getId() == R.id.btn1 || v.getId() == R.id.btn2 || v.getId() == R.id.btn3 || v.getId() == R.id.btn4 || v.getId() == R.id.btn5 ||
                        v.getId() == R.id.btn6 || v.getId() == R.id.btn7 || v.getId() == R.id.btn8 || v.getId() == R.id.btn9 ||
                        v.getId() == R.id.btnDot || v.getId() == R.id.btnZero || v.getId() == R.id.btnMinus){
                    // Only input keys clear the old value here; the same press is then handled
                    // below on the empty text.
                    tvValue.setText("");
                }
            }

            switch (v.getId()){
                // The ten digit buttons share this logic. Text containing "-0" without a dot is a
                // lone negative zero and gets replaced, dropping the sign: "-0" then 5 gives "5".
                // With a dot the digit appends: "-0.3" then 5 gives "-0.35". A plain "0" is also
                // replaced, so "0" then 7 gives "7" and leading zeros never build up.
                case R.id.btn1:
                    if(!tvValue.getText().toString().contains("-0")){
                        if(tvValue.length() == 1 && tvValue.getText().charAt(0) == '0' && !tvValue.getText().toString().contains(".")){
                            tvValue.setText("1");
                        }else{
                            tvValue.append("1");
                        }
                    }else{
                        if(tvValue.getText().toString().contains(".")){
                            tvValue.append("1");
                        }else{
                            tvValue.setText("1");
                        }
                    }

                    break;

                case R.id.btn2:
                    if(!tvValue.getText().toString().contains("-0")){
                        if(tvValue.length() == 1 && tvValue.getText().charAt(0) == '0' && !tvValue.getText().toString().contains(".")){
                            tvValue.setText("2");
                        }else{
                            tvValue.append("2");
                        }
                    }else{
                        if(tvValue.getText().toString().contains(".")){
                            tvValue.append("2");
                        }else{
                            tvValue.setText("2");
                        }
                    }

                    break;

                case R.id.btn3:
                    if(!tvValue.getText().toString().contains("-0")){
                        if(tvValue.length() == 1 && tvValue.getText().charAt(0) == '0' && !tvValue.getText().toString().contains(".")){
                            tvValue.setText("3");
                        }else{
                            tvValue.append("3");
                        }
                    }else{
                        if(tvValue.getText().toString().contains(".")){
                            tvValue.append("3");
                        }else{
                            tvValue.setText("3");
                        }
                    }

                    break;

                case R.id.btn4:
                    if(!tvValue.getText().toString().contains("-0")){
                        if(tvValue.length() == 1 && tvValue.getText().charAt(0) == '0' && !tvValue.getText().toString().contains(".")){
                            tvValue.setText("4");
                        }else{
                            tvValue.append("4");
                        }
                    }else{
                        if(tvValue.getText().toString().contains(".")){
                            tvValue.append("4");
                        }else{
                            tvValue.setText("4");
                        }
                    }

                    break;

                case R.id.btn5:
                    if(!tvValue.getText().toString().contains("-0")){
                        if(tvValue.length() == 1 && tvValue.getText().charAt(0) == '0' && !tvValue.getText().toString().contains(".")){
                            tvValue.setText("5");
                        }else{
                            tvValue.append("5");
                        }
                    }else{
                        if(tvValue.getText().toString().contains(".")){
                            tvValue.append("5");
                        }else{
                            tvValue.setText("5");
                        }
                    }

                    break;

                case R.id.btn6:
                    if(!tvValue.getText().toString().contains("-0")){
                        if(tvValue.length() == 1 && tvValue.getText().charAt(0) == '0' && !tvValue.getText().toString().contains(".")){
                            tvValue.setText("6");
                        }else{
                            tvValue.append("6");
                        }
                    }else{
                        if(tvValue.getText().toString().contains(".")){
                            tvValue.append("6");
                        }else{
                            tvValue.setText("6");
                        }
                    }

                    break;

                case R.id.btn7:
                    if(!tvValue.getText().toString().contains("-0")){
                        if(tvValue.length() == 1 && tvValue.getText().charAt(0) == '0' && !tvValue.getText().toString().contains(".")){
                            tvValue.setText("7");
                        }else{
                            tvValue.append("7");
                        }
                    }else{
                        if(tvValue.getText().toString().contains(".")){
                            tvValue.append("7");
                        }else{
                            tvValue.setText("7");
                        }
                    }

                    break;

                case R.id.btn8:
                    if(!tvValue.getText().toString().contains("-0")){
                        if(tvValue.length() == 1 && tvValue.getText().charAt(0) == '0' && !tvValue.getText().toString().contains(".")){
                            tvValue.setText("8");
                        }else{
                            tvValue.append("8");
                        }
                    }else{
                        if(tvValue.getText().toString().contains(".")){
                            tvValue.append("8");
                        }else{
                            tvValue.setText("8");
                        }
                    }

                    break;

                case R.id.btn9:
                    if(!tvValue.getText().toString().contains("-0")){
                        if(tvValue.length() == 1 && tvValue.getText().charAt(0) == '0' && !tvValue.getText().toString().contains(".")){
                            tvValue.setText("9");
                        }else{
                            tvValue.append("9");
                        }
                    }else{
                        if(tvValue.getText().toString().contains(".")){
                            tvValue.append("9");
                        }else{
                            tvValue.setText("9");
                        }
                    }

                    break;

                // For zero, a lone "0" is replaced by "0" and stays unchanged, which keeps "00"
                // from appearing.
                case R.id.btnZero:
                    if(!tvValue.getText().toString().contains("-0")){
                        if(tvValue.length() == 1 && tvValue.getText().charAt(0) == '0' && !tvValue.getText().toString().contains(".")){
                            tvValue.setText("0");
                        }else{
                            tvValue.append("0");
                        }
                    }else{
                        if(tvValue.getText().toString().contains(".")){
                            tvValue.append("0");
                        }else{
                            tvValue.setText("0");
                        }
                    }

                    break;

                case R.id.btnDot:
                    String result = tvValue.getText().toString();
                    // A dot on empty text becomes "0." so the string stays parseable. A second dot
                    // is ignored, and a dot right after a trailing minus is dropped.
                    if(tvValue.getText().length() == 0) tvValue.setText("0.");
                    else{
                        if(tvValue.getText().toString().contains(".")) break;
                        else{
                            if(tvValue.getText().toString().charAt(tvValue.length() - 1) != '-') tvValue.append(".");
                        }
                    }
                    break;

                case R.id.btnAccept:
                        // getFloatValue parses and clamps the text. Empty text or a lone minus
                        // throws before the activity is called; the catch then restores the old
                        // value and the screen stays open.
                        activity.changeTargetDistance(getFloatValue());
                        // Closes the picker only after the new distance has been passed on.
                        activity.onBackPressed();

                    break;

                case R.id.btnCancel:
                    // Leaves without parsing, so the typed text is discarded and value is
                    // unchanged.
                    activity.onBackPressed();
                    break;
                case R.id.imgBtnErase:
                    if(tvValue.length() > 0){
                        // Drops the last character. The text may become empty or a lone minus,
                        // which Accept then rejects.
                        tvValue.setText(tvValue.getText().subSequence(0, tvValue.getText().length() - 1));
                    }
                    break;

                case R.id.btnIncrement:
                    // Empty text starts at 1 rather than at step. Otherwise the parsed number
                    // moves by step and is reformatted, with no clamping: "2.5" with step 0.5
                    // gives "3.0", and "2.5" with step 1 gives 3.5, shown as "4".
                    if(tvValue.getText().length() == 0 || tvValue.getText().equals("-")){
                        tvValue.setText("1");
                    }else{
                        tvValue.setText(getStringValue(Float.parseFloat(tvValue.getText().toString()) + step));
                    }
                    break;

                case R.id.btnDecrement:
                    // Mirrors increment: empty text starts at -1, otherwise step is subtracted, so
                    // "0.2" with step 0.5 gives "-0.3".
                    if(tvValue.getText().length() == 0 || tvValue.getText().equals("-")){
                        tvValue.setText("-1");
                    }else{
                        tvValue.setText(getStringValue(Float.parseFloat(tvValue.getText().toString()) - step));
                    }
                    break;

                case R.id.btnMinus:
                    // Toggles the sign. Empty text becomes "-" so digits can follow. An existing
                    // minus is removed by cutting the first character, which assumes the minus is
                    // always in front. Otherwise one is added in front, so "12" gives "-12" and
                    // back.
                    if(tvValue.getText().length() == 0){
                        tvValue.setText("-");
                    }else{
                        if(tvValue.getText().toString().contains("-")){
                            tvValue.setText(tvValue.getText().subSequence(1, tvValue.length()));
                        }else{
                            tvValue.setText("-" + tvValue.getText());
                        }
                    }
                    break;

            }
        }catch(NumberFormatException | ArithmeticException e){
            // Shows the last stored value through String.valueOf rather than getStringValue, so it
            // appears in raw float form such as "100.0" even for whole-number steps.
            tvValue.setText(String.valueOf(value));
        }
    }

    /**
     * Call this before the view is created, since onCreateView reads these fields; to change them
     * later, call updateAll afterwards.
     */
    public void setMainParameters(String title, float value, float minValue, float maxValue, float step){
        this.title = title; this.value = value; this.minValue = minValue; this.maxValue = maxValue; this.step = step;
    }

    /**
     * Only updates the field; the shown text changes on the next updateAll or view creation.
     */
    public void setValue(float value){
        this.value = value;
    }

    /**
     * Requires onCreateView to have run, since it writes to the views found there.
     */
    public void updateAll(){
        tvTitle.setText(title);
        tvValue.setText(getStringValue(value));
    }

    /**
     * The step picks the format. At step 1 or more the value is rounded to a whole number, so 12.6
     * gives "13"; below 1 it goes through df, so 12.64 gives "12.6".
     */
    public String getStringValue(float val){
        if(step >= 1) return String.valueOf(Math.round(val));
        else return df.format(val);
    }

    public float getFloatValue(){
        // Stores the parsed text into value before clamping, and throws NumberFormatException for
        // text that is not a number. With bounds 0 to 100, "150" gives 100 and "-5" gives 0.
        value = Float.parseFloat(tvValue.getText().toString());

        if(value < minValue) value = minValue;
        if(value > maxValue) value = maxValue;

        return value;
    }
}
