/*
 * Tests CropImageActivity. It loads the picture named by the FILE_PATH extra and shows it in a
 * CropImageView with a crop frame. On OK it writes the framed part to the TMP_PATH file and
 * finishes with RESULT_OK. Test pictures are 2:1 PNGs, red on the left half and blue on the right,
 * so the saved file's colours show where the crop was taken and which way the picture was turned.
 * Saving can end after the click returns, so clickAndWait polls the looper until the activity
 * finishes or a toast appears.
 */
package com.bralevik.freecollage.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.ObdaNor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A w x h picture, red on its left half and blue on its right half. */
    private File picture(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The blue rectangle starts at w/2, so in a 200 x 100 picture columns 0 to 99 are red and
        // columns 100 to 199 are blue.
        new Canvas(b).drawRect(w / 2f, 0, w, h, blue);
        // Every call writes the same in.png and replaces the previous picture, which is why
        // saveCrop can run several times in one test.
        File f = new File(tmp.getRoot(), "in.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private CropImageActivity start(File in, File out) {
        Intent intent = new Intent();
        // With no input, the intent carries no extras; the test without a file expects the
        // activity to finish at once.
        if (in != null) {
            intent.putExtra("FILE_PATH", in.getPath()).putExtra("TMP_PATH", out.getPath());
        }
        CropImageActivity a = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Lets 300 ms of main-looper time pass, so delayed work posted during setup has run before
        // the view is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return a;
    }

    private void clickAndWait(CropImageActivity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // Polls up to 500 times, 10 ms apart (about five seconds), idling the looper each time. It
        // stops once the activity finishes or any toast is shown. It does not fail on timeout; the
        // caller's assertions do.
        for (int i = 0; i < 500 && !a.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Crops a fresh 200 x 100 picture after clicking the given buttons in order, requires a
     * RESULT_OK finish, and decodes the saved file.
     */
    private Bitmap saveCrop(int... clicks) throws Exception {
        File out = new File(tmp.getRoot(), "out.png");
        CropImageActivity a = start(picture(200, 100), out);
        for (int id : clicks) {
            a.findViewById(id).performClick();
        }
        clickAndWait(a, R.id.btn_ok);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return BitmapFactory.decodeFile(out.getPath());
    }

    @Test
    public void okSavesThePictureInTheCropFrame() throws Exception {
        File out = new File(tmp.getRoot(), "out.png");
        CropImageActivity a = start(picture(200, 100), out);
        CropImageView v = (CropImageView) a.findViewById(R.id.crop_view);
        // The view is taller than it is wide, so the wide picture leaves rows with no picture
        // above it. Pixel (20, 10) lies in those rows and reads 0.
        assertTrue(v.getHeight() > v.getWidth());
        Bitmap screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(screen));
        int midY = v.getHeight() / 2;
        assertEquals(Color.RED, screen.getPixel(20, midY));
        assertEquals(Color.BLUE, screen.getPixel(v.getWidth() - 20, midY));
        // The frame edge at m_fCropLeft is drawn in magenta, 50 px above the middle row.
        assertEquals(Color.MAGENTA, screen.getPixel((int) v.m_fCropLeft, midY - 50));
        assertEquals(0, screen.getPixel(20, 10));

        clickAndWait(a, R.id.btn_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        // 3.5:5 out of the middle of the 200x100 picture, red then blue
        assertEquals(70, saved.getWidth());
        assertEquals(100, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(5, 50));
        assertEquals(Color.BLUE, saved.getPixel(64, 50));
    }

    @Test
    public void rotateTurnsThePictureAQuarterEachWay() throws Exception {
        // right: the red left half comes to the top
        Bitmap right = saveCrop(R.id.btn_rotate_right);
        // After a right turn the picture stands 100 wide and 200 high, and the saved crop is
        // taller than it is wide.
        assertTrue(right.getHeight() > right.getWidth());
        assertEquals(Color.RED, right.getPixel(right.getWidth() / 2, 5));
        assertEquals(Color.BLUE, right.getPixel(right.getWidth() / 2, right.getHeight() - 5));
        // left: it goes to the bottom; right then left again gives the picture as it was
        Bitmap left = saveCrop(R.id.btn_rotate_left);
        assertEquals(Color.BLUE, left.getPixel(left.getWidth() / 2, 5));
        assertEquals(Color.RED, left.getPixel(left.getWidth() / 2, left.getHeight() - 5));
        // A right turn followed by a left turn cancels out, giving the same 70 x 100 crop with red
        // at the left.
        Bitmap back = saveCrop(R.id.btn_rotate_right, R.id.btn_rotate_left);
        assertEquals(70, back.getWidth());
        assertEquals(Color.RED, back.getPixel(5, 50));
    }

    @Test
    public void withoutFileClosesAndUnreadableFileFailsToSave() throws Exception {
        assertTrue(start(null, null).isFinishing());

        File text = tmp.newFile("notes.png");
        java.nio.file.Files.write(text.toPath(), "not a picture".getBytes());
        File out = new File(tmp.getRoot(), "out.png");
        CropImageActivity a = start(text, out);
        clickAndWait(a, R.id.btn_ok);
        // An unreadable file still opens the screen. Saving then fails with a toast, keeps the
        // activity open and writes no output file.
        assertEquals("Save Failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(out.exists());
    }

    @Test
    public void bigPictureIsCroppedFromItsCopyWithin1000Px() throws Exception {
        File out = new File(tmp.getRoot(), "out.png");
        // The 2000 x 1000 picture is cropped from a copy at most 1000 px on a side, here 1000 x
        // 500. The crop is therefore 500 * 3.5 / 5 = 350 by 500, not 700 by 1000.
        CropImageActivity a = start(picture(2000, 1000), out);
        clickAndWait(a, R.id.btn_ok);
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        assertEquals(350, saved.getWidth());
        assertEquals(500, saved.getHeight());
    }
}
