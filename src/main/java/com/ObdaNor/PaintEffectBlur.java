/*
 * Lets the user choose a blur mask style and radius for a paint stroke, shows the result live in a
 * PreviewView, and hands the choice back to the starting activity. The style string in maskFilterS
 * and the seek bar's progress are the shared state that every path reads. The radio buttons, the
 * seek bar and the preset buttons each rebuild a BlurMaskFilter from those two values, with radius
 * progress / 10 + 1, and push it to the preview. Long-pressing a preset stores the current pair in
 * the default shared preferences, a short press loads it back, and OK returns the pair as a
 * result.
 */
package com.ObdaNor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.MaskFilter;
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

/**
 * Registers itself as the single click, long-click and seek bar listener for every control, so
 * onClick and onLongClick dispatch on the view id.
 */
public class PaintEffectBlur extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnLongClickListener {

    private Button PreviewViewOK;
    private Button PreviewViewCancel;

    private Button Preset1, Preset2, Preset3;
    private RadioButton rbINNER, rbNORMAL, rbOUTER, rbSOLID;


    /**
     * Filter currently shown in the preview; a path whose style string matches none of the four
     * known names leaves it unchanged.
     */
    private MaskFilter mask;
    /**
     * One of "INNER", "NORMAL", "OUTER" or "SOLID", compared with equals; it must be set before
     * the seek bar moves so onProgressChanged picks the right style.
     */
    private String maskFilterS;
    private SeekBar mBlur;
    /**
     * Raw seek bar progress, not the radius; it is overwritten by the seek bar callback and by
     * each preset load.
     */
    private int blur;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater factory = LayoutInflater.from(this);

        View peView = factory.inflate(R.layout.paint_effect_blur, null);
        setContentView(peView);

        PreviewView pv = (PreviewView) findViewById(R.id.p_paint_blur);
        PreviewViewOK = (Button) findViewById(R.id.PVBlurOK);
        PreviewViewCancel = (Button) findViewById(R.id.PVBlurCancel);
        Preset1 = (Button) findViewById(R.id.Blur_Preset1);
        Preset2 = (Button) findViewById(R.id.Blur_Preset2);
        Preset3 = (Button) findViewById(R.id.Blur_Preset3);
        rbINNER = (RadioButton) findViewById(R.id.Blur_INNER);
        rbNORMAL = (RadioButton) findViewById(R.id.Blur_NORMAL);
        rbOUTER = (RadioButton) findViewById(R.id.Blur_OUTER);
        rbSOLID = (RadioButton) findViewById(R.id.Blur_SOLID);


        PreviewViewOK.setOnClickListener(this);
        PreviewViewCancel.setOnClickListener(this);
        Preset1.setOnClickListener(this);
        Preset1.setOnLongClickListener(this);
        Preset2.setOnClickListener(this);
        Preset2.setOnLongClickListener(this);
        Preset3.setOnClickListener(this);
        Preset3.setOnLongClickListener(this);
        rbINNER.setOnClickListener(this);
        rbNORMAL.setOnClickListener(this);
        rbOUTER.setOnClickListener(this);
        rbSOLID.setOnClickListener(this);
        // setChecked does not invoke the click listener, so the default style string is assigned
        // by hand on the next line to match the checked button.
        rbNORMAL.setChecked(true);
        maskFilterS = new String("NORMAL");
        mBlur = (SeekBar) findViewById(R.id.blur_blur_radius);
        Resources res = getResources();
        // The initial progress 14 gives radius 14 / 10 + 1 = 2.
        setupSeekBar(mBlur, R.string.blur_radius_txt, 14, res);

        // Built here because the seek bar listener is attached only after the initial progress is
        // set, so no callback produces this first filter.
        mask = new BlurMaskFilter((mBlur.getProgress() / 10) + 1, BlurMaskFilter.Blur.NORMAL);
        pv.setFilter(mask);


        Bundle param = getIntent().getExtras();// 接收傳過來的資料
        if (param != null) {
            int color = param.getInt("color", 0);
            // A color or size of 0 cannot be told apart from a missing extra, so in that case the
            // preview keeps its own value.
            if (color != 0) {
                pv.setColor(color);
            }
            int size = param.getInt("size", 0);
            if (size != 0) {
                pv.setSize(size);
            }
        }


        // tips
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean cbTipALL = prefs.getBoolean("cbTips", false);
        // 全部不再提示 || 該功能不再提示
        if (!cbTipALL && !prefs.getBoolean("blurTip", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.peBlurTitle);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(R.string.peBlurMsg);
            // 把 help_dialog.xml 視圖載入
            factory = LayoutInflater.from(this);
            View helpView = factory.inflate(R.layout.help_dialog, null);
            builder.setView(helpView);
            final AlertDialog alert = builder.create();
            // The help layout's views can only be looked up on the dialog after it has been shown,
            // so show() must come before the two findViewById calls below.
            alert.show();
            //取得R.layout.help_dialog,加入圖片
            ImageView iv = (ImageView) alert.findViewById(R.id.help_image);
            iv.setBackgroundResource(R.drawable.blur_help);
            //checkbox不再注意
            CheckBox tipCB = (CheckBox) alert.findViewById(R.id.tipCB);
            tipCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every toggle of the checkbox is written at once, so unchecking it again
                    // re-enables the tip for the next launch.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("blurTip", isChecked);
                    editor.commit();
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void setupSeekBar(SeekBar seekBar, int id, int value, Resources res) {
        // The flag tells TextSeekBarDrawable whether the starting value lies in the lower half of
        // the bar's range.
        seekBar.setProgressDrawable(
                new TextSeekBarDrawable(res, id, value < (seekBar.getMax() / 2)));
        // Progress is set before the listener is attached, so this assignment does not trigger
        // onProgressChanged.
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);
    }


    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        PreviewView pv = (PreviewView) findViewById(R.id.p_paint_blur);
        // Reads the bar itself rather than the progress argument; both give the same value here,
        // since only mBlur uses this listener.
        blur = mBlur.getProgress();
        // Adding one keeps the radius at least 1 for any non-negative progress. For example,
        // progress 0 gives 1, 9 gives 1 and 82 gives 9.
        if (maskFilterS.equals("INNER"))
            mask = new BlurMaskFilter(blur / 10 + 1, BlurMaskFilter.Blur.INNER);
        if (maskFilterS.equals("NORMAL"))
            mask = new BlurMaskFilter(blur / 10 + 1, BlurMaskFilter.Blur.NORMAL);
        if (maskFilterS.equals("OUTER"))
            mask = new BlurMaskFilter(blur / 10 + 1, BlurMaskFilter.Blur.OUTER);
        if (maskFilterS.equals("SOLID"))
            mask = new BlurMaskFilter(blur / 10 + 1, BlurMaskFilter.Blur.SOLID);
        pv.setFilter(mask);
    }


    public void onClick(View v) {
        PreviewView pv = (PreviewView) findViewById(R.id.p_paint_blur);
        Intent intent;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        switch (v.getId()) {
            case R.id.Blur_INNER:
                // Each radio case stores the style name first and then rebuilds the filter at the
                // current radius, so later seek bar moves keep this style.
                maskFilterS = new String("INNER");
                mask = new BlurMaskFilter((mBlur.getProgress() / 10) + 1,
                        BlurMaskFilter.Blur.INNER);
                pv.setFilter(mask);
                break;

            case R.id.Blur_NORMAL:
                maskFilterS = new String("NORMAL");
                mask = new BlurMaskFilter((mBlur.getProgress() / 10) + 1,
                        BlurMaskFilter.Blur.NORMAL);
                pv.setFilter(mask);
                break;

            case R.id.Blur_OUTER:
                maskFilterS = new String("OUTER");
                mask = new BlurMaskFilter((mBlur.getProgress() / 10) + 1,
                        BlurMaskFilter.Blur.OUTER);
                pv.setFilter(mask);
                break;

            case R.id.Blur_SOLID:
                maskFilterS = new String("SOLID");
                mask = new BlurMaskFilter((mBlur.getProgress() / 10) + 1,
                        BlurMaskFilter.Blur.SOLID);
                pv.setFilter(mask);
                break;

            case R.id.Blur_Preset1:
                // A preset never saved falls back to progress 82 (radius 9) and the NORMAL style.
                blur = prefs.getInt("blur_preset1_mBlur", 82);
                maskFilterS = prefs.getString("blur_preset1_style", "NORMAL");
                // The matching radio button is checked by code, which does not reach onClick, so
                // the style string and filter stay as loaded here.
                if (maskFilterS.equals("INNER")) {
                    mask = new BlurMaskFilter((blur / 10) + 1,
                            BlurMaskFilter.Blur.INNER);
                    rbINNER.setChecked(true);
                }
                if (maskFilterS.equals("NORMAL")) {
                    mask = new BlurMaskFilter((blur / 10) + 1,
                            BlurMaskFilter.Blur.NORMAL);
                    rbNORMAL.setChecked(true);
                }
                if (maskFilterS.equals("OUTER")) {
                    mask = new BlurMaskFilter((blur / 10) + 1,
                            BlurMaskFilter.Blur.OUTER);
                    rbOUTER.setChecked(true);
                }
                if (maskFilterS.equals("SOLID")) {
                    mask = new BlurMaskFilter((blur / 10) + 1,
                            BlurMaskFilter.Blur.SOLID);
                    rbSOLID.setChecked(true);
                }
                // Runs after maskFilterS has been updated, so the seek bar callback it may trigger
                // rebuilds the same filter instead of one in the old style.
                mBlur.setProgress(blur);
                pv.setFilter(mask);
                break;

            case R.id.Blur_Preset2:
                // Same loading steps as preset 1, using the preset2 keys.
                blur = prefs.getInt("blur_preset2_mBlur", 82);
                maskFilterS = prefs.getString("blur_preset2_style", "NORMAL");
                if (maskFilterS.equals("INNER")) {
                    mask = new BlurMaskFilter((blur / 10) + 1,
                            BlurMaskFilter.Blur.INNER);
                    rbINNER.setChecked(true);
                }
                if (maskFilterS.equals("NORMAL")) {
                    mask = new BlurMaskFilter((blur / 10) + 1,
                            BlurMaskFilter.Blur.NORMAL);
                    rbNORMAL.setChecked(true);
                }
                if (maskFilterS.equals("OUTER")) {
                    mask = new BlurMaskFilter((blur / 10) + 1,
                            BlurMaskFilter.Blur.OUTER);
                    rbOUTER.setChecked(true);
                }
                if (maskFilterS.equals("SOLID")) {
                    mask = new BlurMaskFilter((blur / 10) + 1,
                            BlurMaskFilter.Blur.SOLID);
                    rbSOLID.setChecked(true);
                }
                mBlur.setProgress(blur);
                pv.setFilter(mask);
                break;

            case R.id.Blur_Preset3:
                // Same loading steps as preset 1, using the preset3 keys.
                blur = prefs.getInt("blur_preset3_mBlur", 82);
                maskFilterS = prefs.getString("blur_preset3_style", "NORMAL");
                if (maskFilterS.equals("INNER")) {
                    mask = new BlurMaskFilter((blur / 10) + 1,
                            BlurMaskFilter.Blur.INNER);
                    rbINNER.setChecked(true);
                }
                if (maskFilterS.equals("NORMAL")) {
                    mask = new BlurMaskFilter((blur / 10) + 1,
                            BlurMaskFilter.Blur.NORMAL);
                    rbNORMAL.setChecked(true);
                }
                if (maskFilterS.equals("OUTER")) {
                    mask = new BlurMaskFilter((blur / 10) + 1,
                            BlurMaskFilter.Blur.OUTER);
                    rbOUTER.setChecked(true);
                }
                if (maskFilterS.equals("SOLID")) {
                    mask = new BlurMaskFilter((blur / 10) + 1,
                            BlurMaskFilter.Blur.SOLID);
                    rbSOLID.setChecked(true);
                }
                mBlur.setProgress(blur);
                pv.setFilter(mask);
                break;

            case R.id.PVBlurOK:
                intent = new Intent();
                //傳出所選的材質
                intent.putExtra("m", maskFilterS);
                intent.putExtra("b", mBlur.getProgress());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.PVBlurCancel:
                // No result is set, so the caller receives the activity's default RESULT_CANCELED
                // with no data.
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Required by SeekBar.OnSeekBarChangeListener; all the work happens in onProgressChanged.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Saves the current progress and style under the pressed preset's keys; a later short press on
     * the same button restores them.
     */
    public boolean onLongClick(View v) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = prefs.edit();
        switch (v.getId()) {
            case R.id.Blur_Preset1:
                editor.putInt("blur_preset1_mBlur", mBlur.getProgress());
                editor.putString("blur_preset1_style", maskFilterS);
                Toast.makeText(this, R.string.peBlurSave1, Toast.LENGTH_LONG).show();
                break;
            case R.id.Blur_Preset2:
                editor.putInt("blur_preset2_mBlur", mBlur.getProgress());
                editor.putString("blur_preset2_style", maskFilterS);
                Toast.makeText(this, R.string.peBlurSave1, Toast.LENGTH_LONG).show();
                break;
            case R.id.Blur_Preset3:
                editor.putInt("blur_preset3_mBlur", mBlur.getProgress());
                editor.putString("blur_preset3_style", maskFilterS);
                Toast.makeText(this, R.string.peBlurSave1, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
        // Runs for every id. For a view that is not a preset, the editor holds no changes and
        // nothing is written.
        editor.commit();
        // Returning false leaves the long press unconsumed, so the button may also deliver a
        // normal click, which only reloads the values just saved.
        return false;
    }
}
