/*
 * Tests the four paint-effect preview screens, blur, emboss, shader and shadow, by starting each
 * with colour and size extras, changing its controls, and checking both that the preview redraws
 * and what the OK result carries. The last field holds the previous preview snapshot; changed
 * compares the current snapshot with it and then replaces it, so every control change must differ
 * from the step before, not from the start. bar combines moving a SeekBar with that check. Most
 * tests store cbTips true first so no tip dialog opens over the screen; the final test checks the
 * tips themselves.
 */
package com.ObdaNor;

import static com.ObdaNor.ColorPickerActivityTest.click;
import static com.ObdaNor.ColorPickerActivityTest.idle;
import static com.ObdaNor.ColorPickerActivityTest.snap;
import static com.ObdaNor.ColorPickerActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaintEffectsTest {

    /**
     * Previous preview snapshot; a test must set it with snap before its first changed or bar
     * call, since changed calls sameAs on it.
     */
    private Bitmap last;

    private static void noTips(boolean on) {
        // Passing true stores cbTips true, which keeps every screen's tip dialog from opening, as
        // tipsShowUntilTickedOrTurnedOff checks.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("cbTips", on).commit();
    }

    private static <T extends Activity> T start(Class<T> c, Intent extras) {
        // setClass fills in the target on the caller's intent, so an intent built by colorSize
        // doubles as the launch intent.
        T a = Robolectric.buildActivity(c, extras.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
        idle();
        return a;
    }

    private static Intent colorSize(int color, int size) {
        return new Intent().putExtra("color", color).putExtra("size", size);
    }

    /** Asserts the preview now draws differently from the last look, and keeps the new look. */
    private void changed(View pv, String what) {
        Bitmap now = snap(pv);
        // sameAs compares size and every pixel, so any visible change passes; the message names
        // the control that failed to redraw.
        assertFalse(what, last.sameAs(now));
        last = now;
    }

    private void bar(Activity a, int id, int value, View pv) {
        ((SeekBar) a.findViewById(id)).setProgress(value);
        idle();
        changed(pv, "bar " + a.getResources().getResourceEntryName(id));
    }

    /**
     * Scans the column at a quarter of the width: with blue set it counts pixels whose blue
     * exceeds red by more than 100, otherwise every non-white pixel.
     */
    private static int count(Bitmap b, boolean blue) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            int p = b.getPixel(b.getWidth() / 4, y);
            if (blue ? Color.blue(p) > Color.red(p) + 100 : p != Color.WHITE) n++;
        }
        return n;
    }

    @Test
    public void blurPreviewsFilterAndReturnsIt() {
        noTips(true);
        // A start with no extras gives a baseline preview with no blue in it.
        Bitmap plain = snap(start(PaintEffectBlur.class, new Intent()).findViewById(R.id.p_paint_blur));
        PaintEffectBlur a = start(PaintEffectBlur.class, colorSize(Color.BLUE, 60));
        View pv = a.findViewById(R.id.p_paint_blur);
        last = snap(pv);
        assertEquals(0, count(plain, true));
        // With blue at size 60 the sampled column must hold more than 20 blue pixels and more than
        // 20 extra painted pixels compared with the baseline.
        assertTrue(count(last, true) > 20);
        assertTrue(count(last, false) > count(plain, false) + 20);

        // Each mode click must redraw differently from the mode clicked before it.
        for (int id : new int[] { R.id.Blur_INNER, R.id.Blur_OUTER, R.id.Blur_SOLID, R.id.Blur_NORMAL }) {
            click(a, id);
            changed(pv, a.getResources().getResourceEntryName(id));
        }
        click(a, R.id.Blur_OUTER);
        // changed is not called for this click, so last is refreshed here before the radius bar is
        // compared with it.
        last = snap(pv);
        bar(a, R.id.blur_blur_radius, 60, pv);
        click(a, R.id.PVBlurOK);
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result carries the mode's name under m and the radius bar's value under b.
        assertEquals("OUTER", r.getStringExtra("m"));
        assertEquals(60, r.getIntExtra("b", 0));

        a = start(PaintEffectBlur.class, colorSize(Color.BLUE, 60));
        // Cancelling a fresh start returns RESULT_CANCELED and no data intent.
        click(a, R.id.PVBlurCancel);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void embossBarsChangeFilterAndReturn() {
        noTips(true);
        String[] keys = { "x", "y", "z", "a", "s", "b" };
        PaintEffectEmboss a = start(PaintEffectEmboss.class, new Intent());
        // OK on a screen opened with no extras returns the bars' opening positions, listed in
        // shown in the same order as keys.
        click(a, R.id.PreviewViewButtonOK);
        int[] shown = { 1, 1, 1, 5, 20, 10 };
        for (int i = 0; i < keys.length; i++) {
            assertEquals("OK at once returns the bars shown: " + keys[i], shown[i],
                    shadowOf(a).getResultIntent().getIntExtra(keys[i], -1));
        }
        a = start(PaintEffectEmboss.class, colorSize(Color.rgb(200, 120, 40), 40));
        View pv = a.findViewById(R.id.p_paint_e);
        last = snap(pv);
        SeekBar z = a.findViewById(R.id.z);
        // Moving z away and back to 1 fires its listener yet ends on the opening value, so an
        // unchanged snapshot shows the opening preview already matched the bars.
        z.setProgress(2);
        z.setProgress(1);
        idle();
        assertTrue("the opening preview is the bars shown", last.sameAs(snap(pv)));
        int[] ids = { R.id.x, R.id.y, R.id.z, R.id.ambient, R.id.specular, R.id.blur_radius };
        // Each value comes back one for one under x, y, z, a, s and b, so the result mirrors the
        // bar positions with no scaling.
        int[] values = { 40, 70, 20, 60, 80, 50 };
        for (int i = 0; i < ids.length; i++) {
            bar(a, ids[i], values[i], pv);
        }
        click(a, R.id.PreviewViewButtonOK);
        Intent r = shadowOf(a).getResultIntent();
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], values[i], r.getIntExtra(keys[i], -1));
        }
    }

    @Test
    public void shaderTypesModesAndColoursReachPreviewAndResult() {
        noTips(true);
        PaintEffectShader a = start(PaintEffectShader.class, colorSize(Color.BLACK, 40));
        View pv = a.findViewById(R.id.p_paint_shader);
        last = snap(pv);
        // Radial hides bar s3 and shows s5; linear later shows s4 and hides s5.
        click(a, R.id.Shader_Radial);
        changed(pv, "radial");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.shader_s3).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.shader_s5).getVisibility());
        bar(a, R.id.shader_s5, 30, pv);
        // Clamp then repeat, so REPEAT is the tile mode left for the result.
        for (int id : new int[] { R.id.Shader_Clamp, R.id.Shader_Repeat }) {
            click(a, id);
            changed(pv, a.getResources().getResourceEntryName(id));
        }
        click(a, R.id.Shader_Linear);
        changed(pv, "linear");
        assertEquals(View.VISIBLE, a.findViewById(R.id.shader_s4).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.shader_s5).getVisibility());

        // colour 1 (red) made black on the dialog's picker
        click(a, R.id.PVShaderColor1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d instanceof ColorPickerDialog);
        View picker = d.findViewById(R.id.color_picker_view);
        touch(picker, MotionEvent.ACTION_DOWN, 40, 40);
        // Dragging from inside the square to its bottom edge drops value to 0, so the colour
        // becomes black.
        touch(picker, MotionEvent.ACTION_UP, 40, picker.getHeight());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        changed(pv, "colour 1");
        click(a, R.id.PVShaderColor2);
        // Cancelling the second colour's dialog leaves c2 as it was, which the result shows as
        // white.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        click(a, R.id.PVShaderOK);
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(Color.BLACK, r.getIntExtra("c1", 0));
        assertEquals(Color.WHITE, r.getIntExtra("c2", 0));
        // No step here changed the values under x0, y0, x1 and y1; r is the 30 given to s5 while
        // radial was chosen, still returned after switching to linear.
        assertEquals(51, r.getIntExtra("x0", 0));
        assertEquals(52, r.getIntExtra("y0", 0));
        assertEquals(60, r.getIntExtra("x1", 0));
        assertEquals(45, r.getIntExtra("y1", 0));
        assertEquals(30, r.getIntExtra("r", 0));
        assertEquals("LINEAR", r.getStringExtra("type"));
        assertEquals("REPEAT", r.getStringExtra("tileMode"));
    }

    @Test
    public void shadowBarsChangeLayerAndReturn() {
        noTips(true);
        PaintEffectShadow a = start(PaintEffectShadow.class, colorSize(Color.BLACK, 20));
        View pv = a.findViewById(R.id.p_paint_shadow);
        last = snap(pv);
        // Every shadow bar must redraw the preview differently from the bar before.
        bar(a, R.id.shadow_blur_radius, 40, pv);
        bar(a, R.id.shadow_x, 50, pv);
        bar(a, R.id.shadow_y, 10, pv);
        bar(a, R.id.color_r, 255, pv);
        bar(a, R.id.color_g, 0, pv);
        bar(a, R.id.color_b, 30, pv);
        click(a, R.id.PVShadowOK);
        Intent r = shadowOf(a).getResultIntent();
        // The offsets are not the raw bar values: 50 on shadow_x returns 20 and 10 on shadow_y
        // returns -20, so an offset can be negative; radius and colour come back as set.
        assertEquals(20, r.getIntExtra("x", 0));
        assertEquals(-20, r.getIntExtra("y", 0));
        assertEquals(40, r.getIntExtra("r", 0));
        assertEquals(Color.rgb(255, 0, 30), r.getIntExtra("c", 0));
    }

    /** A long press saves the settings in that preset; a click brings them (or the defaults) back. */
    @Test
    public void presetsSaveAndRestore() {
        noTips(true);
        PaintEffectBlur a = start(PaintEffectBlur.class, new Intent());
        // SOLID and 33 are set without snapshots, since only the saved preset matters here.
        click(a, R.id.Blur_SOLID);
        ((SeekBar) a.findViewById(R.id.blur_blur_radius)).setProgress(33);
        // A long press on preset 2 saves the current mode and radius, confirmed by the peBlurSave1
        // toast.
        a.findViewById(R.id.Blur_Preset2).performLongClick();
        idle();
        assertEquals(a.getString(R.string.peBlurSave1), ShadowToast.getTextOfLatestToast());

        a = start(PaintEffectBlur.class, new Intent());
        // A new start of the screen still restores preset 2, so the preset outlives the activity
        // that saved it.
        click(a, R.id.Blur_Preset2);
        assertTrue(((RadioButton) a.findViewById(R.id.Blur_SOLID)).isChecked());
        assertEquals(33, ((SeekBar) a.findViewById(R.id.blur_blur_radius)).getProgress());
        // Preset 1 was never saved, so clicking it brings back the defaults the test expects:
        // NORMAL and radius 82.
        click(a, R.id.Blur_Preset1);
        assertTrue(((RadioButton) a.findViewById(R.id.Blur_NORMAL)).isChecked());
        assertEquals(82, ((SeekBar) a.findViewById(R.id.blur_blur_radius)).getProgress());
        click(a, R.id.PVBlurOK);
        assertEquals("NORMAL", shadowOf(a).getResultIntent().getStringExtra("m"));
    }

    /** Each screen tips on first opening until its box is ticked; cbTips keeps every tip closed. */
    @Test
    public void tipsShowUntilTickedOrTurnedOff() {
        Class<?>[] screens = { PaintEffectBlur.class, PaintEffectEmboss.class, PaintEffectShader.class,
                PaintEffectShadow.class };
        for (Class<?> c : screens) {
            // Reset before each start so getLatestAlertDialog can only return a dialog this start
            // opened.
            ShadowAlertDialog.reset();
            start(c.asSubclass(Activity.class), new Intent());
            AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(c.getSimpleName(), tip != null && tip.isShowing());
            assertTrue(tip.findViewById(R.id.help_image).getBackground() != null);
            // Ticking tipCB stores the choice, so the next start of the same screen opens no
            // dialog.
            tip.findViewById(R.id.tipCB).performClick();
            idle();
            ShadowAlertDialog.reset();
            start(c.asSubclass(Activity.class), new Intent());
            assertNull(c.getSimpleName(), ShadowAlertDialog.getLatestAlertDialog());
        }
        // Clearing every preference undoes the ticks, so only cbTips can keep all four screens
        // free of tips in the loop below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        noTips(true);
        for (Class<?> c : screens) {
            start(c.asSubclass(Activity.class), new Intent());
            assertNull(c.getSimpleName(), ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
