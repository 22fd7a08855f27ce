/*
 * Supplies a grid with sticker images, taken either from the bundled drawable list or from the
 * images that a matching installed pack exposes through a content provider. The constructor picks
 * the source from the sticker name and fills a list of ImageRecord entries. getView shows each
 * entry's bitmap. On a tap it records the chosen resource id, recycles the loaded bitmaps through
 * clean, sets the view's id to 9989 and passes the view to the listener given at construction. The
 * hosting activity reads the public fields back after that callback.
 */
package com.ObdaNor.stickers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ObdaNor.R;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter 
{
    private Context _context;

    private LayoutInflater _layoutInflater;
    private View.OnClickListener mListener;
    
    /**
     * Bundled sticker drawables. addInternalImages adds one record per entry in this order, so a
     * grid position is also an index into this array, and the tap handler relies on that.
     */
    private Integer[] _imagesIds = {
	   	 R.drawable.stickers_m_flag,
    	 R.drawable.stickers_m_flagstamp,
    	 R.drawable.stickers_m_soldier,
    	 R.drawable.stickers_m_soldier1,
    	 R.drawable.stickers_m_soldier10,
    	 R.drawable.stickers_m_soldier2,
    	 R.drawable.stickers_m_soldier3,
    	 R.drawable.stickers_m_soldier4,
    	 R.drawable.stickers_m_soldier5,
    	 R.drawable.stickers_m_soldier6,
    	 R.drawable.stickers_m_soldier7,
    	 R.drawable.stickers_m_soldier8,
    	 R.drawable.stickers_m_soldier9,
    	 R.drawable.sticker_3d_glasses,
    	 R.drawable.sticker_arrow,
    	 R.drawable.sticker_balloons,
    	 R.drawable.sticker_balloons1,
    	 R.drawable.sticker_balloons2,
    	 R.drawable.sticker_balloons3,
    	 R.drawable.sticker_beads,
    	 R.drawable.sticker_beads1,
    	 R.drawable.sticker_beads2,
    	 R.drawable.sticker_beard1,
    	 R.drawable.sticker_clover,
    	 R.drawable.sticker_clover1,
    	 R.drawable.sticker_ear,
    	 R.drawable.sticker_ear1,
    	 R.drawable.sticker_eyes1,
    	 R.drawable.sticker_eyes2,
    	 R.drawable.sticker_eyes3,
    	 R.drawable.sticker_eyes4,
    	 R.drawable.sticker_eyes5,
    	 R.drawable.sticker_flowers,
    	 R.drawable.sticker_flowers1,
    	 R.drawable.sticker_flowers2,
    	 R.drawable.sticker_flowers3,
    	 R.drawable.sticker_gift1,
    	 R.drawable.sticker_gift2,
    	 R.drawable.sticker_gift3,
    	 R.drawable.sticker_glasses,
    	 R.drawable.sticker_glasses1,
    	 R.drawable.sticker_glasses10,
    	 R.drawable.sticker_glasses11,
    	 R.drawable.sticker_glasses12,
    	 R.drawable.sticker_glasses13,
    	 R.drawable.sticker_glasses2,
    	 R.drawable.sticker_glasses3,
    	 R.drawable.sticker_glasses4,
    	 R.drawable.sticker_glasses5,
    	 R.drawable.sticker_glasses6,
    	 R.drawable.sticker_glasses7,
    	 R.drawable.sticker_glasses8,
    	 R.drawable.sticker_glasses9,
    	 R.drawable.sticker_hair1,
    	 R.drawable.sticker_hair2,
    	 R.drawable.sticker_hair3,
    	 R.drawable.sticker_hair4,
    	 R.drawable.sticker_hair5,
    	 R.drawable.sticker_hat1,
    	 R.drawable.sticker_hat10,
    	 R.drawable.sticker_hat11,
    	 R.drawable.sticker_hat12,
    	 R.drawable.sticker_hat13,
    	 R.drawable.sticker_hat14,
    	 R.drawable.sticker_hat15,
    	 R.drawable.sticker_hat16,
    	 R.drawable.sticker_hat17,
    	 R.drawable.sticker_hat18,
    	 R.drawable.sticker_hat19,
    	 R.drawable.sticker_hat2,
    	 R.drawable.sticker_hat20,
    	 R.drawable.sticker_hat21,
    	 R.drawable.sticker_hat22,
    	 R.drawable.sticker_hat3,
    	 R.drawable.sticker_hat4,
    	 R.drawable.sticker_hat5,
    	 R.drawable.sticker_hat6,
    	 R.drawable.sticker_hat7,
    	 R.drawable.sticker_hat8,
    	 R.drawable.sticker_hat9,
    	 R.drawable.sticker_heart,
    	 R.drawable.sticker_heart1,
    	 R.drawable.sticker_heart2,
    	 R.drawable.sticker_heart3,
    	 R.drawable.sticker_heart4,
    	 R.drawable.sticker_heart5,
    	 R.drawable.sticker_heart6,
    	 R.drawable.sticker_lips,
    	 R.drawable.sticker_ribbon,
    	 R.drawable.sticker_ribbon1,
    	 R.drawable.sticker_ribbon2,
    	 R.drawable.sticker_star,
    	 R.drawable.sticker_star1,
    	 R.drawable.sticker_teeth,
    	 R.drawable.sticker_teeth1,
    	 R.drawable.sticker_viking
    };
        
    /**
     * Resource id of the tapped sticker, set in the tap handler and read by the activity once the
     * listener fires. It stays 0 until a tap.
     */
    public int _selectedImageResource = 0;
    public int image = 0;
    
    /**
     * Stays true unless the constructor switches to an external pack. It decides whether a tap
     * reads the id from _imagesIds or from the record.
     */
    private Boolean INTERNAL = true;

    private ArrayList<Bitmap> _selectedImages = new ArrayList<Bitmap>(); 
	private List<ImageRecord> _images = new ArrayList<ImageRecord>();
    
    /**
     * Every ImageView handed out by getView, kept so the activity can clear their bitmaps when it
     * pauses, stops or is destroyed.
     */
    public List<ImageView> ImagesViews = new ArrayList<ImageView>();
    
    public ImageAdapter(Context context, View.OnClickListener listener, String sticker) 
    {
        this._context = context;  
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        System.gc();
        Runtime.getRuntime().gc();
        
        // A null name leaves the list empty, so getCount returns 0. The sticker2 string selects
        // the bundled set, and any other name is treated as a pack suffix.
        if(sticker != null)
    	{
    		if(sticker.equals(context.getString(R.string.sticker2)))
    		{
        		addInternalImages(context);
    		}
    		else
    		{
    			INTERNAL = false;
    			addExternalImages(context, sticker);        			
    		}
        	
    	}
        
        mListener = listener;
    }
    
    public static boolean checkBitmapFitsInMemory(long bmpwidth, long bmpheight, int bmpdensity)
    {
        return true;
    }  
    
    private void addInternalImages(Context context)
    {
      	  Boolean oom = false;
      	  
          // Adds records one by one. If the memory check fails, setting i to the array length ends
          // the loop, so the remaining drawables are skipped and a toast is shown afterwards.
          for(int i=0; i < _imagesIds.length; i++)
    	  {
        	if(checkBitmapFitsInMemory(480,800,2))
        	{
        		_images.add(new ImageRecord("null", _imagesIds[i]));
        	}
        	else
        	{
        		oom = true;
        		i = _imagesIds.length;
        	}
    	  }	    	  
      	  
      	  if(oom)
      	  {
      		Toast.makeText(context, "Not enough memory to display all stickers", Toast.LENGTH_LONG).show();	  
      	  }
    }
    
    private void addExternalImages(Context context, String sticker)
    {
    	List<ApplicationInfo> applications =  PackagesUtils.getPackagesWithIcons(context);
		// This is a prefix test: the suffix "cats" matches a package ending in .cats and also one
		// ending in .catsplus. Each matching package adds every id its provider returns, stored
		// together with the package name.
		String name = "com.ObdaNor.icons.pack." + sticker;
		for(ApplicationInfo applicationInfo: applications)
		{
			if(applicationInfo.packageName.startsWith(name))
			{
				List<Integer> ids = queryResourcesIds(applicationInfo, context);

				for(int i=0; i < ids.size(); i++)
				{

					_images.add(new ImageRecord(applicationInfo.packageName, ids.get(i)));
				}
			}
		}	    	
    }
    
    private List<Integer> queryResourcesIds(ApplicationInfo applicationInfo, Context context)
    {
		// The provider authority is taken to be the package name itself.
		String uri = "content://" + applicationInfo.packageName;
		uri.replaceAll("\\..*", "");
		// The cast requires the context to be an Activity. managedQuery ties the cursor to that
		// activity's lifecycle.
		Cursor mImageCursor = ((Activity)context).managedQuery(Uri.parse(uri), null, null, null, null);
		List<Integer> ids = new ArrayList<Integer>();
		// A null or empty cursor yields an empty list. Otherwise column index 1 of every row is
		// read as an integer resource id.
		if(mImageCursor != null && mImageCursor.moveToFirst()) 
		{
			do
			{
				ids.add(mImageCursor.getInt(1));
			}
			while(mImageCursor.moveToNext());
		}
		return ids;
	}
    
    @Override
    public int getCount() 
    {
        return _images.size();
    }

    @Override
    public Object getItem(int position) 
    { 
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    public ArrayList<Bitmap> getSelectedImages() 
    {
        return _selectedImages;
    }

    
    /**
     * Walks from the end so each remove(i) leaves the lower indices in place, and recycles the
     * bitmap getBitmap returns for each record. Afterwards the adapter reports 0 items, so a
     * second call does nothing.
     */
    public void clean()
    {
    	for(int i=_images.size()-1; i >= 0; i--)
    	{
    		Bitmap b = _images.get(i).getBitmap(_context);
    		_images.remove(i);
    		b.recycle();
    	}
        System.gc();
        Runtime.getRuntime().gc();
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        // Only new views are inflated, sized to 85 by 85 pixels and given 8-pixel padding;
        // recycled views keep these settings.
        if (convertView == null)
        { 
            convertView = _layoutInflater.inflate(R.layout.grid_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(85, 85)); 
            convertView.setPadding(8, 8, 8, 8);
       } 
         
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
	    	
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        
        imageView.setImageBitmap(_images.get(position).getBitmap(_context));
        
        ImagesViews.add(imageView);
        
        // A new listener is attached on each bind and captures this position.
        imageView.setOnClickListener(new View.OnClickListener() 
		{
		
		@Override
		public void onClick(View v)
        {
        	// The id must be read before clean() empties _images, because reading this position
        	// afterwards would be out of range.
        	image = _images.get(position).getImageId();
        	if(INTERNAL)
        		_selectedImageResource = _imagesIds[position];
        	else
        		_selectedImageResource = _images.get(position).getImageId();
        	
        	clean();
            
        	// 9989 is the id the activity's onClick switch matches, so the view's own id is
        	// overwritten before the view is forwarded.
        	v.setId(9989);
    		mListener.onClick(v); 
        }
    }); 
        
        return convertView;
    }
}
