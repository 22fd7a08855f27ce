/*
 * Tests the two colour-picker screens, the square-and-hue picker and the wheel, by starting them
 * with colour, size and kids extras and reading back the result each sets. It also holds helpers
 * reused by the other test classes: idle drains the main looper, touch sends one synthetic
 * MotionEvent, snap renders a view to a bitmap, and panel measures a colour preview from that
 * bitmap. Every interaction ends in idle, so posted redraws, toasts and finish calls have run
 * before assertions read shadow state. Preferences persist across starts within one test, which
 * kidsToastFollowsKidsTip relies on.
 */
package com.ObdaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

    static void idle() {
        // Robolectric's paused looper runs posted tasks only when told to; without this, work the
        // screens post would not have run when assertions look.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap snap(View v) {
        // The view must already be laid out: createBitmap rejects a zero width or height, so
        // callers snap only after setup() has measured the activity.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only action and position matter to the
        // views under test. The event comes from a shared pool, so it is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    /** The colour in the middle of a panel, and how thick its line is there. */
    static int[] panel(View p) {
        Bitmap b = snap(p);
        // Samples the column at mid-width: the centre pixel is the shown colour, and thick counts
        // non-white pixels in that column, leaving out the first and last rows.
        int x = b.getWidth() / 2, color = b.getPixel(x, b.getHeight() / 2), thick = 0;
        for (int y = 1; y < b.getHeight() - 1; y++) {
            if (b.getPixel(x, y) != Color.WHITE) thick++;
        }
        // thick is only compared, e.g. thicker after a larger size, so its exact scale does not
        // matter.
        return new int[] { color, thick };
    }

    static <T extends Activity> T start(Class<T> c, int color, int size, boolean kids) {
        // The extras keys color, size and kids are the same keys the result intent is read back
        // from.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c)
                .putExtra("color", color).putExtra("size", size).putExtra("kids", kids);
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Picks, resizes, ticks kids mode and returns them on OK. */
    @Test
    public void pickerReturnsColorSizeAndKids() {
        // Size 10 gives the thin baseline line that the later size-30 check is compared with.
        ColorPickerActivity a = start(ColorPickerActivity.class, Color.RED, 10, false);
        View picker = a.findViewById(R.id.color_picker_view);
        View newPanel = a.findViewById(R.id.new_color_panel);
        assertEquals(Color.RED, panel(newPanel)[0]);
        // down inside the square, up below it: value 0, so black
        touch(picker, MotionEvent.ACTION_DOWN, 40, 40);
        // Dragging from inside the square to below it pushes value to 0 whatever the hue, so red
        // becomes black.
        touch(picker, MotionEvent.ACTION_UP, 40, picker.getHeight() - 30);
        assertEquals(Color.BLACK, panel(newPanel)[0]);

        int thin = panel(newPanel)[1];
        ((SeekBar) a.findViewById(R.id.activity_color_picker_size)).setProgress(30);
        idle();
        // Raising the size from 10 to 30 must thicken the new panel's line by more than 15 pixels,
        // while the old panel keeps the starting thickness.
        assertTrue(panel(newPanel)[1] > thin + 15);
        assertEquals(thin, panel(a.findViewById(R.id.old_color_panel))[1]);

        // Kids mode starts false, so one click ticks it.
        click(a, R.id.activitykidsCB);
        // OK returns the picked colour, the bar's size and the ticked box, and finishes the
        // screen.
        click(a, R.id.ACok_button);
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Color.BLACK, r.getIntExtra("color", 0));
        assertEquals(30, r.getIntExtra("size", 0));
        assertTrue(r.getBooleanExtra("kids", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void wheelPicksAndCentrePushReturnsAtOnce() {
        ColorPickerActivityWheel a = start(ColorPickerActivityWheel.class, Color.BLUE, 10, true);
        View wheel = a.findViewById(R.id.color_wheel_view);
        View newPanel = a.findViewById(R.id.new_color_panel);
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f;
        // the ring's right-hand point is red
        touch(wheel, MotionEvent.ACTION_DOWN, cx + Math.min(cx, cy) - 10, cy);
        touch(wheel, MotionEvent.ACTION_UP, cx + Math.min(cx, cy) - 10, cy);
        assertEquals(Color.RED, panel(newPanel)[0]);
        int thin = panel(newPanel)[1];
        ((SeekBar) a.findViewById(R.id.activity_color_picker_size)).setProgress(30);
        idle();
        assertTrue(panel(newPanel)[1] > thin + 15);

        // A touch at the centre picks and returns at once, with no OK button, still carrying size
        // 30 and the kids flag passed in at start.
        touch(wheel, MotionEvent.ACTION_DOWN, cx, cy);
        touch(wheel, MotionEvent.ACTION_UP, cx, cy);
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Color.RED, r.getIntExtra("color", 0));
        assertEquals(30, r.getIntExtra("size", 0));
        assertTrue(r.getBooleanExtra("kids", false));
    }

    @Test
    public void cancelReturnsCanceledOnBothScreens() {
        for (Activity a : new Activity[] { start(ColorPickerActivity.class, Color.RED, 5, false),
                start(ColorPickerActivityWheel.class, Color.RED, 5, false) }) {
            // Cancel sets RESULT_CANCELED with no data intent at all, on both screens.
            click(a, R.id.ACcancel_button);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
            assertNull(shadowOf(a).getResultIntent());
            assertTrue(a.isFinishing());
        }
    }

    /** Ticking kids mode shows the hint unless kidsTip is set; unticking never does. */
    @Test
    public void kidsToastFollowsKidsTip() {
        for (Class<? extends Activity> c : new Class[] { ColorPickerActivity.class, ColorPickerActivityWheel.class }) {
            // Reset on each pass so the second class starts with the tip enabled, although the
            // first pass set kidsTip to true.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("kidsTip", false).commit();
            ShadowToast.reset();
            Activity a = start(c, Color.RED, 5, false);
            click(a, R.id.activitykidsCB);
            // Ticking shows exactly the kidsToast string; after the second click unticks, the
            // count staying at 1 shows unticking adds no toast.
            assertEquals(a.getString(R.string.kidsToast), ShadowToast.getTextOfLatestToast());
            click(a, R.id.activitykidsCB);
            assertEquals(1, ShadowToast.shownToastCount());

            // With kidsTip true, ticking again must add no toast; the class name labels a failure.
            PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("kidsTip", true).commit();
            click(a, R.id.activitykidsCB);
            assertEquals(c.getName(), 1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void settingsButtonOpensSettings() {
        for (Activity a : new Activity[] { start(ColorPickerActivity.class, Color.RED, 5, false),
                start(ColorPickerActivityWheel.class, Color.RED, 5, false) }) {
            click(a, R.id.ACSettings_button);
            // getNextStartedActivity gives the intent the click passed to startActivity, so only
            // its target class is checked.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(Settings.class.getName(), next.getComponent().getClassName());
        }
    }
}
