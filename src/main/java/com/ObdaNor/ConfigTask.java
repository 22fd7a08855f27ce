/*
 * Fetches a JSON settings document over HTTP into one static object, either directly through
 * load() or as a background task. As a task, it can show a progress dialog and then runs a
 * callback on the UI thread. Once loaded, the two getters hand out API keys from separate arrays
 * in round-robin order. Each getter has its own lock and index, so concurrent callers don't race.
 * Both return null until a load has succeeded.
 */
package com.ObdaNor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.tordatia.freecollage.common.Utils;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigTask extends AsyncTask<Void, Void, Void>  { 

	private boolean showProgress = false;
	
    public ConfigTask(boolean is_progress, Activity activity, Runnable onPostExecute) {
        super();
        showProgress = is_progress;
        mActivity = activity;
        mOnPostExecute = onPostExecute;
    }
     
	private static final String CONFIG_URL = "https://d.configsite.example/settings.json";
	
	/**
	 * Shared by every instance and both getters; it stays null if load fails, and a later
	 * successful load replaces it.
	 */
	private static JSONObject CONFIG;
	

	private final String issuerPublicCert = "";
	
	private static ReentrantLock next_search_lock = new ReentrantLock();
	/**
	 * Next position in "searchkeys", kept across calls; with 3 keys, successive calls return
	 * entries 0, 1, 2, 0.
	 */
	private static int currentSearchIndex = 0; 
	private static ReentrantLock next_flickr_lock = new ReentrantLock();
	private static int currentFlickrIndex = 0; 
	
	/**
	 * Any network or parse failure is rethrown wrapped, leaving CONFIG as it was.
	 */
	public static void load() throws Exception {

			try {
				String confStr = Utils.httpGet(CONFIG_URL);
				CONFIG = new JSONObject(confStr);
			} catch (Exception e) {
				throw new Exception("cannot load config from "
						+ CONFIG_URL, e);
			}

	}

	public static String getNextSearchKey() {
		if(null==CONFIG) return null;
		next_search_lock.lock();
			try {
				JSONArray conf = CONFIG.getJSONArray("searchkeys");
				if (null == conf || conf.length() < 1) {
					return null;
				}
				
				// rotate through the configured keys
				if (currentSearchIndex >= conf.length()) {
					// Wrapping before reading, not after incrementing, keeps the index valid if a
					// reload brings a shorter array.
					currentSearchIndex = 0;
				}
				 
				JSONObject obj = conf.getJSONObject(currentSearchIndex);
				
				++currentSearchIndex;

				return obj.getString("apikey");
			} catch (Exception e) {
				Log.e("CONFIG", "error getting key, current="+currentSearchIndex, e);
				return null;
			} finally {
				next_search_lock.unlock();
			}
		
	}
	
	public static String getNextFlikrhKey() {
		if(null==CONFIG) return null;
		next_flickr_lock.lock();
			try {
				JSONArray conf = CONFIG.getJSONArray("flikrkeys");
				if (null == conf || conf.length() < 1) {
					return null;
				}
				
				// rotate through the configured keys
				if (currentFlickrIndex >= conf.length()) {
					currentFlickrIndex = 0;
				}
				
				JSONObject obj = conf.getJSONObject(currentFlickrIndex);
				
				++currentFlickrIndex;

				// Reads "apiSkey" here, whereas search entries use "apikey".
				return obj.getString("apiSkey");
			} catch (Exception e) {
				Log.e("CONFIG", "error getting key, current="+currentFlickrIndex, e);
				return null;
			} finally {
				next_flickr_lock.unlock();
			}
		
	}
	
private ProgressDialog progress;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(null != progress) progress.dismiss();
		if(showProgress)
		progress = ProgressDialog.show(mActivity, "", "Please wait...");
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try 
		{
			ConfigTask.load();
		} 
		catch (Exception e) {
			// The failure is only logged, so the callback still runs and must cope with CONFIG
			// being null.
			Log.e("CONFIG", "error loading key", e);
		}
		return null;
	}

	private Activity mActivity;
	private Runnable mOnPostExecute;

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(null != progress) progress.dismiss();
		progress = null;
		if(null != mOnPostExecute) mOnPostExecute.run();
	}

}
