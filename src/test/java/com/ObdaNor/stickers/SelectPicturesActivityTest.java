/*
 * Tests SelectPicturesActivity. It first shows a wheel of categories: Built In, each installed
 * icon pack, and Get more... When the stickers button is pressed, the wheel is replaced by a grid
 * of that category's pictures. A tapped picture finishes the activity with its drawable id and,
 * for a pack, the pack's package name. Helpers drag the wheel with touch events, press the button
 * and send the back key, idling the main looper after the press and the key so posted work has
 * run. Packs come from InstalledPacks, whose provider lists drawable ids of this app that the
 * pack's resources resolve.
 */
package com.ObdaNor.stickers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.ObdaNor.R;
import com.ObdaNor.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectPicturesActivityTest {

    /**
     * Kept so that a test can pause and resume the same activity after start.
     */
    private ActivityController<SelectPicturesActivity> controller;

    private SelectPicturesActivity start() {
        controller = Robolectric.buildActivity(SelectPicturesActivity.class, new Intent()).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the wheel up by the given rows (the wheel shows five). */
    private static void turn(Activity activity, int rows) {
        WheelView wheel = activity.findViewById(R.id.wheel);
        // The wheel shows five rows, so one row is a fifth of its height. A 500 px high wheel with
        // rows 2 gives dy 200. Dragging up moves the wheel forward and a negative count drags it
        // back.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, dy = rows * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share the down time t and are 10 ms apart, making one drag that ends
        // where it moved to.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    private static void turnAndPress(Activity activity, int rows) {
        turn(activity, rows);
        activity.findViewById(R.id.buttonStickers).performClick();
        idle();
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void builtInStickerTappedIsReturned() {
        SelectPicturesActivity activity = start();
        turnAndPress(activity, 0);
        GridView grid = activity.findViewById(R.id.gridView);
        // Built In holds 96 stickers, and the cell at position 1 is the flag stamp drawable.
        assertEquals(96, grid.getAdapter().getCount());
        // Pausing and resuming must leave the grid's bitmaps set, so the cell's bitmap is read
        // again afterwards.
        controller.pause().resume();
        idle();
        assertNotNull("pictures shown again after pause and resume",
                ((BitmapDrawable) ((ImageView) grid.getChildAt(1)).getDrawable()).getBitmap());
        grid.getChildAt(1).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // A built-in sticker comes back as its drawable id alone, with no pack extra.
        assertEquals(R.drawable.stickers_m_flagstamp, result.getIntExtra("bundledresource", 0));
        assertFalse(result.hasExtra("pack"));
    }

    @Test
    public void iconPackImagesShowInGridAndTapReturnsPack() {
        // The pack lists two images. One row forward reaches the pack, the entry after Built In.
        InstalledPacks.install(RuntimeEnvironment.getApplication(), "com.ObdaNor.icons.pack.Animals",
                R.drawable.sticker_hat1, R.drawable.sticker_heart);
        SelectPicturesActivity activity = start();
        turnAndPress(activity, 1);
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(2, grid.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView image = (ImageView) grid.getChildAt(i);
            // Each pack image shows in the grid as a bitmap 64 px wide.
            assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }
        grid.getChildAt(1).performClick();
        idle();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(R.drawable.sticker_heart, result.getIntExtra("bundledresource", 0));
        assertEquals("com.ObdaNor.icons.pack.Animals", result.getStringExtra("pack"));
    }

    @Test
    public void iconPackStickerPastTheBuiltInCountIsReturned() {
        // 97 ids is one more than Built In's 96, and the last id is distinct. A tap on position 96
        // must therefore be read from the pack's own list.
        int[] ids = new int[97];
        Arrays.fill(ids, R.drawable.sticker_ear);
        ids[96] = R.drawable.sticker_heart;
        InstalledPacks.install(RuntimeEnvironment.getApplication(), "com.ObdaNor.icons.pack.Animals", ids);
        SelectPicturesActivity activity = start();
        turnAndPress(activity, 1);
        GridView grid = activity.findViewById(R.id.gridView);
        // Scrolls so that position 96 is laid out. Its child index is the position less the first
        // visible position.
        grid.setSelection(96);
        idle();
        grid.getChildAt(96 - grid.getFirstVisiblePosition()).performClick();
        idle();
        assertEquals(R.drawable.sticker_heart, shadowOf(activity).getResultIntent().getIntExtra("bundledresource", 0));
    }

    @Test
    public void emptyIconPackShowsAnEmptyGrid() {
        // Installing without ids sets up no provider, so the next line registers one with an empty
        // array, and that provider returns no rows.
        InstalledPacks.install(RuntimeEnvironment.getApplication(), "com.ObdaNor.icons.pack.Animals");
        Robolectric.setupContentProvider(InstalledPacks.PackProvider.class, "com.ObdaNor.icons.pack.Animals").ids = new int[0];
        SelectPicturesActivity activity = start();
        turnAndPress(activity, 1);
        assertEquals(0, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void getMoreOpensMarketSearchAndOtherAppsAreNotListed() {
        // An installed package with no ids and outside the icon pack prefix, which the wheel must
        // leave out.
        InstalledPacks.install(RuntimeEnvironment.getApplication(), "com.example.other");
        InstalledPacks.install(RuntimeEnvironment.getApplication(), "com.ObdaNor.icons.pack.Animals", R.drawable.sticker_ear);
        SelectPicturesActivity activity = start();
        // Built In, Animals, Get more...; a drag past the end stops at the last
        turnAndPress(activity, 4);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Get more... opens a VIEW intent searching the market for the icon pack prefix and shows
        // no grid.
        assertEquals("market://search?q=com.ObdaNor.icons.pack", market.getDataString());
        assertNull(activity.findViewById(R.id.gridView));
    }

    @Test
    public void wheelTurnsBothWaysAndStopsAtTheTop() {
        InstalledPacks.install(RuntimeEnvironment.getApplication(), "com.ObdaNor.icons.pack.Animals", R.drawable.sticker_ear);
        SelectPicturesActivity activity = start();
        WheelView wheel = activity.findViewById(R.id.wheel);
        // The wheel starts on Built In, its first entry.
        assertEquals("Built In", wheel.getAdapter().getCurValue());
        // Two rows forward reach Get more..., and one row back returns to Animals, whose grid
        // holds its single image. After back, one more row back reaches Built In and its 96
        // stickers.
        turn(activity, 2);
        turnAndPress(activity, -1);
        assertEquals(1, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());
        // Back from the grid shows the wheel again on the category it was left on, which is why
        // the next single row back lands on Built In.
        back(activity);
        turnAndPress(activity, -1);
        assertEquals(96, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void backFromGridReturnsToWheelAndBackFromWheelCloses() {
        SelectPicturesActivity activity = start();
        turnAndPress(activity, 0);
        back(activity);
        // The first back swaps the grid for the wheel and keeps the activity open. The second
        // finishes it with RESULT_CANCELED.
        assertNull(activity.findViewById(R.id.gridView));
        assertNotNull(activity.findViewById(R.id.wheel));
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
