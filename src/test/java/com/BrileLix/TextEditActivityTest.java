/*
 * Robolectric tests for the text editing screen. They type text, move the size bar, pick a colour
 * in the colour dialog and choose a font category, then check the live preview and the result
 * intent. The result carries a bitmap of the preview along with the text, colour, size, frame id,
 * style, font and category. Other tests cover the size cap on the bitmap, the toasts shown when OK
 * is pressed too early, reopening the screen from the returned extras, and the font spinner's
 * rows. Helpers idle the main looper after each action so posted listeners and dialogs have run
 * before asserting.
 */
package com.BrileLix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ObdaNor.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextEditActivityTest {

	/**
	 * Runs everything posted to the main looper, such as spinner callbacks and dialog handlers,
	 * before the next assert.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextEditActivity start(Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so views have been
		// measured and laid out.
		TextEditActivity a = Robolectric.buildActivity(TextEditActivity.class, intent).setup().get();
		idle();
		return a;
	}

	private static void chooseCategory(Activity a, int position) {
		((Spinner) a.findViewById(R.id.TextCategory)).setSelection(position);
		idle();
	}

	private static float sp(Activity a, int size) {
		// Converts sp to pixels so the value can be compared with getTextSize, which reports
		// pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, a.getResources().getDisplayMetrics());
	}

	/**
	 * Opens the colour dialog and sets its three bars; the caller presses OK or Cancel.
	 */
	private static ColorDialog pickColor(Activity a, int r, int g, int b) {
		a.findViewById(R.id.TextColor).performClick();
		idle();
		ColorDialog d = (ColorDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((SeekBar) d.findViewById(R.id.redS)).setProgress(r);
		((SeekBar) d.findViewById(R.id.greenS)).setProgress(g);
		((SeekBar) d.findViewById(R.id.blueS)).setProgress(b);
		return d;
	}

	@Test
	public void editedTextComesBackAsABitmapWithItsSettings() {
		TextEditActivity a = start(new Intent());
		TextView preview = (TextView) a.findViewById(R.id.textPreview);
		((EditText) a.findViewById(R.id.editText)).setText("Hi");
		assertEquals("Hi", preview.getText().toString());
		((SeekBar) a.findViewById(R.id.barFontSize)).setProgress(14);
		// The test expects a text size six sp above the bar's progress: 14 gives 20.
		assertEquals(sp(a, 20), preview.getTextSize(), 0.01f);

		ColorDialog d = pickColor(a, 200, 10, 30);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Color.rgb(200, 10, 30), preview.getCurrentTextColor());

		chooseCategory(a, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.TextFont).getVisibility());
		a.findViewById(R.id.TextEditOK).performClick();
		idle();

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		Bitmap bitmap = r.getParcelableExtra(Consts.KEY_RETURN_BITMAP);
		assertEquals(preview.getWidth(), bitmap.getWidth());
		assertEquals(preview.getHeight(), bitmap.getHeight());
		assertEquals("Hi", r.getStringExtra(Consts.KEY_RETURN_TEXT));
		assertEquals(Color.rgb(200, 10, 30), r.getIntExtra(Consts.KEY_RETURN_COLOR, 0));
		assertEquals(20, r.getIntExtra(Consts.KEY_RETURN_SIZE, 0));
		// -1 is the frame id expected when no frame was chosen.
		assertEquals(-1, r.getIntExtra(Consts.KEY_RETURN_FRAMERESID, 0));
		assertEquals(Consts.STYLE_NORMAL, r.getIntExtra(Consts.KEY_RETURN_STYLE, -1));
		// "DejaVuSans" is the font expected after choosing "Built In" without touching the font
		// spinner.
		assertEquals("DejaVuSans", r.getStringExtra("font"));
		assertEquals("Built In", r.getStringExtra("category"));
	}

	@Test
	public void aBitmapPastTheLimitsIsScaledToTheMaximumWidth() {
		TextEditActivity a = start(new Intent());
		((EditText) a.findViewById(R.id.editText)).setText("A long line of text");
		((SeekBar) a.findViewById(R.id.barFontSize)).setProgress(40);
		chooseCategory(a, 1);
		View preview = a.findViewById(R.id.textPreview);
		a.findViewById(R.id.TextEditOK).performClick();
		Bitmap bitmap = shadowOf(a).getResultIntent().getParcelableExtra(Consts.KEY_RETURN_BITMAP);
		DisplayMetrics m = a.getResources().getDisplayMetrics();
		// The cap is 35% of the screen width in pixels, truncated to an int.
		int maxWidth = (int) (0.35f * m.widthPixels);
		assertTrue(preview.getWidth() > maxWidth);
		assertEquals(maxWidth, bitmap.getWidth());
		// Height is scaled in proportion and rounded down once. For example, a 600x90 preview with
		// a 378 px cap gives 90 * 378 / 600 = 56.
		assertEquals(preview.getHeight() * maxWidth / preview.getWidth(), bitmap.getHeight());
	}

	@Test
	public void okWithoutAFontCategoryOrWithoutTextOnlyToasts() {
		TextEditActivity a = start(new Intent());
		((EditText) a.findViewById(R.id.editText)).setText("Hi");
		idle();
		a.findViewById(R.id.TextEditOK).performClick();
		// Text without a category shows the Text1 toast and leaves the screen open.
		assertEquals(a.getString(R.string.Text1), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		TextEditActivity b = start(new Intent());
		chooseCategory(b, 1);
		b.findViewById(R.id.TextEditOK).performClick();
		assertEquals(b.getString(R.string.TextObject1), ShadowToast.getTextOfLatestToast());
		// A category without text shows the TextObject1 toast and sets no result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
		assertFalse("after that toast the screen stays open", b.isFinishing());
	}

	@Test
	public void cancelInTheColorDialogKeepsBlackForPreviewAndResult() {
		TextEditActivity a = start(new Intent());
		TextView preview = (TextView) a.findViewById(R.id.textPreview);
		pickColor(a, 0, 255, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancel leaves the preview in its starting black.
		assertEquals(Color.BLACK, preview.getCurrentTextColor());
		((EditText) a.findViewById(R.id.editText)).setText("Hi");
		chooseCategory(a, 1);
		a.findViewById(R.id.TextEditOK).performClick();
		Intent r = shadowOf(a).getResultIntent();
		assertEquals(Color.BLACK, r.getIntExtra(Consts.KEY_RETURN_COLOR, 0));
		Bitmap bitmap = r.getParcelableExtra(Consts.KEY_RETURN_BITMAP);
		int inked = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (Color.alpha(bitmap.getPixel(x, y)) > Color.alpha(inked)) inked = bitmap.getPixel(x, y);
		// OR-ing in full alpha compares only the red, green and blue of that pixel with black.
		assertEquals("the preview, and so the bitmap, is drawn in the returned colour", Color.BLACK, inked | 0xFF000000);
	}

	@Test
	public void extrasShowTheTextObjectAgain() {
		// These are the same extras the screen returns, fed back in to reopen an existing text
		// object.
		Intent in = new Intent().putExtra(Consts.KEY_RETURN_TEXT, "Again").putExtra(Consts.KEY_RETURN_COLOR, Color.BLUE)
				.putExtra(Consts.KEY_RETURN_SIZE, 30).putExtra(Consts.KEY_RETURN_FRAMERESID, -1)
				.putExtra("font", "DejaVuSans").putExtra("category", "Built In");
		TextEditActivity a = start(in);
		TextView preview = (TextView) a.findViewById(R.id.textPreview);
		assertEquals("Again", preview.getText().toString());
		assertEquals("Again", ((EditText) a.findViewById(R.id.editText)).getText().toString());
		assertEquals(Color.BLUE, preview.getCurrentTextColor());
		assertEquals(sp(a, 30), preview.getTextSize(), 0.01f);
		assertEquals("Built In", ((Spinner) a.findViewById(R.id.TextCategory)).getSelectedItem());
		Spinner font = (Spinner) a.findViewById(R.id.TextFont);
		assertEquals("DejaVuSans", font.getSelectedItem());
		assertEquals(View.VISIBLE, font.getVisibility());
		// Expects a typeface to have been applied to the preview for the reopened font.
		assertNotNull(preview.getTypeface());

		a.findViewById(R.id.TextEditOK).performClick();
		// The size from the extras comes back unchanged when nothing is edited.
		assertEquals(30, shadowOf(a).getResultIntent().getIntExtra(Consts.KEY_RETURN_SIZE, 0));
	}

	@Test
	public void aReopenedBuiltInFontBoxShowsWhenTheSpinnersReportAtLayout() {
		// as on a device, a spinner tells its listener of setSelection at layout, not at once
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			TextEditActivity a = start(new Intent().putExtra(Consts.KEY_RETURN_TEXT, "Again")
					.putExtra("font", "DejaVuSans").putExtra("category", "Built In"));
			Spinner font = (Spinner) a.findViewById(R.id.TextFont);
			assertEquals("DejaVuSans", font.getSelectedItem());
			assertEquals(View.VISIBLE, font.getVisibility());
		} finally {
			// System properties are shared across the test process, so the flag is cleared even
			// when an assert fails.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void aReopenedFontOfAPackNotInstalledOpensWithoutFonts() {
		TextEditActivity a = start(new Intent().putExtra(Consts.KEY_RETURN_TEXT, "Again")
				.putExtra("font", "Curly").putExtra("category", "Fancy"));
		// A category whose pack is not installed leaves the font spinner without an adapter.
		assertEquals(null, ((Spinner) a.findViewById(R.id.TextFont)).getAdapter());
	}

	@Test
	public void fontRowsPreviewTheirTypeface() {
		TextEditActivity a = start(new Intent());
		FontAdapter fonts = new FontAdapter(a, Arrays.asList(Typeface.SERIF));
		for (TextView row : new TextView[] { (TextView) fonts.getView(0, null, new FrameLayout(a)),
				(TextView) fonts.getDropDownView(0, null, new FrameLayout(a)) }) {
			assertEquals(Typeface.SERIF, row.getTypeface());
			// Each row should show the typeface applied, with text that is not the typeface
			// object's toString.
			assertNotEquals(Typeface.SERIF.toString(), row.getText().toString());
		}
	}
}
