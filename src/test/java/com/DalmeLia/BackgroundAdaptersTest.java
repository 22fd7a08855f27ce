/*
 * Robolectric tests for the two background adapters, each built for a category name. "Built In"
 * lists the app's bundled pictures, and any other name lists the drawables of installed packages
 * whose names end in backgrounds.pack plus that name. BundledImageAdapter gives 85 px thumbnails,
 * and a tap stores the drawable id and pack name in IMAGEr and IMAGEp before passing a view to the
 * listener. FullImageAdapter gives larger views and sets the same two fields through select.
 */
package com.DalmeLia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ObdaNor.R;
import com.ObdaNor.stickers.InstalledPacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundAdaptersTest {

    /**
     * The backgrounds.pack prefix is what makes a pack count for the "Space" category.
     */
    private static final String SPACE = "com.ObdaNor.backgrounds.pack.Space";

    private Activity activity;
    private final List<View> clicked = new ArrayList<>();
    /**
     * Records every view passed to the listener, so the tests can count clicks and read the view's
     * id.
     */
    private final View.OnClickListener listener = clicked::add;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds the row, clicks it, and runs posted work, so the adapter's fields and the forwarded
     * click are in place.
     */
    private ImageView tap(BundledImageAdapter adapter, int position) {
        ImageView image = (ImageView) adapter.getView(position, null, new FrameLayout(activity));
        image.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return image;
    }

    @Test
    public void bundledBuiltInGivesThumbnailsAndTapSetsImage() {
        BundledImageAdapter adapter = new BundledImageAdapter(activity, listener, "Built In");
        // The built-in set is expected to have 20 thumbnails, so position 19 is the last.
        assertEquals(20, adapter.getCount());
        ImageView image = tap(adapter, 19);
        Bitmap thumb = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(85, thumb.getWidth());
        assertEquals(85, thumb.getHeight());
        assertEquals(R.drawable.nasa3, adapter.IMAGEr);
        // Built-in pictures leave IMAGEp null, because they come from the app itself.
        assertNull(adapter.IMAGEp);
        assertEquals(1, clicked.size());
        // The listener receives a view with id 9989700 rather than the tapped image.
        assertEquals(9989700, clicked.get(0).getId());
    }

    @Test
    public void bundledPackTapSetsImageAndPackFromThePack() {
        InstalledPacks.install(activity, SPACE, R.drawable.b3, R.drawable.c2);
        BundledImageAdapter adapter = new BundledImageAdapter(activity, listener, "Space");
        assertEquals(2, adapter.getCount());
        tap(adapter, 1);
        assertEquals(R.drawable.c2, adapter.IMAGEr);
        assertEquals(SPACE, adapter.IMAGEp);
        assertEquals(9989700, clicked.get(0).getId());
    }

    @Test
    public void onlyBackgroundPacksOfThatNameAreRead() {
        InstalledPacks.install(activity, SPACE, R.drawable.b3, R.drawable.c2);
        // A pack under icons.pack is ignored even though its name ends in "Space", and the Sea
        // pack counts only for "Sea".
        InstalledPacks.install(activity, "com.ObdaNor.icons.pack.Space", R.drawable.sticker_ear);
        InstalledPacks.install(activity, "com.ObdaNor.backgrounds.pack.Sea", R.drawable.p1);
        assertEquals(2, new BundledImageAdapter(activity, listener, "Space").getCount());
        assertEquals(1, new BundledImageAdapter(activity, listener, "Sea").getCount());
    }

    @Test
    public void fullBuiltInGivesTheBackgroundsAndSelectSetsImage() {
        FullImageAdapter adapter = new FullImageAdapter(activity, listener, "Built In");
        // The full built-in list is expected to hold 23 backgrounds, from c1 at position 0 to
        // nasa3 at 22.
        assertEquals(23, adapter.getCount());
        // A null parent is passed, so these views must be creatable without one.
        ImageView image = (ImageView) adapter.getView(22, null, null);
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        adapter.select(0);
        assertEquals(R.drawable.c1, adapter.IMAGEr);
        adapter.select(22);
        assertEquals(R.drawable.nasa3, adapter.IMAGEr);
        assertNull(adapter.IMAGEp);
    }

    @Test
    public void fullPackSelectSetsImageAndPackFromThePack() {
        InstalledPacks.install(activity, SPACE, R.drawable.b3, R.drawable.c2);
        FullImageAdapter adapter = new FullImageAdapter(activity, listener, "Space");
        assertEquals("a pack counts its own pictures", 2, adapter.getCount());
        assertNotNull(((ImageView) adapter.getView(1, null, null)).getDrawable());
        adapter.select(1);
        assertEquals(R.drawable.c2, adapter.IMAGEr);
        assertEquals(SPACE, adapter.IMAGEp);
    }
}
