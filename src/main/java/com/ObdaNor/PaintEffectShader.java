/*
 * Runs a screen for building a gradient shader from two colors, a gradient type, a tile mode and
 * five seek bars whose positions become the gradient's points and radius. Each control writes into
 * the fields color1, color2, shaderS, tileMode and tileModeS or into a bar, and updateView
 * rebuilds a shader from that state and hands it to the preview. Three preset buttons load these
 * settings from the default shared preferences on a click and store the current ones on a long
 * click. OK returns the settings as result extras and closes; Cancel closes without setting a
 * result, so the caller gets RESULT_CANCELED.
 */
package com.ObdaNor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;

import java.text.DecimalFormat;

/**
 * The activity is itself the listener for its buttons, radio buttons, bars and the single-color
 * dialog, so the callbacks below tell their sources apart by view id.
 */
public class PaintEffectShader extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, View.OnLongClickListener,SingleColorDialog.OnClickListener {

	DecimalFormat df = new DecimalFormat("#,###,###,##0.0");
	private Button PreviewViewOK;
	private Button PreviewViewCancel;
	private Button Preset1;
	private Button Preset2;
	private Button Preset3;
	private Button Color1;
	private Button Color2;
	/**
	 * Holds "LINEAR" or "RADIAL" as set here; updateView picks its branch from it, and it is saved
	 * in presets and returned as the "type" extra.
	 */
	private String shaderS;
	/**
	 * String form of tileMode, kept in step with it so it can be saved to preferences and returned
	 * as an extra.
	 */
	private String tileModeS;
	private Shader.TileMode tileMode;
	/**
	 * ARGB colors for the start (color1) and end (color2) of the gradient.
	 */
	private int color1;
	private int color2;

	private RadioButton rbLINEAR;
	private RadioButton rbRADIAL;
	private RadioButton rbCLAMP;
	private RadioButton rbMIRROR;
	private RadioButton rbREPEAT;
	/**
	 * Bars 1 to 4 give x0, y0, x1 and y1 as progress minus 50; bar 5 gives the radial radius as
	 * progress plus 1.
	 */
	private SeekBar mBar1;
	private SeekBar mBar2;
	private SeekBar mBar3;
	private SeekBar mBar4;
	private SeekBar mBar5;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflate our UI from its XML layout description.
		LayoutInflater mInflater = LayoutInflater.from(this);
		View peView = mInflater.inflate(R.layout.paint_effect_shader, null);
		setContentView(peView);
		PreviewView pv = (PreviewView) findViewById(R.id.p_paint_shader);
		PreviewViewOK = (Button) findViewById(R.id.PVShaderOK);
		PreviewViewCancel = (Button) findViewById(R.id.PVShaderCancel);
		Preset1 = (Button) findViewById(R.id.Shader_Preset1);
		Preset2 = (Button) findViewById(R.id.Shader_Preset2);
		Preset3 = (Button) findViewById(R.id.Shader_Preset3);
		Color1 = (Button) findViewById(R.id.PVShaderColor1);
		Color2 = (Button) findViewById(R.id.PVShaderColor2);

		rbLINEAR = (RadioButton) findViewById(R.id.Shader_Linear);
		rbRADIAL = (RadioButton) findViewById(R.id.Shader_Radial);
		rbCLAMP = (RadioButton) findViewById(R.id.Shader_Clamp);
		rbMIRROR = (RadioButton) findViewById(R.id.Shader_Mirror);
		rbREPEAT = (RadioButton) findViewById(R.id.Shader_Repeat);
		
		PreviewViewOK.setOnClickListener(this);
		PreviewViewCancel.setOnClickListener(this);
		Preset1.setOnClickListener(this);
		Preset1.setOnLongClickListener(this);
		Preset2.setOnClickListener(this);
		Preset2.setOnLongClickListener(this);
		Preset3.setOnClickListener(this);
		Preset3.setOnLongClickListener(this);
		Color1.setOnClickListener(this);
		Color2.setOnClickListener(this);
		
		rbLINEAR.setOnClickListener(this);
		rbRADIAL.setOnClickListener(this);
		rbCLAMP.setOnClickListener(this);
		rbMIRROR.setOnClickListener(this);
		rbREPEAT.setOnClickListener(this);

		mBar1 = (SeekBar) findViewById(R.id.shader_s1);
		mBar2 = (SeekBar) findViewById(R.id.shader_s2);
		mBar3 = (SeekBar) findViewById(R.id.shader_s3);
		mBar4 = (SeekBar) findViewById(R.id.shader_s4);
		mBar5 = (SeekBar) findViewById(R.id.shader_s5);

		Resources res = getResources();
		// These calls run before shaderS is set; setupSeekBar attaches its listener only after
		// setting the progress, so updateView is not reached yet.
		setupSeekBar(mBar1, R.string.x0_txt, 51, res); // starting x0
		setupSeekBar(mBar2, R.string.y0_txt, 52, res); // starting Y0
		setupSeekBar(mBar3, R.string.x1_txt, 60, res); // ending X1
		setupSeekBar(mBar4, R.string.y1_txt, 45, res); // ending Y1
		setupSeekBar(mBar5, R.string.radius_txt, 5, res); // radial

		// Linear is the starting type, and only the radial gradient uses a radius.
		mBar5.setVisibility(View.INVISIBLE);

		color1 = Color.RED; // default the starting color
		color2 = Color.WHITE; // default the ending color of 2nd color
		tileMode = Shader.TileMode.MIRROR;
		tileModeS = new String("MIRROR");
		rbMIRROR.setChecked(true);
		rbLINEAR.setChecked(true);
		shaderS = new String("LINEAR");
		Color1.setBackgroundColor(color1);
		Color2.setBackgroundColor(color2);
		// Builds the first preview directly from the default bar values: for example, 51, 52, 60
		// and 45 give a gradient from (1, 2) to (10, -5).
		pv.setShader(new LinearGradient(mBar1.getProgress() - 50, mBar2
				.getProgress() - 50, mBar3.getProgress() - 50, mBar4
				.getProgress() - 50, color1, color2, tileMode));

		// A value of 0 for "color" or "size" is treated the same as a missing extra and leaves the
		// preview's own setting.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			int color = extras.getInt("color", 0);
			if (color != 0) {
				pv.setColor(color);
			}
			int size = extras.getInt("size", 0);
			if (size != 0) {
				pv.setSize(size);
			}
		}
		{
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());

			boolean cbTipALL = prefs.getBoolean("cbTips", false);
			boolean shaderTip = prefs.getBoolean("shaderTip", false);

			// The tip appears only when neither the global "cbTips" flag nor this screen's
			// "shaderTip" flag is true.
			if (!cbTipALL && !shaderTip) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.peShaderTitle);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
					    dialog.dismiss();
					}});
				builder.setMessage(R.string.peShaderMsg);
				View p = LayoutInflater.from(this).inflate(R.layout.help_dialog, null);
				builder.setView(p);
				AlertDialog alert = builder.create();
				alert.show();
				// The lookups come after show() because the dialog builds its content views when
				// it is shown.
				ImageView imgview = (ImageView) alert.findViewById(R.id.help_image);
				imgview.setBackgroundResource(R.drawable.shader_help);
				CheckBox tipCB = (CheckBox) alert.findViewById(R.id.tipCB);
				// Each change of the box is written straight to "shaderTip", so a checked box
				// suppresses the tip on later starts and unchecking it again restores it.
				tipCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			            SharedPreferences.Editor editor;
			        	editor = prefs.edit();
			        	editor.putBoolean("shaderTip", isChecked);
			        	editor.commit();
					}});
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Installs a text progress drawable built from the title resource and a flag telling whether
	 * the starting progress lies below half the bar's maximum, then sets that progress.
	 */
	private void setupSeekBar(SeekBar seekBar, int titleResId,
			int progress, Resources res) {

		final TextSeekBarDrawable progressDrawable = new TextSeekBarDrawable(
				res, titleResId, progress < seekBar.getMax() / 2);
		seekBar.setProgressDrawable(progressDrawable);
		// The listener is attached after setProgress, so this initial change does not call
		// updateView while shaderS is still unset.
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(this);
	}
	
	

	/**
	 * Rebuilds the shader from the current fields and bar positions; a shaderS matching no branch
	 * leaves shader null when it is passed on.
	 */
	private void updateView() {
		final PreviewView pv = (PreviewView) findViewById(R.id.p_paint_shader);
		Shader shader = null;


		if (shaderS.equals("LINEAR")) {
			shader = new LinearGradient(mBar1.getProgress() - 50, mBar2
					.getProgress() - 50, mBar3.getProgress() - 50, mBar4
					.getProgress() - 50, color1, color2, tileMode);

		}
		// A sweep gradient takes only a center and two colors, so the tile mode and bars 3 to 5
		// play no part.
		if (shaderS.equals("SWEEP")) {
			shader = new SweepGradient(mBar1.getProgress() - 50, mBar2
					.getProgress() - 50, color1, color2);
		}
		if (shaderS.equals("RADIAL")) {
			// Adding 1 keeps the radius above zero even at progress 0, since RadialGradient
			// rejects a radius of zero or less; progress 5 gives radius 6.
			shader = new RadialGradient(mBar1.getProgress() - 50, mBar2
					.getProgress() - 50, mBar5.getProgress() + 1, color1,
					color2, tileMode);
		}
		pv.setShader(shader);
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		updateView();

	}

	/**
	 * Dispatches every click by view id; every branch that changes state, except the color pickers
	 * which do it in their OK callback, ends by calling updateView.
	 */
	public void onClick(View v) {
		// Only the three preset branches read these preferences.
		final SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(getBaseContext());
		
		switch (v.getId()) {

		case R.id.Shader_Linear:
			shaderS = new String("LINEAR");
			// Linear needs both end points (bars 3 and 4) and no radius (bar 5); the radial branch
			// below shows the opposite set.
			mBar3.setVisibility(View.VISIBLE);
			mBar4.setVisibility(View.VISIBLE);
			mBar5.setVisibility(View.INVISIBLE);
			updateView();
			break;
		case R.id.Shader_Radial:
			shaderS = new String("RADIAL");
			mBar3.setVisibility(View.INVISIBLE);
			mBar4.setVisibility(View.INVISIBLE);
			mBar5.setVisibility(View.VISIBLE);
			updateView();
			break;
		case R.id.PVShaderColor1: //Color 1 button
			// The dialog is final so the OK callback can read its chosen color.
			final ColorPickerDialog d = new ColorPickerDialog(this, color1, 0, false);
			d.setAlphaSliderVisible(true);
			d.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int which) {
		        	color1 = d.getColor();
		            Color1.setBackgroundColor(color1);
		            updateView();
		        }
		    });
			d.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int which) {
		        	// Cancel leaves color1 and the preview as they were.
		        	return;
		        }
		    });
			d.show();
			break;	
		case R.id.PVShaderColor2: //Color 2 button
			final ColorPickerDialog dd = new ColorPickerDialog(this, color2, 0, false);
			dd.setAlphaSliderVisible(true);
			dd.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int which) {
		        	color2 = dd.getColor();
		            Color2.setBackgroundColor(color2);
		            updateView();
		        }
		    });
			dd.setButton2(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int which) {
		        	return;
		        }
		    });
			dd.show();
			break;	
		case R.id.Shader_Clamp:
			// Each tile-mode branch sets the enum and its string together so presets and the
			// result stay consistent with the preview.
			tileMode = Shader.TileMode.CLAMP;
			tileModeS = new String("CLAMP");
			updateView();
			break;
		case R.id.Shader_Mirror:
			tileMode = Shader.TileMode.MIRROR;
			tileModeS = new String("MIRROR");
			updateView();
			break;
		case R.id.Shader_Repeat:
			tileMode = Shader.TileMode.REPEAT;
			tileModeS = new String("REPEAT");
			updateView();
			break;
		case R.id.Shader_Preset1:
			// The second arguments are the values used when this preset has never been saved by a
			// long click.
			int c1 = prefs.getInt("shader_preset1_c1", Color.WHITE);
			int c2 = prefs.getInt("shader_preset1_c2", Color.BLUE);
			int x0 = prefs.getInt("shader_preset1_x0", 53);
			int y0 = prefs.getInt("shader_preset1_y0", 55);
			int x1 = prefs.getInt("shader_preset1_x1", 45);
			int y1 = prefs.getInt("shader_preset1_y1", 60);
			int r = prefs.getInt("shader_preset1_r", 2);
			String type = prefs.getString("shader_preset1_type", "LINEAR");
			String mode = prefs.getString("shader_preset1_mode", "MIRROR");
			
			// Colors are assigned before the bars move, because each setProgress that changes a
			// bar calls updateView with the state as it is at that moment.
			color1 = c1;
			color2 = c2;
			mBar1.setProgress(x0);
			mBar2.setProgress(y0);
			mBar3.setProgress(x1);
			mBar4.setProgress(y1);
			mBar5.setProgress(r);
			Color1.setBackgroundColor(color1);
			Color2.setBackgroundColor(color2);
			
			// A stored mode that matches none of the three names leaves the current tile mode
			// unchanged; the type checks below behave the same way.
			if (mode.equals("MIRROR"))
			{
				tileMode = Shader.TileMode.MIRROR;
				tileModeS = new String("MIRROR");
				rbMIRROR.setChecked(true);	
			}
			if (mode.equals("CLAMP"))
			{
				tileMode = Shader.TileMode.CLAMP;
				tileModeS = new String("CLAMP");
				rbCLAMP.setChecked(true);	
			}
			if (mode.equals("REPEAT"))
			{
				tileMode = Shader.TileMode.REPEAT;
				tileModeS = new String("REPEAT");
				rbREPEAT.setChecked(true);	
			}

			if (type.equals("LINEAR"))
			{
				shaderS = new String("LINEAR");
				rbLINEAR.setChecked(true);
				mBar3.setVisibility(View.VISIBLE);
				mBar4.setVisibility(View.VISIBLE);
				mBar5.setVisibility(View.INVISIBLE);		
			}
			if (type.equals("RADIAL"))
			{
				shaderS = new String("RADIAL");
				rbRADIAL.setChecked(true);
				mBar3.setVisibility(View.INVISIBLE);
				mBar4.setVisibility(View.INVISIBLE);
				mBar5.setVisibility(View.VISIBLE); 		
			}
			// Needed because mode and type change after the bars move, so the intermediate
			// previews may still use the old ones.
			updateView();
			break;
		case R.id.Shader_Preset2:
			// With these defaults preset 2 is a linear REPEAT gradient from (20, -10) to (30, 35).
			int c12 = prefs.getInt("shader_preset2_c1", Color.GREEN);
			int c22 = prefs.getInt("shader_preset2_c2", Color.WHITE);
			int x02 = prefs.getInt("shader_preset2_x0", 70);
			int y02 = prefs.getInt("shader_preset2_y0", 40);
			int x12 = prefs.getInt("shader_preset2_x1", 80);
			int y12 = prefs.getInt("shader_preset2_y1", 85);
			int r2 = prefs.getInt("shader_preset2_r", 2);
			String type2 = prefs.getString("shader_preset2_type", "LINEAR");
			String mode2 = prefs.getString("shader_preset2_mode", "REPEAT");
			
			color1 = c12;
			color2 = c22;
			mBar1.setProgress(x02);
			mBar2.setProgress(y02);
			mBar3.setProgress(x12);
			mBar4.setProgress(y12);
			mBar5.setProgress(r2);
			Color1.setBackgroundColor(color1);
			Color2.setBackgroundColor(color2);
			
			if (mode2.equals("MIRROR"))
			{
				tileMode = Shader.TileMode.MIRROR;
				tileModeS = new String("MIRROR");
				rbMIRROR.setChecked(true);	
			}
			if (mode2.equals("CLAMP"))
			{
				tileMode = Shader.TileMode.CLAMP;
				tileModeS = new String("CLAMP");
				rbCLAMP.setChecked(true);	
			}
			if (mode2.equals("REPEAT"))
			{
				tileMode = Shader.TileMode.REPEAT;
				tileModeS = new String("REPEAT");
				rbREPEAT.setChecked(true);	
			}

			if (type2.equals("LINEAR"))
			{
				shaderS = new String("LINEAR");
				rbLINEAR.setChecked(true);
				mBar3.setVisibility(View.VISIBLE);
				mBar4.setVisibility(View.VISIBLE);
				mBar5.setVisibility(View.INVISIBLE);		
			}
			if (type2.equals("RADIAL"))
			{
				shaderS = new String("RADIAL");
				rbRADIAL.setChecked(true);
				mBar3.setVisibility(View.INVISIBLE);
				mBar4.setVisibility(View.INVISIBLE);
				mBar5.setVisibility(View.VISIBLE); 		
			}
			updateView();
			break;
		case R.id.Shader_Preset3:
			// With these defaults preset 3 is a radial MIRROR gradient centred at (-18, -18) with
			// radius 3.
			int c13 = prefs.getInt("shader_preset3_c1", Color.MAGENTA);
			int c23 = prefs.getInt("shader_preset3_c2", Color.YELLOW);
			int x03 = prefs.getInt("shader_preset3_x0", 32);
			int y03 = prefs.getInt("shader_preset3_y0", 32);
			int x13 = prefs.getInt("shader_preset3_x1", 51);
			int y13 = prefs.getInt("shader_preset3_y1", 51);
			int r3 = prefs.getInt("shader_preset3_r", 2);
			String type3 = prefs.getString("shader_preset3_type", "RADIAL");
			String mode3 = prefs.getString("shader_preset3_mode", "MIRROR");
			
			color1 = c13;
			color2 = c23;
			mBar1.setProgress(x03);
			mBar2.setProgress(y03);
			mBar3.setProgress(x13);
			mBar4.setProgress(y13);
			mBar5.setProgress(r3);
			Color1.setBackgroundColor(color1);
			Color2.setBackgroundColor(color2);
			
			if (mode3.equals("MIRROR"))
			{
				tileMode = Shader.TileMode.MIRROR;
				tileModeS = new String("MIRROR");
				rbMIRROR.setChecked(true);	
			}
			if (mode3.equals("CLAMP"))
			{
				tileMode = Shader.TileMode.CLAMP;
				tileModeS = new String("CLAMP");
				rbCLAMP.setChecked(true);	
			}
			if (mode3.equals("REPEAT"))
			{
				tileMode = Shader.TileMode.REPEAT;
				tileModeS = new String("REPEAT");
				rbREPEAT.setChecked(true);	
			}

			if (type3.equals("LINEAR"))
			{
				shaderS = new String("LINEAR");
				rbLINEAR.setChecked(true);
				mBar3.setVisibility(View.VISIBLE);
				mBar4.setVisibility(View.VISIBLE);
				mBar5.setVisibility(View.INVISIBLE);		
			}
			if (type3.equals("RADIAL"))
			{
				shaderS = new String("RADIAL");
				rbRADIAL.setChecked(true);
				mBar3.setVisibility(View.INVISIBLE);
				mBar4.setVisibility(View.INVISIBLE);
				mBar5.setVisibility(View.VISIBLE); 		
			}
			updateView();
			break;
		case R.id.PVShaderOK:
			// The bar values are returned as raw progress, without the minus-50 offset or the
			// plus-1 radius applied here.
			Intent intent = new Intent();
			intent.putExtra("c1", color1);
			intent.putExtra("c2", color2);
			intent.putExtra("x0", mBar1.getProgress());
			intent.putExtra("y0", mBar2.getProgress());
			intent.putExtra("x1", mBar3.getProgress());
			intent.putExtra("y1", mBar4.getProgress());
			intent.putExtra("r", mBar5.getProgress());
			intent.putExtra("type", shaderS);
			intent.putExtra("tileMode", tileModeS);
			setResult(RESULT_OK, intent); // extras included
			finish();
			break;
		case R.id.PVShaderCancel:
			finish();
			break;
		}
	}

	/**
	 * Required by the seek-bar listener interface; only onProgressChanged acts.
	 */
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	public void onStopTrackingTouch(SeekBar arg0) {
	}


	/**
	 * Stores the current settings under the pressed preset's nine keys, using the same key names
	 * the click handler reads, and shows a toast.
	 */
	public boolean onLongClick(final View v) {
		SharedPreferences.Editor editor;
		final SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(getBaseContext());
		editor = prefs.edit();
		switch (v.getId()) {
		case R.id.Shader_Preset1:
			// The raw progress of all five bars is stored whatever the type, so switching type
			// after loading a preset still has every value.
			editor.putInt("shader_preset1_c1",color1); editor.putInt("shader_preset1_c2",color2);
			editor.putInt("shader_preset1_x0",mBar1.getProgress()); editor.putInt("shader_preset1_y0",mBar2.getProgress());
			editor.putInt("shader_preset1_x1",mBar3.getProgress()); editor.putInt("shader_preset1_y1",mBar4.getProgress());
			editor.putInt("shader_preset1_r",mBar5.getProgress()); editor.putString("shader_preset1_type",shaderS);
			editor.putString("shader_preset1_mode",tileModeS); 
			Toast.makeText(this, R.string.peBlurSave1, Toast.LENGTH_LONG).show();
			break;
		case R.id.Shader_Preset2:
			editor.putInt("shader_preset2_c1",color1); editor.putInt("shader_preset2_c2",color2);
			editor.putInt("shader_preset2_x0",mBar1.getProgress()); editor.putInt("shader_preset2_y0",mBar2.getProgress());
			editor.putInt("shader_preset2_x1",mBar3.getProgress()); editor.putInt("shader_preset2_y1",mBar4.getProgress());
			editor.putInt("shader_preset2_r",mBar5.getProgress()); editor.putString("shader_preset2_type",shaderS);
			editor.putString("shader_preset2_mode",tileModeS);
			Toast.makeText(this, R.string.peBlurSave2, Toast.LENGTH_LONG).show();
			break;
		case R.id.Shader_Preset3:
			editor.putInt("shader_preset3_c1",color1); editor.putInt("shader_preset3_c2",color2);
			editor.putInt("shader_preset3_x0",mBar1.getProgress()); editor.putInt("shader_preset3_y0",mBar2.getProgress());
			editor.putInt("shader_preset3_x1",mBar3.getProgress()); editor.putInt("shader_preset3_y1",mBar4.getProgress());
			editor.putInt("shader_preset3_r",mBar5.getProgress()); editor.putString("shader_preset3_type",shaderS);
			editor.putString("shader_preset3_mode",tileModeS); 
			Toast.makeText(this, R.string.peBlurSave3, Toast.LENGTH_LONG).show();
			break;
		}
		// A single commit covers whichever preset branch ran; for any other view it commits an
		// empty edit.
		editor.commit();
		// Returns false, so the long press is not reported as consumed.
		return false;
	}

	/**
	 * Callback from the single-color dialog: type 1 sets the start color, type 2 the end color,
	 * and any other type changes nothing but still refreshes the preview; the color buttons'
	 * backgrounds are not updated here.
	 */
	public void onClick(View mView, int color, int type) {
		if (type == 1)
			color1 = color;
		if (type == 2)
			color2 = color;
		updateView();
		
	}

}
