/*
 * Lets the user enter text and choose a font, a fill or stroke style and a size, then returns
 * those choices to the calling activity as result extras. The category spinner lists
 * string-resource entries plus one entry per installed service whose package starts with the font
 * pack prefix. Choosing a category swaps in a font adapter for bundled asset fonts, system fonts,
 * or that pack's fonts read from its content provider, and choosing a font previews its typeface
 * on the text box. Extras "txt", "font" and "cat" restore an earlier choice, and the PassedFont
 * flag links that restore to the later category callback.
 */
package com.ObdaNor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Text extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener {

	private RadioButton rbStroke, rbFill;

	private Button TextOK, TextCancel;
	private AdView adView;
	private SeekBar Tsize;
	/**
	 * Holds the seek bar progress; it seeds the bar in onCreate, is kept current by
	 * onProgressChanged and is sent as the "size" extra.
	 */
	private int textSize = 50;
	private Spinner TextSpinner, CatSpinner;
 	/**
 	 * These adapter fields are replaced each time startBuiltIn or startSystemFonts runs.
 	 */
 	public MyArrayAdapter mySpinnerArrayAdapter;
 	public SystemFontAdapter mySpinnerArrayFontAdapter;
	/**
	 * Set when onCreate restores a font from the extras; the next category selection event is then
	 * skipped once, so the callback from the restored category selection does not rebuild the font
	 * adapter and drop the restored font.
	 */
	private Boolean PassedFont = false;
	private MultiAutoCompleteTextView TextBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inflate peView layout
		LayoutInflater inflater = LayoutInflater.from(this);
		View peView = inflater.inflate(R.layout.text, null);

		// set the content view to that
		setContentView(peView);

		// The banner is created in code and added into the R.id.adt container of the inflated
		// layout; onDestroy releases it.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		LinearLayout aDLayout = (LinearLayout) findViewById(R.id.adt);
		aDLayout.addView(adView);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// button holders
		TextOK = (Button) findViewById(R.id.TextButtonOK);
		TextCancel = (Button) findViewById(R.id.TextButtonCancel);

		// click listener
		TextOK.setOnClickListener(this);
		TextCancel.setOnClickListener(this);

		Tsize = (SeekBar) findViewById(R.id.TextSize);
		Resources res = this.getResources();

		// Progress starts at the textSize default, so the "size" extra is 50 unless the user moves
		// the bar.
		setupSeekBar(Tsize, R.string.text_size, textSize, res);

		// load the data inside the Sticker Spinner using built-in data
		List<String> CatList = new ArrayList<String>();
		CatList.add(getString(R.string.sticker1));
		CatList.add(getString(R.string.sticker2));

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Font packs are found as services answering a MAIN intent with the LAUNCHER category.
		List<ResolveInfo> pkgAppsList = getPackageManager()
				.queryIntentServices(mainIntent, 0);
		List<ServiceInfo> services = new ArrayList<ServiceInfo>();

		for (ResolveInfo resourceInfo : pkgAppsList) {

			if (resourceInfo.serviceInfo.applicationInfo.packageName
					.startsWith("com.ObdaNor.fonts.pack")) {

				services.add(resourceInfo.serviceInfo);
				String name = resourceInfo.serviceInfo.applicationInfo.packageName
						.toString();

				// Only the last dot-separated segment is listed, e.g. package
				// "com.ObdaNor.fonts.pack.alpha" adds "alpha"; the pack branches later rebuild the
				// full name as prefix plus this entry.
				String[] n = name.split("\\.");
				CatList.add(n[n.length - 1]);

			}

		}
		CatList.add(getString(R.string.sticker4));
		CatList.add(getString(R.string.sticker3));
		ArrayAdapter aa = new ArrayAdapter(this, R.layout.my_spinner_style,
				CatList);
		// find the category Spinner

		CatSpinner = (Spinner) findViewById(R.id.TextSpinner2);
		CatSpinner.setOnItemSelectedListener(this);

		// set the spinner adapter
		CatSpinner.setAdapter(aa);

		// find the TextSpinner Spinner

		TextSpinner = (Spinner) findViewById(R.id.TextSpinner1);
		TextSpinner.setOnItemSelectedListener(this);

		// set the spinner adapter
		TextSpinner.setAdapter(null);

		rbFill = (RadioButton) findViewById(R.id.Text_Fill);
		rbStroke = (RadioButton) findViewById(R.id.Text_Stroke);
		TextBox = (MultiAutoCompleteTextView) findViewById(R.id.TextViewbox);

		// Restores an earlier choice when the caller passes extras; with none, the screen starts
		// with an empty text box and the first category.
		Bundle param = this.getIntent().getExtras();
		if (param != null) {
			String t = param.getString("txt");
			TextBox.setText(t);
			String f = param.getString("font");
			String cat = param.getString("cat");

			if (cat != null) {

				// Category names match case-insensitively, and the branch chosen mirrors the
				// category handler in onItemSelected so the font adapter exists before the font is
				// looked up below.
				for (int i = 0; i < CatSpinner.getAdapter().getCount(); i++) {
					if (cat.equalsIgnoreCase((String) CatSpinner
							.getItemAtPosition(i))) {
						CatSpinner.setSelection(i);
						if (CatSpinner.getItemAtPosition(i).toString()
								.equals(getString(R.string.sticker2))) {
							startBuiltIn();
						} else if (CatSpinner.getItemAtPosition(i).toString()
								.equals(getString(R.string.sticker4))) {
							startSystemFonts();
						} else {

							for (ResolveInfo resourceInfo : pkgAppsList) {

								if (resourceInfo.serviceInfo.applicationInfo.packageName
										.startsWith("com.ObdaNor.fonts.pack")) {

									services.add(resourceInfo.serviceInfo);
									String name = resourceInfo.serviceInfo.applicationInfo.packageName
											.toString();

									String[] n = name.split("\\.");
								}
								// Only the service whose package equals the prefix plus the
								// selected entry supplies the font names and the Resources whose
								// assets hold the .ttf files.
								if (resourceInfo.serviceInfo.applicationInfo.packageName
										.equals("com.ObdaNor.fonts.pack."
												+ CatSpinner
														.getItemAtPosition(i)
														.toString())) {

									List<String> ids = queryResourcesIds(
											resourceInfo.serviceInfo, this);
									try {
										Resources resPack = getPackageManager()
												.getResourcesForApplication(
														resourceInfo.serviceInfo.applicationInfo);

										List<String> FontList = new ArrayList<String>();

										for (int j = 0; j < ids.size(); j++) {

											FontList.add(ids.get(j));

										}

										FontPackArrayAdapter aat = new FontPackArrayAdapter(
												this, R.layout.my_spinner_style,
												FontList, resPack);

										aat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										// The names also go into the adapter's base storage, since
										// FontPackArrayAdapter takes its count from its own copy
										// but its row text from this storage; both must hold the
										// same names in the same order.
										for (int k = 0; k < FontList.size(); k++) {

											aat.add(FontList.get(k));

										}

										TextSpinner.setAdapter(aat);
										TextSpinner
												.setOnItemSelectedListener(this);
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
								}

							}
							// Only this branch ends the outer loop early; after a sticker2 or
							// sticker4 match the loop keeps comparing the remaining entries.
							i = CatSpinner.getAdapter().getCount(); // leave if
																	// found
						}

					}
				}
			}
			// A font is restored only when a branch above installed an adapter; the match is
			// case-insensitive and the first hit ends the loop.
			if (f != null && TextSpinner.getAdapter() != null)

			{

				for (int i = 0; i < TextSpinner.getAdapter().getCount(); i++) {
					if (f.equalsIgnoreCase((String) TextSpinner
							.getItemAtPosition(i))) {
						TextSpinner.setSelection(i);
						PassedFont = true;

						i = TextSpinner.getAdapter().getCount(); // leave if
																	// found

					}
				}

			}

		}

	}

	private List<String> queryResourcesIds(ServiceInfo serviceInfo,
			Context context) {

		final String URI_STRING = "content://" + serviceInfo.packageName;
		Cursor c = ((Activity) context).managedQuery(Uri.parse(URI_STRING),
				null, null, null, null);
		List<String> ids = new ArrayList<String>();
		// only read rows when the cursor has at least one
		if (c != null && c.moveToFirst()) {

			do {

				// column 1 holds the font name
				ids.add(c.getString(1));

			} while (c.moveToNext());
		}
		return ids;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exceptions from releasing the banner are ignored so teardown always completes.
		try {
			adView.destroy();
		} catch (Exception e) {

		}

	}

	private void setupSeekBar(SeekBar seekBar, int stringres, int prog,
			Resources res) {

		// The drawable receives whether the start value is below half the maximum; for a maximum
		// of 100, a start of 50 gives false and 49 gives true.
		seekBar.setProgressDrawable(new TextSeekBarDrawable(res, stringres,
				(prog < seekBar.getMax() / 2)));

		seekBar.setProgress(prog);

		seekBar.setOnSeekBarChangeListener(this);
	}

	// event handler for text entry screen
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TextButtonOK:

			// Instead of returning, OK shows the same toast when the spinner is missing or the
			// category is the sticker3 or sticker1 entry, so a result is sent only for sticker2,
			// sticker4 or a font pack.
			if (TextSpinner == null) {
				Toast.makeText(this, R.string.Text1,
						Toast.LENGTH_LONG).show();
			} else if (CatSpinner.getSelectedItem().toString()
					.equalsIgnoreCase(getString(R.string.sticker3))) {
				Toast.makeText(this, R.string.Text1,
						Toast.LENGTH_LONG).show();
			} else if (CatSpinner.getSelectedItem().toString()
					.equalsIgnoreCase(getString(R.string.sticker1))) {
				Toast.makeText(this, R.string.Text1,
						Toast.LENGTH_LONG).show();
			} else {
				// return chosen text
				Intent intent = new Intent();
				// A single space is appended to the entered text, so empty input still returns "
				// ".
				intent.putExtra("txt",
						String.valueOf(TextBox.getEditableText().toString())
								+ " ");

				// "type" is FILL or STROKE by whichever radio button is checked; if neither is,
				// the extra is left out.
				if (rbFill.isChecked()) {

					intent.putExtra("type", "FILL");
				}
				if (rbStroke.isChecked()) {
					intent.putExtra("type", "STROKE");
				}

				// The font is the selected name in the current font adapter, or null when nothing
				// is selected; "category" lets the caller tell which source that name belongs to.
				intent.putExtra("font", (String) TextSpinner.getSelectedItem());
				intent.putExtra("category",
						(String) CatSpinner.getSelectedItem());

				intent.putExtra("size", textSize);

				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		case R.id.TextButtonCancel:
			finish();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Reads the progress from Tsize rather than the parameter; they agree because setupSeekBar
		// registers this listener only on Tsize.
		textSize = Tsize.getProgress();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		// Both spinners share this handler and are told apart by view id: the category spinner
		// rebuilds the font adapter, the font spinner applies the chosen typeface to the text box.
		switch (parent.getId()) {
		case R.id.TextSpinner2:
			// skip one category selection after a font was restored from the
			// intent extras
			if (PassedFont) {
				PassedFont = false;
				break;
			} else if (parent.getItemAtPosition(pos).toString()
					.equals(getString(R.string.sticker2))) {
				startBuiltIn();
			} else if (parent.getItemAtPosition(pos).toString()
					.equals(getString(R.string.sticker3))) {
				// The sticker3 entry opens a store listing of font packs; the MARKET_PLATFORM
				// string resource chooses the target URI, and with any other value the VIEW intent
				// is started with no data.
				Intent intent = new Intent(Intent.ACTION_VIEW);

				if ((getString(R.string.MARKET_PLATFORM).contentEquals("GOOGLE"))) {
					intent.setData(Uri
							.parse("market://search?q=com.ObdaNor.fonts.pack"));
				}

				if ((getString(R.string.MARKET_PLATFORM).contentEquals("AMAZON"))) {
					intent.setData(Uri
							.parse("http://www.amazon.com/gp/mas/dl/android?s=com.ObdaNor.icons.pack"));
				}

				startActivity(intent);

			} else if (parent.getItemAtPosition(pos).toString()
					.equals(getString(R.string.sticker4))) {
				startSystemFonts();
			} else {
				// Any other category is treated as a pack name: the services are listed again and
				// the one whose package equals the prefix plus the entry fills the font spinner.
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				List<ResolveInfo> pkgAppsList = getPackageManager()
						.queryIntentServices(mainIntent, 0);
				List<ServiceInfo> services = new ArrayList<ServiceInfo>();

				for (ResolveInfo resourceInfo : pkgAppsList) {

					if (resourceInfo.serviceInfo.applicationInfo.packageName
							.startsWith("com.ObdaNor.fonts.pack")) {

						services.add(resourceInfo.serviceInfo);
						String name = resourceInfo.serviceInfo.applicationInfo.packageName
								.toString();

						String[] n = name.split("\\.");
					}

					if (resourceInfo.serviceInfo.applicationInfo.packageName
							.equals("com.ObdaNor.fonts.pack."
									+ parent.getItemAtPosition(pos).toString())) {

						List<String> ids = queryResourcesIds(
								resourceInfo.serviceInfo, (Context) this);

						try {
							Resources resPack = getPackageManager()
									.getResourcesForApplication(
											resourceInfo.serviceInfo.applicationInfo);

							List<String> FontList = new ArrayList<String>();

							for (int i = 0; i < ids.size(); i++) {

								FontList.add(ids.get(i));

							}

							// find the TextSpinner Spinner

							TextSpinner = (Spinner) findViewById(R.id.TextSpinner1);

							FontPackArrayAdapter aa = new FontPackArrayAdapter(
									this, R.layout.my_spinner_style, FontList,
									resPack);

							aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							// Names go into base storage in the same order as the adapter's own
							// copy, since rows show base items while the count comes from the
							// copy.
							for (int i = 0; i < FontList.size(); i++) {

								aa.add(FontList.get(i));

							}
							ArrayAdapter<String> aap = new ArrayAdapter<String>(
									this, R.layout.my_spinner_style, FontList);

							TextSpinner.setAdapter(aa);
							TextSpinner.setOnItemSelectedListener(this);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

					}

				}
			}
			break;

		case R.id.TextSpinner1:

			// The preview source follows the current category rather than the adapter type: app
			// assets for sticker2, /system/fonts for sticker4, otherwise the pack's assets.
			if (CatSpinner.getSelectedItem().toString()
					.equals(getString(R.string.sticker2))) {
				// If the asset can't be loaded the typeface stays null, and setTypeface(null)
				// leaves the text box on its default face.
				Typeface mFace = null;
				try {
					mFace = Typeface.createFromAsset(getAssets(), "fonts/"
							+ parent.getItemAtPosition(pos).toString() + ".ttf");
				} catch (Exception e) {

				}
				TextBox.setTypeface(mFace);
			} else if (CatSpinner.getSelectedItem().toString()
					.equals(getString(R.string.sticker4))) {
				// The path is rebuilt from the name SystemFontAdapter stripped, e.g. "Sample-Bold"
				// becomes "/system/fonts/Sample-Bold.ttf".
				String path="/system/fonts/" + parent.getItemAtPosition(pos).toString()
						+ ".ttf";
				Typeface mFace = Typeface.createFromFile(path);
				TextBox.setTypeface(mFace);
			} else {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				List<ResolveInfo> pkgAppsList = getPackageManager()
						.queryIntentServices(mainIntent, 0);
				List<ServiceInfo> services = new ArrayList<ServiceInfo>();

				for (ResolveInfo resourceInfo : pkgAppsList) {

					if (resourceInfo.serviceInfo.applicationInfo.packageName
							.startsWith("com.ObdaNor.fonts.pack")) {

						services.add(resourceInfo.serviceInfo);
						String name = resourceInfo.serviceInfo.applicationInfo.packageName
								.toString();

						String[] n = name.split("\\.");
					}

					// Pack fonts load from the pack's own asset manager, taken from its Resources,
					// under "fonts/<name>.ttf", with the name read from the spinner's selected
					// item rather than pos.
					if (resourceInfo.serviceInfo.applicationInfo.packageName
							.equals("com.ObdaNor.fonts.pack."
									+ CatSpinner.getSelectedItem().toString())) {

						List<String> ids = queryResourcesIds(
								resourceInfo.serviceInfo, (Context) this);

						try {
							Resources resPack = getPackageManager()
									.getResourcesForApplication(
											resourceInfo.serviceInfo.applicationInfo);

							Typeface mFace = null;
							try {
								mFace = Typeface.createFromAsset(
										resPack.getAssets(),
										"fonts/"
												+ TextSpinner.getSelectedItem()
														.toString() + ".ttf");
							} catch (Exception e) {

							}

							TextBox.setTypeface(mFace);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

					}

				}
			}
			break;

		}

	}

	/**
	 * Font spinner adapter for one font pack: each row shows its name in the typeface loaded from
	 * the pack's assets, falling back to the default face when loading fails. The count comes from
	 * TextList while row text comes from the base storage, so callers add the same names in the
	 * same order.
	 */
	public class FontPackArrayAdapter extends ArrayAdapter {
		public List<String> TextList = new ArrayList<String>();
		private Resources resPack;
		private Typeface mFace;

		public FontPackArrayAdapter(Context context, int textViewResourceId,
				List<String> FontList, Resources res) {
			super(context, textViewResourceId);
			for (int i = 0; i < FontList.size(); i++) {

				TextList.add(FontList.get(i));

			}

			resPack = res;

		}

		@Override
		public int getCount() {
			return TextList.size();
		}

		@Override
		public TextView getView(int position, View convertView, ViewGroup parent) {
			// A fresh Typeface is built for each row on every call; mFace only carries it to
			// setTypeface.
			try {
				mFace = Typeface.createFromAsset(resPack.getAssets(), "fonts/"
						+ TextList.get(position) + ".ttf");
			} catch (Exception e) {
				mFace = null;
			}

			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setTypeface(mFace);
			return v;
		}

		@Override
		public TextView getDropDownView(int position, View convertView,
				ViewGroup parent) {
			try {
				mFace = Typeface.createFromAsset(resPack.getAssets(), "fonts/"
						+ TextList.get(position) + ".ttf");
			} catch (Exception e) {
				mFace = null;
			}
			TextView v = (TextView) super.getDropDownView(position, convertView, parent);
			v.setTypeface(mFace);
			return v;
		}
	}

	/**
	 * Lists the bundled fonts, one name per line of the raw resource R.raw.fonts, each row shown
	 * in the typeface from assets "fonts/<name>.ttf".
	 */
	public class MyArrayAdapter extends ArrayAdapter {
		public List<String> TextList = new ArrayList<String>();
		private Typeface mFace;

		public MyArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			// getResources here resolves to the enclosing activity's method.
			Resources res = getResources();

			String temp;
			try (BufferedReader bf = new BufferedReader(new InputStreamReader(
					res.openRawResource(R.raw.fonts)))) {
				// On a read error the names read so far are kept.
				while ((temp = bf.readLine()) != null) {
					TextList.add(temp);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return TextList.size();
		}

		@Override
		public TextView getView(int position, View convertView, ViewGroup parent) {
			try {
				mFace = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/" + TextList.get(position) + ".ttf");
			} catch (Exception e) {
				mFace = null;
			}

			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setTypeface(mFace);
			return v;
		}

		@Override
		public TextView getDropDownView(int position, View convertView,
				ViewGroup parent) {
			try {
				mFace = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/" + TextList.get(position) + ".ttf");
			} catch (Exception e) {
				mFace = null;
			}
			TextView v = (TextView) super.getDropDownView(position, convertView, parent);
			v.setTypeface(mFace);
			return v;
		}
	}
	
	/**
	 * Lists system fonts from FontManager.enumerateFonts, treating the map keys as file paths; the
	 * list order follows the HashMap key set, not the names.
	 */
	public class SystemFontAdapter extends ArrayAdapter {
		public List<String> TextList = new ArrayList<String>();
		private Typeface mFace;

		public SystemFontAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);

			
			FontManager fm = new FontManager();
			HashMap<String, String> hm = fm.enumerateFonts();

			Set<String> k = hm.keySet();
			Object[] sf = k.toArray();
			for (int i = 0; i < sf.length; i++) {

				String fName = (String) sf[i];
				// Keys containing ".otf" or ".TTF" are skipped; others lose everything up to the
				// last slash and then the ".ttf" match, e.g. "/system/fonts/Sample-Bold.ttf"
				// becomes "Sample-Bold". Because ".ttf" is a regex, its dot matches any character.
				if (!fName.contains(".otf") && !fName.contains(".TTF")) {
					fName = fName.replaceAll(".*/", "").replaceAll(".ttf", "");
					TextList.add(fName);
				}

			}
			
		}

		@Override
		public int getCount() {
			return TextList.size();
		}

		@Override
		public TextView getView(int position, View convertView, ViewGroup parent) {
			
			// Every row loads from /system/fonts, whatever directory the original key named.
			String path="/system/fonts/" + TextList.get(position)
					+ ".ttf";
			mFace = Typeface.createFromFile(path);
			
			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setTypeface(mFace);
			return v;
		}

		@Override
		public TextView getDropDownView(int position, View convertView,
				ViewGroup parent) {
			String path="/system/fonts/" + TextList.get(position)
					+ ".ttf";
			mFace = Typeface.createFromFile(path);
			
			TextView v = (TextView) super.getDropDownView(position, convertView, parent);
			v.setTypeface(mFace);
			return v;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}


	/**
	 * Installs the bundled-font adapter on the font spinner; entries are copied into base storage
	 * so each row has text, and the selection listener is set again.
	 */
	private void startBuiltIn() {
		// find the TextSpinner Spinner

		TextSpinner = (Spinner) findViewById(R.id.TextSpinner1);

		mySpinnerArrayAdapter = new MyArrayAdapter(this,
				R.layout.my_spinner_style);

		mySpinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		for (int i = 0; i < mySpinnerArrayAdapter.TextList.size(); i++) {
			mySpinnerArrayAdapter.add(mySpinnerArrayAdapter.TextList.get(i));

		}

		// set the spinner adapter
		TextSpinner.setAdapter(mySpinnerArrayAdapter);

		TextSpinner.setOnItemSelectedListener(this);
	}
	
	/**
	 * Works like startBuiltIn but for system fonts, whose list is rebuilt from FontManager on each
	 * call.
	 */
	private void startSystemFonts() {
		// find the TextSpinner Spinner

		TextSpinner = (Spinner) findViewById(R.id.TextSpinner1);

		mySpinnerArrayFontAdapter = new SystemFontAdapter(this,
				R.layout.my_spinner_style);

		mySpinnerArrayFontAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		for (int i = 0; i < mySpinnerArrayFontAdapter.TextList.size(); i++) {
			mySpinnerArrayFontAdapter.add(mySpinnerArrayFontAdapter.TextList.get(i));

		}

		// set the spinner adapter
		TextSpinner.setAdapter(mySpinnerArrayFontAdapter);

		TextSpinner.setOnItemSelectedListener(this);
	}

}
