/*
 * Lets the user search for images, pages through the results in a grid, and returns a chosen
 * full-size image to the caller. onCreate sizes the grid cells, sets up the shared image loader
 * and starts TaskApiKeyList; its onPostExecute calls InitView, so the grid and search box are only
 * wired after that task finishes. searchForImages starts GetImagesTask, which reports back through
 * onImagesReady, and the adapter reads results from the static lists in GoogleImages. Scrolling
 * near the end requests the next page through InfiniteGridView. Tapping a cell downloads its full
 * URL to a temp file and finishes with RESULT_OK.
 */
package com.tordatia.freecollage.google.imagesearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ObdaNor.R;
import com.tordatia.freecollage.BaseAdmobActivity;
import com.tordatia.freecollage.common.GlobalConst;
import com.tordatia.freecollage.common.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleImageSearchActivity extends BaseAdmobActivity implements
		View.OnClickListener, GetImagesTask.Callbacks {

	GoogleImageAdapter m_adapterGoogleImage;
	EditText m_editSearchKey;
	/**
	 * Shared by both tasks: each dismisses any dialog still showing before opening its own, and
	 * sets this back to null when it is done.
	 */
	ProgressDialog m_dlgWait = null;
	/**
	 * Holds only the most recently started task, so onDestroy cancels that one alone.
	 */
	AsyncTask<Void, Void, Void> m_task;
	private LinearLayout mFooter;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Set when a page fails. It stops onNearTheEnd from requesting more pages until
	 * searchForImages clears it on the next search.
	 */
	private boolean mFailed = false;
	/**
	 * Trimmed query text. While it is empty, searchForImages does nothing and isNearEnd stays
	 * false.
	 */
	private String mSearchStr = "";
	/**
	 * Start index of the next page: 1 on a fresh search, then the nextStartIndex passed to
	 * onImagesReady.
	 */
	private int mSearchQueryIndex = 1;

	private GridView mGridView;
	private InfiniteGridView mInfiniteGridView;
	List<String> m_lstApiKeys = null;
	/**
	 * Used as the cell height too, so grid cells come out square.
	 */
	int m_nItemWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_image_search);

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.no_image_camera)
				.showImageOnFail(R.drawable.no_image_camera).cacheInMemory(true)
				.cacheOnDisc(true).build();
		showAdBannerAtTop();

		Display display = getWindowManager().getDefaultDisplay();
		int _nScreenWidth = display.getWidth();
		// Subtracts one spacing per gap, counting both outer edges, so columns + 1 gaps. Example:
		// width 1080, spacing 8, 3 columns gives 1080 - 8*4 = 1048, then 1048 / 3 = 349 px per
		// cell after integer division.
		int _nRealSpaceWidth = _nScreenWidth
				- getResources().getDimensionPixelSize(
						R.dimen.grid_item_spacing)
				* (getResources().getInteger(R.integer.google_grid_col_count) + 1);
		m_nItemWidth = _nRealSpaceWidth
				/ getResources().getInteger(R.integer.google_grid_col_count);

		findViewById(R.id.btnBack).setOnClickListener(this);
		mFooter = (LinearLayout) getLayoutInflater().inflate(
				R.layout._bottom_google_image_loading, null);
		m_adapterGoogleImage = new GoogleImageAdapter(this, mFooter);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Sets up the global singleton that the adapter's displayImage calls rely on.
		ImageLoader.getInstance().init(config);

		// The saved state is carried into the task, because InitView only runs from its
		// onPostExecute.
		m_task = new TaskApiKeyList(savedInstanceState).execute();

		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer(this.getClass().getName() + " Timer");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With cancel(false) the background step is not interrupted, but AsyncTask then calls
		// onCancelled instead of onPostExecute.
		m_task.cancel(false);
		if (m_dlgWait != null) {
			m_dlgWait.dismiss();
		}
		timer.cancel();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_adapterGoogleImage.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putString(sStateSearchString, mSearchStr);
		state.putInt(sStateStartIndex, mSearchQueryIndex);
		// mInfiniteGridView is assigned only once InitView has run. Before that this throws, and
		// the loading flag is left out of the bundle.
		try {
			state.putBoolean(sStateGridViewLoading, mInfiniteGridView
					.isLoading().get());
		} catch (Exception ex) {
		}
		state.putBoolean(sStateFailed, mFailed);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void InitView(Bundle savedInstanceState) {
		mGridView = (GridView) findViewById(R.id.PhoneImageGrid);
		mInfiniteGridView = new InfiniteGridView(mGridView, mFooter,
				new InfiniteGridView.Callbacks() {
					@Override
					public void onNearTheEnd() {
						if (!mFailed) {
							searchForImages(false);
						}
					}

					@Override
					public boolean isNearEnd(int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Near the end means the row after the last visible one lies past the
						// total row count. Example with 3 columns: first 9 and visible 6 give 15 /
						// 3 = 5, plus 1 makes 6; 16 items (15 images plus the footer) give 16 / 3
						// = 5, and 6 > 5 is true.
						return mSearchStr.length() >= 1
								&& (m_adapterGoogleImage.getLastVisibleRow(
										firstVisibleItem, visibleItemCount) + 1) > m_adapterGoogleImage
										.getTotalRows(totalItemCount);
					}
				});
		mInfiniteGridView.hideRefreshView();

		// Saved values are restored before the adapter is attached. The query box is still set
		// empty below, so a restored query is not shown in it.
		if (savedInstanceState != null) {
			mSearchStr = savedInstanceState.getString(sStateSearchString);
			mSearchQueryIndex = savedInstanceState.getInt(sStateStartIndex);
			mFailed = savedInstanceState.getBoolean(sStateFailed);
			boolean isLoading = savedInstanceState
					.getBoolean(sStateGridViewLoading);
			if (isLoading) {
				mInfiniteGridView.showRefreshView();
			} else {
				mInfiniteGridView.hideRefreshView();
			}
		}

		mGridView.setAdapter(m_adapterGoogleImage);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns null for the footer position, so tapping the loading row starts
				// no download.
				if (parent.getItemAtPosition(position) != null) {
					m_task = new TaskDownloadImage(position).execute();
				}
			}
		});

		mInfiniteGridView.setScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Set the column count and item height once the grid has been laid out
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// This listener fires on every layout pass. The zero check makes the
						// column count and cell height get applied only once.
						if (m_adapterGoogleImage.getNumColumns() == 0) {
							final int numColumns = getResources().getInteger(
									R.integer.google_grid_col_count);
							if (numColumns > 0) {
								m_adapterGoogleImage.setNumColumns(numColumns);
								m_adapterGoogleImage
										.setItemHeight(m_nItemWidth);
							}
						}
					}
				});

		findViewById(R.id.imgBtnSearch).setOnClickListener(this);
		m_editSearchKey = (EditText) findViewById(R.id.editSearchKey);
		String strPrevKey = "";
		m_editSearchKey.setText(strPrevKey);
		m_editSearchKey
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the search action is consumed. Returning false leaves any other
						// editor action to default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							doNewSearch();
							handled = true;
						}
						return handled;
					}
				});

	}

	private void doNewSearch() {
		// Whitespace-only input is ignored after trimming, but the keyboard is still hidden.
		mSearchStr = m_editSearchKey.getText().toString().trim();
		if (mSearchStr.length() > 0) {
			searchForImages(true);
		}
		try {
			InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null)
				mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgBtnSearch:
			doNewSearch();
			break;
		case R.id.btnBack:
			GoogleImageSearchActivity.this.finish();
			break;
		}
	}

	private static final String sStateSearchString = "ImageGridFragment.STATE_SEARCH_STRING";
	private static final String sStateStartIndex = "ImageGridFragment.STATE_START_INDEX";
	private static final String sStateGridViewLoading = "ImageGridFragment.STATE_GRID_VIEW_LOADING";
	private static final String sStateFailed = "ImageGridFragment.STATE_FAILED";
	private static final String TAG = "ImageGridFragment";

	/**
	 * fresh replaces both GoogleImages lists and resets the start index to 1. Otherwise the next
	 * page is requested from mSearchQueryIndex. Notifying the adapter before the task runs makes a
	 * cleared list show right away, with only the loading footer.
	 */
	public void searchForImages(boolean fresh) {
		assert mSearchStr != null;
		if (mSearchStr.length() < 1) {
			return;
		} else {
			mFailed = false;
			if (fresh) {
				GoogleImages.imageThumbUrls = new ArrayList<String>();
				GoogleImages.imageUrls = new ArrayList<String>();
				mSearchQueryIndex = 1;
			}
			mInfiniteGridView.showRefreshView();
			m_adapterGoogleImage.notifyDataSetChanged();
			GetImagesTask task = new GetImagesTask(this, mSearchQueryIndex,
					fresh);
			task.execute(mSearchStr);
		}
	}

	@Override
	public void onImagesReady(boolean successful,
			GetImagesTask.GetImagesTaskError error, int nextStartIndex) {
		// On success the start index advances for the next page. On failure mFailed stops paging.
		// MAX_REACHED ends paging without a toast, since it is not treated as an error to report.
		// The footer is hidden in every case.
		if (successful) {
			mSearchQueryIndex = nextStartIndex;
			m_adapterGoogleImage.notifyDataSetChanged();
		} else {
			mFailed = true;
			if (error != GetImagesTask.GetImagesTaskError.MAX_REACHED) {
				Toast.makeText(this, R.string.query_failed, Toast.LENGTH_LONG)
						.show();
			}
		}
		mInfiniteGridView.hideRefreshView();
	}

	/**
	 * Shows only complete rows of thumbnails, followed by one footer item that holds the loading
	 * view.
	 */
	class GoogleImageAdapter extends BaseAdapter {
		private final Context mContext;
		private int mItemHeight = 0;
		private int mNumColumns = 0;
		private LinearLayout mFooter;
		private AbsListView.LayoutParams mImageViewLayoutParams;

		public GoogleImageAdapter(Context c, LinearLayout l) {
			mContext = c;
			mFooter = l;
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getCount() {
			// Example with 3 columns: 10 thumbnails give 10 / 3 * 3 = 9 images plus the footer, so
			// getCount returns 10. If rounding gives 0, GoogleImages.getCount falls back to the
			// list size, so 2 results with 3 columns still show both.
			if (mNumColumns < 2) {
				GoogleImages.setCount(GoogleImages.imageThumbUrls.size());
			} else {
				GoogleImages.setCount(GoogleImages.imageThumbUrls.size()
						/ mNumColumns * mNumColumns);
			}
			return GoogleImages.getCount() == 0 ? 1
					: GoogleImages.getCount() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The last position is always the footer: null item, id 0 and view type 1.
			return position == getCount() - 1 ? null : GoogleImages.imageThumbUrls
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position == getCount() - 1 ? 0 : position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == getCount() - 1 ? 1 : 0;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			View mView = convertView;
			// The same footer view instance is returned every time and is never recycled as an
			// image cell.
			if (position == getCount() - 1) {
				mView = mFooter;
				return mView;
			}
			ImageView imageView;
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				imageView = new ImageView(mContext);
				mView = imageView;
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(mImageViewLayoutParams);
			} else {
				mView = convertView;
				imageView = (ImageView) convertView;
			}

			// A recycled view may still carry params from before setItemHeight changed the height,
			// so they are replaced here.
			if (imageView.getLayoutParams().height != mItemHeight) {
				imageView.setLayoutParams(mImageViewLayoutParams);
			}

			// Load the image asynchronously into the ImageView
			imageLoader.displayImage(
					GoogleImages.imageThumbUrls.get(position), imageView,
					options, null);
			return mView;
		}

		/**
		 * An unchanged height is a no-op. Otherwise new params are built and the grid is redrawn
		 * so existing cells pick them up.
		 */
		public void setItemHeight(int height) {
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
			notifyDataSetChanged();
		}

		public void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
		}

		public int getNumColumns() {
			return mNumColumns;
		}

		/**
		 * Before the column count is known (0), each item counts as its own row. This also avoids
		 * dividing by zero.
		 */
		public int getTotalRows(int totalItems) {
			return mNumColumns != 0 ? totalItems / mNumColumns : totalItems;
		}

		public int getLastVisibleRow(int first, int visibleCount) {
			int lastVisibleItem = first + visibleCount;
			return mNumColumns != 0 ? lastVisibleItem / mNumColumns
					: lastVisibleItem;
		}
	}

	private final static long amznAD_DELAY = 40 * 1000;
	private static Timer timer = null;

	/**
	 * Builds the key list from the built-in constants, then adds each entry of the downloaded JSON
	 * "apikeys" array whose "usable" is true and whose "apikey" is not blank. If the download
	 * fails, only the built-in keys remain. If parsing fails, only keys added before the failing
	 * entry remain. InitView runs in every case.
	 */
	private class TaskApiKeyList extends AsyncTask<Void, Void, Void> {
		String m_strRep = "";
		boolean m_bFailed = false;
		Bundle m_bundle;

		public TaskApiKeyList(Bundle bundle) {
			m_bundle = bundle;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			// The dialog stays up until onPostExecute, so the screen cannot be used before
			// InitView has run.
			m_dlgWait = ProgressDialog.show(GoogleImageSearchActivity.this,
					"", "Please wait...");

			m_lstApiKeys = new ArrayList<String>();
			for (int i = 0; i < GlobalConst.GOOGLE_CUSTOM_SEARCH_API_KEYS.length; i++) {
				m_lstApiKeys.add(GlobalConst.GOOGLE_CUSTOM_SEARCH_API_KEYS[i]);
			}

			m_bFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.getHttpSSL(GoogleImageSearchActivity.this,
						"https://data.collage-app.example/api/keys.txt");
			} catch (Exception e) {
				e.printStackTrace();
				m_bFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			if (!m_bFailed) {
				try {
					JSONObject jsonObj = new JSONObject(m_strRep);
					JSONArray jsonArrKeys = jsonObj.getJSONArray("apikeys");
					for (int i = 0; i < jsonArrKeys.length(); i++) {
						JSONObject jsonKeyInfo = jsonArrKeys.getJSONObject(i);
						boolean bUsable = jsonKeyInfo.getBoolean("usable");
						if (bUsable) {
							String strApiKey = jsonKeyInfo.getString("apikey");
							if (strApiKey.trim().length() > 0) {
								m_lstApiKeys.add(strApiKey);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			InitView(m_bundle);
		}

	}

	/**
	 * Looks up the full-size URL by grid position when the task is built. An index outside
	 * imageUrls leaves the URL empty.
	 */
	private class TaskDownloadImage extends AsyncTask<Void, Void, Void> {
		String m_strUrl = "";
		boolean bDownloadResult = false;

		public TaskDownloadImage(int nIdx) {
			try {
				m_strUrl = GoogleImages.imageUrls.get(nIdx);
			} catch (Exception ex) {
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = ProgressDialog.show(GoogleImageSearchActivity.this,
					"", "Downloading...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			bDownloadResult = Utils.downloadImage_with_Get(m_strUrl,
					GlobalConst.GOOGLE_TEMP_FILE);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			// Success needs both a completed download and a file recognized as an image. Otherwise
			// a message is shown and the activity stays open.
			if (bDownloadResult) {
				if (Utils.isImageFile(GlobalConst.GOOGLE_TEMP_FILE)) {
					setResult(RESULT_OK);
					GoogleImageSearchActivity.this.finish();
				} else {
					Toast.makeText(GoogleImageSearchActivity.this,
							R.string.msg_only_thumb, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(GoogleImageSearchActivity.this,
						"Download Failed. Please retry.", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
