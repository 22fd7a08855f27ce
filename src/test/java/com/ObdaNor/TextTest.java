/*
 * Exercises the Text activity, where the user picks a category and then a font from two spinners.
 * It returns the typed text, the FILL or STROKE type, the font, the category and the size in its
 * result intent. Categories come from a built-in list, from installed packages named under
 * com.ObdaNor.fonts.pack whose content provider lists font names, from the /system/fonts folder,
 * and from a Get more entry that opens a market search. Helpers install such a pack, idle the main
 * looper, read a spinner's items as strings and pick an item by its text. Every test builds the
 * activity through start, so work posted during setup has run before the assertions.
 */
package com.ObdaNor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextTest {

	/** A font pack's content provider: column 1 holds the font names. */
	public static class PackProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, projection, selection and sort order and always returns the same two
		 * rows. Any query on a pack's authority therefore lists Curly and then Blocky, the order
		 * the font spinner is expected to show.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "name" });
			c.addRow(new Object[] { 1, "Curly" });
			c.addRow(new Object[] { 2, "Blocky" });
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Makes com.ObdaNor.fonts.pack.<name> visible three ways: as an installed package, as a result
	 * for the MAIN/LAUNCHER intent, and as the authority of a PackProvider. The category shown for
	 * it is the last part of the package name, so Fancy for this test's pack.
	 */
	static void installPack(String name) {
		String pkg = "com.ObdaNor.fonts.pack." + name;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ResolveInfo ri = new ResolveInfo();
		ri.serviceInfo = new ServiceInfo();
		ri.serviceInfo.packageName = pkg;
		ri.serviceInfo.name = pkg + ".FontService";
		ri.serviceInfo.applicationInfo = info.applicationInfo;
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).installPackage(info);
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
		// Robolectric registers the provider under the package name as its authority, so a query
		// on that authority reaches PackProvider.
		Robolectric.setupContentProvider(PackProvider.class, pkg);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads each adapter position through the spinner and turns it into text with String.valueOf.
	 * A spinner with no adapter gives an empty list instead of failing, so a spinner that was
	 * never filled compares equal to List.of().
	 */
	static List<String> items(Spinner s) {
		List<String> l = new ArrayList<String>();
		Adapter a = s.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			l.add(String.valueOf(s.getItemAtPosition(i)));
		}
		return l;
	}

	/**
	 * Runs create, start, resume and visible with the given intent, then idles so that work posted
	 * during setup has finished before the caller looks at the views.
	 */
	private static Text start(Intent intent) {
		ActivityController<Text> c = Robolectric.buildActivity(Text.class, intent).setup();
		idle();
		return c.get();
	}

	/**
	 * Selects an item by its text and idles so the selection listener runs. indexOf gives -1 for
	 * an item that is not in the list, so the item text must match exactly.
	 */
	private static void choose(Activity a, int spinnerId, String item) {
		Spinner s = (Spinner) a.findViewById(spinnerId);
		s.setSelection(items(s).indexOf(item));
		idle();
	}

	@Test
	public void builtInFontIsChosenAndReturnedWithTextTypeAndSize() {
		installPack("Fancy");
		Text a = start(new Intent());
		Spinner cat = (Spinner) a.findViewById(R.id.TextSpinner2);
		// The category list is a prompt, then Built In, then each installed pack by the last part
		// of its package name, then System and Get more...
		assertEquals(List.of("Select a category", "Built In", "Fancy", "System", "Get more..."), items(cat));

		choose(a, R.id.TextSpinner2, "Built In");
		Spinner font = (Spinner) a.findViewById(R.id.TextSpinner1);
		assertEquals(List.of("DejaVuSans"), items(font));
		TextView box = (TextView) a.findViewById(R.id.TextViewbox);
		assertNotNull(box.getTypeface());
		assertNotSame(Typeface.DEFAULT, box.getTypeface());

		box.setText("Hello");
		// Text_Stroke switches the type from the default FILL to STROKE, which the result carries
		// as the string STROKE.
		a.findViewById(R.id.Text_Stroke).performClick();
		((SeekBar) a.findViewById(R.id.TextSize)).setProgress(70);
		a.findViewById(R.id.TextButtonOK).performClick();
		idle();

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		// The returned text is the box text with one space added: Hello comes back as Hello plus a
		// space, and an empty box gives a single space, as fillIsTheDefaultType checks.
		assertEquals("Hello ", r.getStringExtra("txt"));
		assertEquals("STROKE", r.getStringExtra("type"));
		assertEquals("DejaVuSans", r.getStringExtra("font"));
		assertEquals("Built In", r.getStringExtra("category"));
		assertEquals(70, r.getIntExtra("size", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void okOnPromptOrGetMoreOnlyToastsAndGetMoreOpensMarketSearch() {
		Text a = start(new Intent());
		a.findViewById(R.id.TextButtonOK).performClick();
		idle();
		// Pressing OK while the category is still the prompt only shows the Text1 string as a
		// toast and leaves the activity open.
		assertEquals(a.getString(R.string.Text1), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// Choosing Get more... starts a VIEW intent for a market search on the pack prefix. After
		// that the category spinner still holds no usable category, so a second OK toasts again.
		choose(a, R.id.TextSpinner2, "Get more...");
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=com.ObdaNor.fonts.pack", market.getDataString());

		ShadowToast.reset();
		a.findViewById(R.id.TextButtonOK).performClick();
		idle();
		assertEquals(a.getString(R.string.Text1), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void fillIsTheDefaultType() {
		Text a = start(new Intent());
		choose(a, R.id.TextSpinner2, "Built In");
		a.findViewById(R.id.TextButtonOK).performClick();
		assertEquals("FILL", shadowOf(a).getResultIntent().getStringExtra("type"));
		assertEquals(" ", shadowOf(a).getResultIntent().getStringExtra("txt"));
		// Without touching the seek bar, the size is 50.
		assertEquals(50, shadowOf(a).getResultIntent().getIntExtra("size", 0));
	}

	@Test
	public void extrasShowTextCategoryAndFontChosen() {
		// Category and font extras are matched without regard to case: built in selects Built In,
		// dejavusans selects DejaVuSans, and the box takes that font's typeface.
		Text a = start(new Intent().putExtra("txt", "Again").putExtra("font", "dejavusans").putExtra("cat", "built in"));
		assertEquals("Again", ((TextView) a.findViewById(R.id.TextViewbox)).getText().toString());
		assertEquals("Built In", ((Spinner) a.findViewById(R.id.TextSpinner2)).getSelectedItem());
		assertEquals("DejaVuSans", ((Spinner) a.findViewById(R.id.TextSpinner1)).getSelectedItem());
		assertNotNull(((TextView) a.findViewById(R.id.TextViewbox)).getTypeface());
	}

	@Test
	public void fontExtraWithACategoryThatListsNoFontsOpensWithoutFonts() {
		// Fancy is not installed in this test, so the category extra matches no entry. The
		// category stays on the prompt and the font spinner stays empty, even though a font extra
		// was given.
		Text a = start(new Intent().putExtra("txt", "Again").putExtra("font", "Curly").putExtra("cat", "Fancy"));
		assertEquals("Select a category", ((Spinner) a.findViewById(R.id.TextSpinner2)).getSelectedItem());
		assertEquals(List.of(), items((Spinner) a.findViewById(R.id.TextSpinner1)));
	}

	@Test
	public void systemListsTheFontsOfTheSystemFolderAndChoosingOneSetsTheTypeface() throws Exception {
		// the code reads the fixed folder /system/fonts: the test puts a font there (root, as on these machines) and takes it away
		File dir = new File("/system/fonts");
		// madeFrom is the topmost folder this test creates. It is /system when that folder is
		// missing, /system/fonts when only the fonts folder is missing, and null when both exist,
		// in which case cleanup removes only the font file.
		File madeFrom = dir.getParentFile().exists() ? (dir.exists() ? null : dir) : dir.getParentFile();
		File font = new File(dir, "ZoomDrawSystemSans.ttf");
		dir.mkdirs();
		// Copies the bundled DejaVuSans asset, found by a path relative to the module folder, so
		// the folder holds a real font. The spinner shows it by its file name without .ttf.
		Files.copy(new File("src/main/assets/fonts/DejaVuSans.ttf").toPath(), font.toPath());
		try {
			Text a = start(new Intent());
			choose(a, R.id.TextSpinner2, "System");
			assertTrue(items((Spinner) a.findViewById(R.id.TextSpinner1)).contains("ZoomDrawSystemSans"));
			TextView box = (TextView) a.findViewById(R.id.TextViewbox);
			Typeface before = box.getTypeface();
			choose(a, R.id.TextSpinner1, "ZoomDrawSystemSans");
			assertNotNull(box.getTypeface());
			assertNotSame(before, box.getTypeface());
			a.findViewById(R.id.TextButtonOK).performClick();
			assertEquals("System", shadowOf(a).getResultIntent().getStringExtra("category"));
			assertEquals("ZoomDrawSystemSans", shadowOf(a).getResultIntent().getStringExtra("font"));
		} finally {
			font.delete();
			// Walks up from /system/fonts, deleting each folder, and stops after madeFrom, so
			// folders that existed before the test are kept. File.delete returns false and leaves
			// a folder in place if it still holds other files.
			for (File d = dir; madeFrom != null && d != null; d = d.getParentFile()) {
				d.delete();
				if (d.equals(madeFrom)) break;
			}
		}
	}

	@Test
	public void installedPackIsACategoryThatListsItsProvidersFonts() {
		installPack("Fancy");
		Text a = start(new Intent());
		choose(a, R.id.TextSpinner2, "Fancy");
		Spinner font = (Spinner) a.findViewById(R.id.TextSpinner1);
		// The font spinner lists the provider's rows in cursor order. Selecting position 1 returns
		// Blocky with the category Fancy.
		assertEquals(List.of("Curly", "Blocky"), items(font));
		font.setSelection(1);
		idle();
		a.findViewById(R.id.TextButtonOK).performClick();
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("Blocky", r.getStringExtra("font"));
		assertEquals("Fancy", r.getStringExtra("category"));
	}

	@Test
	public void otherPackagesAreNoCategories() {
		installPack("Fancy");
		// A launcher entry outside the pack prefix, here com.example.fonts, must not become a
		// category, so the list is the same as with Fancy alone.
		ResolveInfo other = new ResolveInfo();
		other.serviceInfo = new ServiceInfo();
		other.serviceInfo.packageName = "com.example.fonts";
		other.serviceInfo.name = "com.example.fonts.S";
		other.serviceInfo.applicationInfo = new ApplicationInfo();
		other.serviceInfo.applicationInfo.packageName = "com.example.fonts";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), other);
		Text a = start(new Intent());
		assertEquals(List.of("Select a category", "Built In", "Fancy", "System", "Get more..."),
				items((Spinner) a.findViewById(R.id.TextSpinner2)));
	}
}
