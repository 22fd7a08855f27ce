/*
 * Lets the user pick a color on a wheel, a line size on a seek bar and a kids-mode flag, then
 * returns them to the calling activity. onCreate reads the starting "color", "size" and "kids"
 * extras into fields, and setUp wires the views. Wheel changes recolor the new-color panel, size
 * changes resize its line, and the old panel keeps the starting values. The OK button and a push
 * on the wheel centre both call done, which returns all three values with RESULT_OK. Cancel
 * returns RESULT_CANCELED, and the settings button opens the Settings activity and logs an
 * analytics event.
 */
package com.ObdaNor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class ColorPickerActivityWheel extends Activity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	public static final String INTENT_DATA_INITIAL_COLOR = "color";
	public static final String RESULT_COLOR = "color";
	private ColorWheelView mColorWheelView;
	private ColorPanelView mOldColorPanel;
	private ColorPanelView mNewColorPanel;
	private Button mCancelButton;
	private Button mOkButton;
	private Button mSettings;
	private SeekBar mSizeBar;
	private CheckBox mKidsCB;
	private int size;
	private boolean isKids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window pixel format is set before super.onCreate and setContentView, so the layout
		// is created on a 32-bit RGBA surface.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_picker_wheel);
		// Black is used only when the intent carries no extras at all. If extras exist but lack a
		// key, Bundle.getInt returns 0, so a missing "color" becomes 0 (fully transparent) and a
		// missing "size" becomes 0.
		int mColor = Color.BLACK;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mColor = bundle.getInt(INTENT_DATA_INITIAL_COLOR);
			size = bundle.getInt("size");
			isKids = bundle.getBoolean("kids",false);
		}
		// setUp reads size and isKids, so it must run after the extras have been parsed.
		setUp(mColor);
		TextView CBtxt = (TextView) findViewById(R.id.kidsTextCB);
		String styledText="<font color='#FF0000'>K</font><font color='#FF8040'>I</font><font color='#FFFF00'>D</font><font color='#00FF00'>S</font> <font color='#00FFFF'>M</font><font color='#FFFF00'>O</font><font color='#0072BC'>D</font><font color='#FF0080'>E</font>";
		CBtxt.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
		CheckBox kidsCB = (CheckBox) findViewById(R.id.activitykidsCB);
		// This listener is attached after setUp has already applied setChecked(isKids), so
		// restoring the initial state neither logs the analytics event nor shows the toast.
		kidsCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				FlurryAgent.onEvent("Event 221");


			// The tip toast appears only when the box is being checked and the stored "kidsTip"
			// preference is false or absent. Unchecking only logs the event.
			if (isChecked) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				boolean KidsTIP = settings.getBoolean("kidsTip", false);
				if (KidsTIP)
					return;
				Toast.makeText(ColorPickerActivityWheel.this.getApplicationContext(),
						R.string.kidsToast, Toast.LENGTH_LONG).show();

			}
			}
		});
	}


	private void setUp(int color) {
		mColorWheelView = (ColorWheelView) findViewById(R.id.color_wheel_view);
		mOldColorPanel = (ColorPanelView) findViewById(R.id.old_color_panel);
		mNewColorPanel = (ColorPanelView) findViewById(R.id.new_color_panel);
		mOkButton = (Button) findViewById(R.id.ACok_button);
		mCancelButton = (Button) findViewById(R.id.ACcancel_button);
		mSizeBar = (SeekBar) findViewById(R.id.activity_color_picker_size);
		mKidsCB = (CheckBox) findViewById(R.id.activitykidsCB);
		mSettings = (Button) findViewById(R.id.ACSettings_button);
		mKidsCB.setChecked(isKids);

		Resources res = getBaseContext().getResources();
		setupSeekBar(mSizeBar, R.string.size_txt, size, res);

		mColorWheelView
				.setOnColorChangedListener(new ColorWheelView.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						mNewColorPanel.setColor(color);
					}
				});
		mColorWheelView
				.setOnCenterPushedListener(new ColorWheelView.OnCenterPushedListener() {
					@Override
					public void onCenterPushed() {
						done();
					}
				});
		// Both panels start at the incoming color. The old panel keeps it for comparison, while
		// only the new panel follows wheel changes and seek bar moves.
		mOldColorPanel.setColor(color);
		mNewColorPanel.setColor(color);
		mColorWheelView.setColor(color, true);
		mOldColorPanel.setLineSize(size);
		mNewColorPanel.setLineSize(size);
		mOkButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mSettings.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ACok_button:
			done();
			break;
		case R.id.ACcancel_button:
			// Cancelling returns no intent, so the caller receives none of the picked values.
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.ACSettings_button:
			// Settings
			Intent setIntent = new Intent(getApplicationContext(),
					Settings.class);
			startActivity(setIntent);
			FlurryAgent.onEvent("Event 203");
			break;

		}
	}

	/**
	 * The result keys match the incoming extra keys ("color", "size", "kids"), so a caller can
	 * feed a result straight back in as the next starting state.
	 */
	private void done() {
		Intent intent = new Intent();
		intent.putExtra(RESULT_COLOR, mColorWheelView.getColor());
		intent.putExtra("size", mSizeBar.getProgress());
		intent.putExtra("kids", mKidsCB.isChecked());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * The drawable's flag is true when the start value is below half the bar's maximum, e.g. with
	 * max 100 a value of 30 gives true and 60 gives false. The listener is attached after
	 * setProgress, so the initial value does not fire onProgressChanged; setUp sets the panels'
	 * line sizes directly instead.
	 */
	private void setupSeekBar(SeekBar s, int id, int value, Resources res) {
		s.setProgressDrawable(new TextSeekBarDrawable(res, id,
				value < s.getMax() / 2));
		s.setProgress(value);
		s.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
		// Reads mSizeBar rather than the callback arguments; it is the only bar wired to this
		// listener, and only the new panel's line size follows it.
		mNewColorPanel.setLineSize(mSizeBar.getProgress());
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

}
