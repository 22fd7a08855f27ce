/*
 * Drives MainActivity under Robolectric through its buttons, dialogs and synthetic touch events,
 * then checks the ZoomDrawView it hosts. The checks cover the background picture's centre pixel,
 * counts of pen-coloured pixels in the drawing layer, zoom widths and scroll offsets, stored
 * preferences and sound players. Each test calls start() first, which keeps the ActivityController
 * in a field so later steps can pause, stop, destroy or recreate that same activity. UI steps are
 * followed by idle() on the main looper so that posted work has run before anything is asserted.
 */
package in.alvonix.zoomdraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ObdaNor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected colours: the centre pixel of the first and second built-in pictures, and the two
     * pen colours looked for in the drawing layer, which count() matches with a per-channel
     * tolerance.
     */
    private static final int IMAGE1 = 0xFFDCEDC8, IMAGE2 = 0xFFD0E8FF, GREEN = 0xFF40FF00, BLUE = 0xFF0040FF;

    /**
     * Set by start(); tests use it for lifecycle steps, and a later start() or buildActivity
     * replaces it with the new activity's controller.
     */
    private ActivityController<MainActivity> controller;

    /**
     * setup() takes the activity through create, start and resume; the idle afterwards runs
     * whatever those steps posted to the main looper.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Runs the tasks already queued on the main looper; without it, posted clicks, dialog results
     * and redraws may not have happened when the assertions run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ZoomDrawView view(Activity a) {
        return (ZoomDrawView) a.findViewById(R.id.zoomdraw);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Builds a single-pointer event with no meta state, sends it through the view's normal
     * dispatch and returns it to the pool; no idle follows, so callers decide when queued work
     * runs.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drag from (x0, y) to (x1, y) in view coordinates. */
    private static void drag(View v, float x0, float x1, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y);
        // Ten evenly spaced moves: drag(v, 100, 200, 200) reports x = 110, 120, ... 200, all at y
        // = 200.
        for (int i = 1; i <= 10; i++) touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y);
        touch(v, MotionEvent.ACTION_UP, x1, y);
        idle();
    }

    /**
     * Compares the four 8-bit channels (blue, green, red and alpha for shifts 0, 8, 16 and 24) and
     * lets each differ by up to 24, so anti-aliased edge pixels still count. Example: 0xFF40FF00
     * against 0xFF38F010 differs by 16, 15, 8 and 0, so it is near.
     */
    private static boolean near(int a, int b) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)) > 24) return false;
        }
        return true;
    }

    /**
     * Scans every pixel, so the result is an area in pixels; tests use it as a rough measure of
     * how much of one colour a stroke left.
     */
    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (near(b.getPixel(x, y), color)) n++;
        return n;
    }

    private static Bitmap layer(ZoomDrawView v) {
        return (Bitmap) v.getDrawingLayer();
    }

    /**
     * Clicks the list item at index which in the most recently shown AlertDialog; what each index
     * does is read back by the tests only through its effects.
     */
    private static void chooseInDialog(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(which);
        idle();
    }

    /**
     * Samples the middle pixel of the background bitmap; for a 300x400 picture that is (150, 200).
     */
    private static int center(ZoomDrawView v) {
        Bitmap bg = v.getBgImage();
        return bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2);
    }

    /**
     * The label is checked only by its ending, so any text before ZOOM or DRAW is allowed.
     */
    @Test
    public void startOpensInZoomModeOnTheFirstImage() {
        MainActivity a = start();
        ZoomDrawView v = view(a);
        assertTrue(v.isZoomMode());
        assertEquals(View.VISIBLE, a.findViewById(R.id.laymenu1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.laymenu2).getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.ivSwitch)).getText().toString().endsWith("ZOOM"));
        assertEquals(IMAGE1, center(v));
    }

    @Test
    public void switchSwapsMenusAndLabel() {
        MainActivity a = start();
        TextView label = (TextView) a.findViewById(R.id.ivSwitch);
        click(a, R.id.ivSwitch);
        assertFalse(view(a).isZoomMode());
        assertTrue(label.getText().toString().endsWith("DRAW"));
        assertEquals(View.GONE, a.findViewById(R.id.laymenu1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.laymenu2).getVisibility());
        click(a, R.id.ivSwitch);
        assertTrue(view(a).isZoomMode());
        assertTrue(label.getText().toString().endsWith("ZOOM"));
    }

    /**
     * The first drag, still in zoom mode, must leave no green; after the switch, the same 100 px
     * drag must leave more than 100 green pixels.
     */
    @Test
    public void dragInDrawModeLeavesALineOfThePenColour() {
        MainActivity a = start();
        ZoomDrawView v = view(a);
        drag(v, 100, 200, 200);
        assertEquals("zoom mode does not draw", 0, count(layer(v), GREEN));
        click(a, R.id.ivSwitch);
        drag(v, 100, 200, 200);
        assertTrue(count(layer(v), GREEN) > 100);
    }

    @Test
    public void penColourDialogColoursTheNextStrokeAndIsKept() {
        MainActivity a = start();
        ZoomDrawView v = view(a);
        click(a, R.id.ivSwitch);
        click(a, R.id.ivColor);
        // Item 2 of the colour list gives the blue pen, as the counts after it show; that colour
        // must come back after a full destroy and a fresh start().
        chooseInDialog(2);
        drag(v, 100, 200, 200);
        assertTrue(count(layer(v), BLUE) > 100);
        assertEquals(0, count(layer(v), GREEN));
        controller.pause().stop().destroy();
        assertEquals(BLUE, view(start()).getColor());
    }

    @Test
    public void penSizeDialogChangesTheStrokeWidth() {
        MainActivity a = start();
        ZoomDrawView v = view(a);
        click(a, R.id.ivSwitch);
        drag(v, 100, 200, 150);
        int thin = count(layer(v), GREEN);
        // The thin and thick lines lie on rows 150 and 300 so they never overlap, which lets the
        // thick count be the total minus the thin one. Item 11 of the size list is stored as width
        // 12 under KEY_PEN_WIDTH, and the thick line must cover more than 2.5 times the thin
        // line's pixels.
        click(a, R.id.ivPensize);
        chooseInDialog(11);
        drag(v, 100, 200, 300);
        int thick = count(layer(v), GREEN) - thin;
        assertTrue(thin + " vs " + thick, thick > 2.5 * thin);
        assertEquals(12, PreferenceManager.getDefaultSharedPreferences(a).getInt("KEY_PEN_WIDTH", 0));
    }

    @Test
    public void clearEmptiesTheDrawingLayer() {
        MainActivity a = start();
        ZoomDrawView v = view(a);
        click(a, R.id.ivSwitch);
        drag(v, 100, 200, 200);
        click(a, R.id.ivClear);
        assertEquals(0, count(layer(v), GREEN));
    }

    @Test
    public void zoomButtonsDoubleTapPinchAndPan() {
        MainActivity a = start();
        ZoomDrawView v = view(a);
        // fit is the picture width at the starting zoom; Max must enlarge it, Min must go below
        // it, and Fit must give back exactly the same width.
        int fit = v.mZoomInfo.currentWidth;
        click(a, R.id.ivMax);
        int max = v.mZoomInfo.currentWidth;
        assertTrue(max > fit);
        int scrollX = v.mScrollRectX;
        // A leftward one-finger drag (from 200 to 100) in zoom mode must raise mScrollRectX.
        drag(v, 200, 100, 200);
        assertTrue("one-finger drag pans", v.mScrollRectX > scrollX);
        click(a, R.id.ivMin);
        assertTrue(v.mZoomInfo.currentWidth < fit);
        click(a, R.id.ivFit);
        assertEquals(fit, v.mZoomInfo.currentWidth);

        // Two down/up pairs at the same spot, sent back to back without idling, must act as a
        // double tap and change the width.
        touch(v, MotionEvent.ACTION_DOWN, 160, 200);
        touch(v, MotionEvent.ACTION_UP, 160, 200);
        touch(v, MotionEvent.ACTION_DOWN, 160, 200);
        touch(v, MotionEvent.ACTION_UP, 160, 200);
        int tapped = v.mZoomInfo.currentWidth;
        assertNotEquals("double tap zooms", fit, tapped);

        // Fingers at 100 and 200 spread to 80 and 220 (the gap grows from 100 to 140). The second
        // pinch, with d = -20, brings 80 and 220 back to 100 and 200 (the gap shrinks from 140 to
        // 100).
        pinch(v, 100, 200, 20);
        assertTrue("pinch out zooms in", v.mZoomInfo.currentWidth > tapped);
        int pinched = v.mZoomInfo.currentWidth;
        pinch(v, 80, 220, -20);
        assertTrue("pinch in zooms out", v.mZoomInfo.currentWidth < pinched);
    }

    /** Two fingers at x0 and x1 on one line, each moving outwards by d (inwards when d is negative). */
    private static void pinch(View v, float x0, float x1, float d) {
        // All events share one timestamp. Pointer 0 goes down alone, pointer 1 joins through
        // POINTER_DOWN with index bits naming pointer index 1, both move by d, pointer 1 lifts,
        // and pointer 0 lifts last at its moved position.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
        // Arguments after the action: pointer count 2, properties, coordinates, meta and button
        // state 0, x and y precision 1, then device id, edge flags, source and flags all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, pp, coords(x0, x1), 0, 0, 1, 1, 0, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                2, pp, coords(x0 - d, x1 + d), 0, 0, 1, 1, 0, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, pp, coords(x0 - d, x1 + d), 0, 0, 1, 1, 0, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x0 - d, 200, 0));
        idle();
    }

    /**
     * Both pointers sit on y = 200 with pressure and size 1; only x differs.
     */
    private static MotionEvent.PointerCoords[] coords(float x0, float x1) {
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = i == 0 ? x0 : x1;
            pc[i].y = 200;
            pc[i].pressure = pc[i].size = 1;
        }
        return pc;
    }

    @Test
    public void loadShowsAChosenImageOrOneFromTheGallery() throws Exception {
        MainActivity a = start();
        ZoomDrawView v = view(a);
        // Item 1 of the load dialog shows the second built-in picture; item 3 instead asks for an
        // image through ACTION_GET_CONTENT.
        click(a, R.id.ivLoad);
        chooseInDialog(1);
        assertEquals(IMAGE2, center(v));

        click(a, R.id.ivLoad);
        chooseInDialog(3);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());

        // A 640x480 opaque red PNG is served for the picked content URI, so a red centre pixel
        // proves it was loaded.
        Bitmap red = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        resolver.registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
        // receiveResult hands the activity the result as if the picker had returned this URI with
        // RESULT_OK.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertEquals("a picture larger than the screen is shown", 0xFFFF0000, center(v));
        click(a, R.id.ivSwitch);
        drag(v, 100, 200, 200);
        assertTrue("and drawn on", count(layer(v), GREEN) > 100);

        Uri broken = Uri.parse("content://media/external/images/media/8");
        // Three bytes that do not decode as a picture; the activity must keep showing the red
        // picture.
        resolver.registerInputStreamSupplier(broken, () -> new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(broken));
        idle();
        assertEquals("an unreadable picture leaves the current one", 0xFFFF0000, center(v));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // Only the readable URI is stored. After destroy and a new build, the red picture comes
        // back through the supplier registered above.
        assertEquals(picked.toString(), prefs.getString("KEY_IMAGE_URI", ""));
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals("the gallery picture is shown on the next start", 0xFFFF0000, center(view(controller.get())));
    }

    @Test
    public void drawingAndModeSurviveRecreate() {
        MainActivity a = start();
        click(a, R.id.ivSwitch);
        drag(view(a), 100, 200, 200);
        int drawn = count(layer(view(a)), GREEN);
        // recreate() tears the activity down and builds a new one with saved state, and the new
        // view must stay in draw mode. The third argument selects the double overload of
        // assertEquals, so the green counts may differ by up to 10 pixels.
        controller.recreate();
        idle();
        ZoomDrawView v = view(controller.get());
        assertFalse(v.isZoomMode());
        assertEquals(drawn, count(layer(v), GREEN), 10);
    }

    @Test
    public void soundPlayersAreReleasedWhenTheActivityIsDestroyed() throws Exception {
        // Giving every source an empty MediaInfo lets the shadow players accept any data source.
        // The create listener records each player's shadow, and the list is copy-on-write because
        // the players are made on the view's own thread while the test thread reads it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ZoomDrawView v = view(start());
        // the view makes its players on a thread of its own
        for (int i = 0; i < 3000 && ReflectionHelpers.getField(v, "mp5") == null; i++) Thread.sleep(10);
        controller.pause().stop().destroy();
        // Exactly five players must have been made, and each must be in the END state, which a
        // MediaPlayer enters after release().
        assertEquals(5, players.size());
        for (ShadowMediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, p.getState());
    }
}
