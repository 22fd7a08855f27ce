/*
 * Shows an alert dialog with an alpha seek bar and a size seek bar for an existing color. Each bar
 * move rebuilds mColor with the new alpha and stores the new size. The positive button passes the
 * resulting color and size, plus the view and type given to the constructor, to the caller's
 * listener. Either button dismisses the dialog, and the negative one reports nothing.
 */
package com.ObdaNor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

public class ColorPickerDialogME extends AlertDialog implements
		SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener {

	private View mView;

	private SeekBar mAlpha;
	private SeekBar mSizeBar;

	private ColorPickerDialogME.OnClickListener mListener;
	private int mType;
	private int mSize;
	private int mColor;

	public interface OnClickListener {
		void onClick(View v, int color, int type, int size);
	}

	/**
	 * view and type are not used by the dialog itself; they are handed back unchanged to the
	 * listener on confirm.
	 */
	public ColorPickerDialogME(Context context, View view, int color,
			int size, int type,
			ColorPickerDialogME.OnClickListener listener) {


		super(context);

		mView = view;
		mListener = listener;
		mType = type;

		Resources res = context.getResources();
		
		setTitle(res.getText(R.string.color_dialog_title));
		setButton(BUTTON_POSITIVE, res.getText(android.R.string.yes), this);
		setButton(BUTTON_NEGATIVE, res.getText(android.R.string.cancel), this);
		
		View root = LayoutInflater.from(context).inflate(R.layout.color_picker_dialog, null);
		setView(root);

		mAlpha = (SeekBar) root.findViewById(R.id.alpha);
		mSizeBar = (SeekBar) root.findViewById(R.id.colorsize);
		mSize = size;
		
		mColor = color;

		// The alpha bar starts at the color's alpha byte (0 to 255), while the red, green and blue
		// parts stay in mColor.
		setupSeekBar(mAlpha, R.string.color_a, Color.alpha(mColor), res);
		setupSeekBar(mSizeBar, R.string.size_txt, mSize, res);
		

		updatePreview(color, size);
	}

	private void setupSeekBar(SeekBar s, int id, int value, Resources res) {
		s.setProgressDrawable(new TextSeekBarDrawable(res, id, value < s
				.getMax() / 2));
		s.setProgress(value);
		s.setOnSeekBarChangeListener(this);
	}

	public void onClick(View arg0) {
		
		
	}

	private void update() {
		
		float[] mHSV = { 0, 0, 0 };
		// Only alpha is replaced, e.g. mColor 0x80FF0000 with alpha progress 255 becomes
		// 0xFFFF0000.
		mColor = Color.argb(mAlpha.getProgress(), Color.red(mColor), Color.green(mColor), Color.blue(mColor));

		mSize = mSizeBar.getProgress();

		updatePreview(mColor, mSize);
	}

	private void updatePreview(int color, int size) {
		
	}

	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean su) {
		// A move on either bar recomputes both color and size from the current positions of both
		// bars.
		update();
		return;
	}

	@Override
	public void onStartTrackingTouch(SeekBar sb) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar sb) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			mListener.onClick(mView, mColor, mType, mSize);
		}
		
		dismiss();
	}

}
