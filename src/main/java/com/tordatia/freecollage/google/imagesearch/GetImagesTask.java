/*
 * Fetches one page of image results for the query on a background thread and, on the main thread,
 * appends the full links and thumbnail links to the shared GoogleImages lists, clearing them first
 * for a fresh search. The caller passes the start index returned by the previous page. The
 * callback then receives success, an error kind, and the next page's start index, which stays 0
 * when the response names no next page. That 0 makes the following task stop at once with
 * MAX_REACHED.
 */
package com.tordatia.freecollage.google.imagesearch;

import android.os.AsyncTask;

import com.tordatia.freecollage.common.GlobalConst;
import com.tordatia.freecollage.common.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one page of image results from the Custom Search JSON API
 * (searchType=image) for the query it is run with, and adds the links and
 * thumbnail links to GoogleImages.
 */
public class GetImagesTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * MAX_REACHED covers both a page with no results and having no next page; QUERY_FAILED covers
	 * any exception during the request or the parsing.
	 */
	public enum GetImagesTaskError {
		MAX_REACHED, QUERY_FAILED
	}

	public interface Callbacks {
		void onImagesReady(boolean successful, GetImagesTaskError error,
				int nextStartIndex);
	}

	private final Callbacks mCallbacks;
	private final int mStartIndex;
	private final boolean mFresh;
	private final List<String> mLinks = new ArrayList<String>();
	private final List<String> mThumbLinks = new ArrayList<String>();
	private GetImagesTaskError mError = null;
	private int mNextStartIndex = 0;

	public GetImagesTask(Callbacks callbacks, int startIndex, boolean fresh) {
		mCallbacks = callbacks;
		mStartIndex = startIndex;
		mFresh = fresh;
	}

	@Override
	protected Boolean doInBackground(String... query) {
		// no next page was given for the last one
		if (mStartIndex < 1) {
			mError = GetImagesTaskError.MAX_REACHED;
			return false;
		}
		try {
			// Uses the activity's downloaded key list when the callbacks object is that activity
			// and the list is set, otherwise the built-in constants. An empty list makes
			// nextInt(0) throw, which ends as QUERY_FAILED.
			List<String> keys = mCallbacks instanceof GoogleImageSearchActivity
					&& ((GoogleImageSearchActivity) mCallbacks).m_lstApiKeys != null
					? ((GoogleImageSearchActivity) mCallbacks).m_lstApiKeys
					: Arrays.asList(GlobalConst.GOOGLE_CUSTOM_SEARCH_API_KEYS);
			String key = keys.get(new Random().nextInt(keys.size()));
			// Every value is URL-encoded. start is the page offset, and the guard above keeps it
			// at 1 or more.
			String url = GlobalConst.getCustomSearchUrl() + "?key="
					+ URLEncoder.encode(key, "UTF-8") + "&cx="
					+ URLEncoder.encode(GlobalConst.GOOGLE_CUSTOM_SEARCH_ENGINE_ID, "UTF-8")
					+ "&q=" + URLEncoder.encode(query[0], "UTF-8")
					+ "&searchType=image&start=" + mStartIndex;
			JSONObject json = new JSONObject(Utils.getHttpSSL(null, url));
			JSONArray items = json.optJSONArray("items");
			// A response without items yields no links. An item missing link or
			// image.thumbnailLink throws, and then the whole page fails.
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				mLinks.add(item.getString("link"));
				mThumbLinks.add(item.getJSONObject("image").getString(
						"thumbnailLink"));
			}
			JSONArray nextPage = json.optJSONObject("queries") == null ? null
					: json.getJSONObject("queries").optJSONArray("nextPage");
			if (nextPage != null && nextPage.length() > 0) {
				mNextStartIndex = nextPage.getJSONObject(0).getInt("startIndex");
			}
			// An empty page counts as the end even if a next-page index was read.
			if (mLinks.isEmpty()) {
				mError = GetImagesTaskError.MAX_REACHED;
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			mError = GetImagesTaskError.QUERY_FAILED;
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean successful) {
		// Runs on the main thread, so the shared lists are only changed here. Links and thumbnails
		// are added together, so the same index in each list refers to the same result.
		if (successful) {
			if (mFresh) {
				GoogleImages.imageUrls.clear();
				GoogleImages.imageThumbUrls.clear();
			}
			GoogleImages.imageUrls.addAll(mLinks);
			GoogleImages.imageThumbUrls.addAll(mThumbLinks);
		}
		mCallbacks.onImagesReady(successful, mError, mNextStartIndex);
	}
}
