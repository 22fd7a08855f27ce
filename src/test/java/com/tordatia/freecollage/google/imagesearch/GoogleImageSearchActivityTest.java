/*
 * Tests GoogleImageSearchActivity against standIn, a server object built on the pictures folder,
 * whose address reaches the activity through the imagesearch.url system property. The activity
 * pages search results into the static GoogleImages.imageUrls and imageThumbUrls lists and shows
 * thumbnails in a grid. The grid's last cell is a footer that turns GONE when no page is loading.
 * On a tap, the activity downloads the full picture to GlobalConst.GOOGLE_TEMP_FILE and finishes
 * with RESULT_OK. setUp resets the static lists and the temp file before each activity is built,
 * since they outlive a single test. waitFor alternates sleeping and idling the looper, so
 * background work and the main-thread callbacks it posts both make progress.
 */
package com.tordatia.freecollage.google.imagesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.ObdaNor.R;
import com.tordatia.freecollage.common.GlobalConst;
import com.tordatia.freecollage.google.imagesearch.standin.CustomSearchStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleImageSearchActivityTest {

    /**
     * The colour every cat and bird picture is filled with, so a thumbnail pixel can be matched to
     * the served file.
     */
    private static final int CAT = 0xFF3366CC;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CustomSearchStandIn standIn;
    private File pictures;
    private GoogleImageSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        pictures = tmp.newFolder("pictures");
        // 25 cat pictures, cat01 to cat25, fill more than two pages: the first two pages bring 20
        // results and scrolling brings the last 5.
        for (int i = 1; i <= 25; i++) {
            picture(String.format("cat%02d.png", i), 40, 30);
        }
        // bird.png is a real picture that one test deletes to make a download fail. fish.png holds
        // HTML, so its link does not give a picture.
        picture("bird.png", 30, 20);
        Files.write(new File(pictures, "fish.png").toPath(), "<html>a page</html>".getBytes());
        standIn = new CustomSearchStandIn(pictures, 0);
        // The activity reads the search address from this property on each search; the
        // failed-request test changes it mid-test. tearDown clears it.
        System.setProperty("imagesearch.url", standIn.getUrl());
        // The result lists are static and shared across tests, so each test starts them empty. The
        // temp file is deleted so that any saved picture comes from this test.
        GoogleImages.imageUrls = new ArrayList<String>();
        GoogleImages.imageThumbUrls = new ArrayList<String>();
        new File(GlobalConst.GOOGLE_TEMP_FILE).delete();
        activity = Robolectric.buildActivity(GoogleImageSearchActivity.class, new Intent()).setup().get();
        // The grid does not have an adapter right after setup, so the test waits for one before
        // touching the grid.
        waitFor(() -> grid().getAdapter() != null);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("imagesearch.url");
        standIn.close();
    }

    private void picture(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(CAT);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 1000 rounds of a 10 ms sleep plus 20 ms of looper time, about ten seconds of real
        // time. The final assert fails with the message timed out if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.PhoneImageGrid);
    }

    /** Searches for the word with the search button and waits until the search is over. */
    private void search(String word) throws Exception {
        ((EditText) activity.findViewById(R.id.editSearchKey)).setText(word);
        activity.findViewById(R.id.imgBtnSearch).performClick();
        waitFor(() -> footerGone() || ShadowToast.getLatestToast() != null);
    }

    private boolean footerGone() {
        GridView g = grid();
        // The adapter's last position is the footer. Building its view and finding it GONE means
        // no page is loading.
        return g.getAdapter().getView(g.getAdapter().getCount() - 1, null, g).getVisibility() == android.view.View.GONE;
    }

    private void choose(int position) throws Exception {
        // Waits until the cell is laid out, clicks it with its position as the id, and then waits
        // for a finish or a toast, since the download ends after the click returns.
        waitFor(() -> grid().getChildCount() > position);
        grid().performItemClick(grid().getChildAt(position), position, position);
        waitFor(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void opensWithSearchBoxAndEmptyGridThoughTheKeyListFails() {
        assertTrue(activity.findViewById(R.id.editSearchKey).isShown());
        assertEquals(1, grid().getAdapter().getCount()); // the footer alone
        assertEquals(1, activity.m_lstApiKeys.size()); // the built-in key only
        assertFalse(activity.isFinishing());
    }

    @Test
    public void searchFillsTheGridWithThumbnailsAndScrollingLoadsMore() throws Exception {
        search("cat");
        // the first page doesn't fill the screen, so the second comes by itself
        waitFor(() -> GoogleImages.imageUrls.size() == 20 && footerGone());
        // Each result has a full-size URL under /images/ and a thumbnail URL under /thumbs/ on the
        // same host, listed in file name order.
        assertEquals(standIn.getUrl().replace("/customsearch/v1", "/images/cat01.png"), GoogleImages.imageUrls.get(0));
        assertEquals(standIn.getUrl().replace("/customsearch/v1", "/thumbs/cat20.png"), GoogleImages.imageThumbUrls.get(19));
        waitFor(() -> {
            ImageView first = (ImageView) grid().getChildAt(0);
            return first.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(0, 0) == CAT;
        });
        // Scrolling to the footer asks for the next page, which takes the list from 20 to all 25
        // without an error toast.
        grid().setSelection(grid().getAdapter().getCount() - 1);
        waitFor(() -> GoogleImages.imageUrls.size() == 25);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void keyboardSearchWithoutMatchAddsNothingAndFailedRequestShowsQueryFailed() throws Exception {
        EditText edit = (EditText) activity.findViewById(R.id.editSearchKey);
        edit.setText("zebra");
        // The IME search action starts a search as the button does. zebra matches no file, so the
        // lists stay empty and no toast appears, even after a further 300 ms.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(this::footerGone);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GoogleImages.imageUrls.isEmpty());
        assertNull(ShadowToast.getLatestToast());

        // Pointing the address at a path the server does not answer makes the query fail. This
        // shows as the query_failed toast, with the lists still empty.
        System.setProperty("imagesearch.url", standIn.getUrl() + "/nothing-here");
        search("cat");
        assertEquals(activity.getString(R.string.query_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(GoogleImages.imageUrls.isEmpty());
    }

    @Test
    public void tapDownloadsThePictureAndReturnsOk() throws Exception {
        search("cat");
        choose(2);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The saved file has the full picture's 40 x 30 size.
        Bitmap saved = BitmapFactory.decodeFile(GlobalConst.GOOGLE_TEMP_FILE);
        assertEquals(40, saved.getWidth());
        assertEquals(30, saved.getHeight());
    }

    @Test
    public void pageLinkShowsOnlyThumbAndFailedDownloadAsksToRetry() throws Exception {
        search("fish");
        // fish.png holds HTML, so the tap shows msg_only_thumb and the activity stays open.
        choose(0);
        assertEquals(activity.getString(R.string.msg_only_thumb), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ShadowToast.reset();
        search("bird");
        // bird.png is removed after the search has listed it, so the download fails and the toast
        // asks for a retry.
        new File(pictures, "bird.png").delete();
        choose(0);
        assertEquals("Download Failed. Please retry.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void turningWhileTheKeyListLoadsKeepsTheNewScreen() throws Exception {
        ArrayList<Runnable> pending = new ArrayList<Runnable>();
        // Collects AsyncTasks instead of running them, so the key list load started during setup
        // waits in pending until it is run by hand.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        ActivityController<GoogleImageSearchActivity> turned =
                Robolectric.buildActivity(GoogleImageSearchActivity.class, new Intent()).setup();
        // Restores the normal executor so the recreated activity's tasks run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        GoogleImageSearchActivity old = turned.get();
        // recreate destroys the first activity and builds a new one, while the held task still
        // belongs to the destroyed one.
        turned.recreate();
        // as the system does, close the windows the destroyed screen left open
        WindowManagerGlobal.getInstance().closeAll(old.getActivityToken(), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        pending.get(0).run(); // the old screen's key list comes in now
        shadowOf(Looper.getMainLooper()).idle();
        activity = turned.get();
        // The new activity must still reach a grid with an adapter, even though the old activity's
        // task finished after that screen was gone.
        waitFor(() -> grid().getAdapter() != null);
    }

    @Test
    public void backClosesTheScreen() {
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
