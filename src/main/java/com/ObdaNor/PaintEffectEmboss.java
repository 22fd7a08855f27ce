/*
 * Lets the user tune an emboss mask filter with six seek bars, shows it live on a preview view,
 * and hands the chosen values back to the calling activity. onCreate finds the bars, gives them
 * defaults through setupSeekBar and builds the first filter. After that, each bar change goes
 * through onProgressChanged, which rebuilds the filter from all six bars and caches their values
 * in fields that the OK button returns as intent extras. The three preset buttons load six stored
 * ints from the default shared preferences on click and save the current bars under the same keys
 * on long click.
 */
package com.ObdaNor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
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

public class PaintEffectEmboss extends Activity implements android.view.View.OnClickListener, SeekBar.OnSeekBarChangeListener, android.view.View.OnLongClickListener {

	private Button PreviewViewOK;
	private Button PreviewViewCancel;
	private SeekBar mAmbient;
	private SeekBar mSpecular;
	private SeekBar mBlur;
	private SeekBar mX;
	private SeekBar mY;
	private SeekBar mZ;
	/**
	 * Most recent filter built from the six bars; it is rebuilt whole on every change rather than
	 * edited.
	 */
	private MaskFilter mask;
	/**
	 * Raw bar progress values as of the last onProgressChanged call; these, not the bars
	 * themselves, are what OK sends back.
	 */
	private int x,y,z,ambient,specular,blur;
	private Button Preset1, Preset2, Preset3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// inflate the view for this activity
		View peView = LayoutInflater.from(this).inflate(R.layout.paint_effect_e, null);
		
		// set the content view
		setContentView(peView);
		PreviewView pv = (PreviewView) this.findViewById(R.id.p_paint_e);
		PreviewViewOK = (Button) findViewById(R.id.PreviewViewButtonOK);
		PreviewViewCancel = (Button) findViewById(R.id.PreviewViewButtonCancel);
		Preset1 = (Button) findViewById(R.id.Preset1);
		Preset2 = (Button) findViewById(R.id.Preset2);
		Preset3 = (Button) findViewById(R.id.Preset3);
		// register to listen for click events
		PreviewViewOK.setOnClickListener(this);
		PreviewViewCancel.setOnClickListener(this);
		Preset1.setOnClickListener(this);
		Preset1.setOnLongClickListener(this);
		Preset2.setOnClickListener(this);
		Preset2.setOnLongClickListener(this);
		Preset3.setOnClickListener(this);
		Preset3.setOnLongClickListener(this);
		
		
		
		mAmbient = (SeekBar) findViewById(R.id.ambient);
		mSpecular = (SeekBar) findViewById(R.id.specular);
		mBlur = (SeekBar) findViewById(R.id.blur_radius);
		mX = (SeekBar) findViewById(R.id.x);
		mY = (SeekBar) findViewById(R.id.y);
		mZ = (SeekBar) findViewById(R.id.z);
		
		Resources res = this.getResources();
		// Each listener is attached only after the default progress is set, so these setProgress
		// calls do not reach onProgressChanged, and mX..mZ are all assigned before any listener
		// exists.
		setupSeekBar(mAmbient, R.string.ambient_txt, 5, res);
		setupSeekBar(mSpecular, R.string.specular_txt, 20, res);
		setupSeekBar(mBlur, R.string.blur_radius_txt, 10, res);
		setupSeekBar(mX, R.string.x_txt, 1, res);
		setupSeekBar(mY, R.string.y_txt, 1, res);
		setupSeekBar(mZ, R.string.z_txt, 1, res);
		// Called by hand because setupSeekBar never triggers the callback, so without this the
		// cached x..blur fields would stay 0 and an immediate OK would return zeros.
		onProgressChanged(mZ, mZ.getProgress(), false);
		
		// Bar values are scaled before use: direction components are raw progress, ambient is
		// divided by 100 and specular and blur by 10, so ambient 5 gives 0.05, specular 20 gives
		// 2.0 and blur 10 gives 1.0.
		mask = new EmbossMaskFilter(new float[] {mX.getProgress(), mY.getProgress(), mZ.getProgress()},
				mAmbient.getProgress()/100f, mSpecular.getProgress()/10f, mBlur.getProgress()/10f);
		pv.setFilter(mask);	
	
		// handle the color and size values to use for the preview, set to activity
		Bundle param = getIntent().getExtras();
		if(param != null){
			int color = param.getInt("color", 0);
			// A color of 0 is treated as not supplied, so a caller cannot force that exact value;
			// the preview keeps its own color instead.
			if(color != 0){
				pv.setColor(color);
			}
			
			int size = param.getInt("size", 0);
			if(size != 0){
				pv.setSize(size);
			}
		}
		
		final SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean cbTipALL = prefs.getBoolean("cbTips", false);
		boolean cbTipThis = prefs.getBoolean("embossTip", false);
		// The tip dialog is skipped if either the global tips flag or this screen's own flag is
		// set.
		if(cbTipALL || cbTipThis){
			return;
		}
		
		//Auto popup dialog on the first time opening to explain what you are doing and give tips
		AlertDialog.Builder newBuilder = new AlertDialog.Builder(this);
		newBuilder.setTitle(R.string.peEmbossTitle);
		newBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		newBuilder.setMessage(R.string.peEmbossMsg);
		View newTipView = LayoutInflater.from(this).inflate(R.layout.help_dialog, 
				null);
		newBuilder.setView(newTipView);
		AlertDialog newTip = newBuilder.create();
        newTip.show();
        // The dialog's views are looked up after show(), once its content view is in place.
        ImageView iv = (ImageView) newTip.findViewById(R.id.help_image);
        iv.setBackgroundResource(R.drawable.emboss_help);
        CheckBox tipCB = (CheckBox) newTip.findViewById(R.id.tipCB);
        tipCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

        	@Override
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		SharedPreferences.Editor prefsE = prefs.edit();
        		// Checking the box stores true under the screen's own key, which makes the early
        		// return above skip the dialog on later launches; unchecking stores false again.
        		prefsE.putBoolean("embossTip", isChecked);
        		prefsE.commit();
        	}

        });
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	
	private void setupSeekBar(SeekBar seekBar, int id, int def,
			Resources res) {
		// The drawable's boolean is true when the default is below half the bar's maximum, using
		// integer division; for example, a default of 5 on a bar with max 100 compares 5 < 50.
		seekBar.setProgressDrawable(new TextSeekBarDrawable(res, id,
				def < seekBar.getMax() / 2));
		seekBar.setProgress(def);
		seekBar.setOnSeekBarChangeListener(this);
	}

	

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Every change, whether from the user or from a preset's setProgress, lands here and reads
		// all six bars, not only the one that moved.
		PreviewView pv = (PreviewView) this.findViewById(R.id.p_paint_e);
		mask = new EmbossMaskFilter(
				new float[] { mX.getProgress(), mY.getProgress(), mZ.getProgress() },
				mAmbient.getProgress()/100f, mSpecular.getProgress()/10f,
				mBlur.getProgress()/10f);
	

		// store current values for setting to activity
		x = mX.getProgress();
		y = mY.getProgress();
		z = mZ.getProgress();
		ambient = mAmbient.getProgress();
		specular = mSpecular.getProgress();
		blur = mBlur.getProgress();
		
		pv.setFilter(mask);
	}

	@Override
	public void onClick(View v) {
		PreviewView pv = (PreviewView) this.findViewById(R.id.p_paint_e);
		final SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// Each preset reads six keyed ints, using hard-coded fallbacks until that preset has
			// been saved by a long click.
			switch (v.getId()) {

			case R.id.Preset1:
				
				int emX = prefs.getInt("emboss_preset1_mX", 1);
				int emY = prefs.getInt("emboss_preset1_mY", 1);
				int emZ = prefs.getInt("emboss_preset1_mZ", 1);
				int emA = prefs.getInt("emboss_preset1_mAmbient", 40);
				int emS = prefs.getInt("emboss_preset1_mSpecular", 100);
				int emB = prefs.getInt("emboss_preset1_mBlur", 82);

				// With listeners attached, each setProgress that changes a value calls
				// onProgressChanged, which also refreshes the cached fields used by OK.
				mX.setProgress( emX); 
				mY.setProgress(emY);
				mZ.setProgress(emZ);
				mAmbient.setProgress(emA);
				mSpecular.setProgress(emS);
				mBlur.setProgress(emB);

				// The filter is rebuilt here as well, so the preview is updated even when no bar
				// value changed and no callback fired.
				mask = new EmbossMaskFilter(
						new float[] {mX.getProgress(), mY.getProgress(), mZ.getProgress() }, mAmbient.getProgress()/100f, mSpecular.getProgress()/10f, mBlur.getProgress()/10f);				
				pv.setFilter(mask);	
				break;

			case R.id.Preset2:

				emX = prefs.getInt("emboss_preset2_mX", 3);
				emY = prefs.getInt("emboss_preset2_mY", 20);
				emZ = prefs.getInt("emboss_preset2_mZ", 5);
				emA = prefs.getInt("emboss_preset2_mAmbient", 20);
				emS = prefs.getInt("emboss_preset2_mSpecular", 55);
				emB = prefs.getInt("emboss_preset2_mBlur", 64);

				mX.setProgress(emX); 
				mY.setProgress(emY);
				mZ.setProgress(emZ);
				mAmbient.setProgress(emA);
				mSpecular.setProgress(emS);
				mBlur.setProgress(emB);
				
				mask = new EmbossMaskFilter(
						new float[] {mX.getProgress(), mY.getProgress(), mZ.getProgress() }, mAmbient.getProgress()/100f, mSpecular.getProgress()/10f, mBlur.getProgress()/10f);	
				pv.setFilter(mask);	
				break;
				
			case R.id.Preset3:

				emX = prefs.getInt("emboss_preset3_mX", 20);
				emY = prefs.getInt("emboss_preset3_mY", 25);
				emZ = prefs.getInt("emboss_preset3_mZ", 30);
				emA = prefs.getInt("emboss_preset3_mAmbient", 20);
				emS = prefs.getInt("emboss_preset3_mSpecular", 75);
				emB = prefs.getInt("emboss_preset3_mBlur", 23);

				mX.setProgress(emX); 
				mY.setProgress(emY);
				mZ.setProgress(emZ);
				mAmbient.setProgress(emA);
				mSpecular.setProgress(emS);
				mBlur.setProgress(emB);
				
				mask = new EmbossMaskFilter(
						new float[] {mX.getProgress(), mY.getProgress(), mZ.getProgress() }, mAmbient.getProgress()/100f, mSpecular.getProgress()/10f, mBlur.getProgress()/10f);	
				pv.setFilter(mask);
				break;
				
			// complete
			case R.id.PreviewViewButtonOK:

				// return values to the calling activity via intent
				Intent intent = new Intent();
				// Values are returned unscaled, as raw progress, under single-letter keys; the
				// caller must apply the same /100 and /10 scaling to rebuild the filter.
				intent.putExtra("x", x);
				intent.putExtra("y", y);
				intent.putExtra("z", z);
				intent.putExtra("a", ambient);
				intent.putExtra("s", specular);
				intent.putExtra("b", blur);
				setResult(RESULT_OK, intent);
				finish();
				break;

			// handle the cancel button
			case R.id.PreviewViewButtonCancel:
				// No result is set, so the caller receives the activity default of
				// RESULT_CANCELED.
				finish();
				break;
			}
		}

	/**
	 * Required by the listener interface; only progress changes matter here.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public boolean onLongClick(View v) {
		final SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// One editor collects the puts for whichever preset was pressed and is committed once at
		// the end; for any other view it commits with no changes.
		SharedPreferences.Editor prefsE = prefs.edit();
		
		switch (v.getId()) {

		case R.id.Preset1:
			// The keys must match those read in onClick exactly, or a saved preset will silently
			// fall back to its defaults.
			prefsE.putInt("emboss_preset1_mX", mX.getProgress());
			prefsE.putInt("emboss_preset1_mY", mY.getProgress());
			prefsE.putInt("emboss_preset1_mZ", mZ.getProgress());
			prefsE.putInt("emboss_preset1_mAmbient", mAmbient.getProgress());
			prefsE.putInt("emboss_preset1_mSpecular", mSpecular.getProgress());
			prefsE.putInt("emboss_preset1_mBlur", mBlur.getProgress());
			Toast.makeText(this, R.string.peBlurSave1, Toast.LENGTH_LONG).show();
			break;

		case R.id.Preset2:
			prefsE.putInt("emboss_preset2_mX", mX.getProgress());
			prefsE.putInt("emboss_preset2_mY", mY.getProgress());
			prefsE.putInt("emboss_preset2_mZ", mZ.getProgress());
			prefsE.putInt("emboss_preset2_mAmbient", mAmbient.getProgress());
			prefsE.putInt("emboss_preset2_mSpecular", mSpecular.getProgress());
			prefsE.putInt("emboss_preset2_mBlur", mBlur.getProgress());
			Toast.makeText(this, R.string.peBlurSave2, Toast.LENGTH_LONG).show();
			break;
			
		case R.id.Preset3:
			prefsE.putInt("emboss_preset3_mX", mX.getProgress());
			prefsE.putInt("emboss_preset3_mY", mY.getProgress());
			prefsE.putInt("emboss_preset3_mZ", mZ.getProgress());
			prefsE.putInt("emboss_preset3_mAmbient", mAmbient.getProgress());
			prefsE.putInt("emboss_preset3_mSpecular", mSpecular.getProgress());
			prefsE.putInt("emboss_preset3_mBlur", mBlur.getProgress());
			Toast.makeText(this, R.string.peBlurSave3, Toast.LENGTH_LONG).show();
			break;
		}
		prefsE.commit();
		// Returning false leaves the long press unconsumed, so the button's ordinary click
		// handling may still follow on release.
		return false;
	}
}
