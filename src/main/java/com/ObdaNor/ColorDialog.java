/*
 * Shows a dialog with red, green, blue, alpha and size seek bars and a live preview, and passes
 * the chosen color and size to a listener when the positive button is pressed. The constructor
 * loads the starting color and size into the bars. After that, every bar move calls update, which
 * rebuilds mColor and mSize from all five bars and repaints two previews: a filled swatch and a
 * line stroked at the chosen width. The caller's source view and type value are only stored and
 * handed back unchanged.
 */
package com.ObdaNor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

public class ColorDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener  {

    /**
     * Receives the result and is called only for the positive button.
     */
    private OnClickListener mListener;
    private View mView;
    private int mColor;
    private int mSize;
    /**
     * Value supplied by the caller and echoed back unchanged in the listener call.
     */
    private int mType;
    /**
     * Filled swatch showing the current color.
     */
    private GradientDrawable mPreviewDrawable;
    /**
     * Drawn as a line whose stroke width is the chosen size.
     */
    private GradientDrawable mPreviewDrawable2;

    private SeekBar mRed;
    private SeekBar mGreen;
    private SeekBar mBlue;
    private SeekBar mAlpha;
    private SeekBar mSizeBar;

    public ColorDialog(Context context, View src, int intialColor, int intialSize, int Type, OnClickListener listener) {
        super(context);
        mView = src;
        mListener = listener;
        mType = Type;

        final Resources resources = context.getResources();

        setTitle(resources.getText(R.string.color_dialog_title));

        // Both buttons route to onClick(DialogInterface, int), which tells them apart by the which
        // code.
        setButton(AlertDialog.BUTTON_POSITIVE,
        		resources.getText(android.R.string.yes), this);
        setButton(AlertDialog.BUTTON_NEGATIVE,
        		resources.getText(android.R.string.cancel), this);         

        final View layout = LayoutInflater.from(context).
        						inflate(R.layout.color_picker, null);   
        setView(layout);

        View v = layout.findViewById(R.id.preview);
        mPreviewDrawable = new GradientDrawable();
        mPreviewDrawable.setCornerRadius(7.0f);
        // The frame drawable is layered above the color layer so the rounded swatch keeps a
        // border.
        Drawable[] layers = new Drawable[2];
        layers[0] = mPreviewDrawable;
        layers[1] = resources.getDrawable(R.drawable.color_picker_frame);
        v.setBackgroundDrawable(new LayerDrawable(layers));
        
        View v1 = layout.findViewById(R.id.previewSize);
        mPreviewDrawable2 = new GradientDrawable();
        mPreviewDrawable2.setCornerRadius(7.0f);
        mPreviewDrawable2.setShape(GradientDrawable.LINE);
        Drawable[] layers2 = new Drawable[2];
        layers2[0] = mPreviewDrawable2;
        layers2[1] = resources.getDrawable(R.drawable.color_picker_frame);
        v1.setBackgroundDrawable(new LayerDrawable(layers2));


        mRed = (SeekBar) layout.findViewById(R.id.redC);
        mGreen = (SeekBar) layout.findViewById(R.id.greenC);
        mBlue = (SeekBar) layout.findViewById(R.id.blueC);
        mAlpha = (SeekBar) layout.findViewById(R.id.alpha);
        mSizeBar = (SeekBar) layout.findViewById(R.id.colorsize);
        
        mSize = intialSize;
        mColor = intialColor;
        // Each color bar starts at one 0 to 255 channel of the initial color, and the size bar
        // starts at the initial size.
        setupSeekBar(mRed, R.string.color_r, Color.red(mColor), resources);
        setupSeekBar(mGreen, R.string.color_g, Color.green(mColor), resources);
        setupSeekBar(mBlue, R.string.color_b, Color.blue(mColor), resources);
        setupSeekBar(mAlpha, R.string.color_a, Color.alpha(mColor), resources);
        setupSeekBar(mSizeBar, R.string.size_txt, mSize, resources);

        updatePreview(intialColor,intialSize);
    }

    private void setupSeekBar(SeekBar seekBar, int textId, int color,
                              Resources resources) {
        // The flag tells the drawable whether the starting value lies in the lower half of the
        // bar's range; with a max of 255, a value of 100 gives true.
        TextSeekBarDrawable d = new TextSeekBarDrawable(resources, textId,
                                    color < seekBar.getMax() / 2);
        seekBar.setProgressDrawable(d);
        // The listener is attached only after the progress is set, so loading a bar during
        // construction does not call update while later bars still hold their default values.
        seekBar.setProgress(color);
        seekBar.setOnSeekBarChangeListener(this);               
    }

    private void update() {
        float[] hsv = new float[] { 0.0f, 0.0f, 0.0f };
        // The RGB bars go through HSV and back so that HSVToColor can add the alpha bar: 255, 0, 0
        // with alpha 128 gives hue 0, saturation 1, value 1, and then 0x80FF0000.
        Color.RGBToHSV(mRed.getProgress(), mGreen.getProgress(), mBlue.getProgress(), hsv);
        mColor = Color.HSVToColor(mAlpha.getProgress(), hsv);
        mSize = mSizeBar.getProgress();
        updatePreview(mColor, mSize);
    }

    private void updatePreview(int color, int size) {
        mPreviewDrawable.setColor(color);
        mPreviewDrawable.invalidateSelf();
        
        // Uses the mColor field rather than the color argument; the two are equal at every call
        // here, since the constructor sets mColor first and update passes mColor itself.
        mPreviewDrawable2.setStroke(size,mColor);
        mPreviewDrawable2.invalidateSelf();
    }

    public void onClick(View v) { /* do nothing */ }

    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Any bar movement, by the user or by code, recomputes color and size from all the bars.
        update();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    public void onClick(DialogInterface dialog, int which) {
        // The negative button skips the listener, and both buttons then dismiss.
        if (which == AlertDialog.BUTTON_POSITIVE)
            mListener.onClick(mView, mColor, mType, mSize);

        dismiss();
    } 

    /**
     * Callback that receives the source view, the final ARGB color, the caller's type value and
     * the chosen size.
     */
    public interface OnClickListener {
        public void onClick(View v, int color, int Type, int Size);
    }
}
