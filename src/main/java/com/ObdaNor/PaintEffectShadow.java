/*
 * Lets the user tune a drop shadow with six seek bars (blur radius, X offset, Y offset, red,
 * green, blue) and shows the result live on a PreviewView. Every change uses one formula: the blur
 * radius is progress divided by 10, each offset is progress minus 30, and the color is built from
 * the three channel bars into the shared color field. Three preset buttons load saved bar
 * positions from the default SharedPreferences on a click and store the current positions on a
 * long click. OK returns the offsets, the raw radius progress and the color as a result intent,
 * while Cancel finishes without setting a result.
 */
package com.ObdaNor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.text.DecimalFormat;

public class PaintEffectShadow extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		View.OnLongClickListener {
	private SeekBar mRadius;
	/**
	 * Holds the X offset shifted by 30, so progress 0 means -30 and progress 30 means no offset;
	 * mY works the same way.
	 */
	private SeekBar mX;
	private SeekBar mY;
	private SeekBar mR;
	private SeekBar mG;
	private SeekBar mB;
	private Button PreviewViewOK = null;
	private Button PreviewViewCancel = null;
	private Button Preset1 = null;
	private Button Preset2 = null;
	private Button Preset3 = null;

	/**
	 * Last color built from the channel bars, read by OK and by long-press saving, so it is
	 * refreshed after any bar change.
	 */
	private int color;

	DecimalFormat df = new DecimalFormat("#,###,###,##0.0");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View peView = LayoutInflater.from(this).inflate(R.layout.paint_effect_shadow, null);
		setContentView(peView);

		final PreviewView pv = (PreviewView) findViewById(R.id.p_paint_shadow);
		PreviewViewOK = (Button) findViewById(R.id.PVShadowOK);
		PreviewViewCancel = (Button) findViewById(R.id.PVShadowCancel);
		Preset1 = (Button) findViewById(R.id.Shadow_Preset1);
		Preset2 = (Button) findViewById(R.id.Shadow_Preset2);
		Preset3 = (Button) findViewById(R.id.Shadow_Preset3);

		PreviewViewOK.setOnClickListener(this);
		PreviewViewCancel.setOnClickListener(this);
		Preset1.setOnClickListener(this);
		Preset1.setOnLongClickListener(this);
		Preset2.setOnClickListener(this);
		Preset2.setOnLongClickListener(this);
		Preset3.setOnClickListener(this);
		Preset3.setOnLongClickListener(this);

		mRadius = (SeekBar) findViewById(R.id.shadow_blur_radius);
		mX = (SeekBar) findViewById(R.id.shadow_x);
		mY = (SeekBar) findViewById(R.id.shadow_y);
		mR = (SeekBar) findViewById(R.id.color_r);
		mG = (SeekBar) findViewById(R.id.color_g);
		mB = (SeekBar) findViewById(R.id.color_b);

		Resources res = getResources();
		// Starting values: radius 14 gives a blur of 1.4, X and Y at 35 give offsets of +5 (35 -
		// 30), and channels at 100 give the grey rgb(100, 100, 100).
		setupSeekBar(mRadius, R.string.radius_txt, 14, res);
		setupSeekBar(mX, R.string.x_txt, 5+30, res);
		setupSeekBar(mY, R.string.y_txt, 5+30, res);
		setupSeekBar(mR, R.string.color_r, 100, res);
		setupSeekBar(mG, R.string.color_g, 100, res);
		setupSeekBar(mB, R.string.color_b, 100, res);

		// setupSeekBar sets progress before it attaches the listener, so no callback has drawn the
		// shadow yet; this draws the starting one.
		color = Color.rgb(mR.getProgress(), mG.getProgress(), mB.getProgress());
		pv.setShadowLayer(mRadius.getProgress() / 10f, mX.getProgress() - 30, mY.getProgress() - 30, color);

		Bundle param = getIntent().getExtras();
		if (param != null) {
			// A missing or zero extra is skipped, which leaves the preview's own color and size.
			int t = param.getInt("color", 0);
			if (t != 0) {
				pv.setColor(t);
			}
			t = param.getInt("size", 0);
			if (t != 0) {
				pv.setSize(t);
			}
		}

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		boolean cbTipALL = prefs.getBoolean("cbTips", false);
		// The tip appears unless the global tips flag or this screen's own flag is set; ticking
		// the dialog's checkbox stores the flag so the tip stays hidden next time.
		if (!cbTipALL && !prefs.getBoolean("shadowTip", false)) {

			AlertDialog.Builder imageDialog = new AlertDialog.Builder(this);
			imageDialog.setTitle(R.string.peShadowTitle);
			imageDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
				}
			});

			imageDialog.setMessage(R.string.peShadowMsg);

			View peHelp = LayoutInflater.from(this).inflate(R.layout.help_dialog, null);
			imageDialog.setView(peHelp);

			AlertDialog alert = imageDialog.create();
			alert.show();

			// These lookups come after show(), once the dialog holds the inflated help layout.
			ImageView iv = (ImageView) alert.findViewById(R.id.help_image);
			iv.setBackgroundResource(R.drawable.shadow_help);

			CheckBox tipCB = (CheckBox) alert.findViewById(R.id.tipCB);
			tipCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("shadowTip", isChecked);
					editor.commit();
				}
			});

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setupSeekBar(SeekBar seekBar, int id, int value, Resources r) {
		// The drawable is told whether the starting value is below half the bar's max, and that
		// flag is fixed at setup and not recomputed as the bar moves.
		seekBar.setProgressDrawable(new TextSeekBarDrawable(r, id, value < seekBar.getMax() / 2));
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(this);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		final PreviewView pv = (PreviewView) findViewById(R.id.p_paint_shadow);
		// Recomputes from all six bars, not only the one that moved, so the preview matches the
		// full set after any change.
		color = Color.rgb(mR.getProgress(), mG.getProgress(), mB.getProgress());
		pv.setShadowLayer(mRadius.getProgress() / 10f, mX.getProgress() - 30, mY.getProgress() - 30, color);
	}

	public void onClick(View v) {
		final PreviewView pv = (PreviewView) findViewById(R.id.p_paint_shadow);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		int x;
		switch (v.getId()) {
		case R.id.Shadow_Preset1:
			// Defaults apply until this preset is saved by a long press: X 55 and Y 52 give
			// offsets of +25 and +22, and radius 25 gives a blur of 2.5. The values are raw
			// progress, the same form onLongClick stores.
			x = prefs.getInt("shadow_preset1_mX", 55);
			int y = prefs.getInt("shadow_preset1_mY", 52);
			int radius = prefs.getInt("shadow_preset1_mRadius", 25);
			int shadowColor = prefs.getInt("shadow_preset1_color", Color.GRAY);

			mX.setProgress(x);
			mY.setProgress(y);
			mRadius.setProgress(radius);
			mR.setProgress(Color.red(shadowColor));
			mG.setProgress(Color.green(shadowColor));
			mB.setProgress(Color.blue(shadowColor));
			// Each setProgress above fires onProgressChanged, but a bar already at its value fires
			// nothing, so the shadow is rebuilt here from the progress the bars actually hold
			// after clamping.
			color = Color.rgb(mR.getProgress(), mG.getProgress(), mB.getProgress());
			pv.setShadowLayer(mRadius.getProgress() / 10f, mX.getProgress() - 30, mY.getProgress() - 30, color);
			break;
		case R.id.Shadow_Preset2:
			x = prefs.getInt("shadow_preset2_mX", 25);
			y = prefs.getInt("shadow_preset2_mY", 20);
			radius = prefs.getInt("shadow_preset2_mRadius", 40);
			shadowColor = prefs.getInt("shadow_preset2_color", Color.GRAY);

			mX.setProgress(x);
			mY.setProgress(y);
			mRadius.setProgress(radius);
			mR.setProgress(Color.red(shadowColor));
			mG.setProgress(Color.green(shadowColor));
			mB.setProgress(Color.blue(shadowColor));
			color = Color.rgb(mR.getProgress(), mG.getProgress(), mB.getProgress());
			pv.setShadowLayer(mRadius.getProgress() / 10f, mX.getProgress() - 30, mY.getProgress() - 30, color);
			break;
		case R.id.Shadow_Preset3:

			x = prefs.getInt("shadow_preset3_mX", 40);
			y = prefs.getInt("shadow_preset3_mY", 47);
			radius = prefs.getInt("shadow_preset3_mRadius", 60);
			shadowColor = prefs.getInt("shadow_preset3_color", Color.YELLOW);

			mX.setProgress(x);
			mY.setProgress(y);
			mRadius.setProgress(radius);
			mR.setProgress(Color.red(shadowColor));
			mG.setProgress(Color.green(shadowColor));
			mB.setProgress(Color.blue(shadowColor));
			color = Color.rgb(mR.getProgress(), mG.getProgress(), mB.getProgress());
			pv.setShadowLayer(mRadius.getProgress() / 10f, mX.getProgress() - 30, mY.getProgress() - 30, color);
			break;

		case R.id.PVShadowOK:
			final Intent intent = new Intent();

			// x and y are signed offsets (progress minus 30), but r is raw progress, ten times the
			// blur radius used for the preview.
			intent.putExtra("x", mX.getProgress() - 30);
			intent.putExtra("y", mY.getProgress() - 30);
			intent.putExtra("r", mRadius.getProgress());
			intent.putExtra("c", color);

			setResult(RESULT_OK, intent);
			finish();

			break;

		case R.id.PVShadowCancel:
			finish();
			break;

		default:
			break;
		}

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Saves raw progress for X, Y and radius plus the current color under the pressed preset's
	 * keys; any other view commits an empty edit. Returning false leaves the long press
	 * unconsumed, so Android may still deliver a click, which reloads the values just saved.
	 */
	public boolean onLongClick(View v) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor edit = prefs.edit();
		switch (v.getId()) {

		case R.id.Shadow_Preset1:
			edit.putInt("shadow_preset1_color", color);
			edit.putInt("shadow_preset1_mX", mX.getProgress());
			edit.putInt("shadow_preset1_mY", mY.getProgress());
			edit.putInt("shadow_preset1_mRadius", mRadius.getProgress());
			Toast.makeText(this, R.string.peBlurSave1, Toast.LENGTH_LONG).show();
			break;
		case R.id.Shadow_Preset2:
			edit.putInt("shadow_preset2_color", color);
			edit.putInt("shadow_preset2_mX", mX.getProgress());
			edit.putInt("shadow_preset2_mY", mY.getProgress());
			edit.putInt("shadow_preset2_mRadius", mRadius.getProgress());
			Toast.makeText(this, R.string.peBlurSave2, Toast.LENGTH_LONG).show();
			break;
		case R.id.Shadow_Preset3:
			edit.putInt("shadow_preset3_color", color);
			edit.putInt("shadow_preset3_mX", mX.getProgress());
			edit.putInt("shadow_preset3_mY", mY.getProgress());
			edit.putInt("shadow_preset3_mRadius", mRadius.getProgress());
			Toast.makeText(this, R.string.peBlurSave3, Toast.LENGTH_LONG).show();
			break;

		}

		edit.commit();

		return false;
	}
}
