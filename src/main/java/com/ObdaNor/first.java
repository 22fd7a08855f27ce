package com.ObdaNor;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class first {

	/**
	 * The app's folder on external storage, ending in "/", or null when external storage is not mounted.
	 * The folder is made when missing.
	 */
	public static String getAppDir(Context context) {
		// Folder made via mkdirs; returned with a trailing "/" so callers can append file names.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
