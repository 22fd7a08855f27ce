/*
 * Lists Typefaces in my_spinner_style rows. The ArrayAdapter inflates or reuses each row, both for
 * the closed spinner and for its drop-down. Each row's text is then replaced with the word
 * Preview, set in that row's typeface.
 */
package com.BrileLix;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ObdaNor.R;

import java.util.List;

/** The typefaces a text object can take, each row a preview in its typeface; TextEditActivity reads one with getItem. */
public class FontAdapter extends ArrayAdapter<Typeface> {

	public FontAdapter(Context context, List<Typeface> typefaces) {
		super(context, R.layout.my_spinner_style, typefaces);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return preview((TextView) super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return preview((TextView) super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * The row must be a TextView, as the casts in both callers require.
	 */
	private TextView preview(TextView row, int position) {
		row.setText("Preview");
		row.setTypeface(getItem(position));
		return row;
	}
}
