package com.BrileLix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.ObdaNor.R;
import com.ObdaNor.TextSeekBarDrawable;

/**
 * A colour picker: red, green and blue bars over a swatch of the colour. OK hands the colour to
 * the listener's onOk, Cancel (or backing out) calls its onCancel.
 */
public class ColorDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener,
		DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	public interface OnAmbilWarnaListener {
		void onOk(ColorDialog dialog, int color);

		void onCancel(ColorDialog dialog);
	}

	private final OnAmbilWarnaListener mListener;
	private final View mSwatch;
	private final SeekBar mRed, mGreen, mBlue;
	private int mColor;

	public ColorDialog(Context context, int color, OnAmbilWarnaListener listener) {
		super(context);
		mListener = listener;
		mColor = color;

		Resources res = context.getResources();
		setTitle(res.getText(R.string.color_dialog_title));
		setButton(BUTTON_POSITIVE, res.getText(R.string.OK), this);
		setButton(BUTTON_NEGATIVE, res.getText(R.string.Cancel), this);
		setOnCancelListener(this);

		View layout = LayoutInflater.from(context).inflate(R.layout.text_color_dialog, null);
		setView(layout);
		mSwatch = layout.findViewById(R.id.tcSwatch);
		mRed = setupSeekBar(layout, R.id.tcRed, R.string.color_r, Color.red(color), res);
		mGreen = setupSeekBar(layout, R.id.tcGreen, R.string.color_g, Color.green(color), res);
		mBlue = setupSeekBar(layout, R.id.tcBlue, R.string.color_b, Color.blue(color), res);
		mSwatch.setBackgroundColor(mColor);
	}

	private SeekBar setupSeekBar(View layout, int id, int label, int value, Resources res) {
		SeekBar seekBar = (SeekBar) layout.findViewById(id);
		seekBar.setProgressDrawable(new TextSeekBarDrawable(res, label, value < seekBar.getMax() / 2));
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(this);
		return seekBar;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mColor = Color.rgb(mRed.getProgress(), mGreen.getProgress(), mBlue.getProgress());
		mSwatch.setBackgroundColor(mColor);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE) {
			mListener.onOk(this, mColor);
		} else {
			mListener.onCancel(this);
		}
	}

	public void onCancel(DialogInterface dialog) {
		mListener.onCancel(this);
	}
}
