/*
 * Robolectric tests for the camera screen. Helpers open it and then fake the preview surface's
 * life by calling every registered SurfaceHolder callback and sending a size change. Then a tap or
 * the camera key should save camera.jpg in the app folder, return its path and close the screen.
 * The tests also check that destroying the surface releases the camera, that recreating it lets a
 * picture be taken again, that a path that can't be written gives a cancelled result, and that
 * other keys do nothing.
 */
package com.ObdaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

    /** Opens the screen and lets its preview surface come up, as the window would. */
    private CameraView openWithSurface() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraView a = Robolectric.buildActivity(CameraView.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not create the surface itself, so the callbacks are driven by hand.
        surface(a, true);
        return a;
    }

    private void surface(CameraView a, boolean created) {
        SurfaceView preview = a.findViewById(R.id.surface_camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Every callback registered on the holder gets the event, as a real surface would send it.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            if (created) cb.surfaceCreated(holder);
            else cb.surfaceDestroyed(holder);
        }
        // Only creation is followed by a size change; format 0 and 470x320 are the values passed
        // in.
        if (created) holder.emitSurfaceChanged(0, 470, 320);
    }

    private void tap(CameraView a) {
        // A down event and an up event at the same point, 50 ms apart, make one tap.
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private void assertPictureTaken(CameraView a) {
        // The exact string the result extra must carry: the app folder string with "camera.jpg"
        // appended.
        String file = first.getAppDir(RuntimeEnvironment.getApplication()) + "camera.jpg";
        assertTrue(new File(file).exists());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(file, shadowOf(a).getResultIntent().getStringExtra("file"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapTakesOnePictureIntoAppFolderAndCloses() {
        CameraView a = openWithSurface();
        tap(a);
        assertPictureTaken(a);
        tap(a); // a quick second tap, after the picture let the camera go
        assertPictureTaken(a);
    }

    @Test
    public void leavingTheScreenReleasesTheCameraAndComingBackOpensItAgain() {
        CameraView a = openWithSurface();
        // The field is read reflectively so the camera object can be checked after the surface is
        // destroyed.
        Camera camera = ReflectionHelpers.getField(a, "mCamera");
        surface(a, false);
        // Destroying the surface should release the camera object.
        assertTrue(shadowOf(camera).isReleased());
        surface(a, true);
        tap(a);
        assertPictureTaken(a);
    }

    @Test
    public void pictureThatCannotBeWrittenIsNoResult() {
        CameraView a = openWithSurface();
        assertTrue(new File(first.getAppDir(a), "camera.jpg").mkdir()); // the file cannot be made
        tap(a);
        assertTrue(a.isFinishing());
        // A failed write closes the screen with RESULT_CANCELED and no result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void cameraKeyTakesPictureOtherKeysDoNot() {
        CameraView a = openWithSurface();
        // A volume key must not take a picture or close the screen.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(a.isFinishing());
        // The camera key is consumed (true is returned) and takes the picture.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        assertPictureTaken(a);
    }
}
