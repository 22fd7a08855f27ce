/*
 * Shows an alert dialog with red, green and blue seek bars that edits one color and displays it in
 * a rounded swatch. Each bar change rebuilds mColor from the three bars and repaints the swatch.
 * On the positive button, the caller's listener receives the view and type given to the
 * constructor, unchanged, along with the current color. The negative button only closes the
 * dialog.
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

public class SingleColorDialog extends AlertDialog implements
		SeekBar.OnSeekBarChangeListener,
		DialogInterface.OnClickListener {
	private GradientDrawable mPreviewDrawable;
	private SeekBar mRed;
	private SeekBar mGreen;
	private SeekBar mBlue;

	/**
	 * Color.rgb makes this fully opaque, so any alpha in the initial color is lost once a bar
	 * moves; if no bar moves, it stays the initial color as given.
	 */
	private int mColor;
	private SingleColorDialog.OnClickListener mListener;
	/**
	 * mView and mType are never read here, only handed back to the listener.
	 */
	private View mView;
	private int mType;


	/**
	 * A callback set by the user of the color picker when the user selects a
	 * different color (ie. clicks on the positive button)
	 */
	public interface OnClickListener {
		public void onClick(View v, int color, int type);
	}

	public SingleColorDialog(Context context, View v, int initialColor, int type,
			SingleColorDialog.OnClickListener listener) {
		super(context);

		mView = v;
		mListener = listener;
		mType = type;

		Resources res = context.getResources();
		setTitle(res.getText(R.string.color_dialog_title));

		setButton(DialogInterface.BUTTON_POSITIVE, res.getText(android.R.string.yes), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, res.getText(android.R.string.cancel), this);

		View layout = LayoutInflater.from(context).inflate(R.layout.single_color_picker, null);
		setView(layout);

		View swatch = layout.findViewById(R.id.previewS);
		mPreviewDrawable = new GradientDrawable();
		mPreviewDrawable.setCornerRadius(7f);
		// The rounded gradient is drawn beneath the frame drawable, and updatePreview changes only
		// the gradient's color.
		Drawable[] layers = { mPreviewDrawable,
				res.getDrawable(R.drawable.color_picker_frame) };
		swatch.setBackgroundDrawable(new LayerDrawable(layers));

		mRed = (SeekBar) layout.findViewById(R.id.redS);
		mGreen = (SeekBar) layout.findViewById(R.id.greenS);
		mBlue = (SeekBar) layout.findViewById(R.id.blueS);

		mColor = initialColor;
		// Progress is set before the listener is attached, so no update runs here and the swatch
		// is painted explicitly below.
		setupSeekBar(mRed, R.string.color_r, Color.red(mColor), res);
		setupSeekBar(mGreen, R.string.color_g, Color.green(mColor), res);
		setupSeekBar(mBlue, R.string.color_b, Color.blue(mColor), res);

		updatePreview(initialColor);
	}

	private void setupSeekBar(SeekBar seekBar, int id, int value, Resources r) {
		seekBar.setProgressDrawable(new TextSeekBarDrawable(r, id, value < seekBar.getMax() / 2));
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(this);
	}

	private void update() {
		mColor = Color.rgb(mRed.getProgress(), mGreen.getProgress(),
				mBlue.getProgress());
		updatePreview(mColor);
	}

	private void updatePreview(int color) {
		mPreviewDrawable.setColor(color);
		mPreviewDrawable.invalidateSelf();
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		update();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	public void onClick(View v) {
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Fires only for the positive button; both buttons dismiss the dialog.
			mListener.onClick(mView, mColor, mType);
		}
		dismiss();
	}

}
