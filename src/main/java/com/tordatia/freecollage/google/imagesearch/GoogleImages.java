/*
 * Holds the search results as parallel static lists of full and thumbnail URLs, plus a row-rounded
 * count that falls back to the list size when below one.
 */
package com.tordatia.freecollage.google.imagesearch;

import java.util.ArrayList;
import java.util.List;

public class GoogleImages {

	private static int count = 0;
	public static List<String> imageUrls = new ArrayList<String>();
	public static List<String> imageThumbUrls = new ArrayList<String>();


	public static int getCount() {
		assert(imageUrls.size() == imageThumbUrls.size());
		return count < 1 ? imageUrls.size() : count;
	}

	public static void setCount(int _count) {
		count = _count;
	}
}
