/*
 * Tests SavedImages, the grid of saved pictures, and provides picture, the 40 by 30 PNG writer
 * that FacebookPageTest also uses. setUp makes AsyncTasks run inline so the grid is filled during
 * setup. open starts the screen and returns its grid, and choose clicks an item and then an option
 * in the dialog that click opens. Which folder is listed depends on storage state: the folder from
 * first.getAppDir when storage is mounted, otherwise the storage root.
 */
package com.ObdaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SavedImagesTest {

    /** Writes a small PNG picture, as the program saves them. */
    static File picture(String dir, String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank ARGB bitmap; PNG is lossless, so the quality of 100 has no effect on it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Before
    public void setUp() {
        // Runs every AsyncTask's work on the calling thread, so the file list is complete once
        // setup and idle return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private GridView open() {
        Activity a = Robolectric.buildActivity(SavedImages.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.imagesfrommmsview);
    }

    private Activity choose(GridView gv, int position, int option) {
        // The position doubles as the item id; the child view must exist, which needs the grid
        // laid out by setup.
        gv.performItemClick(gv.getChildAt(position), position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        shadowOf(Looper.getMainLooper()).idle();
        // The grid's context is the hosting activity, whose result and finishing state are read
        // back.
        return (Activity) gv.getContext();
    }

    @Test
    public void listsAppFolderThenDeletesOneAndOpensAnother() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, getAppDir gives the folder the grid lists, and both pictures are
        // written there.
        String dir = first.getAppDir(RuntimeEnvironment.getApplication());
        File a = picture(dir, "a.png"), b = picture(dir, "b.png");
        GridView gv = open();
        assertEquals(2, gv.getAdapter().getCount());
        // Both the adapter and the laid-out children count two, so every picture is shown.
        assertEquals(2, gv.getChildCount());

        // The list order is not assumed: the deleted file is read from ListofBITMAPS and the kept
        // one is worked out afterwards.
        File gone = new File(SavedImages.ListofBITMAPS.get(0));
        Activity activity = choose(gv, 0, 1); // afb2: delete
        assertFalse(gone.exists());
        assertEquals(1, gv.getAdapter().getCount());
        // Deleting leaves the screen open with one item remaining.
        assertFalse(activity.isFinishing());

        String kept = (gone.equals(a) ? b : a).getAbsolutePath();
        choose(gv, 0, 0); // afb1: open
        // Opening finishes with RESULT_OK and the kept file's path under file.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(kept, shadowOf(activity).getResultIntent().getStringExtra("file"));
    }

    @Test
    public void withoutMountedStorageListsTheStorageRoot() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Without mounted storage getAppDir returns null, and the grid instead lists the storage
        // root where p.png is written.
        assertEquals(null, first.getAppDir(RuntimeEnvironment.getApplication()));
        File root = Environment.getExternalStorageDirectory();
        File p = picture(root.getPath(), "p.png");
        open();
        assertEquals(p.getAbsolutePath(), SavedImages.ListofBITMAPS.get(0));
    }
}
