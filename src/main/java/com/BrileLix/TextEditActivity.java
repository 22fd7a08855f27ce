/*
 * Lets the user type text, style it with a size, color, frame and font, and preview it; it then
 * returns a bitmap snapshot of that preview and the chosen settings to the calling activity. Fonts
 * come from one of three sources, picked with the category spinner: font files bundled in assets
 * and listed in a raw resource, font files found through FontManager under /system/fonts, or
 * separately installed font-pack apps found as launcher services and read through their content
 * providers. Each category choice fills the font spinner with a matching adapter, and each font
 * choice loads that typeface into the preview. Extras passed in restore an earlier edit. The
 * PassedFont flag makes the next category callback skip one rebuild, so a restored font selection
 * survives it. The OK button checks the category and then calls end(), which builds the result.
 */
package com.BrileLix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ObdaNor.FontManager;
import com.ObdaNor.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TextEditActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	/**
	 * -1 means no frame. SetFrame ignores -1, so this stays -1 unless the caller passes a frame
	 * id.
	 */
	private int mFrameResId = -1;
	private String mText = "Preview";
	private int mPadding = 0;
	/**
	 * Text size in sp. From the seek bar it is always progress + 6, so progress 0 gives 6 sp.
	 */
	private int mSize = 10;
	private int mStyle = 0;
	/**
	 * Keeps its initial 0 in this class. end() returns it under KEY_RETURN_TYPEFACE, and
	 * SetTypeface reads it as an adapter index.
	 */
	private int mPosition = 0;
	/**
	 * Set to true once onCreate has restored a font selection from the extras. The next
	 * TextCategory callback clears it instead of rebuilding the font spinner.
	 */
	private Boolean PassedFont = false;

	private TextView mTextPreview;
	private ColorDialog dialog;

	private int mColor;
	private SeekBar mBarFontSize;
	private FontAdapter adapter;
	private Button TextOK;
	public MyArrayAdapter mySpinnerArrayAdapter;
	public SystemFontAdapter mySpinnerArrayFontAdapter;

	private Button TextCancel;
	private Spinner TextSpinner;
	private Spinner CatSpinner;
	private Typeface mTypeface;
	/**
	 * Set in onCreate to 35% of the display size. end() uses them as limits for the returned
	 * bitmap.
	 */
	private int mMaxWidth;
	private int mMaxHeight;

	/**
	 * Captures the preview TextView from its drawing cache, shrinks the image if it is too large,
	 * and returns it with every setting in a RESULT_OK intent. If no cache bitmap exists, a toast
	 * is shown and the screen stays open.
	 */
	private void end() {
		mTextPreview.buildDrawingCache();
		Bitmap bitmap = mTextPreview.getDrawingCache();
		if (bitmap != null) {
			// If either side reaches its limit, the width becomes mMaxWidth and the height keeps
			// the aspect ratio. Example: a 800x200 cache with mMaxWidth 378 gives newHeight
			// 200*378/800 = 94.
			if (bitmap.getWidth() >= mMaxWidth || bitmap.getHeight() >= mMaxHeight) {
				int newHeight = (bitmap.getHeight() * mMaxWidth) / bitmap.getWidth();
				bitmap = Bitmap.createScaledBitmap(bitmap, mMaxWidth, newHeight, false);
			}

			Intent intent = new Intent();

			Bundle bundle = new Bundle();
			bundle.putParcelable(Consts.KEY_RETURN_BITMAP, bitmap);
			bundle.putString(Consts.KEY_RETURN_TEXT, mText);
			bundle.putInt(Consts.KEY_RETURN_FRAMERESID, mFrameResId);
			bundle.putInt(Consts.KEY_RETURN_COLOR, mColor);
			bundle.putInt(Consts.KEY_RETURN_PADDING, mPadding);
			bundle.putInt(Consts.KEY_RETURN_SIZE, mSize);
			bundle.putInt(Consts.KEY_RETURN_TYPEFACE, mPosition);
			// The font and category names go in as plain extras rather than in the bundle.
			// putExtras merges both into the same extras, and onCreate reads these two keys back
			// to restore the spinners.
			String font = ((String) TextSpinner.getSelectedItem());
			String cat = ((String) CatSpinner.getSelectedItem());
			intent.putExtra("font", font);
			intent.putExtra("category", cat);

			bundle.putInt(Consts.KEY_RETURN_STYLE, mStyle);

			intent.putExtras(bundle);

			setResult(RESULT_OK, intent);
			finish();
		} else {
			// No drawing cache means nothing can be returned, so the user is told and the activity
			// is not finished.
			Toast toast = Toast.makeText(getApplicationContext(), R.string.TextObject1, Toast.LENGTH_LONG);
			toast.show();
		}

	}

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_edit);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a 1080x1920 display gives mMaxWidth 378 and mMaxHeight 672.
		mMaxHeight = (int) (0.35f * metrics.heightPixels);
		mMaxWidth = (int) (0.35f * metrics.widthPixels);

		@SuppressWarnings("unused")
		Integer[] FontFrame = { 50, 50, 50, 50, 50, 50, 90, 60, 80, 20, 20, 40 };

		// Default typeface and black text are the starting state. Passed-in extras may replace
		// them further down.
		mTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		mColor = getResources().getColor(android.R.color.black);

		mTextPreview = (TextView) findViewById(R.id.textPreview);
		mTextPreview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// The color picker applies its choice through SetColor only on OK. Cancel keeps the
		// current color. OnTextColorClick shows the dialog.
		dialog = new ColorDialog(this, mColor, new ColorDialog.OnAmbilWarnaListener() {
			public void onOk(ColorDialog dialog, int color) {
				SetColor(color);
			}

			public void onCancel(ColorDialog dialog) {
			}
		});

		EditText editText = (EditText) findViewById(R.id.editText);
		// Each edit is copied into both the preview and mText, so end() returns the same text that
		// the bitmap shows.
		editText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				SetText(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		mBarFontSize = (SeekBar) findViewById(R.id.barFontSize);
		mBarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The seek bar range starts at 6 sp, not 0. A progress of 12 maps to 18 sp.
				SetSize(progress + 6);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Sets an initial size directly. Moving the bar to 12 then yields 18 sp through the
		// listener whenever that changes the progress.
		SetSize(12);
		mBarFontSize.setProgress(12);

		TextOK = (Button) findViewById(R.id.TextEditOK);
		TextCancel = (Button) findViewById(R.id.TextEditCancel);
		TextOK.setOnClickListener(this);
		TextCancel.setOnClickListener(this);

		// Category order: two fixed entries, then one entry per installed font pack, then two more
		// fixed entries. onItemSelected and onClick compare against these same strings.
		List<String> CatList = new ArrayList<String>();
		CatList.add(getString(R.string.sticker1));
		CatList.add(getString(R.string.sticker2));

		// GET THE PACKS AND FILL THE CAT LIST
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Font packs are found as services answering MAIN/LAUNCHER and are then filtered by the
		// package-name prefix.
		List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentServices(mainIntent, 0);
		List<ServiceInfo> services = new ArrayList<ServiceInfo>();

		for (ResolveInfo resourceInfo : pkgAppsList) {
			if (resourceInfo.serviceInfo.applicationInfo.packageName.startsWith("com.ObdaNor.fonts.pack")) {
				services.add(resourceInfo.serviceInfo);
				String packageName = resourceInfo.serviceInfo.applicationInfo.packageName.toString();
				// Only the last dotted segment is shown; for example, a package "x.y.retro"
				// appears as "retro". Later code rebuilds the full name as prefix + "." + segment
				// to find the pack again.
				String[] n = packageName.split("\\.");
				CatList.add(n[n.length - 1]);
			}

		}
		CatList.add(getString(R.string.sticker4));
		CatList.add(getString(R.string.sticker3));

		ArrayAdapter aa = new ArrayAdapter(this, R.layout.my_spinner_style, CatList);

		TextSpinner = (Spinner) findViewById(R.id.TextFont);
		// The font spinner stays hidden until a category that fills it is chosen.
		TextSpinner.setVisibility(View.INVISIBLE);
		CatSpinner = (Spinner) findViewById(R.id.TextCategory);
		CatSpinner.setOnItemSelectedListener(this);

		CatSpinner.setAdapter(aa);

		// Restores an earlier edit. Missing int keys read as 0 and missing strings read as null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String text = extras.getString(Consts.KEY_RETURN_TEXT);
			int color = extras.getInt(Consts.KEY_RETURN_COLOR);
			int framesrcid = extras.getInt(Consts.KEY_RETURN_FRAMERESID);
			int padding = extras.getInt(Consts.KEY_RETURN_PADDING);
			int size = extras.getInt(Consts.KEY_RETURN_SIZE);
			int style = extras.getInt(Consts.KEY_RETURN_STYLE);
			@SuppressWarnings("unused")
			int position = extras.getInt(Consts.KEY_RETURN_TYPEFACE);

			// SetPadding has to run before SetFrame, because SetFrame applies mPadding to the
			// view.
			SetStyle(style);
			SetText(text);
			SetColor(color);
			SetPadding(padding);
			SetFrame(framesrcid);
			SetSize(size);
			// Reverses the progress + 6 mapping so the bar matches the restored size.
			mBarFontSize.setProgress(size - 6);
			editText.setText(mText);

			String f = extras.getString("font");
			String cat = extras.getString("category");

			// Finds the passed category case-insensitively, selects it, and fills the font spinner
			// from that category's source right away, so that the font lookup below has an adapter
			// to search.
			if (cat != null) {
				for (int i = 0; i < CatSpinner.getAdapter().getCount(); i++) {

					if (cat.equalsIgnoreCase((String) CatSpinner.getItemAtPosition(i))) {
						CatSpinner.setSelection(i);
						TextSpinner.setVisibility(View.VISIBLE);
						if (CatSpinner.getItemAtPosition(i).toString().equals(getString(R.string.sticker2))) {
							startBuiltIn();
						} else if (CatSpinner.getItemAtPosition(i).toString().equals(getString(R.string.sticker4))) {
							startSystemFonts();
						} else {
							// QUERY THE PACKS AGAIN
							for (ResolveInfo resourceInfo : pkgAppsList) {
								if (resourceInfo.serviceInfo.applicationInfo.packageName.startsWith("com.ObdaNor.fonts.pack")) {
									services.add(resourceInfo.serviceInfo);
									String packageName = resourceInfo.serviceInfo.applicationInfo.packageName.toString();
									String[] n = packageName.split("\\.");
								}
								// A pack matches when its full package name equals the prefix plus
								// the displayed segment.
								if (resourceInfo.serviceInfo.applicationInfo.packageName.equals("com.ObdaNor.fonts.pack."
										+ CatSpinner.getItemAtPosition(i).toString()) == true) {
									// Font names come from the pack's content provider. The pack's
									// Resources give access to its assets, where the font files
									// live.
									List<String> ids = queryResourcesIds(resourceInfo.serviceInfo, this);
									try {
										Resources resPack = getPackageManager().getResourcesForApplication(resourceInfo.serviceInfo.applicationInfo);
										List<String> FontList = new ArrayList<String>();
										for (int x = 0; x < ids.size(); x++) {
											FontList.add(ids.get(x));
										}
										TextSpinner = (Spinner) findViewById(R.id.TextFont);
										FontPackArrayAdapter aat = new FontPackArrayAdapter(this, R.layout.my_spinner_style, FontList, resPack);

										aat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

										for (int a = 0; a < FontList.size(); a++) {

											aat.add(FontList.get(a));
										}

										TextSpinner.setAdapter(aat);

										TextSpinner.setOnItemSelectedListener(this);
										TextSpinner.setVisibility(View.VISIBLE);
										TextSpinner.invalidate();
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}

								}

							}

							// Ends the category loop after the first pack match.
							i = CatSpinner.getAdapter().getCount();
						}

					}
				}
			}

			// Restores the font only when a font adapter was set up above. PassedFont then
			// protects this selection from the first category callback.
			if (f != null && TextSpinner.getAdapter() != null) {
				for (int i = 0; i < TextSpinner.getAdapter().getCount(); i++) {
					if (f.equalsIgnoreCase((String) TextSpinner.getItemAtPosition(i))) {
						TextSpinner.setSelection(i);
						PassedFont = true;
						i = TextSpinner.getAdapter().getCount();
					}
				}
			}
		}

	}

	/**
	 * The style argument is not used. The preview is always reset to a normal style.
	 */
	private void SetStyle(int style) {
		SetTextPreviewStyle();
	}

	/**
	 * Only for a value other than -1, it takes the typeface at mPosition from adapter, so adapter
	 * must be set first.
	 */
	private void SetTypeface(int typeface) {
		if (typeface != -1) {
			mTypeface = adapter.getItem(mPosition);
			SetTextPreviewStyle();
		}
	}

	private void SetSize(int size) {
		// Sizes are in sp, so they scale with the user's font-size setting.
		mTextPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		mSize = size;
	}

	private void SetText(String text) {
		mTextPreview.setText(text);
		mText = text;
	}

	private void SetPadding(int padding) {
		mPadding = padding;
	}

	/**
	 * A real resource id sets the preview background. The current mPadding is applied on all four
	 * sides inside that frame.
	 */
	private void SetFrame(int frameResId) {
		if (frameResId != -1) {
			mFrameResId = frameResId;
			mTextPreview.setBackgroundResource(mFrameResId);
			mTextPreview.setPadding(mPadding, mPadding, mPadding, mPadding);
		}
	}

	private void SetColor(int color) {
		mColor = color;
		mTextPreview.setTextColor(mColor);
	}

	/**
	 * Applies mTypeface with a normal style and records STYLE_NORMAL. This is the only value this
	 * class ever stores in mStyle.
	 */
	private void SetTextPreviewStyle() {
		mTextPreview.setTypeface(mTypeface, Typeface.NORMAL);
		mTypeface = Typeface.create(mTypeface, Typeface.NORMAL);
		mStyle = Consts.STYLE_NORMAL;

	}

	/**
	 * Its public View-argument signature fits a layout onClick attribute. It opens the color
	 * dialog built in onCreate.
	 */
	public void OnTextColorClick(View view) {
		dialog.show();

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {

		// One listener serves both spinners, and the view id tells them apart.
		switch (parent.getId()) {
		case R.id.TextCategory:

			// Skips exactly one category callback after onCreate restored a font, then clears the
			// flag.
			if (PassedFont==true) {

				PassedFont = false;
			} else {

			if (parent.getItemAtPosition(pos).toString().equals(getString(R.string.sticker2))) {
				TextSpinner.setVisibility(View.VISIBLE);
				TextSpinner.invalidate();
				startBuiltIn();
			} else if (parent.getItemAtPosition(pos).toString().equals(getString(R.string.sticker3))) {
				// This entry opens a store search for font packs. The URI depends on the
				// MARKET_PLATFORM string; if that is neither value, the intent carries no data.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				if (getString(R.string.MARKET_PLATFORM).contentEquals("GOOGLE")) {
					marketIntent.setData(Uri.parse("market://search?q=com.ObdaNor.fonts.pack"));
				}
				if (getString(R.string.MARKET_PLATFORM).contentEquals("AMAZON")) {
					marketIntent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?s=com.ObdaNor.fonts.pack"));
				}

				startActivity(marketIntent);

			} else if (parent.getItemAtPosition(pos).toString().equals(getString(R.string.sticker4))) {
				TextSpinner.setVisibility(View.VISIBLE);
				TextSpinner.invalidate();
				startSystemFonts();
			} else {
				// FIND THE SELECTED PACK AND FILL THE FONT LIST
				final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentServices(mainIntent, 0);
				List<ServiceInfo> services = new ArrayList<ServiceInfo>();

				for (ResolveInfo resourceInfo : pkgAppsList) {
					if (resourceInfo.serviceInfo.applicationInfo.packageName.startsWith("com.ObdaNor.fonts.pack")) {
						services.add(resourceInfo.serviceInfo);
						String packageName = resourceInfo.serviceInfo.applicationInfo.packageName.toString();
						String[] n = packageName.split("\\.");
					}
					if (resourceInfo.serviceInfo.applicationInfo.packageName.equals("com.ObdaNor.fonts.pack."
							+ parent.getItemAtPosition(pos).toString()) == true) {
						List<String> ids = queryResourcesIds(resourceInfo.serviceInfo, this);
						try {
							Resources resPack = getPackageManager().getResourcesForApplication(resourceInfo.serviceInfo.applicationInfo);
							List<String> FontList = new ArrayList<String>();
							for (int i = 0; i < ids.size(); i++) {
								FontList.add(ids.get(i));
							}
							TextSpinner = (Spinner) findViewById(R.id.TextFont);

							FontPackArrayAdapter aat = new FontPackArrayAdapter(this, R.layout.my_spinner_style, FontList, resPack);

							aat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

							for (int a = 0; a < FontList.size(); a++) {

								aat.add(FontList.get(a));
							}
							ArrayAdapter mySpinnerArrayAdapterT = new ArrayAdapter(this, R.layout.my_spinner_style, FontList);

							TextSpinner.setAdapter(aat);

							TextSpinner.setOnItemSelectedListener(this);
							TextSpinner.setVisibility(View.VISIBLE);
							TextSpinner.invalidate();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

					}

				}
			}
			}
			break;

		// Loads the chosen font from the source of the current category and applies it to the
		// preview.
		case R.id.TextFont:
			// LOAD THE FONT BUILT IN, FROM THE SYSTEM OR FROM AN ASSET PACK
			if (CatSpinner.getSelectedItem().toString().equals(getString(R.string.sticker2))) {
				Typeface mFace = null;
				try {
					// If the asset is missing, the exception is swallowed and mFace stays null,
					// which leaves the preview with its default typeface.
					mFace = Typeface.createFromAsset(getAssets(), "fonts/" + parent.getItemAtPosition(pos).toString() + ".ttf");

				} catch (Exception e) {
				}
				;
				mTextPreview.setTypeface(mFace);

			} else if (CatSpinner.getSelectedItem().toString().equals(getString(R.string.sticker4))) {
				// SystemFontAdapter builds these names by stripping the directory and ".ttf", so
				// appending them here gives the file path back.
				Typeface mFace = Typeface.createFromFile("/system/fonts/" + parent.getItemAtPosition(pos).toString() + ".ttf");
				mTextPreview.setTypeface(mFace);
			} else {
				// QUERY THE PACKS AGAIN
				final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentServices(mainIntent, 0);
				List<ServiceInfo> services = new ArrayList<ServiceInfo>();

				for (ResolveInfo resourceInfo : pkgAppsList) {
					if (resourceInfo.serviceInfo.applicationInfo.packageName.startsWith("com.ObdaNor.fonts.pack")) {
						services.add(resourceInfo.serviceInfo);
						String packageName = resourceInfo.serviceInfo.applicationInfo.packageName.toString();
						String[] n = packageName.split("\\.");
					}
					// Matches the pack again through the category text, then reads the font file
					// from that pack's own assets.
					if (resourceInfo.serviceInfo.applicationInfo.packageName.equals("com.ObdaNor.fonts.pack." + CatSpinner.getSelectedItem().toString()) == true) {
						List<String> ids = queryResourcesIds(resourceInfo.serviceInfo, this);
						try {
							Resources resPack = getPackageManager().getResourcesForApplication(resourceInfo.serviceInfo.applicationInfo);
							Typeface mFace = null;
							try {
								mFace = Typeface.createFromAsset(resPack.getAssets(), "fonts/" + TextSpinner.getSelectedItem().toString() + ".ttf");

							} catch (Exception e) {
							}
							;
							mTextPreview.setTypeface(mFace);

						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

					}

				}
			}
			break;
		}

	}

	private List<String> queryResourcesIds(ServiceInfo serviceInfo, Context context) {
		String contentUriString = "content://" + serviceInfo.packageName;

		final Cursor cur = ((Activity) context).managedQuery(Uri.parse(contentUriString), null, null, null, null);
		List<String> ids = new ArrayList<String>();
		if (cur != null && cur.moveToFirst()) {
			do {
				ids.add(cur.getString(1));
			} while (cur.moveToNext());
		}
		return ids;
	}

	/**
	 * Builds the built-in font adapter. Each TextList name is also added to the ArrayAdapter's own
	 * items so that super.getView has text to show, while getCount reports TextList's size.
	 */
	private void startBuiltIn() {
		TextSpinner = (Spinner) findViewById(R.id.TextFont);
		mySpinnerArrayAdapter = new MyArrayAdapter(this, R.layout.my_spinner_style);

		mySpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i < mySpinnerArrayAdapter.TextList.size(); i++) {
			mySpinnerArrayAdapter.add(mySpinnerArrayAdapter.TextList.get(i));
		}
		TextSpinner.setAdapter(mySpinnerArrayAdapter);

		TextSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Same setup as startBuiltIn, but fonts are read from /system/fonts through SystemFontAdapter.
	 */
	private void startSystemFonts() {
		TextSpinner = (Spinner) findViewById(R.id.TextFont);
		mySpinnerArrayFontAdapter = new SystemFontAdapter(this, R.layout.my_spinner_style);

		mySpinnerArrayFontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i < mySpinnerArrayFontAdapter.TextList.size(); i++) {
			mySpinnerArrayFontAdapter.add(mySpinnerArrayFontAdapter.TextList.get(i));
		}
		TextSpinner.setAdapter(mySpinnerArrayFontAdapter);

		TextSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Reads built-in font names from the raw "fonts" resource, one per line. Each row is drawn in
	 * its own font from assets/fonts/<name>.ttf.
	 */
	public class MyArrayAdapter extends ArrayAdapter {
		private Typeface mFace;
		public List<String> TextList = new ArrayList<String>();

		public MyArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);

			// FIRST GET THE RESOURCES CONNECTED TO THE APK

			Resources res = getResources();

			String temp;
			// try-with-resources closes the reader. On an IOException, the lines read so far are
			// kept.
			try (BufferedReader bf = new BufferedReader(new InputStreamReader(res.openRawResource(R.raw.fonts)))) {
				while ((temp = bf.readLine()) != null) {
					TextList.add(temp);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		public int getCount() {
			return TextList.size();
		}

		public TextView getView(int position, View convertView, ViewGroup parent) {

			try {
				// The typeface is recreated on every row request. A missing file gives null, and
				// the row then uses the default typeface.
				mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + TextList.get(position) + ".ttf");

			} catch (Exception e) {
				mFace = null;
			}
			;

			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setTypeface(mFace);

			return v;
		}

		public TextView getDropDownView(int position, View convertView, ViewGroup parent) {

			try {
				mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + TextList.get(position) + ".ttf");

			} catch (Exception e) {
				mFace = null;
			}
			;

			TextView v = (TextView) super.getDropDownView(position, convertView, parent);
			v.setTypeface(mFace);

			return v;

		}

	}

	/**
	 * Shows font-pack names, each drawn with the font loaded from the pack's assets through the
	 * Resources passed in.
	 */
	public class FontPackArrayAdapter extends ArrayAdapter {
		private Typeface mFace;
		private Resources resPack;

		public List<String> TextList = new ArrayList<String>();

		public FontPackArrayAdapter(Context context, int textViewResourceId, List<String> FontList, Resources res) {
			super(context, textViewResourceId);
			for (int i = 0; i < FontList.size(); i++) {
				TextList.add(FontList.get(i));
			}

			resPack = res;

		}

		public int getCount() {
			return TextList.size();
		}

		public TextView getView(int position, View convertView, ViewGroup parent) {

			try {
				mFace = Typeface.createFromAsset(resPack.getAssets(), "fonts/" + TextList.get(position) + ".ttf");

			} catch (Exception e) {
				mFace = null;
			}
			;

			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setTypeface(mFace);

			return v;
		}

		public TextView getDropDownView(int position, View convertView, ViewGroup parent) {

			try {
				mFace = Typeface.createFromAsset(resPack.getAssets(), "fonts/" + TextList.get(position) + ".ttf");

			} catch (Exception e) {
				mFace = null;
			}
			;

			TextView v = (TextView) super.getDropDownView(position, convertView, parent);
			v.setTypeface(mFace);

			return v;
		}
	}
	
	
	/**
	 * Lists system font files. FontManager's map keys are treated as file paths; each one is
	 * reduced to its bare name and kept only if it is a lowercase .ttf file.
	 */
	public class SystemFontAdapter extends ArrayAdapter {
		private Typeface mFace;

		public List<String> TextList = new ArrayList<String>();

		public SystemFontAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			FontManager FM = new FontManager();
			HashMap<String, String> hm = FM.enumerateFonts();
			Set<String> k = hm.keySet(); // get HashMap keys as a set
			Object[] sf = k.toArray();
			String fName = " ";
			
			

			for (int i = 0; i < sf.length; i++) {
				  fName = (String) sf[i];
				   
				  // skip .otf and upper-case .TTF files
				  if(!fName.contains(".otf")){
				if(!fName.contains(".TTF")){
				// Example: "/system/fonts/Roboto-Regular.ttf" becomes "Roboto-Regular" after the
				// directory and then the extension are removed.
				fName=fName.replaceAll(".*/", "");
				fName=fName.replaceAll(".ttf", "");
				
				TextList.add(fName);
				  }
				  }
				 }

			
		}

		public int getCount() {
			return TextList.size();
		}

		public TextView getView(int position, View convertView, ViewGroup parent) {

			// Rebuilds the path from the stripped name, which fits files that sat directly in
			// /system/fonts.
			mFace = Typeface.createFromFile("/system/fonts/" + TextList.get(position) + ".ttf");
			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setTypeface(mFace);

			return v;
		}

		public TextView getDropDownView(int position, View convertView, ViewGroup parent) {

			mFace = Typeface.createFromFile("/system/fonts/" + TextList.get(position) + ".ttf");

			TextView v = (TextView) super.getDropDownView(position, convertView, parent);
			v.setTypeface(mFace);

			return v;
		}
	}


	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * OK runs end() unless the font spinner is missing or the category is the sticker3 or sticker1
	 * entry; those cases show the Text1 toast and keep the screen open.
	 */
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.TextEditOK:

			if (TextSpinner == null) {
				Toast toast = Toast.makeText(this, R.string.Text1, Toast.LENGTH_LONG);
				toast.show();
				break;

			} else if ((CatSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.sticker3)))) {
				Toast toast = Toast.makeText(this, R.string.Text1, Toast.LENGTH_LONG);
				toast.show();
				break;
			} else if ((CatSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.sticker1)))) {
				Toast toast = Toast.makeText(this, R.string.Text1, Toast.LENGTH_LONG);
				toast.show();
				break;
			}

			end();

			break;

		// Cancel finishes without setResult, so the caller gets RESULT_CANCELED by default.
		case R.id.TextEditCancel:
			this.finish();
			break;

		}

	}

}
