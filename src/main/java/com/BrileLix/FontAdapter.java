package com.BrileLix;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ArrayAdapter;

import com.ObdaNor.R;

import java.util.List;

/** The typefaces a text object can take; TextEditActivity reads one with getItem. */
public class FontAdapter extends ArrayAdapter<Typeface> {

	public FontAdapter(Context context, List<Typeface> typefaces) {
		super(context, R.layout.my_spinner_style, typefaces);
	}
}
