/*
 * Exercises ZoomDrawView's drawing tools on the view inside a started MainActivity: undo and redo,
 * pen styles, background effects, picture loading, the pipette, stickers and stroke replay.
 * setUp() switches the activity to draw mode with a red pen. stroke() turns picture coordinates
 * into touches, while px(), bg() and paintedInRow() read back the drawing layer and the background
 * bitmap. The tests assume a 300x400 picture, as the 300-wide mirror and row scans and the 300x400
 * effect bitmaps show.
 */
package in.alvonix.zoomdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.BrileLix.TextControlView;
import com.BrileLix.TextObject;
import com.ObdaNor.CommandManager;
import com.ObdaNor.R;
import com.ObdaNor.stickers.ImageControlView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The drawing tools of ZoomDrawView, driven on the view inside a started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ZoomDrawViewToolsTest {
    /**
     * Pure opaque colours, so layer pixels can be compared exactly, with no tolerance.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;
    private Activity activity;
    private ZoomDrawView view;

    /**
     * Each test gets a freshly built activity whose view is in draw mode with a red pen; the click
     * is idled before the pen is set, so the mode switch has run first.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        view = activity.findViewById(R.id.zoomdraw);
        activity.findViewById(R.id.ivSwitch).performClick(); // draw mode
        idle();
        view.setPenColor(RED);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Drags a finger on the view from (x1,y1) to (x2,y2), given in picture coordinates. */
    private void stroke(float x1, float y1, float x2, float y2) {
        // Picture coordinates are shifted by the picture's origin in view coordinates; if
        // getScreenX() were 10, picture x 20 would be touched at view x 30.
        float ox = view.getScreenX(), oy = view.getScreenY();
        touch(view, MotionEvent.ACTION_DOWN, x1 + ox, y1 + oy);
        // Ten moves split the line evenly, so stroke(20, 50, 280, 50) passes x 46, 72, ... 280.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10 + ox, y1 + (y2 - y1) * i / 10 + oy);
        }
        touch(view, MotionEvent.ACTION_UP, x2 + ox, y2 + oy);
        idle();
    }

    /**
     * A down and an up at one point, then an idle; used on sticker controls, whose corners act on
     * a tap.
     */
    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /**
     * Reads the drawing layer in picture coordinates; a pixel nothing has painted reads 0.
     */
    private int px(int x, int y) {
        return ((Bitmap) view.getDrawingLayer()).getPixel(x, y);
    }

    private int bg(int x, int y) {
        return view.getBgImage().getPixel(x, y);
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Undo must remove only the later stroke at y 100 and keep the one at y 50; redo must put it
     * back.
     */
    @Test
    public void undoTakesTheLastStrokeOffAndRedoPutsItBack() {
        stroke(20, 50, 280, 50);
        stroke(20, 100, 280, 100);
        view.undo();
        assertEquals(RED, px(150, 50));
        assertEquals(0, px(150, 100));
        view.redo();
        assertEquals(RED, px(150, 100));
        assertEquals(RED, px(150, 50));
    }

    /**
     * A stroke made after an undo must empty the redo history, so the redo afterwards leaves the
     * undone line off.
     */
    @Test
    public void aNewStrokeAfterUndoDropsTheRedo() {
        stroke(20, 50, 280, 50);
        view.undo();
        stroke(20, 100, 280, 100);
        view.redo();
        assertEquals(0, px(150, 50));
        assertEquals(RED, px(150, 100));
    }

    @Test
    public void neonRainbowMirrorAndEraser() {
        // A neon stroke has a white core on its line and, 4 px off it, the pen's red with alpha
        // below 255; the 0xFFFFFF mask leaves alpha out of the comparison.
        view.setNeon(true);
        stroke(20, 40, 280, 40);
        assertEquals(Color.WHITE, px(150, 40)); // white core
        int glow = px(150, 44);
        assertEquals(0xFF0000, glow & 0xFFFFFF);
        assertTrue(Color.alpha(glow) < 255); // blurred edge
        view.setNeon(false);

        // A rainbow stroke must be opaque, must not use the pen's red, and must differ in colour
        // between its start (x 30) and its end (x 270).
        view.setRainbow(true);
        stroke(20, 100, 280, 100);
        view.setRainbow(false);
        int start = px(30, 100), end = px(270, 100);
        assertEquals(255, Color.alpha(start));
        assertNotEquals(start, end);
        assertNotEquals(RED, start);

        // With vertical mirroring, a stroke over x 20..100 is copied to x 200..280 (300 - x). So
        // (50, 160) and (250, 160) are blue, while x 150 between them stays empty.
        view.setPenColor(BLUE);
        view.setMirrorV(true);
        stroke(20, 160, 100, 160);
        view.setMirrorV(false);
        assertEquals(BLUE, px(50, 160));
        assertEquals(BLUE, px(250, 160)); // 300 - 50
        assertEquals(0, px(150, 160));

        // The eraser line down x 150 must clear where it crosses the rainbow line at y 100, but
        // leave the rainbow's start at (30, 100) as it was.
        view.setEraser(true);
        stroke(150, 20, 150, 200);
        view.setEraser(false);
        assertEquals(0, px(150, 100));
        assertEquals(start, px(30, 100));
    }

    @Test
    public void kidsModeGivesEachStrokeANewGlowingColourUntilEnded() {
        // Each kids stroke has a white core and, 3 px below, a glow whose colour differs from the
        // previous stroke's. After setKids(false), strokes are drawn in the plain pen colour with
        // no white core.
        view.setKids(true);
        stroke(20, 50, 280, 50);
        stroke(20, 100, 280, 100);
        assertEquals(Color.WHITE, px(150, 50));
        assertEquals(Color.WHITE, px(150, 100));
        assertNotEquals(px(150, 53) & 0xFFFFFF, px(150, 103) & 0xFFFFFF);
        view.setKids(false);
        stroke(20, 150, 280, 150);
        stroke(20, 200, 280, 200);
        assertNotEquals(Color.WHITE, px(150, 150));
        assertEquals(view.getColor(), px(150, 150));
        assertEquals(view.getColor(), px(150, 200));
    }

    @Test
    public void zbrushCustomBrushesAndTexture() {
        // The ZBRUSH ribbon must reach at least 8 px above and below the line, at y 32 and y 48.
        view.setZBRUSH(true);
        stroke(20, 40, 280, 40);
        view.setZBRUSH(false);
        assertEquals(RED, px(150, 48)); // the ribbon is wider than the 4 px pen
        assertEquals(RED, px(150, 32));

        int[] brushes = { ZoomDrawView.CB_STAR, ZoomDrawView.CB_FLOWER1, ZoomDrawView.CB_FLOWER2,
                ZoomDrawView.CB_FLOWER3, ZoomDrawView.CB_FLOWER4, ZoomDrawView.CB_FLOWER5 };
        int[] stamps = { 0xFFFFC107, 0xFFFF40A0, 0xFF9C27B0, 0xFF4CAF50, 0xFFF44336, 0xFF2196F3 };
        // Brush i draws along row 80 + 30i (rows 80 to 230), and the pixel on that row must equal
        // stamps[i], the colour of that brush's bitmap.
        for (int i = 0; i < brushes.length; i++) {
            view.setCB(true, brushes[i]);
            stroke(20, 80 + 30 * i, 280, 80 + 30 * i);
            assertEquals(stamps[i], px(150, 80 + 30 * i)); // the brush bitmap, not the pen colour
        }
        view.setCB(false, 0);

        // The texture stroke must show the same grey on its line and 8 px below it.
        view.setTexture(true);
        stroke(20, 300, 280, 300);
        view.setTexture(false);
        assertEquals(0xFF808080, px(150, 300)); // brush.png's grey
        assertEquals(0xFF808080, px(150, 308)); // 20 px wide
    }

    /**
     * Counts painted pixels across the 300 columns of one drawing-layer row.
     */
    private int paintedInRow(int y) {
        int n = 0;
        for (int x = 0; x < 300; x++) if (px(x, y) != 0) n++;
        return n;
    }

    @Test
    public void textIsDrawnAlongTheStrokeUntilSwitchedOff() {
        // At text size 60, the glyphs stand above the path, so row 130 must be painted in places
        // while row 150 must stay under 250 painted pixels. Once text is off, a plain line at y
        // 300 fills over 250 pixels of its row, and nothing is painted 20 px above it.
        view.setTxt(true, "HELLO", "FILL", "DejaVuSans", activity.getString(R.string.sticker2), 60);
        stroke(20, 150, 280, 150);
        assertTrue(paintedInRow(130) > 20); // glyphs stand on the path
        assertTrue(paintedInRow(150) < 250); // no continuous line
        view.setTxt(false, null, null, null, null, 0);
        stroke(20, 300, 280, 300);
        assertEquals(0, paintedInRow(280));
        assertTrue(paintedInRow(300) > 250);
    }

    @Test
    public void backgroundColourVignettesAndEffectAreUndoneByClear() {
        // vignette2 darkens the left edge (blue below 200 at x 0) but leaves the centre in the
        // starting picture's colour; clear() takes the edge back to that colour.
        view.vignette2(); // on the picture MainActivity started with
        assertTrue(Color.blue(bg(0, 200)) < 200);
        assertEquals(0xFFDCEDC8, bg(150, 200));
        view.clear();
        assertEquals(0xFFDCEDC8, bg(0, 200));

        view.setSolidColor(BLUE);
        assertEquals(BLUE, bg(150, 200));
        view.vignette();
        assertTrue(Color.blue(bg(0, 0)) < 100);
        // A 300x400 red effect goes into the drawing layer and sets EFFECT; the pen then erases it
        // along its line, while row 300 stays red.
        view.setEffect(solid(300, 400, RED), true);
        assertTrue(view.EFFECT);
        stroke(20, 100, 280, 100); // the pen erases the effect layer
        assertEquals(0, px(150, 100));
        assertEquals(RED, px(150, 300));
        // clear() must turn EFFECT off, empty the layer and remove the vignette, yet keep the
        // solid blue background.
        view.clear();
        assertFalse(view.EFFECT);
        assertEquals(0, px(150, 300));
        assertEquals(BLUE, bg(0, 0));
        assertEquals(BLUE, bg(150, 300));
    }

    @Test
    public void loadsAPictureFileTurnedUprightAndAResource() throws Exception {
        // A 200x100 landscape picture with one red marker at its top-left corner, written as a PNG
        // to the cache dir.
        Bitmap landscape = solid(200, 100, GREEN);
        landscape.setPixel(0, 0, RED);
        File f = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            landscape.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Loaded for a 300x400 area, it must come out 200x400 with the marker at the top-right.
        // That is the picture turned upright to 100x200 and shown at twice that size, filling the
        // 400 px height.
        view.loadImage(f.getPath(), false, 300, 400);
        assertEquals(200, view.getBgImage().getWidth());
        assertEquals(400, view.getBgImage().getHeight());
        assertEquals(GREEN, bg(100, 200));
        assertEquals(RED, bg(199, 0)); // top-left turned to top-right

        // The built-in resource must load 300 wide, with the same centre colour MainActivityTest
        // expects for the second picture.
        view.loadImageResource(activity.getResources(), R.drawable.image2, false, 300, 400);
        assertEquals(300, view.getBgImage().getWidth());
        assertEquals(0xFFD0E8FF, bg(150, 200));
    }

    @Test
    public void pipettePicksTheColourUnderTheFinger() {
        view.setPenColor(GREEN);
        // A 30 px wide green stroke along x 140 covers x 125..155 over the full height; the pen
        // goes back to red, so a picked colour is visible.
        view.setPaintWidth(30);
        stroke(140, 20, 140, 380); // covers x 125..155 of the picture
        view.setPenColor(RED);
        final int[] reset = { 0 };
        // Counts callbacks, so the test can check that the pipette resets its button exactly once.
        view.pipetteButtonListener = new ZoomDrawView.PipetteButtonReset() {
            public void resetPipettetButton() { reset[0]++; }
        };
        view.mPipetteEnabled = true;
        // The pipette stroke starts off the green line but lifts at (130, 200) on it, so the pen
        // must become green. The reset callback must fire once, and the pipette flag must be
        // cleared.
        stroke(200, 300, 130, 200);
        assertEquals(GREEN, view.getColor());
        assertEquals(1, reset[0]);
        assertFalse(view.mPipetteEnabled);
        view.mPipetteEnabled = true;
        stroke(140, 100, 162, 200); // ends on the background picture, just right of the stroke
        assertEquals(0xFFDCEDC8, view.getColor());
    }

    private ImageControlView imageSticker(int left, int top) {
        // The control is made with null listeners; its 100x100 red bitmap makes the burnt-in area
        // easy to find.
        ImageControlView c = new ImageControlView(activity, null, null, view);
        c.setBitmap(solid(100, 100, RED));
        place(c, left, top);
        return c;
    }

    private TextControlView textSticker(int left, int top, TextControlView.OnEditTextControlListener l) {
        TextObject to = new TextObject("Hi", 0, 0, 0, BLUE, 0, 20, activity.getString(R.string.sticker2), "DejaVuSans");
        TextControlView c = new TextControlView(activity, null, null, to, l, view);
        c.setBitmap(solid(60, 40, BLUE));
        place(c, left, top);
        return c;
    }

    private void place(View c, int left, int top) {
        // -2 is WRAP_CONTENT. The margins put the control's top-left at (left, top) in the
        // RelativeLayout that also holds the view.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
        lp.leftMargin = left;
        lp.topMargin = top;
        ((RelativeLayout) view.getParent()).addView(c, lp);
        idle();
    }

    @Test
    public void getImageBurnsTheStickersInAndTheBackgroundIsGivenBack() {
        // The 164 px control centres the 100 px picture with a 32 px border, (164 - 100) / 2, so
        // the picture's top-left is (50 + 32 - screenX, 200 + 32 - screenY). In the 96 px text
        // control, the 60x40 bitmap sits 18 and 28 px in, and adding 30 and 20 reaches its middle.
        imageSticker(50, 200); // 164 px control, picture centred in it
        textSticker(150, 50, null); // 96 px control
        stroke(20, 350, 280, 350);
        Bitmap image = view.getImage();
        int ix = 50 + 32 - view.getScreenX(), iy = 200 + 32 - view.getScreenY();
        assertEquals(RED, image.getPixel(ix + 2, iy + 2));
        assertEquals(RED, image.getPixel(ix + 97, iy + 97));
        assertNotEquals(RED, image.getPixel(ix - 3, iy - 3));
        assertEquals(BLUE, image.getPixel(150 + 18 - view.getScreenX() + 30, 50 + 28 - view.getScreenY() + 20));
        assertEquals(RED, image.getPixel(150, 350));
        // getImage() leaves restoreBitmapAfterSave set. restoreBitmapAfterSave() clears it and
        // restores the background, within 10 per channel of the starting colour, because that
        // background went through JPEG.
        assertTrue(view.restoreBitmapAfterSave);

        view.restoreBitmapAfterSave();
        assertFalse(view.restoreBitmapAfterSave);
        int back = bg(ix + 50, iy + 50); // saved as JPEG
        assertTrue(Math.abs(Color.red(back) - 0xDC) < 10 && Math.abs(Color.green(back) - 0xED) < 10
                && Math.abs(Color.blue(back) - 0xC8) < 10);
    }

    @Test
    public void stickerCorners() {
        ImageControlView closed = imageSticker(50, 200);
        // Taps are in the control's own coordinates. The top-right (150, 20) closes the sticker,
        // and the bottom-right (150, 150) burns it into the background; both empty
        // ImageControlList.
        tap(closed, 150, 20);
        assertNull(closed.getParent());
        assertTrue(view.ImageControlList.isEmpty());

        ImageControlView saved = imageSticker(50, 200);
        tap(saved, 150, 150);
        assertNull(saved.getParent());
        assertTrue(view.ImageControlList.isEmpty());
        assertEquals(RED, bg(50 + 32 - view.getScreenX() + 50, 200 + 32 - view.getScreenY() + 50));

        final TextControlView[] edited = { null };
        TextControlView.OnEditTextControlListener l = new TextControlView.OnEditTextControlListener() {
            public void editTextObject(TextControlView t) { edited[0] = t; }
        };
        TextControlView text = textSticker(150, 50, l);
        // On a text sticker, the top-left (20, 20) hands it to editTextObject and removes it, and
        // the bottom-right (80, 80) burns it in at its centre. The top-right (80, 10) closes it
        // without another edit call.
        tap(text, 20, 20);
        assertSame(text, edited[0]);
        assertNull(text.getParent());

        TextControlView burnt = textSticker(150, 50, l);
        tap(burnt, 80, 80);
        assertNull(burnt.getParent());
        assertTrue(view.TextControlList.isEmpty());
        assertEquals(BLUE, bg(150 + 48 - view.getScreenX(), 50 + 48 - view.getScreenY()));

        TextControlView closedText = textSticker(150, 50, l);
        tap(closedText, 80, 10);
        assertNull(closedText.getParent());
        assertTrue(view.TextControlList.isEmpty());
        assertSame(text, edited[0]);
    }

    @Test
    public void withAnEffectShownTheSaveCornerAsksBeforeBurning() {
        // While a transparent effect is shown, the save corner must keep the sticker and leave the
        // background unchanged until the dialog's positive button is clicked.
        view.setEffect(solid(300, 400, 0x00000000), true);
        ImageControlView sticker = imageSticker(50, 200);
        tap(sticker, 150, 150);
        assertEquals(sticker.getParent(), view.getParent());
        int x = 50 + 32 - view.getScreenX() + 50, y = 200 + 32 - view.getScreenY() + 50;
        assertNotEquals(RED, bg(x, y));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(sticker.getParent());
        assertEquals(RED, bg(x, y));
    }

    @Test
    public void playDrawsTheStoredStrokesAgain() throws Exception {
        stroke(20, 50, 280, 50);
        view.setRainbow(true);
        stroke(20, 100, 280, 100);
        view.setRainbow(false);
        view.setCB(true, ZoomDrawView.CB_STAR);
        stroke(20, 150, 280, 150);
        view.setCB(false, 0);
        view.setZBRUSH(true);
        stroke(20, 200, 280, 200);
        view.setZBRUSH(false);
        // Reads the private command manager by reflection and replays all stored commands onto a
        // blank 300x400 bitmap. Rows 50 to 200 must match the live layer, and the ZBRUSH row must
        // not be empty. Row 300, never drawn on, must stay clear.
        Field f = ZoomDrawView.class.getDeclaredField("cm");
        f.setAccessible(true);
        Bitmap out = solid(300, 400, 0);
        ((CommandManager) f.get(view)).play(new Canvas(out));
        for (int y = 50; y <= 200; y += 50) assertEquals(px(150, y), out.getPixel(150, y));
        assertNotEquals(0, out.getPixel(150, 200));
        assertEquals(0, out.getPixel(150, 300));
    }
}
