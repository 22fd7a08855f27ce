/*
 * Holds one piece of text together with its display settings: typeface, style, frame resource id,
 * color, padding, size and two further strings. The constructor sets all nine values. The text and
 * the six int settings have getters and setters, while mFont and mCat have only getters, so they
 * keep their constructed values.
 */
package com.BrileLix;

public class TextObject {
	private String mText;
	private int mTypeface;
	private int mStyle;
	private int mFrameResId;
	private int mColor;
	private int mPadding;
	private int mSize;
	/**
	 * Assigned only in the constructor; with no setters, these never change afterwards.
	 */
	private String mFont,mCat;

	

	public int getSize() {
		return mSize;
	}

	public void setSize(int Size) {
		mSize = Size;
	}
	
	public int getStyle() {
		return mStyle;
	}

	public void setStyle(int style) {
		mStyle = style;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getPadding() {
		return mPadding;
	}

	public void setPadding(int padding) {
		mPadding = padding;
	}

	public int getTypeface() {
		return mTypeface;
	}

	public void setTypeface(int typeface) {
		mTypeface = typeface;
	}

	public int getFrameResId() {
		return mFrameResId;
	}

	public void setFrameResId(int frameResId) {
		mFrameResId = frameResId;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}
	
	public String getFont() {
		return mFont;
	}
	
	public String getCat() {
		return mCat;
	}
	
	/**
	 * Note the argument order: cat comes before font here, the reverse of the field declaration.
	 */
	public TextObject(String text,int typeface,int style,int frameResId,int color,int padding,int size,String cat,String font){
		mText=text;
		mTypeface=typeface;
		mStyle=style;
		mFrameResId=frameResId;
		mColor=color;
		mPadding=padding;
		mSize=size;
		mCat=cat;
		mFont=font;
	}
	



}
