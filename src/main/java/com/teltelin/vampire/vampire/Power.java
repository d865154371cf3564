/*
 * Settings screen with two checkbox rows, battery percentage and CR123A. Each row reads and writes
 * its value through getters and setters on the application object, cast to Vampire. onCreateView
 * adds a title bar and both rows, and one click listener serves both the row views and their
 * checkboxes. parentTitle supplies the back button label and is read when the title bar is built.
 */
package com.teltelin.vampire.vampire;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class Power extends Fragment {
	/**
	 * A row click stores the opposite of the box and then flips the box. A click on the box itself
	 * stores its already-toggled state. Both paths leave the box and the stored value matching.
	 */
	View.OnClickListener clickListener =  new View.OnClickListener( ) {
		public void onClick(View v) {
			if ( v == itemPower ) {
				instance.setPercentPower(!checkPower.isChecked());
				checkPower.setChecked(!checkPower.isChecked());
			} else if (v == checkPower) {
				instance.setPercentPower(checkPower.isChecked());

			} else if ( v == itemCR123A )	{
				instance.setCR123A(!checkCR123A.isChecked());
				checkCR123A.setChecked(!checkCR123A.isChecked());
            } else if (v == checkCR123A) {
                instance.setCR123A(checkCR123A.isChecked());
            }
		}

	};
	final String LOG_TAG = "myLogs";
	View itemPower;
	View itemCR123A;
	CheckBox checkPower;
	CheckBox checkCR123A;
	Vampire instance;

	String parentTitle;
	public void setParentTitle(String parentTitle) {
		this.parentTitle = parentTitle;
	}

	public Power () {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_layout, null);
		// The application must be a Vampire or this cast throws. The title and row builders called
		// below use instance, so it must be set first.
		instance =	(Vampire) getActivity().getApplication();

		LayoutInflater ltInflater = getActivity().getLayoutInflater();

		LinearLayout llFrame = (LinearLayout) rootView.findViewById(R.id.listFrame);
		// заголовок экрана
		LinearLayout titleLayout = (LinearLayout) rootView.findViewById(R.id.linTitle);
		setTitleItem(titleLayout, ltInflater);
		setChargeItem(llFrame, ltInflater);
		setCR123AItem(llFrame, ltInflater);
		return rootView;
	}

	void setTitleItem (LinearLayout parent, LayoutInflater ltInflater){
		View item = ltInflater.inflate(R.layout.item_action_bar, parent, false);

		//установить название экрана
		TextView tvTitle = (TextView) item.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.system_power);

		Bitmap back = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left_yellow);
		Bitmap bm = instance.createHomeIconBitmap(parentTitle, ltInflater, back);
		ImageButton btnHome = item.findViewById(R.id.btnHome);
		btnHome.setImageBitmap(bm);
		btnHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		// The shared action bar's rename button is removed from its parent, so it does not appear
		// on this screen.
		Button btnRename = item.findViewById(R.id.btnRename);
		((ViewGroup) btnRename.getParent()).removeView(btnRename);

		parent.addView(item);
	}

	void setChargeItem(LinearLayout parent, LayoutInflater ltInflater ){
			itemPower = ltInflater.inflate(R.layout.item_checkbox, parent, false);
			itemPower.setOnClickListener(clickListener );
			TextView tvName = (TextView) itemPower.findViewById(R.id.tvName);
			tvName.setText(R.string.power_battery_percentage);

			checkPower = (CheckBox) itemPower.findViewById(R.id.checkBox);
			// The box starts from the stored value each time the view is built.
			checkPower.setChecked(instance.getPercentPower());
			checkPower.setOnClickListener(clickListener);
		parent.addView(itemPower);
	}

	void setCR123AItem(LinearLayout parent, LayoutInflater ltInflater ){
		// Uses the same item_checkbox layout as the charge row, so tvName and checkBox are looked
		// up within each row's own item.
		itemCR123A = ltInflater.inflate(R.layout.item_checkbox, parent, false);
		itemCR123A.setOnClickListener(clickListener );
		TextView tvName = (TextView) itemCR123A.findViewById(R.id.tvName);
		tvName.setText(R.string.power_cr123a);

		checkCR123A = (CheckBox) itemCR123A.findViewById(R.id.checkBox);
		checkCR123A.setChecked(instance.getCR123A());
		checkCR123A.setOnClickListener(clickListener);
		parent.addView(itemCR123A);
	}

}
