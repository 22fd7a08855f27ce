package com.ObdaNor.stickers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: installs an icon or background pack whose content provider lists image ids. */
public class InstalledPacks {

    /** The pack's provider (authority = package name): one row (_id, image id) per image. */
    public static class PackProvider extends ContentProvider {
        /**
         * Must be set before the first query; it is read on every query, so a later assignment
         * replaces the rows.
         */
        int[] ids;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "image"});
            // _id is the row index 0..n-1, and the image column holds a resource id.
            for (int i = 0; i < ids.length; i++) cursor.addRow(new Object[] {i, ids[i]});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Installs the package; a pack also gets its provider and, for its images, this app's resources. */
    public static void install(Context context, String packageName, int... ids) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        // Without ids, only the package is installed, with no provider.
        if (ids.length > 0) {
            Robolectric.setupContentProvider(PackProvider.class, packageName).ids = ids;
            // The image ids are this app's resource ids, so the pack's resources are this app's.
            ShadowPackageManager.resources.put(packageName, context.getResources());
        }
    }
}
