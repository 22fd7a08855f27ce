/*
 * A text label with an icon. compareTo compares the texts as Strings, so sorting a list of these
 * sorts by label, and both texts must be non-null.
 */
package com.ObdaNor.iconifiedlist;

import android.graphics.drawable.Drawable;

public class IconifiedText implements Comparable<IconifiedText> {
	private String mText;
	private Drawable mIcon;

	public IconifiedText(String text, Drawable icon) {
		mText = text;
		mIcon = icon;
	}

	public String getText() {
		return mText;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public int compareTo(IconifiedText other) {
		return mText.compareTo(other.getText());
	}
}
