package com.tordatia.freecollage.common;

import java.io.File;

public class GlobalConst {

	/** API keys of the Custom Search JSON API; the key list downloaded at start adds more. */
	public static final String[] GOOGLE_CUSTOM_SEARCH_API_KEYS = { "YOUR_API_KEY" };

	/** the search engine (cx) the image search asks. */
	public static final String GOOGLE_CUSTOM_SEARCH_ENGINE_ID = "YOUR_SEARCH_ENGINE_ID";

	/** where the picture chosen in the image search is saved. */
	public static final String GOOGLE_TEMP_FILE = new File(
			System.getProperty("java.io.tmpdir"), "google_temp.jpg").getPath();

	/**
	 * the Custom Search JSON API's address: the system property
	 * "imagesearch.url" when set (a run points it at a stand-in), else the real
	 * service.
	 */
	public static String getCustomSearchUrl() {
		// The property is read on every call, so setting it after class loading still takes
		// effect.
		return System.getProperty("imagesearch.url",
				"https://www.googleapis.com/customsearch/v1");
	}
}
