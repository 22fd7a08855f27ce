/*
 * Wraps a GridView's scroll listener to ask for more items when the callbacks judge the visible
 * range to be near the end. The loading flag, set by showRefreshView and cleared by
 * hideRefreshView, blocks further requests while the footer is showing. Callers should therefore
 * show the footer as they start loading, or every scroll event near the end triggers another
 * request.
 */
package com.tordatia.freecollage.google.imagesearch;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Makes a GridView endless: when a scroll brings it near its end, asks for
 * more; the footer shows while more is loading.
 */
public class InfiniteGridView {

	public interface Callbacks {
		void onNearTheEnd();

		boolean isNearEnd(int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}

	private final GridView mGridView;
	private final View mFooter;
	private final Callbacks mCallbacks;
	/**
	 * An AtomicBoolean, so code on other threads can read or set it.
	 */
	private final AtomicBoolean mLoading = new AtomicBoolean(false);

	public InfiniteGridView(GridView gridView, View footer, Callbacks callbacks) {
		mGridView = gridView;
		mFooter = footer;
		mCallbacks = callbacks;
	}

	/**
	 * The given listener must not be null; both events are forwarded to it before the end-of-list
	 * check.
	 */
	public void setScrollListener(final AbsListView.OnScrollListener listener) {
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listener.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
				// onScroll fires many times per gesture, and this flag is what stops the repeated
				// onNearTheEnd calls.
				if (!mLoading.get()
						&& mCallbacks.isNearEnd(firstVisibleItem,
								visibleItemCount, totalItemCount)) {
					mCallbacks.onNearTheEnd();
				}
			}
		});
	}

	public void showRefreshView() {
		mLoading.set(true);
		mFooter.setVisibility(View.VISIBLE);
	}

	public void hideRefreshView() {
		mLoading.set(false);
		mFooter.setVisibility(View.GONE);
	}

	/**
	 * Returns the live flag itself, so setting it changes the loading state without showing or
	 * hiding the footer.
	 */
	public AtomicBoolean isLoading() {
		return mLoading;
	}
}
