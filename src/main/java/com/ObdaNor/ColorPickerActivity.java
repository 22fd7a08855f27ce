/*
 * Lets the user choose a color and line size on a full color picker, showing the original and new
 * color side by side, and returns the color, the size and a kids-mode flag to the caller. Starting
 * values come from the launching intent's extras color, size and kids. setUp wires the views and
 * listeners; the picker's color listener and the size bar handler keep the new-color panel
 * current. OK sends the values back with RESULT_OK, Cancel returns RESULT_CANCELED, and the
 * settings button opens Settings without leaving this screen. Checking the kids box logs an
 * analytics event and may show a tip.
 */
package com.ObdaNor;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class ColorPickerActivity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
    /**
     * The key used to pass the initial color to the picker.
     */
    public static final String INTENT_DATA_INITIAL_COLOR = "color";
    /**
     * The key used to store the result color.
     */
    public static final String RESULT_COLOR = "color";

    private ColorPickerView mColorPickerView;
    private ColorPanelView mOldColorPanel;
    private ColorPanelView mNewColorPanel;

    private Button mOkButton;
    private Button mCancelButton;
    private SeekBar mSizeBar;
    private CheckBox mKidsCB;
    private Button mSettings;
    /**
     * Kids-mode value read from the intent, used only to set the checkbox's starting state.
     */
    private boolean isKids;
    
    /**
     * Starting line size from the intent, or 0 when it is absent.
     */
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The window's 32-bit pixel format is set before super.onCreate and before the content
    	// view is created.
    	getWindow().setFormat(PixelFormat.RGBA_8888);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_color_picker);

        final Bundle b = getIntent().getExtras();
    	// Black is used only when there are no extras at all; if extras exist without a color key,
    	// getInt gives 0, which is fully transparent.
    	int initialColor = Color.BLACK;
        if(b != null) {
            initialColor = b.getInt(INTENT_DATA_INITIAL_COLOR);
            size = b.getInt("size");
            isKids = b.getBoolean("kids",false);
        }
        
        // Runs before the checkbox listener below is attached, so setting the box from isKids
        // fires no event or toast.
        setUp(initialColor);
        
        TextView tb = (TextView) findViewById(R.id.kidsTextCB);
        // Each letter of the label gets its own font color through Html.fromHtml.
        String styledText= "<font color='#FF0000'>K</font><font color='#FF8040'>I</font><font color='#FFFF00'>D</font><font color='#00FF00'>S</font> <font color='#00FFFF'>M</font><font color='#FFFF00'>O</font><font color='#0072BC'>D</font><font color='#FF0080'>E</font>";  
        tb.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
        

        CheckBox kidsCB = (CheckBox) findViewById(R.id.activitykidsCB);
        kidsCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// Logs an analytics event on every change, whether the box is checked or cleared.
            	FlurryAgent.onEvent("Event 221");
                
                if (isChecked) {
                	
                	// The tip toast shows whenever the kidsTip preference is false or unset;
                	// nothing in this class writes it.
                	boolean kidsTip = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("kidsTip", false);
                    if (kidsTip == false)
                    {
                        int duration = Toast.LENGTH_LONG;

                        Toast toast = Toast.makeText(getApplicationContext(), R.string.kidsToast, duration);
                        toast.show();
                    } 
                }
                

            }
        });
    }

    private void setUp(final int color){

        mColorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
        mOldColorPanel = (ColorPanelView) findViewById(R.id.old_color_panel);
        mNewColorPanel = (ColorPanelView) findViewById(R.id.new_color_panel);
        mOkButton = (Button) findViewById(R.id.ACok_button);
        mCancelButton = (Button) findViewById(R.id.ACcancel_button);
        mSizeBar = (SeekBar) findViewById(R.id.activity_color_picker_size);
        mKidsCB = (CheckBox) findViewById(R.id.activitykidsCB);
        mSettings = (Button) findViewById(R.id.ACSettings_button);

        mKidsCB.setChecked(isKids);
        
        final Resources resources = getBaseContext().getResources();

        // The size bar starts at the incoming size; setupSeekBar below chooses the label style.
        setupSeekBar(mSizeBar, R.string.size_txt,size, resources);

        ((LinearLayout) mOldColorPanel.getParent()).setPadding(
           	    Math.round(mColorPickerView.getDrawingOffset()), 0, 
           	    Math.round(mColorPickerView.getDrawingOffset()), 0
           	);

        // The panel row was first padded on both sides by the picker's drawing offset so the
        // panels line up with the picker's drawn area; from here on, each picker change is copied
        // to the new-color panel.
        mColorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                mNewColorPanel.setColor(newColor);
            }
        });

        // The old panel keeps the starting color for comparison, and the picker begins at that
        // same color.
        mOldColorPanel.setColor(color);
        mColorPickerView.setColor(color,true);
        mColorPickerView.setAlphaSliderVisible(true);
        mColorPickerView.setSliderTrackerColor(0xffcecece);
        mColorPickerView.setBorderColor(0xff7e7e7e);
        mOldColorPanel.setBorderColor(mColorPickerView.getBorderColor());
        mNewColorPanel.setBorderColor(mColorPickerView.getBorderColor());


        // Both panels start at the incoming size; only the new panel follows the size bar
        // afterwards.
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
        	final Intent i = new Intent();
            // Returns the picker's current color, the size bar value and the checkbox state, under
            // the same keys the extras used.
            i.putExtra(RESULT_COLOR, mColorPickerView.getColor());
            i.putExtra("size",mSizeBar.getProgress());
            i.putExtra("kids",mKidsCB.isChecked());
            setResult(RESULT_OK, i);
            finish();
        	break;
        	
        case R.id.ACcancel_button:
            // Cancel returns no extras.
            setResult(RESULT_CANCELED);
            finish();
            break;
		
		    //Launch the settings
        case R.id.ACSettings_button:
        	// Settings opens on top; this activity stays and shows again when Settings closes.
        	final Intent setIntent = new Intent(getApplicationContext(),Settings.class);
        	startActivity(setIntent);
        	FlurryAgent.onEvent("Event 203");
        	break;
		}

    }
    
	/**
	 * The flag is true when the starting value is below half the bar's max, and the listener is
	 * attached after setProgress so the initial value does not trigger onProgressChanged.
	 */
	private void setupSeekBar(SeekBar seekBar, int textId, int value,
            Resources resources) {
		TextSeekBarDrawable d = new TextSeekBarDrawable(resources, textId,
		value < seekBar.getMax() / 2);
		
		seekBar.setProgressDrawable(d);
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(this);               
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		    // Reads the size bar directly, since it is the only bar this activity listens to.
		    mNewColorPanel.setLineSize(mSizeBar.getProgress());
		
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
