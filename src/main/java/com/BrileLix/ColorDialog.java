/*
 * Gives callers a colour dialog that answers through OnAmbilWarnaListener, built on
 * SingleColorDialog. A colour reported by the superclass through its click listener reaches onOk.
 * Any button other than positive, and a cancel, reach onCancel.
 */
package com.BrileLix;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ObdaNor.SingleColorDialog;

/**
 * The text screens' colour picker: the app's SingleColorDialog, answering OK with onOk and
 * Cancel (or backing out) with onCancel.
 */
public class ColorDialog extends SingleColorDialog {

	public interface OnAmbilWarnaListener {
		void onOk(ColorDialog dialog, int color);

		void onCancel(ColorDialog dialog);
	}

	/**
	 * This listener is handed to the superclass constructor before this dialog exists, so the
	 * private constructor fills in its dialog field afterwards. Each click it receives is passed
	 * on as onOk with the colour.
	 */
	private static class Forward implements SingleColorDialog.OnClickListener {
		ColorDialog dialog;

		public void onClick(View v, int color, int type) {
			dialog.mListener.onOk(dialog, color);
		}
	}

	private final OnAmbilWarnaListener mListener;

	public ColorDialog(Context context, int color, OnAmbilWarnaListener listener) {
		this(context, color, listener, new Forward());
	}

	private ColorDialog(Context context, int color, OnAmbilWarnaListener listener, Forward forward) {
		super(context, null, color, 0, forward);
		// This has to come after super(), since this cannot be used before it. Until this line
		// runs, Forward holds no dialog.
		forward.dialog = this;
		mListener = listener;
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				mListener.onCancel(ColorDialog.this);
			}
		});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than positive counts as a cancel. The superclass still handles the
		// click afterwards.
		if (which != BUTTON_POSITIVE) {
			mListener.onCancel(this);
		}
		super.onClick(dialog, which);
	}
}
