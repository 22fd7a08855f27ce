/*
 * Tests FacebookPage, which shows a saved picture, signs in from a saved access token and uploads
 * the picture with a caption. setUp writes a 40 by 30 PNG into the cache folder and clears the
 * static AsyncFacebookRunner fields that the tests read after an upload, so a null lastParameters
 * later means no request was made. saveToken writes the credentials the page reads, open starts
 * the page and polls until its sign-in toast appears, and status reads the status text.
 */
package com.ObdaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookPageTest {

    private String picture;

    @Before
    public void setUp() throws Exception {
        picture = SavedImagesTest.picture(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "p.png").getPath();
        AsyncFacebookRunner.lastParameters = null;
        AsyncFacebookRunner.lastHttpMethod = null;
    }

    private void saveToken(long expires) {
        // An expires_in of 0 leads to a signed-in page, as the first test shows; other values are
        // compared with the current time in milliseconds, as the expiry test shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE)
                .edit().putString("access_token", "TOKEN").putLong("expires_in", expires).commit();
    }

    /** Opens the page for a file and waits for the sign-in it starts half a second later. */
    private FacebookPage open(String filename) throws Exception {
        FacebookPage a = Robolectric.buildActivity(FacebookPage.class,
                new Intent().putExtra("filename", filename)).setup().get();
        // Real sleeps are needed because the sign-in waits on wall-clock time; the loop gives up
        // after 100 rounds of 50 ms, about five seconds. Before a second open in one test the
        // toasts are reset, so an earlier toast cannot end the wait early.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    private String status(FacebookPage a) {
        return ((TextView) a.findViewById(R.id.fbStatus)).getText().toString();
    }

    @Test
    public void showsPictureAndSignsInOnlyWithSavedToken() throws Exception {
        FacebookPage a = open(picture);
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.fbPic)).getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth()); // sampled at half size
        // Without a saved token the sign-in ends in the fbAuthCancel toast and a Not Connected
        // status.
        assertEquals(a.getString(R.string.fbAuthCancel), ShadowToast.getTextOfLatestToast());
        assertEquals("Facebook status: Not Connected", status(a));

        ShadowToast.reset();
        saveToken(0);
        a = open(picture);
        assertEquals(a.getString(R.string.fbAuthOK), ShadowToast.getTextOfLatestToast());
        assertEquals("Facebook status: Logged IN", status(a));
    }

    @Test
    public void expiredTokenIsNotSignedInButOneStillAheadIs() throws Exception {
        // A time one second in the past counts as expired; one hour ahead is still accepted.
        saveToken(System.currentTimeMillis() - 1000);
        assertEquals("Facebook status: Not Connected", status(open(picture)));
        ShadowToast.reset();
        saveToken(System.currentTimeMillis() + 3600000);
        assertEquals("Facebook status: Logged IN", status(open(picture)));
    }

    @Test
    public void okUploadsPictureAsJpegWithCaptionAndCloses() throws Exception {
        saveToken(0);
        FacebookPage a = open(picture);
        ((EditText) a.findViewById(R.id.photoCaption)).setText("My drawing");
        a.findViewById(R.id.facebookOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // The upload is a POST with method photos.upload carrying the caption text and the picture
        // bytes.
        assertEquals("POST", AsyncFacebookRunner.lastHttpMethod);
        assertEquals("photos.upload", AsyncFacebookRunner.lastParameters.getString("method"));
        assertEquals("My drawing", AsyncFacebookRunner.lastParameters.getString("caption"));
        byte[] jpeg = AsyncFacebookRunner.lastParameters.getByteArray("picture");
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG on disk is re-encoded before
        // sending.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The sent picture is the full 40 by 30 written in setUp, unlike the half-size preview.
        assertEquals(40, sent.getWidth());
        assertEquals(30, sent.getHeight());
    }

    @Test
    public void okWithoutReadablePictureAndCancelJustClose() throws Exception {
        // A file that does not exist leaves a drawable whose bitmap is null, and OK then only
        // finishes, with no upload.
        FacebookPage a = open(new File(picture).getParent() + "/missing.png");
        assertNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.fbPic)).getDrawable()).getBitmap());
        a.findViewById(R.id.facebookOK).performClick();
        assertTrue(a.isFinishing());
        assertNull(AsyncFacebookRunner.lastParameters);

        ShadowToast.reset();
        a = open(picture);
        // The page stays open until a button is pressed; Cancel closes it without uploading.
        assertFalse(a.isFinishing());
        a.findViewById(R.id.facebookCancel).performClick();
        assertTrue(a.isFinishing());
        assertNull(AsyncFacebookRunner.lastParameters);
    }
}
