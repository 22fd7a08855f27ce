/*
 * Implements a dialog for entering a line of text and choosing its color, alignment and font, with
 * a live preview in the edit box. onCreate builds the window, and InitView wires a color seek bar,
 * a list of asset font rows, three alignment buttons, OK/Cancel, and a category spinner. Choosing
 * a category fills a second spinner with fonts from one of three sources: app assets, system font
 * files, or an installed font-pack package read through its content provider and resources.
 * Choices land in public fields (m_strTitle, m_bResult, mColor, m_strFont, m_typeface, m_nAlign),
 * which OK and Cancel settle before dismissing.
 */
package com.jt.textobjectdemo.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.ObdaNor.FontManager;
import com.ObdaNor.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The dialog is its own item-selected listener for both spinners, and onItemSelected tells them
 * apart by view id.
 */
public class DlgTextFontColor extends Dialog implements OnItemSelectedListener{

	TextView m_txtInputTitle;
	EditText m_editText;
	
	/**
	 * Set from the edit box only when OK is pressed. It keeps its previous value after Cancel.
	 */
	public String m_strTitle = "";
	public String m_strFont = "";
	/**
	 * True only after OK. Cancel and plain dismissal leave it false.
	 */
	public boolean m_bResult = false;
	/**
	 * Starts as black and is applied to the edit box in loadColor before the seek bar is touched,
	 * so the preview matches this value from the start.
	 */
	public int mColor = Color.BLACK;
	SeekBar mSeekTextColor;
	
	LinearLayout mLayoutFonts;
	
	/**
	 * Set only by the font spinner path and may be null when a font load failed. The asset-row
	 * list reports its choice through m_strFont instead.
	 */
	public Typeface m_typeface;
	
	/**
	 * Packed color ints passed straight to setTextColor, indexed by seek-bar progress. There are
	 * 41 entries, so progress runs 0 to 40.
	 */
	public static final int[] selColors = {-1, -2500135, -5723992, -11250604, -14277082, -16777216, -6094848, -65536,
		-43776, -29696, -23808, -25009, -12439, -256, -107, -3342545, -7667968, -16727803, -16017354, -16752098,
		-16758223, -10431616, -9708289, -16661505, -16741633, -16750849, -16761157, -16766287, -12255007, -12451712,
		-10747726, -6408449, -4325145, -3538782, -49447, -53388, -37999, -29256, -8820409, -9948416, -12574976
		}; 
	/**
	 * The context must be an Activity if a font-pack category is chosen, because queryResourcesIds
	 * casts it to call managedQuery.
	 */
	public DlgTextFontColor(Context context) {
		super(context);
		m_context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the inflated layout's own drawing visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dlg_input_textfont);

		// The views only exist after setContentView, so all lookups and wiring happen here and not
		// in the constructor.
		InitView();
	}

	private void InitView() {
		m_editText = (EditText) findViewById(R.id.editInput);
		m_txtInputTitle = (TextView) findViewById(R.id.txtInputTitle);
		m_txtInputTitle.setText("Input Text");

		mLayoutFonts = (LinearLayout) findViewById(R.id.layoutList);
		// Color Seek Bar 
		mSeekTextColor = (SeekBar) findViewById(R.id.seekBarFontColor);
		
		// loadColor needs mSeekTextColor and m_editText to be assigned already, which the lines
		// above do.
		loadColor();

		loadFont();

		// Each alignment view is tagged with its array index, so the tag doubles as the ALIGN_
		// constant: 0 left, 1 center, 2 right.
		for (int i = 0; i < m_arrAlignViews.length; i++) {
			findViewById(m_arrAlignViews[i]).setTag(i);
			findViewById(m_arrAlignViews[i]).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							m_nAlign = (Integer) view.getTag();
							// The else branch covers index 0 and also forces m_nAlign back to
							// ALIGN_LEFT for any other tag value.
							if (m_nAlign == ALIGN_CENTER)
								m_editText.setGravity(Gravity.CENTER);
							else if (m_nAlign == ALIGN_RIGHT)
								m_editText.setGravity(Gravity.RIGHT);
							else {
								m_editText.setGravity(Gravity.LEFT);
								m_nAlign = ALIGN_LEFT;
							}
							// Marks only the clicked view as selected, so exactly one alignment
							// button shows as active.
							for (int i = 0; i < m_arrAlignViews.length; i++) {
								findViewById(m_arrAlignViews[i]).setSelected(
										i == m_nAlign);
							}
						}
					});
		}
		// Simulating a click on the left button sets the initial gravity, m_nAlign and selection
		// state through the same handler.
		findViewById(m_arrAlignViews[0]).performClick();

		findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is copied only on OK, so m_strTitle reflects the edit box at the moment of
				// confirmation.
				m_strTitle = m_editText.getText().toString();
				m_bResult = true;
				dismiss();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_bResult = false;
				dismiss();
			}
		});
		
		// Inflate Category and Fonts
		List<String> CatList = new ArrayList<String>();
		// The category order is fixed: two string-resource entries, then one entry per installed
		// font pack, then two more resource entries. onItemSelected matches on these labels.
		CatList.add(m_context.getString(R.string.sticker1));
		CatList.add(m_context.getString(R.string.sticker2));
		
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Finds services that answer the launcher main intent. Only those whose package starts
		// with the font-pack prefix are kept below.
		List<ResolveInfo> pkgAppsList = m_context.getPackageManager().queryIntentServices(mainIntent, 0);

		List<ServiceInfo> services = new ArrayList();
		for(ResolveInfo resourceInfo : pkgAppsList){
			if (resourceInfo.serviceInfo.applicationInfo.packageName.
					startsWith("com.ObdaNor.fonts.pack")) {
				services.add(resourceInfo.serviceInfo);
				// The category label is the last dot-separated segment of the package name. For
				// example, a package ending in ".serif" adds "serif".
				String[] n = resourceInfo.serviceInfo.applicationInfo.packageName.toString().split("\\.");
				
				CatList.add(n[n.length-1]);
			}
		}
		CatList.add(m_context.getString(R.string.sticker4));
		CatList.add(m_context.getString(R.string.sticker3));
    	ArrayAdapter aa = new ArrayAdapter(m_context, R.layout.my_spinner_style, CatList); 

        //Set the Text Category Spinner
        TextSpinner = (Spinner) findViewById(R.id.TextFont);
        // The font spinner stays hidden until a category that fills it is chosen.
        TextSpinner.setVisibility(LinearLayout.INVISIBLE);
        
        CatSpinner = (Spinner) findViewById(R.id.TextCategory);
        CatSpinner.setOnItemSelectedListener(this);
        // Setting the adapter makes the spinner select its first item, so onItemSelected fires
        // once for the first category without a user tap.
        CatSpinner.setAdapter(aa);
        
        
	}
	/**
	 * Drops the last four characters, which assumes a three-letter extension. For example,
	 * "Arial.ttf" becomes "Arial". A name shorter than four characters throws.
	 */
	private String getFontTitle(String filename)
	{
		String strLabel = filename.substring(0, filename.length()-4);
		return strLabel;
	}
	private void loadColor()
	{
		// The maximum is length minus one, so every progress value from 0 to 40 is a valid index
		// into selColors.
		mSeekTextColor.setMax(selColors.length - 1);
		mSeekTextColor.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Updates both the stored color and the preview on every progress change,
				// including programmatic ones.
				mColor = selColors[progress];
				m_editText.setTextColor(mColor);
				
			}
		});
		m_editText.setTextColor(mColor);
	}
	/**
	 * Fills mLayoutFonts with one clickable row per font listed in the fontslist raw resource.
	 * Each row previews the font in its own typeface.
	 */
	private void loadFont()
	{
		AssetManager mgr = m_context.getAssets();

		// Each line of the raw file is taken as an asset path and passed unchanged to
		// createFromAsset.
		String[] lists = getStringArrayFromText(m_context, R.raw.fontslist);
		
		for(int i=0;i<lists.length;i++)
		{
			try {
				// Lines not ending in "ttf" or "TTF" are skipped without creating a row.
				if(lists[i].endsWith("ttf")||lists[i].endsWith("TTF"))
				{
				
				View rowItem = LayoutInflater.from(m_context).inflate(R.layout.row_font, null);
				
				// If the asset cannot be loaded, this throws before addView, so the catch below
				// leaves that row out and the loop goes on with the next line.
				Typeface typeFace = Typeface.createFromAsset(mgr, lists[i]);
				((TextView) rowItem.findViewById(R.id.txtName)).setText(getFontTitle(lists[i]));
				((TextView) rowItem.findViewById(R.id.txtName)).setTypeface(typeFace);
				// The tag holds the full asset path. The click handler reads it back as the chosen
				// font.
				rowItem.setTag(lists[i]);
				rowItem.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						m_strFont = (String) v.getTag();
						
						// Clears every row's checkbox first, then checks the clicked one, so at
						// most one row shows as selected.
						for (int i = 0; i < mLayoutFonts.getChildCount(); i++)
						{
							View row = mLayoutFonts.getChildAt(i);
							((ImageView) row.findViewById(R.id.chkSelect)).setImageResource(R.drawable.checkbox_01_off);
						}

						((ImageView) v.findViewById(R.id.chkSelect)).setImageResource(R.drawable.checkbox_01_on);
						try {
	                        Typeface font = Typeface.createFromAsset(m_context.getAssets(), m_strFont);
	                        m_editText.setTypeface(font);
						}catch (Exception e) {
							// Falls back to sans-serif in the preview, but m_strFont still holds
							// the path that failed.
							m_editText.setTypeface(Typeface.SANS_SERIF);
						}
					}
				});
				mLayoutFonts.addView(rowItem);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}

	Context m_context;

	/**
	 * These values match the index order of m_arrAlignViews, which the click handler relies on.
	 */
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	int[] m_arrAlignViews = new int[] { R.id.imgAlignLeft, R.id.imgAlignCenter,
			R.id.imgAlignRight };
	public int m_nAlign = ALIGN_LEFT;
	
	/**
	 * Returns the resource's lines in order. If an IOException occurs, it logs it and returns the
	 * lines read so far, possibly none.
	 */
	public static String[] getStringArrayFromText(Context context, int nTxtResId) {
		List<String> lstLines = new ArrayList<String>();
		InputStream stream = context.getResources().openRawResource(nTxtResId);
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

		try {
			String line;
			while((line = reader.readLine()) != null) {
				lstLines.add(line);
			}
		} catch (IOException e) {
			Log.w("LOG", e.getMessage());
		} finally {
			// Closing the raw stream in finally releases it whether or not reading failed.
			try {
				stream.close();
			} catch (IOException e) {
				Log.w("LOG", e.getMessage());
			}
		}
		
		return lstLines.toArray(new String[lstLines.size()]);
	}
	
	
	 private Spinner CatSpinner;
	 private Spinner TextSpinner;
	 private Boolean PassedFont = false;
	 public MyArrayAdapter mySpinnerArrayAdapter;
	 public SystemFontAdapter mySpinnerArrayFontAdapter;
	  
	 /**
	  * Adapter for the built-in font spinner. It loads font names from the fonts raw resource and
	  * renders each entry in the matching asset font at "fonts/<name>.ttf".
	  */
	 public class MyArrayAdapter extends ArrayAdapter {        
		 private Typeface mFace;
		 public List<String> TextList = new ArrayList<String>();
		 /**
		  * TextList is filled here, but the adapter's own items stay empty until startBuiltIn adds
		  * each name.
		  */
		 public MyArrayAdapter(Context context, int textViewResourceId) {
		  super(context, textViewResourceId);          
		  Resources res = m_context.getResources();
		     
		  try (BufferedReader bf = new BufferedReader(new InputStreamReader(
		            res.openRawResource(R.raw.fonts)))) {
		   String temp;
		   while((temp=bf.readLine())!=null)
		    TextList.add(temp);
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
			mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + TextList.get(position) + ".ttf");
		  } catch (Exception e) {
		   mFace = null;
		  }
		  TextView v = (TextView) super.getView(position, convertView, parent);
		  v.setTypeface(mFace);
		  return v;
		 }
		 @Override
		 public TextView getDropDownView(int position,
		   View convertView, ViewGroup parent) {
		  try {
				mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + TextList.get(position) + ".ttf");
			  } catch (Exception e) {
			   mFace = null;
			  }
		  TextView v = (TextView) super.getDropDownView(position, convertView, parent);
		  v.setTypeface(mFace);
		  return v;
		 }
	 }
	  
	 /**
	  * Adapter listing fonts from the map FontManager returns. The keys are treated as paths, and
	  * each one is reduced to a bare name that is rebuilt as "/system/fonts/<name>.ttf" when
	  * drawn.
	  */
	 public class SystemFontAdapter extends ArrayAdapter {        
		 private Typeface mFace;
		 public List<String> TextList = new ArrayList<String>();
		 public SystemFontAdapter(Context context, int textViewResourceId) {
		  super(context, textViewResourceId);          
		     
		  FontManager fm = new FontManager();
		  HashMap<String, String> fontMap = fm.enumerateFonts();
		  Set<String> fontPaths = fontMap.keySet();
		  Object [] sf=fontPaths.toArray();
		  for(int i = 0; i< sf.length;i++)
		  {
			  String fName=(String) sf[i];
			  // Keys containing ".otf" or upper-case ".TTF" are left out.
			  if(!((fName.contains(".otf"))||(fName.contains(".TTF"))))
			  {
				  // The greedy pattern strips everything through the last slash, and the next line
				  // removes the extension. For example, "/system/fonts/Roboto-Regular.ttf" becomes
				  // "Roboto-Regular".
				  fName=fName.replaceAll( ".*/", "");
				  fName=fName.replaceAll( ".ttf", "");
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
			// Unlike the asset adapters, this has no try/catch, so a failed load propagates out of
			// getView.
			mFace = Typeface.createFromFile("/system/fonts/" + TextList.get(position) + ".ttf");
		  TextView v = (TextView) super.getView(position, convertView, parent);
		  v.setTypeface(mFace);
		  return v;
		 }
		 @Override
		 public TextView getDropDownView(int position,
		   View convertView, ViewGroup parent) {
			mFace = Typeface.createFromFile("/system/fonts/" + TextList.get(position) + ".ttf");
		  TextView v = (TextView) super.getDropDownView(position, convertView, parent);
		  v.setTypeface(mFace);
		  return v;
		 }
		 
	 }
	 
	 
	 /**
	  * Adapter for fonts inside an installed font pack. It copies the given names and draws each
	  * with "fonts/<name>.ttf" loaded from the pack's own Resources assets instead of this app's.
	  */
	 public class FontPackArrayAdapter extends ArrayAdapter {        
		 private Typeface mFace;
		 private Resources resPack;
		 public List<String> TextList = new ArrayList<String>();
		 public FontPackArrayAdapter(Context context, int textViewResourceId,List<String> FontList, Resources res) {
		  super(context, textViewResourceId);          
		     
		  for(int i = 0; i<FontList.size();i++)
			  TextList.add(FontList.get(i));    
		  
		  resPack = res; 
		 }
		 
		 @Override
		 public int getCount() {
		  return TextList.size();
		 }
		 @Override
		 public TextView getView(int position, View convertView, ViewGroup parent) {
		  try {
			mFace = Typeface.createFromAsset(resPack.getAssets(), "fonts/" + TextList.get(position) + ".ttf");
		  } catch (Exception e) {
		   mFace = null;
		  }
		  TextView v = (TextView) super.getView(position, convertView, parent);
		  v.setTypeface(mFace);
		  return v;
		 }
		 @Override
		 public TextView getDropDownView(int position,
		   View convertView, ViewGroup parent) {
		  try {
				mFace = Typeface.createFromAsset(resPack.getAssets(), "fonts/" + TextList.get(position) + ".ttf");
			  } catch (Exception e) {
			   mFace = null;
			  }
		  TextView v = (TextView) super.getDropDownView(position, convertView, parent);
		  v.setTypeface(mFace);
		  return v;
		 }
	 }
	  
	  
	 /**
	  * Handles both spinners. A category change rebuilds or replaces the font spinner's adapter,
	  * and a font change applies the chosen typeface to the edit box and m_typeface.
	  */
	 public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		 Resources resPack = null;
		 switch(parent.getId())
		 {
		 case R.id.TextCategory:
			 // When this flag is true, it swallows exactly one category event and resets itself.
			 if(PassedFont==true)
			 {
				 PassedFont = false;
				 break;
			 }
		     // The selected label is compared against the resource strings, so the checks depend
		     // on those strings being distinct from any pack's label.
		     if(parent.getItemAtPosition(pos).toString().equals(
		       m_context.getString(R.string.sticker2)))
		     {
		     	TextSpinner.setVisibility(LinearLayout.VISIBLE);
		     	TextSpinner.invalidate();
		     	startBuiltIn();
		     	break;
		     }
		     
		     
		     
		     // This category opens a store listing for font packs. The URI is chosen by the
		     // MARKET_PLATFORM string, and if neither value matches, the intent is started with no
		     // data.
		     if(parent.getItemAtPosition(pos).toString().equals(
		      m_context.getString(R.string.sticker3)))
		     {

		        Intent intent = new Intent(Intent.ACTION_VIEW);
		                if(m_context.getString(R.string.MARKET_PLATFORM).contentEquals("GOOGLE"))
		                  intent.setData(Uri.parse("market://search?q=com.ObdaNor.fonts.pack"));
		              if(m_context.getString(R.string.MARKET_PLATFORM).contentEquals("AMAZON"))
		                  intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?s=com.ObdaNor.fonts.pack"));
		                m_context.startActivity(intent);
		     }
		     else if(parent.getItemAtPosition(pos).toString().equals(
		    		 m_context.getString(R.string.sticker4)))
		     {
		    	 	TextSpinner.setVisibility(LinearLayout.VISIBLE);
		    	 	TextSpinner.invalidate();
		    	 	startSystemFonts();
		     }
		     else
		     {
		    		// Any other label is treated as a font pack. Installed services are scanned
		    		// again for the package named prefix + "." + label, undoing the split done in
		    		// InitView.
		    		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		    	 	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		    	   List<ResolveInfo> pkgAppsList = m_context.getPackageManager().queryIntentServices(mainIntent, 0);

		    	    List<ServiceInfo> services = new ArrayList();
		    	    for(ResolveInfo resourceInfo : pkgAppsList){
		    	        if (resourceInfo.serviceInfo.applicationInfo.packageName.
		    	        startsWith("com.ObdaNor.fonts.pack")) { 
		    	            services.add(resourceInfo.serviceInfo);
		    	            String[] n = resourceInfo.serviceInfo.applicationInfo.packageName.toString().split("\\.");
		    	        }
		    	        
		    	        if (resourceInfo.serviceInfo.applicationInfo.packageName.equals("com.ObdaNor.fonts.pack"
				    	        		+"." +parent.getItemAtPosition(pos).toString()))
		    	        {
		    	        	
		    	        	// Font names come from the pack's content provider. An empty or null
		    	        	// cursor gives an empty list and so an empty spinner.
		    	        	List<String> list = queryResourcesIds(resourceInfo.serviceInfo, m_context);
		    	        	
			    	     try {
							// The pack's Resources are needed so that its assets, not this app's,
							// back the typefaces. If the package has gone, NameNotFoundException
							// is logged and the spinner is left unchanged.
							resPack = m_context.getPackageManager().getResourcesForApplication(resourceInfo.serviceInfo.applicationInfo);
							
							//Initialise the content
							List<String> FontList = new ArrayList<String>();
							int i;
							for(i = 0; i<list.size();i++)
								FontList.add(list.get(i));
							
							//Start the Text Fonts Spinner
					        TextSpinner = (Spinner) findViewById(R.id.TextFont);
							final FontPackArrayAdapter
								aa = new FontPackArrayAdapter(m_context,
								   R.layout.my_spinner_style,FontList,resPack);
							aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							
							//Input the list into the spinner
							for(i = 0; i<FontList.size();i++)
								aa.add(FontList.get(i));							
							
							new ArrayAdapter<String>(m_context,
								   R.layout.my_spinner_style,FontList); 
							
							//Apply the adapter to the spinner
							TextSpinner.setAdapter(aa);
							TextSpinner.setOnItemSelectedListener(this);
							TextSpinner.setVisibility(LinearLayout.VISIBLE);
							TextSpinner.invalidate();
							
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
		    	        }
		    	    }
		    	    
		     }
		     break;
		 case R.id.TextFont:
			 // The font source is chosen by the current category label, so the same font name
			 // resolves to an asset, a system file or a pack asset depending on that selection.
			 if(CatSpinner.getSelectedItem().toString().equals(
					 m_context.getString(R.string.sticker2)))
			 {
					Typeface f = null;
					try {
						// A load failure is ignored and leaves f null, so the edit box falls back
						// to its default typeface and m_typeface becomes null.
						f = Typeface.createFromAsset(m_context.getAssets(), "fonts/" + parent.getItemAtPosition(pos).toString() + ".ttf");
					} catch (Exception e) {
					}
					m_editText.setTypeface(f);
					m_typeface = f;
			 }
			 else if(CatSpinner.getSelectedItem().toString().equals(
					 m_context.getString(R.string.sticker4)))
			 {
				 // There is no try/catch here, so a missing system file throws out of the
				 // listener.
				 Typeface f = Typeface.createFromFile("/system/fonts/" + parent.getItemAtPosition(pos).toString() + ".ttf");
				 m_editText.setTypeface(f);
				 m_typeface = f;
			 }
			 else
			 {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				
				List<ResolveInfo> pkgAppsList = m_context.getPackageManager().queryIntentServices(mainIntent, 0);
				
				List<ServiceInfo> services = new ArrayList();
				for(ResolveInfo resourceInfo : pkgAppsList){
				    if (resourceInfo.serviceInfo.applicationInfo.packageName.
				    		startsWith("com.ObdaNor.fonts.pack")) { 
				        services.add(resourceInfo.serviceInfo);
				        String[] n = resourceInfo.serviceInfo.applicationInfo.packageName.toString().split("\\.");
				    }
				    
				    // The pack is looked up again by category label, and the font name is read
				    // from the font spinner's current selection rather than from pos.
				    if (resourceInfo.serviceInfo.applicationInfo.packageName.equals("com.ObdaNor.fonts.pack"
				    		+"." +CatSpinner.getSelectedItem().toString()))
				    {
				    	List<String> list = DlgTextFontColor.this.queryResourcesIds(resourceInfo.serviceInfo, m_context);
				    	try {
							resPack = m_context.getPackageManager().getResourcesForApplication(resourceInfo.serviceInfo.applicationInfo);
							Typeface f = null;
							try {
								f = Typeface.createFromAsset(resPack.getAssets(), "fonts/" + TextSpinner.getSelectedItem().toString() + ".ttf");
							}catch (Exception e) {}
							m_editText.setTypeface(f);
							m_typeface = f;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
				    }
				}
			 }
			 break;
		 default:
		     break;
		 }
	 }
	  
	 /**
	  * Builds the built-in adapter, copies its TextList into the adapter items (getCount reports
	  * TextList's size either way), and attaches the dialog as listener.
	  */
	 private void startBuiltIn()
	 {
		 //Start the Text Fonts Spinner
	     TextSpinner = (Spinner) findViewById(R.id.TextFont);
		 mySpinnerArrayAdapter = new MyArrayAdapter(m_context,
		    R.layout.my_spinner_style);
		 mySpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 
		 //Input the list into the spinner
		 for(int i = 0; i<mySpinnerArrayAdapter.TextList.size();i++)
			 mySpinnerArrayAdapter.add(mySpinnerArrayAdapter.TextList.get(i));
		 TextSpinner.setAdapter(mySpinnerArrayAdapter);
		 TextSpinner.setOnItemSelectedListener(this);
	 }
	 
	 /**
	  * Does the same as startBuiltIn, but with the system font list.
	  */
	 private void startSystemFonts()
	 {
		 //Start the Text Fonts Spinner
	     TextSpinner = (Spinner) findViewById(R.id.TextFont);
		 mySpinnerArrayFontAdapter = new SystemFontAdapter(m_context,
		    R.layout.my_spinner_style);
		 mySpinnerArrayFontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 
		 //Input the list into the spinner
		 for(int i = 0; i<mySpinnerArrayFontAdapter.TextList.size();i++)
			 mySpinnerArrayFontAdapter.add(mySpinnerArrayFontAdapter.TextList.get(i));
		 TextSpinner.setAdapter(mySpinnerArrayFontAdapter);
		 TextSpinner.setOnItemSelectedListener(this);
	 }
	    

	   @SuppressWarnings("deprecation")
		private List<String> queryResourcesIds(ServiceInfo serviceInfo, Context context) {
			 String uriString = "content://" + serviceInfo.packageName;
			 
			 Cursor cursor = ((Activity) context).managedQuery(Uri.parse(uriString), null, null, null, null);
			 List<String> ids = new ArrayList<String>();
			
			 // an empty cursor has no row to read
			 if (cursor != null && cursor.moveToFirst()) {
			  do {
			   ids.add(cursor.getString(1));
			  } while (cursor.moveToNext());
			 }
			
			 return ids;
			}

	   /**
	    * Required by OnItemSelectedListener. Clearing a selection leaves the current font and
	    * fields as they are.
	    */
	   public void onNothingSelected(AdapterView<?> parent) {/*Do nothing.*/}
	   
}
