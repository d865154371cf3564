/*
 * Drives one pager page that shows a wind-azimuth dial, a rangefinder button and two wheel pickers
 * for target distance and wind speed. Picker scrolls and dial drags are forwarded to the host
 * activity, and controller callbacks push values back into the pickers through a parameter-code
 * map. The dial and button are drawn into bitmaps that are created only in post() callbacks after
 * layout, so they are unset before the first layout pass. Stored angles are absolute; drawing and
 * the clock label subtract the current heading. A rangefinder click starts a background thread
 * that blinks the button through a main-thread Handler and then re-enables it.
 */
package com.teltelin.vampire.vampire.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.vampire.vampire.ControllerModel;
import com.teltelin.vampire.vampire.MainActivity;
import com.teltelin.vampire.vampire.R;
import com.teltelin.vampire.vampire.SKAzimuthControl;
import com.teltelin.vampire.vampire.SKRangefinderButton;
import com.teltelin.vampire.vampire.WheelPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PagerFragment_21 extends BaseFragment implements View.OnClickListener, ControllerModel.Callback {
	private MainActivity.DisplayOrientationAngle displayOrientationAngle;

	private ImageView mSKAzimuthControl;
	private ImageButton mSKRangeButton;

	private WheelPicker mTargetDistancePicker;
	private WheelPicker mWindSpeedPicker;

	private TextView tvPositionAngle;
	private TextView tvTargetDistance;
	private TextView tvAngleClock;

	private HashMap<Integer, WheelPicker> mPickersHashMap;
	private HashMap<Integer, TextView> mTextViewsHashMap;

	/**
	 * Scratch bounds shared by both post() callbacks while each builds its square drawing rect.
	 */
	private float left;
	private float right;
	private float top;
	private float bottom;

	private Canvas mCanvasRange;
	private Bitmap mBitmapRange;
	private RectF rfRange;

	private Canvas mCanvasAzimuth;
	private Bitmap mBitmapAzimuth;
	private RectF rfAzimuth;

	private int mCenterX;
	private int mCenterY;
	private int mRadius;
	private int positionAngle;

	private int initialX;
	private int initialY;
	private int finalX;
	private int finalY;
	/**
	 * Distance of the current touch from the dial centre, recomputed on each down and move event.
	 */
	double r;
	DisplayMetrics metrics;
	/**
	 * Holds the display width in pixels, which scales the ring inset against a 1080-pixel-wide
	 * reference.
	 */
	int ppi;

	/**
	 * Absolute wind direction in degrees; the relative value is this minus heading and is not
	 * wrapped into 0..359.
	 */
	private int windAngle;
	private int heading;
	private boolean showWMAngle;
	private int windWMAngle;

	private float windSpeed;
	private float windWMSpeed;

	private int rollAngle;
	private FrameLayout frameOrientationAngle;

	BlinkButton buttonBlinkThread;
	/**
	 * Replaced on every setShowWMAngle(true) call, because a cancelled Timer cannot schedule new
	 * tasks.
	 */
	Timer mTimer;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_21, container, false);

		windAngle = 0;
		heading = 0;
		showWMAngle = false;
		windWMAngle = 0;
		windSpeed = 0;
		windWMSpeed = 0;
		rollAngle = 0;
		positionAngle = 0;
		mTimer = new Timer();
		mSKRangeButton = (ImageButton) rootView.findViewById(R.id.skRangeButton);
		mSKAzimuthControl = (ImageView) rootView.findViewById(R.id.skAzimuthControl);

		mTargetDistancePicker = (WheelPicker) rootView.findViewById(R.id.distancePicker);
		mWindSpeedPicker = (WheelPicker) rootView.findViewById(R.id.windPicker);

		mTargetDistancePicker.setOnScrollListener(new WheelPicker.OnScrollListener() {
			@Override
			public void onScrollChanged(int currentIndex) {
				activity.changeTargetDistance(currentIndex);
			}

			@Override
			public void onDoubleTapPerformed() {
				activity.showPickerMenuFragment();
			}
		});

		mWindSpeedPicker.setOnScrollListener(new WheelPicker.OnScrollListener() {
			@Override
			public void onScrollChanged(int currentIndex) {
				activity.changeWindSpeed(currentIndex);
			}

			@Override
			public void onDoubleTapPerformed() {

			}
		});

		// Lets updateAll and updateCurrentValue find a picker by parameter code; only target
		// distance also has a text view.
		mPickersHashMap = new HashMap<>();
		mPickersHashMap.put(MainActivity.cmTargetDistanceCode, mTargetDistancePicker);
		mPickersHashMap.put(MainActivity.cmWindSpeedCode, mWindSpeedPicker);

		tvPositionAngle = (TextView) rootView.findViewById(R.id.tvPositionAngle);
		tvTargetDistance = (TextView) rootView.findViewById(R.id.tvTargetDistance);
		tvAngleClock = (TextView) rootView.findViewById(R.id.tvAngleClock);

		mTextViewsHashMap = new HashMap<>();
		mTextViewsHashMap.put(MainActivity.cmTargetDistanceCode, tvTargetDistance);


		frameOrientationAngle = (FrameLayout) rootView.findViewById(R.id.positionAngle);


		// post() waits until the frame is laid out before adding the orientation view to it.
		frameOrientationAngle.post(() -> {
			displayOrientationAngle = new MainActivity.DisplayOrientationAngle(getContext());
			frameOrientationAngle.addView(displayOrientationAngle);
		});

		// The view size is zero before layout, so the bitmap is sized inside post().
		mSKRangeButton.post(() -> {
			mBitmapRange = Bitmap.createBitmap(mSKRangeButton.getWidth(), mSKRangeButton.getHeight(), Bitmap.Config.ARGB_8888);
			mCanvasRange = new Canvas(mBitmapRange);
			mSKRangeButton.setImageBitmap(mBitmapRange);

			left = 0;
			top = 0;
			right = mSKRangeButton.getWidth();
			// Both edges take the button width, so the rect is a width-by-width square anchored at
			// the top-left.
			bottom = mSKRangeButton.getWidth();

			if (right < bottom) {
				rfRange = new RectF(left, top, right, right);
			} else {
				rfRange = new RectF(left, top, bottom, bottom);
			}

			SKRangefinderButton.drawRangefinderButton(mCanvasRange, rfRange, false, false);
		});

		mSKRangeButton.setOnClickListener(this);

		mSKAzimuthControl.post(() -> {
			mBitmapAzimuth = Bitmap.createBitmap(mSKAzimuthControl.getWidth(), mSKAzimuthControl.getHeight(), Bitmap.Config.ARGB_8888);
			mCanvasAzimuth = new Canvas(mBitmapAzimuth);
			mSKAzimuthControl.setImageBitmap(mBitmapAzimuth);

			int[] location = {0, 0};
			mSKAzimuthControl.getLocationOnScreen(location);

			left = 0;
			top = 0;
			right = mSKAzimuthControl.getWidth();
			bottom = mSKAzimuthControl.getHeight();

			// Square of side min(width, height) from the top-left, e.g. a 300x400 control gives a
			// 300x300 rect.
			if (right < bottom) {
				rfAzimuth = new RectF(left, top, right, right);
			} else {
				rfAzimuth = new RectF(left, top, bottom, bottom);
			}

			updateSKAzimuthControl();
		});

		metrics = getContext().getResources().getDisplayMetrics();
		ppi = metrics.widthPixels;

		mSKAzimuthControl.setOnTouchListener(touchListener);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// With no device, nothing is written and no blink starts, but the button is still redrawn
		// in its pressed look.
		if (v == mSKRangeButton) {
			if (!activity.noDevice) {
				activity.vampireCharacteristics.rangefinderShot.setValue(new byte[]{1});
				activity.mBluetoothLeService.writeRepeatedCharacteristic(activity.vampireCharacteristics.rangefinderShot);

				buttonBlinkThread = new BlinkButton();
				buttonBlinkThread.start();
				// Stays disabled until the handler receives message 1 at the end of the blink
				// thread.
				mSKRangeButton.setEnabled(false);
			}

			SKRangefinderButton.drawRangefinderButton(mCanvasRange, rfRange, true, false);
			mSKRangeButton.invalidate();
		}
	}

	/**
	 * Only stores the value; the dial text comes from getWindText, so nothing is redrawn here.
	 */
	public void setWindSpeed(float windSpeed) {
		this.windSpeed = windSpeed;
	}

	private void updateSKAzimuthControl() {
		SKAzimuthControl.drawAzimuthControl(mCanvasAzimuth, getContext(),
				getWindAngle(true), getWindWMAngle(true),
				rollAngle, showWMAngle, rfAzimuth, getWindText());
		mSKAzimuthControl.invalidate();
	}


	public void setWindAngle(int windAngle) {
		this.windAngle = windAngle;
		// Example: windAngle 30 and heading 350 give -320, which getAngleClock wraps to 40
		// degrees.
		tvAngleClock.setText(getAngleClock(getWindAngle(true)));
		updateSKAzimuthControl();
	}

	public int getWindAngle(boolean isRelative) {
		return (isRelative ? (windAngle - heading) : windAngle);
	}

	public void setWindWMAngle(int windWMAngle) {
		this.windWMAngle = windWMAngle;
		updateSKAzimuthControl();
	}

	public int getWindWMAngle(boolean isRelative) {
		return (isRelative ? (windWMAngle - heading) : windWMAngle);
	}

	public void updateHeading(int heading) {
		this.heading = heading;
		updateSKAzimuthControl();
	}

	private String getAngleClock(int angle) {

		// Wraps the angle into 0..359 and rounds it to 15-degree steps; 100 gives 6.67, rounded to
		// 7, which yields clock 3, half hour, "03 : 30", while 355 rounds to 24 and yields "12 :
		// 00".
		int clockIndex = Math.round(((angle % 360) >= 0 ? (angle % 360) : ((angle % 360) + 360)) / 15f);
		int clockId;
		String time = "";
		if ((clockIndex % 2) == 0) {
			clockId = clockIndex / 2;
		} else {
			clockId = (clockIndex - 1) / 2;
		}

		// Odd step counts fall on the half hour, and the integer halving above drops that half.
		boolean halfHour = (clockIndex % 2) != 0;

		switch (clockId) {
			case 0:
			case 12:
				time = "12";
				break;
			case 1:
				time = "01";
				break;
			case 2:
				time = "02";
				break;
			case 3:
				time = "03";
				break;
			case 4:
				time = "04";
				break;
			case 5:
				time = "05";
				break;
			case 6:
				time = "06";
				break;
			case 7:
				time = "07";
				break;
			case 8:
				time = "08";
				break;
			case 9:
				time = "09";
				break;
			case 10:
				time = "10";
				break;
			case 11:
				time = "11";
				break;
			default:
				time = "";
				break;
		}

		return (halfHour ? (time + " : 30") : (time + " : 00"));
	}

	public void setWindWMSpeed(float windWMSpeed) {
		this.windWMSpeed = windWMSpeed;
	}

	public void setRollAngle(int rollAngle) {
		this.rollAngle = rollAngle;
		updateSKAzimuthControl();
	}

	/**
	 * Redraws so the dial picks up the current localized wind label.
	 */
	public void updateWindText() {
		updateSKAzimuthControl();
	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {

			// Centre and radius are recomputed on every event, so they follow any resize; the ring
			// sits 40 px in from the edge at a 1080-pixel width.
			mCenterX = mSKAzimuthControl.getWidth() / 2;
			mCenterY = mSKAzimuthControl.getHeight() / 2;
			mRadius = mCenterX - Math.round((40f * ppi / 1080f));

			// angles are measured clockwise from the top of the control, relative to the heading
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					initialX = (int) motionEvent.getX();
					initialY = (int) motionEvent.getY();
					r = Math.sqrt(Math.pow(initialX - mCenterX, 2) + Math.pow(initialY - mCenterY, 2));

					// A gesture only sets the angle on press when it lands within 35 px of the
					// ring; move events apply no such check.
					if (Math.abs(mRadius - r) < (35)) {
						mWindSpeedPicker.setVisibility(View.INVISIBLE);
						tvAngleClock.setVisibility(View.VISIBLE);

						// asin of the horizontal offset over r gives -90..90; the upper half uses
						// it directly (negatives wrapped by 360), and the lower half mirrors it as
						// 180 - a. A touch 45 degrees below-right of centre gives a = 45 and 135
						// degrees, then heading is added to store an absolute angle.
						int initialAngle = (int) Math.toDegrees(Math.asin((initialX - mCenterX) / r));
						if (initialY > mCenterY) {
							setWindAngle((180 - initialAngle >= 0 ? 180 - initialAngle : 180 - initialAngle + 360) + heading);
						} else {
							setWindAngle((initialAngle >= 0 ? initialAngle : initialAngle + 360) + heading);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mWindSpeedPicker.setVisibility(View.INVISIBLE);
					tvAngleClock.setVisibility(View.VISIBLE);

					finalX = (int) motionEvent.getX();
					finalY = (int) motionEvent.getY();

					r = Math.sqrt(Math.pow(finalX - mCenterX, 2) + Math.pow(finalY - mCenterY, 2));

					int ang = (int) Math.toDegrees(Math.asin((finalX - mCenterX) / r));
					if (finalY > mCenterY) {
						setWindAngle((180 - ang >= 0 ? 180 - ang : 180 - ang + 360) + heading);
					} else {
						setWindAngle((ang >= 0 ? ang : ang + 360) + heading);
					}
					break;
				// Every release or cancel restores the picker and sends the absolute azimuth to
				// the activity.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mWindSpeedPicker.setVisibility(View.VISIBLE);
					tvAngleClock.setVisibility(View.INVISIBLE);
					activity.writeWindAzimuth(getWindAngle(false));
					break;
			}
			// Consuming the event keeps the move and up events of the same gesture coming to this
			// listener.
			return true;
		}
	};

	public void setPositionAngle(int positionAngle) {
		this.positionAngle = positionAngle;
		tvPositionAngle.setText(positionAngle + "°");
		displayOrientationAngle.setAngle(positionAngle);
		displayOrientationAngle.invalidate();
	}

	public void setShowWMAngle(boolean showWMAngle) {
		// Redraws only on a real change, since this method can be called again with the same
		// value.
		if (this.showWMAngle != showWMAngle) {
			this.showWMAngle = showWMAngle;
			updateSKAzimuthControl();
		}

		// Each true call restarts a 7-second countdown; if no further true arrives in time, the WM
		// angle is hidden and the meteostation is marked disconnected.
		if (showWMAngle) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread; it skips the work once detached and hops to the UI
					// thread because views are touched.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								setShowWMAngle(false);
								activity.m1stFragment.setMeteostationConnected(false);
							}
						});
					}
				}
			}, 7000);
		}
	}

	public void stopButtonBlinkThread() {
		if (buttonBlinkThread != null) {
			buttonBlinkThread.stopThread();
		}
	}

	private String getWindText() {
		return getString(R.string.label_wind) + ", " + instance.getWindSpeedLocalizationString();
	}


	/**
	 * Created with the looper of the thread that constructs the fragment; message 0 toggles
	 * between the gray and pressed looks, and message 1 restores the normal look and re-enables
	 * the button.
	 */
	Handler handler = new Handler() {
		boolean gray = true;

		public void handleMessage(Message m) {
			if (m.what == 0) {
				if (gray) {
					SKRangefinderButton.drawRangefinderButton(mCanvasRange, rfRange, false, true);
				} else {
					SKRangefinderButton.drawRangefinderButton(mCanvasRange, rfRange, true, false);
				}
				mSKRangeButton.invalidate();
				gray = !gray;
			} else if (m.what == 1) {
				SKRangefinderButton.drawRangefinderButton(mCanvasRange, rfRange, false, false);
				mSKRangeButton.setEnabled(true);
				mSKRangeButton.invalidate();
			}

		}
	};


	@Override
	public void updateAll(int parameterCode, int currentIndex, ArrayList<String> items, String currentValue) {
		// Items are replaced before the index is set, so the index refers to the new list.
		mPickersHashMap.get(parameterCode).setDisplayedValues(items);
		mPickersHashMap.get(parameterCode).setCurrentIndex(currentIndex);
		if (mTextViewsHashMap.containsKey(parameterCode)) {
			mTextViewsHashMap.get(parameterCode).setText(currentValue);
		}
	}

	@Override
	public void updateCurrentValue(int parameterCode, int currentIndex) {
		mPickersHashMap.get(parameterCode).setCurrentIndex(currentIndex);
	}

	@Override
	public void updateAutoModeEnabled(int parameterCode, boolean enabled) {

	}


	/**
	 * Posts a blink every 500 ms for at most 20 cycles (about 10 seconds), then always posts the
	 * restore message, even when stopThread ends it early.
	 */
	class BlinkButton extends Thread {
		private volatile boolean stopped = false;

		public void run() {
			int i = 0;
			// The volatile flag is checked once per cycle, so a stop takes effect after the
			// current sleep.
			while (true && !stopped) {
				handler.sendEmptyMessage(0);

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}

				if ((++i) == 20) {
					break;
				}
			}

			handler.sendEmptyMessage(1);
		}

		public void stopThread() {
			stopped = true;
		}
	}

}
