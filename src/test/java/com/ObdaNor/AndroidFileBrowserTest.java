/*
 * Robolectric tests for the file browser over the app folder. They fill the folder with pictures
 * or other files, open the screen, and check the list order, the per-row icons and the per-file
 * dialog. In that dialog, option 0 returns the file path as the result and closes the screen,
 * option 1 deletes the file and relists, and option 2 cancels without changes.
 */
package com.ObdaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ObdaNor.iconifiedlist.IconifiedText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidFileBrowserTest {

    /**
     * Set by open and used afterwards to check files on disk.
     */
    private String dir;

    private AndroidFileBrowser open(String... names) throws Exception {
        // Storage must report as mounted before the app folder is resolved and written to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = first.getAppDir(RuntimeEnvironment.getApplication());
        for (String name : names)
            SavedImagesTest.picture(dir, name);
        AndroidFileBrowser a = Robolectric.buildActivity(AndroidFileBrowser.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private String text(ListView lv, int position) {
        return ((IconifiedText) lv.getAdapter().getItem(position)).getText();
    }

    /**
     * Clicks a row, picks an option in the dialog that opens, and runs posted work.
     */
    private void choose(ListView lv, int position, int option) {
        shadowOf(lv).performItemClick(position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsReverseByNameWithIconsThenDeletesAndChooses() throws Exception {
        AndroidFileBrowser a = open("a.png", "c.png", "b.png");
        ListView lv = a.getListView();
        // Expects names listed in reverse order: c, b, a.
        assertEquals("c.png", text(lv, 0));
        assertEquals("b.png", text(lv, 1));
        assertEquals("a.png", text(lv, 2));
        // Expects each row to be a LinearLayout with the icon first and the name second.
        LinearLayout row = (LinearLayout) lv.getChildAt(0);
        assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
        assertEquals("c.png", ((TextView) row.getChildAt(1)).getText().toString());

        choose(lv, 1, 1); // afb2: delete b.png
        assertFalse(new File(dir, "b.png").exists());
        // The list view is fetched again after the delete, since the browser relists the folder.
        lv = a.getListView();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("a.png", text(lv, 1));
        assertFalse(a.isFinishing());

        choose(lv, 1, 0); // afb1: open a.png
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result's "file" extra is the full path of the chosen file.
        assertEquals(new File(dir, "a.png").getPath(), shadowOf(a).getResultIntent().getStringExtra("file"));
    }

    @Test
    public void fileThatIsNoPictureIsListedWithoutIconAndCancelKeepsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder is resolved directly here because dir is only set inside open, which runs
        // after.
        File notes = new File(first.getAppDir(RuntimeEnvironment.getApplication()), "notes.txt");
        Files.write(notes.toPath(), "text".getBytes());
        AndroidFileBrowser a = open("a.png");
        ListView lv = a.getListView();
        // "notes.txt" sorts before "a.png" in reverse name order.
        assertEquals("notes.txt", text(lv, 0));
        // A file that doesn't decode as a picture gets an empty icon.
        assertNull(((ImageView) ((LinearLayout) lv.getChildAt(0)).getChildAt(0)).getDrawable());

        choose(lv, 0, 2); // Cancel
        // Cancel closes the dialog and leaves both files listed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(notes.exists());
        assertEquals(2, a.getListView().getAdapter().getCount());
        assertFalse(a.isFinishing());
    }
}
