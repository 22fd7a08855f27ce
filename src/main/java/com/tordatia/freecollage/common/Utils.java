/*
 * Static helpers for the collage screens. The first scales pictures down while decoding them. Two
 * more fetch a GET body as a string or into a file, and both share openGet, which rejects any
 * response other than 200, and copy, which streams the body. The last checks whether a file
 * decodes as an image.
 */
package com.tordatia.freecollage.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * decode the picture file scaled down so that its longer side stays within
	 * maxSize. null when it can't be read.
	 */
	public static Bitmap getSafeDecodeBitmap(String strPath, int maxSize,
			Context context) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strPath, opts);
			// A file that can't be read as a picture leaves outWidth or outHeight at 0 or below,
			// so null is returned.
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Doubles the sample until the longer side fits. For 4000x3000 with maxSize 1024: 4000
			// and 2000 are too big, 4000/4 = 1000 fits, so sample is 4 and the result is about
			// 1000x750.
			while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSize) {
				sample *= 2;
			}
			// Fresh options are needed because the old ones still have inJustDecodeBounds set,
			// which would return no pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(strPath, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** the body of a GET on strUrl; throws when the request fails. */
	public static String getHttpSSL(Context context, String strUrl)
			throws IOException {
		HttpURLConnection conn = openGet(strUrl);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(conn.getInputStream(), out);
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** saves the body of a GET on strUrl to strFile; true when saved. */
	public static boolean downloadImage_with_Get(String strUrl, String strFile) {
		try {
			HttpURLConnection conn = openGet(strUrl);
			try {
				File file = new File(strFile);
				// A bare file name has no parent, so mkdirs is only called when there is one.
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				OutputStream out = new FileOutputStream(file);
				try {
					copy(conn.getInputStream(), out);
				} finally {
					out.close();
				}
				return true;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any failure, including a status other than 200 thrown by openGet, is reported as
			// false rather than thrown.
			return false;
		}
	}

	/** whether the file decodes as a picture. */
	public static boolean isImageFile(String strPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strPath, opts);
		return opts.outWidth > 0 && opts.outHeight > 0;
	}

	private static HttpURLConnection openGet(String strUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl)
				.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		// getResponseCode sends the request. The connection is closed before throwing, because the
		// caller never receives it.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + strUrl);
		}
		return conn;
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		// Only the input stream is closed here; the caller owns and closes the output.
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
