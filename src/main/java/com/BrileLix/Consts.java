package com.BrileLix;

/** The extras TextEditActivity reads and returns for a text object, and its text style. */
public class Consts {
	/**
	 * Extra keys shared by the sender and TextEditActivity; both sides must use the same strings.
	 */
	public static final String KEY_RETURN_BITMAP = "return_bitmap";
	public static final String KEY_RETURN_TEXT = "return_text";
	public static final String KEY_RETURN_FRAMERESID = "return_frameresid";
	public static final String KEY_RETURN_COLOR = "return_color";
	public static final String KEY_RETURN_PADDING = "return_padding";
	public static final String KEY_RETURN_SIZE = "return_size";
	public static final String KEY_RETURN_TYPEFACE = "return_typeface";
	public static final String KEY_RETURN_STYLE = "return_style";

	/**
	 * The plain text style.
	 */
	public static final int STYLE_NORMAL = 0;
}
