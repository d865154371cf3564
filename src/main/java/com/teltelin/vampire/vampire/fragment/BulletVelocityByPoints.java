/*
 * Shows the bullet velocity points held in the shared model as a list with one row per point, each
 * row giving the point's speed and temperature in the current units, plus a button that adds a
 * point. The position of a row in linearLayout must match the point's index in the model. Rows are
 * only ever appended in index order, so when the count or the units change the whole list is
 * rebuilt. Adding a point updates the model, sends an add command through the activity, then
 * requests V0 and, 250 ms later, TV0 for the new index. Later broadcasts refresh the matching row,
 * and tapping a row opens one shared editor fragment for that point.
 */
package com.teltelin.vampire.vampire.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltelin.vampire.vampire.BulletVelocityPoint;
import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;

public class BulletVelocityByPoints extends BaseFragment {

    Button addPointButton;

    LayoutInflater inflater;

    /**
     * A single editor instance serves every row, and each row click overwrites its point and title
     * before the editor is shown.
     */
    AddBulletVelocityPoint addBulletVelocityPointFragment;

    int idV0Info;
    int idTV0Info;

    // флаг того, что данные по скорости конкретной точки были получены хотя бы раз
    boolean velocityUpdated;

    public BulletVelocityByPoints() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitleItem(view, R.string.bc_settings_bullet_velocity_by_point, inflater);

        addBulletVelocityPointFragment = new AddBulletVelocityPoint();
        addBulletVelocityPointFragment.setParentTitle(
                getResources().getString(R.string.bc_settings_bullet_velocity_by_point));

        // The inflater is kept because onClick, onResume and the broadcast receiver all build rows
        // later, outside onCreateView.
        this.inflater = inflater;

        addPointButton = addButtonItem(inflater);

        idV0Info = View.generateViewId();
        idTV0Info = View.generateViewId();

        // Reset each time the view is created, and set to true once a V0 broadcast has updated a
        // row.
        velocityUpdated = false;

        return view;
    }

    /**
     * Builds the row for the point whose index equals the current row count, so calls must come in
     * index order. With 2 rows present, the new row shows point 2 under the title "… 3". Speed and
     * temperature are rounded to whole numbers in the localized units, so a converted speed of
     * 312.6 shows as 313.
     */
    View createItem(LayoutInflater inflater) {

        int size = linearLayout.getChildCount();

        // Passing false keeps the parent's layout params without attaching the row; it is added
        // explicitly further down.
        View view = inflater.inflate(R.layout.item_arrow_info, linearLayout, false);
        BulletVelocityPoint point = instance.getBulletVelocityPoint(size);

        String title = getResources().getString(R.string.bc_settings_velocity_point_title) + " " + (size + 1);
        String velocity = Math.round(instance.toLocalizedSpeed(point.getSpeed())) + " " + instance.getSpeedLocalizationString();
        String temperature = Math.round(instance.toLocalizedTemperature(point.getTemperature())) + " " + instance.getTemperatureLocalizationString();

        String info = velocity + " | " + temperature;

        ((TextView) view.findViewById(R.id.tvName)).setText(title);
        ((TextView) view.findViewById(R.id.textInfo)).setText(info);

        // Rows and the add button share one listener, which tells them apart by reference.
        view.setOnClickListener(onClickListener);

        linearLayout.addView(view);

        return view;
    }

    /**
     * Clearing first and then adding one row per model point keeps the row index equal to the
     * point index.
     */
    void createItems(LayoutInflater inflater) {

        linearLayout.removeAllViews();

        for (int i = 0; i < instance.getBulletVelocityCount(); i++) {
            createItem(inflater);
        }
    }

    /**
     * Puts the add button into buttonLayout and returns it, so onClick can recognise the button by
     * identity and its visibility can be toggled.
     */
    Button addButtonItem(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.item_button, buttonLayout, false);

        Button button = view.findViewById(R.id.button);
        button.setText(R.string.bc_settings_bullet_velocity_add_point);
        button.setOnClickListener(onClickListener);

        buttonLayout.addView(view);

        return button;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == addPointButton) {

                // добавление точки без параметров

                int index = linearLayout.getChildCount();

                // Here index is the row count, which is also the index the new point will get.
                // Once the rows reach the maximum, nothing is added or sent.
                if(index >= MainActivity.BULLET_VELOCITY_POINTS_MAX) {
                    return;
                }

                // The model is updated before createItem runs, because createItem reads the point
                // at the new index from the model.
                instance.addBulletVelocityPoint();

                activity.writeBulletVelocityPointAdd();

                createItem(inflater);
                activity.writeBulletVelocityPointV0Req(index);

                // запрос температуры точки с задержкой
                int _index = index;
                // The copy is needed because index is incremented below, and a lambda may only
                // capture effectively final locals. The TV0 request follows the V0 request by 250
                // ms.
                new Handler().postDelayed(() -> activity.writeBulletVelocityPointTV0Req(_index), 250);

                index++;
                // After the increment, index equals the new point count, so the add that fills the
                // last slot hides the button.
                addPointButton.setVisibility(index < MainActivity.BULLET_VELOCITY_POINTS_MAX ? View.VISIBLE : View.GONE);
            }
            else {

                // The row's position is used as the point index, which holds because rows are kept
                // in model order.
                int id = linearLayout.indexOfChild(v);

                // нужно получить информацию из точки для отображения
                BulletVelocityPoint bulletVelocityPoint = instance.getBulletVelocityPoint(id);
                addBulletVelocityPointFragment.setBulletVelocityPoint(bulletVelocityPoint);

                String title = getResources().getString(R.string.bc_settings_velocity_point_title) + " " + (id + 1);
                addBulletVelocityPointFragment.setTitle(title);

                activity.showParametersFragment(addBulletVelocityPointFragment);

            }

        }
    };

    @Override
    public void onResume() {

        // On each resume the list is rebuilt from the model and the button is shown only while
        // there is room for another point.
        super.onResume();

        Log.d("myLogs", "BulletVelocityCount: " + instance.getBulletVelocityCount());

        createItems(inflater);

        addPointButton.setVisibility(instance.getBulletVelocityCount() < MainActivity.BULLET_VELOCITY_POINTS_MAX ? View.VISIBLE : View.GONE);
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        // Each branch handles one action registered in createFilter; most of them look up a row by
        // the point index sent in the intent's extra.
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // изменение количества точек
                if ("com.teltelin.vampire.vampire.BULLET_VELOCITY_POINTS_COUNT_CHANGED".equals(action)) {

                    // заново рисуем список точек
                    createItems(inflater);

                    // After a count change the rows are redrawn and the button visibility follows
                    // the new model count.
                    addPointButton.setVisibility(instance.getBulletVelocityCount() < MainActivity.BULLET_VELOCITY_POINTS_MAX ? View.VISIBLE : View.GONE);

                }
                else
                if("com.teltelin.vampire.vampire.BULLET_VELOCITY_ADD_POINT_CHANGED".equals(action)) {

                    // A point was added elsewhere. Visibility follows the model count, while the
                    // guard below uses the row count, so at most one row is appended.
                    addPointButton.setVisibility(instance.getBulletVelocityCount() < MainActivity.BULLET_VELOCITY_POINTS_MAX ? View.VISIBLE : View.GONE);

                    // The new row's index is captured directly by the delayed lambda, since this
                    // local is never reassigned.
                    int index = linearLayout.getChildCount();

                    if(index >= MainActivity.BULLET_VELOCITY_POINTS_MAX) {
                        return;
                    }

                    createItem(inflater);

                    // запрашиваем данные по добавленной точке
                    activity.writeBulletVelocityPointV0Req(index);

                    // запрос температуры точки с задержкой
                    new Handler().postDelayed(() -> activity.writeBulletVelocityPointTV0Req(index), 250);

                }
                else
                if("com.teltelin.vampire.vampire.BULLET_VELOCITY_DELETE_POINT_CHANGED".equals(action)) {

                    // A point was removed. Visibility follows the model, and the row is removed by
                    // the index carried in the intent.
                    addPointButton.setVisibility(instance.getBulletVelocityCount() < MainActivity.BULLET_VELOCITY_POINTS_MAX ? View.VISIBLE : View.GONE);

                    // в данном случае удаляем
                    int index = intent.getIntExtra("com.teltelin.vampire.vampire.BULLET_POINT_ID", -1);

                    // A missing extra gives -1, which this guard rejects along with indices past
                    // the last row.
                    if(index < 0 || index >= linearLayout.getChildCount()) {
                        return;
                    }

                    // Removing the row shifts later rows down by one. With 4 rows and index 1
                    // deleted, the old third and fourth rows move to indices 1 and 2 and are
                    // retitled 2 and 3.
                    linearLayout.removeViewAt(index);

                    // также нужно исправить названия оставшихся точек
                    while(index < linearLayout.getChildCount()) {

                        Log.d("myLogs", "Rename velocity point: " + index);

                        TextView textView = linearLayout.getChildAt(index).findViewById(R.id.tvName);
                        textView.setText(getResources().getString(R.string.bc_settings_velocity_point_title) + " " + (index + 1));

                        index++;
                    }
                }
                else
                // полученные данные по определённой точке
                if ("com.teltelin.vampire.vampire.BULLET_VELOCITY_V0_POINT_CHANGED".equals(action)) {

                    // Only the row for the reported point is refreshed, and its text is read from
                    // the model instead of the intent.
                    int index = intent.getIntExtra("com.teltelin.vampire.vampire.BULLET_POINT_ID", -1);

                    if(index < 0 || index >= linearLayout.getChildCount()) {
                        return;
                    }

                    TextView info = linearLayout.getChildAt(index).findViewById(R.id.textInfo);

                    BulletVelocityPoint point = instance.getBulletVelocityPoint(index);

                    String velocity = Math.round(instance.toLocalizedSpeed(point.getSpeed())) + " " + instance.getSpeedLocalizationString();
                    String temperature = Math.round(instance.toLocalizedTemperature(point.getTemperature())) + " " + instance.getTemperatureLocalizationString();

                    info.setText(velocity + " | " + temperature);

                    velocityUpdated = true;

                }
                else
                // полученные данные по определённой точке
                if ("com.teltelin.vampire.vampire.BULLET_VELOCITY_TV0_POINT_CHANGED".equals(action)) {

                    // Same refresh as the V0 branch, because both values appear in one text line.
                    int index = intent.getIntExtra("com.teltelin.vampire.vampire.BULLET_POINT_ID", -1);

                    if(index < 0 || index >= linearLayout.getChildCount()) {
                        return;
                    }

                    TextView info = linearLayout.getChildAt(index).findViewById(R.id.textInfo);

                    BulletVelocityPoint point = instance.getBulletVelocityPoint(index);

                    String velocity = Math.round(instance.toLocalizedSpeed(point.getSpeed())) + " " + instance.getSpeedLocalizationString();
                    String temperature = Math.round(instance.toLocalizedTemperature(point.getTemperature())) + " " + instance.getTemperatureLocalizationString();

                    info.setText(velocity + " | " + temperature);
                }
                else
                // изменение единиц скорости
                // нужно перерисовать все пункты
                if("com.teltelin.vampire.vampire.LOCALIZATION_SPEED_CHANGED".equals(action)) {

                    // Every row shows speed, so the whole list is rebuilt in the new unit.
                    createItems(inflater);

                }
                // изменение единиц температуры
                else
                if("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED".equals(action)) {

                    // Temperature appears in every row, so the list is rebuilt here as well.
                    createItems(inflater);

                }
            }
        };
    }

    @Override
    protected IntentFilter createFilter() {
        // Registers exactly the seven actions the receiver checks; an action missing here would
        // never reach onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.teltelin.vampire.vampire.BULLET_VELOCITY_POINTS_COUNT_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BULLET_VELOCITY_ADD_POINT_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BULLET_VELOCITY_DELETE_POINT_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BULLET_VELOCITY_V0_POINT_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.BULLET_VELOCITY_TV0_POINT_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_SPEED_CHANGED");
        intentFilter.addAction("com.teltelin.vampire.vampire.LOCALIZATION_TEMPERATURE_CHANGED");

        return intentFilter;
    }
}
