/*
 * Builds the sticker grid, filling it either from a fixed list of bundled drawables or from
 * resource ids that matching installed packages expose through a content provider, and shows each
 * image as an 85 by 85 pixel tile. The constructor chooses the source from filteredBy: the
 * sticker2 string selects the bundled list, any other non-null value selects external packages,
 * and null leaves the grid empty. Tapping a tile stores the chosen resource id (and, for external
 * images, its package) in IMAGEr and IMAGEp. It then runs clean, which empties the list, and
 * forwards the click to the listener given to the constructor, so those fields are set before the
 * listener runs.
 */
package com.DalmeLia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ObdaNor.R;
import com.ObdaNor.stickers.ImageRecord;

import java.util.ArrayList;
import java.util.List;

public class BundledImageAdapter extends BaseAdapter {
	// references to our images
	private Integer[] _imagesIds = { R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4,
			R.drawable.p5, R.drawable.p6, R.drawable.b1, R.drawable.b2,
			R.drawable.b3, R.drawable.b4, R.drawable.b5, R.drawable.b6, 
			R.drawable.b7, R.drawable.b8, R.drawable.b9, R.drawable.b10, 
			R.drawable.b11, R.drawable.b12, R.drawable.nasa2, R.drawable.nasa3 };

	private Context _context;
	private LayoutInflater _layoutInflater;
	/**
	 * Set by addInternalImages; the click handler uses it to choose between _imagesIds and the
	 * record's own id and package.
	 */
	private Boolean INTERNAL = false;
	
	public int image = 0;
	/**
	 * Result of the last tap; IMAGEp is set only for external images and stays null for bundled
	 * picks.
	 */
	public int IMAGEr=0;
	public String IMAGEp=null;
	
	private ArrayList<Bitmap> _selectedImages = new ArrayList<Bitmap>();

	private List<ImageRecord> _images = new ArrayList<ImageRecord>();
	/**
	 * getView appends here on every bind and nothing shown removes entries, so a recycled view can
	 * be listed more than once.
	 */
	public List<ImageView> ImagesViews = new ArrayList<ImageView>();
	
	private View.OnClickListener mListener;
	
	/**
	 * Returns 1/2^|offset|: offset 0 gives 1, ±1 gives 0.5, ±3 gives 0.125; focused is ignored.
	 */
	public float getScale(boolean focused, int offset) {
		 return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
		 }
	 // Always reports that the bitmap fits in memory
	 public static boolean checkBitmapFitsInMemory(long bmpwidth, long bmpheight, int bmpdensity)	   
	 {
		 return true;
	 }
	 
	public BundledImageAdapter(Context context,
			View.OnClickListener l, String filteredBy) {
		_context = context;
		_layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		System.gc();
		Runtime.getRuntime().gc();
				
		// With a null filter no records are added and getCount returns 0.
		if (filteredBy!=null){
			if(filteredBy.equals(context.getString(R.string.sticker2))){
				addInternalImages(context);
			}else{
				addExternalImages(context, filteredBy);
			}
		}
		mListener = l;
	}
	


	private void addInternalImages(Context context) {
		// Add internal images to the list of images. All internal images are loaded
		INTERNAL= true;
		boolean oom = false;
		for (int i=0; i <_imagesIds.length;i++){
			if (checkBitmapFitsInMemory(480,800,2)){
				// Each bundled id becomes a record whose package name is the literal string
				// "null", in array order.
				_images.add(new ImageRecord("null",_imagesIds[i]));
			}else{
				oom = true;
				i=_imagesIds.length;
			}
			
		}
		if (oom==true){
			Toast.makeText(context, "Not enough memory to display all stickers", Toast.LENGTH_LONG).show();
		}
	}

	private void addExternalImages(Context context, String filteredBy) {
		
		List<ApplicationInfo> applications = PackagesUtilsBundles.getPackagesWithIcons(context);
		
		// startsWith does not require a dot after the filter, so a filter "x" accepts both
		// prefix.x and prefix.xy.
		String FinalFilteredBy= context.getString(R.string.backgrounBundlesPack)+"."+ filteredBy;

		for (ApplicationInfo applicationInfo : applications) {
			if (applicationInfo.packageName.startsWith(FinalFilteredBy)){
				List<Integer> ids = queryResourcesIds(applicationInfo, context);
				for (int i=0; i<ids.size();i++){
					_images.add(new ImageRecord(applicationInfo.packageName, ids.get(i)));
				}
			}
		}
		
	}

	private List<Integer> queryResourcesIds(ApplicationInfo serviceInfo,
			Context context) {
		
		
		String uriString = "content://" + serviceInfo.packageName; 
		uriString.replaceAll("\\..*", "");
		
		String[] projection = null; 
		String selection = null; 
		String[] selectionArgs = null; 
		String sortOrder = null; 
		
		
	    // managedQuery needs an Activity, so a context of any other kind throws ClassCastException
	    // here.
	    Cursor cursor = ((Activity)context).managedQuery(Uri.parse(uriString), projection, selection, selectionArgs, sortOrder); 
		
		List<Integer> ids = new ArrayList<Integer>();
		
	    // A null or empty cursor yields an empty list; otherwise the int in column 1 of every row
	    // is collected in cursor order.
	    if (cursor != null && cursor.moveToFirst()) { 
	        do { 
	        	ids.add(cursor.getInt(1));
	        } while (cursor.moveToNext()); 
		}
	    
		return ids;
	}

	public int getCount() {
		return _images.size();
	}

	public Object getItem(int position) {
		// Returns the boxed position, not the record.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public ArrayList<Bitmap> getSelectedImages() {
		return _selectedImages;
	}
	
	/**
	 * Recycles the bitmap from each record and then empties the list, so getCount drops to 0.
	 */
	public void clean(){
		Bitmap b;
		for (int i=0; i<_images.size(); i++){
			b= _images.get(i).getBitmap(_context);
			b.recycle();
		}
		_images.clear();
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			view = _layoutInflater.inflate(R.layout.grid_item, null);
			// Size and padding are set only when inflating; a recycled convertView keeps them.
			view.setLayoutParams(new AbsListView.LayoutParams(85, 85));
			view.setPadding(8, 8, 8, 8);
		}

		final ImageView imageView = (ImageView) view.findViewById(R.id.image);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		Bitmap b = _images.get(position).getBitmap(_context);
        int width = b.getWidth();  
        int height = b.getHeight();  
        float newWidth = 85;  
        float newHeight = 85;  
    
        // Width and height are scaled separately to fill exactly 85 by 85 without keeping aspect
        // ratio, so a 170 by 340 bitmap gets factors 0.5 and 0.25.
        float scaleWidth = newWidth/width;  
        float scaleHeight = newHeight/height;  
        // CREATE A MATRIX FOR THE MANIPULATION  
        Matrix matrix = new Matrix();  
        // RESIZE THE BIT MAP  
        matrix.postScale(scaleWidth, scaleHeight);  

        Bitmap bscaled = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
		imageView.setImageBitmap(bscaled);
		
		ImagesViews.add(imageView);
	
		
		imageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				if (INTERNAL){
					IMAGEr = _imagesIds[position];
					}else{
						IMAGEr = _images.get(position).getImageId();
						IMAGEp = _images.get(position).getPackageName();
					}
				// clean runs before the listener, so IMAGEr and IMAGEp must be read from the
				// fields, not from the emptied list.
				clean();
				
				// Overwrites the view's id before forwarding, so the listener sees this value
				// instead of R.id.image.
				v.setId(9989700);
				mListener.onClick(v);
				
			}
		});
		return view;
	}

	
}
