/*
 * Lets the user pick a sticker source on a wheel, then shows that source's stickers in a grid and
 * returns the chosen one to the caller. The wheel lists a built-in entry, one entry per installed
 * pack and an entry that opens a store search. Choosing a source builds an ImageAdapter. Its tap
 * callback reaches onClick, which puts the selected resource id, plus the pack name for
 * non-built-in choices, into the result and finishes. The back key returns from the grid to the
 * wheel, and the lifecycle methods clear and restore the grid's bitmaps.
 */
package com.ObdaNor.stickers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ObdaNor.R;
import com.ObdaNor.wheel.StringWheelAdapter;
import com.ObdaNor.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class SelectPicturesActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	
	private GridView gridView;
	
	public MyArrayAdapter mySpinnerArrayAdapter;
	private String selected;
	
	private WheelView wv;
	
	/**
	 * MAINVIEW tells the back key whether the wheel screen is showing. IMAGETYPE is 1 only for a
	 * "Built In" choice and decides which extras the result carries.
	 */
	private Boolean MAINVIEW = true;
	private int IMAGETYPE = 0;
	
    private ArrayList<String> TextList = new ArrayList<String>(); 
    
    /**
     * Set once a grid has been built. It guards every later use of gridView, which stays null
     * until then.
     */
    private boolean LoadedImages = false;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        startMainView();

    }
    
    private void startMainView()
    {
        MAINVIEW = true;
    	IMAGETYPE = 0;
    	
        setContentView(R.layout.stickers_main);
        
        TextList = new ArrayList<String>();
        
 	    // Wheel entries: the sticker2 label first, then the last dotted segment of each pack
 	    // package name, then the sticker3 label. For example, com.ObdaNor.icons.pack.cats gives
 	    // "cats".
 	    TextList.add(getString(R.string.sticker2));
        
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        
		for (ApplicationInfo applicationInfo : packages) 
		{
			if(applicationInfo.packageName.startsWith("com.ObdaNor.icons.pack"))
			{

		 	   String[] n = applicationInfo.packageName.toString().split("\\.");
		 	   
		 	   TextList.add( n[n.length-1]);
			}
	   	}
		
	   	
	    TextList.add(getString(R.string.sticker3));
		
	    String[] newArray = new String[TextList.size()];
	    TextList.toArray(newArray);
	    
	    StringWheelAdapter w = new StringWheelAdapter(newArray);
	    
	    wv = (WheelView) findViewById(R.id.wheel);
	    wv.setMinimumWidth(400);
	    wv.setAdapter( w );
        
        Button buttonSelectIcons = (Button)findViewById(R.id.buttonStickers);
        buttonSelectIcons.setOnClickListener(new View.OnClickListener() 
		{
		
            @Override
            public void onClick(View v)
            {
            	startBuiltIn();
            }
        });
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

	    // Back on the wheel screen finishes the activity; back from anywhere else rebuilds the
	    // wheel screen. Held-key repeats fall through to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
	    {

	    	if(MAINVIEW)
	    	{
	    		finish();
	    	}
	    	else
	    	{
	    		startMainView();
	    	}
	    	return true;

	    }

	    return super.onKeyDown(keyCode, event);

	}
    
    private void startBuiltIn()
    {
    	MAINVIEW = false;
    	
    	// The current wheel text decides the path. sticker3 opens a store search for the pack
    	// prefix, with the target set by the MARKET_PLATFORM string. Any other value builds a grid
    	// through ImageAdapter, which treats sticker2 as the bundled set and anything else as a
    	// pack suffix.
    	selected = wv.getAdapter().getCurValue().toString();
   
        if(selected.equals(getString(R.string.sticker3)))
    	{
        	Intent intent = new Intent( Intent.ACTION_VIEW );
        	if(getString(R.string.MARKET_PLATFORM).contentEquals("GOOGLE"))
            	intent.setData  (Uri.parse("market://search?q=com.ObdaNor.icons.pack"));
        	if(getString(R.string.MARKET_PLATFORM).contentEquals("AMAZON"))
            	intent.setData  (Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ObdaNor.icons.pack"));
            
            startActivity(intent);
    	}
   		else
		{
   			if(selected.equalsIgnoreCase("Built In"))
   			{
   				IMAGETYPE = 1;
   			}
   			LoadedImages = true;
    		setContentView(R.layout.select_images);
        
        	gridView = (GridView) findViewById(R.id.gridView);
       	 	gridView.setAdapter(new ImageAdapter(this, this, selected));
		}
    }
    
        @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 9989 is the id ImageAdapter gives a tapped sticker view, and the adapter has already
        // stored the chosen resource id. It goes back as "bundledresource". For non-built-in
        // choices, "pack" is added, made from the stickerBundlesPack string, a dot and the
        // selected suffix.
        case 9989:
            Intent resultIntent = new Intent();
            if(IMAGETYPE == 1)
        	{
                resultIntent.putExtra("bundledresource", ((ImageAdapter)gridView.getAdapter())._selectedImageResource);
        	}
            else
        	{
                resultIntent.putExtra("bundledresource",((ImageAdapter)gridView.getAdapter())._selectedImageResource);
                resultIntent.putExtra("pack", this.getString(R.string.stickerBundlesPack) + "." + selected);
        	}
            
            // The adapter already ran clean() before calling back, so this second call finds no
            // records.
            setContentView(R.layout.stickers_main);
        	((ImageAdapter)gridView.getAdapter()).clean();
            setResult(RESULT_OK, resultIntent);  
            finish();  
            break;
        }
    }
    
    private void moreCleanup()
    {
        		// Clears the bitmap on every ImageView the adapter has handed out. Runs on pause,
        		// stop and destroy, and only once a grid exists.
        		if(LoadedImages)
        		{
            		for(int i=0; i < ((ImageAdapter)gridView.getAdapter()).ImagesViews.size(); i++)
            		{
                		((ImageAdapter)gridView.getAdapter()).ImagesViews.get(i).setImageBitmap(null);
            		}
        		}
    }
    
    @Override
	public void onDestroy()
	{
    	super.onDestroy();
    	moreCleanup();
	}
    
    @Override
	public void onStop()
	{
    	super.onStop();
    	moreCleanup();
	}
    
    @Override
	public void onPause()
	{
    	super.onPause();
    	moreCleanup();
	}
    
    @Override
	public void onResume()
	{
    	super.onResume();
    	// Rebinding after a pause sets bitmaps again on the views that moreCleanup cleared.
    	if(LoadedImages)
    		((ImageAdapter)gridView.getAdapter()).notifyDataSetChanged();
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	    	
		// Any value other than sticker1 starts the selection, but startBuiltIn reads the wheel's
		// value rather than this one.
		String val = parent.getItemAtPosition(position).toString();
		
	    if(!val.equals(getString(R.string.sticker1)))
		{
	    	startBuiltIn();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
    /**
     * Spinner labels: sticker1, sticker2, one suffix per pack found among services that answer a
     * launcher MAIN intent, then sticker3. getCount reports the size of this list.
     */
    private class MyArrayAdapter extends ArrayAdapter {
        
        public List<String> TextList = new ArrayList<String>();
        
        public MyArrayAdapter(Context context, int textViewResourceId)
		{
            super(context, textViewResourceId);

        	TextList.add(getString(R.string.sticker1));
        	TextList.add(getString(R.string.sticker2));

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            
            // Get all services that handle android.intent.action.MAIN with a
            // category of android.intent.category.LAUNCHER
            List<ResolveInfo> pkgAppsList = (context.getPackageManager().queryIntentServices(mainIntent, 0));

            List<ServiceInfo> services = new ArrayList<ServiceInfo>();
            for (ResolveInfo resourceInfo : pkgAppsList)
            {
                if(resourceInfo.serviceInfo.applicationInfo.packageName.startsWith("com.ObdaNor.icons.pack"))
                {
	                services.add(resourceInfo.serviceInfo);
	                
	                String[] n = resourceInfo.serviceInfo.applicationInfo.packageName.toString().split("\\.");
		 	   
	                TextList.add( n[n.length-1]);
              }
            }
    	   	
        	TextList.add(getString(R.string.sticker3));
        }

		@Override
		public int getCount() 
		{
			return TextList.size();
		}

        @Override
        public TextView getView(int position, View convertView, ViewGroup parent)
        {
            TextView v = (TextView) super.getView(position, convertView, parent);

            return v;
        }
        
        @Override
        public TextView getDropDownView(int position, View convertView,ViewGroup parent) {
           TextView v = (TextView) super.getView(position, convertView, parent);
           return v;
        }

    }
	
}
