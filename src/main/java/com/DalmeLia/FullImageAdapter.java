/*
 * Serves the same two image sources as the grid adapter, but getView returns a new, unscaled
 * ImageView per position, and choosing an image is left to an explicit select call. The
 * constructor picks bundled or external images from filteredBy, just as the grid adapter does.
 * select(position) fills IMAGEr and IMAGEp, and clean recycles every bitmap and empties the list.
 */
package com.DalmeLia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ObdaNor.R;
import com.ObdaNor.stickers.ImageRecord;

import java.util.ArrayList;
import java.util.List;

public class FullImageAdapter extends BaseAdapter   {

	/**
	 * Three c ids come first, so a bundled position here maps to a different drawable than the
	 * same position in the grid adapter; index 3 is p1 here but p4 there.
	 */
	private int[] _imagesIds = { R.drawable.c1, R.drawable.c2, R.drawable.c3,R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4,
			R.drawable.p5, R.drawable.p6, R.drawable.b1, R.drawable.b2,
			R.drawable.b3, R.drawable.b4, R.drawable.b5, R.drawable.b6, 
			R.drawable.b7, R.drawable.b8, R.drawable.b9, R.drawable.b10, 
			R.drawable.b11, R.drawable.b12, R.drawable.nasa2, R.drawable.nasa3 };

	private Context _context;
	private LayoutInflater _layoutInflater;
	private Boolean INTERNAL = false;
	
	public int image = 0;
	public int IMAGEr=0;
	public String IMAGEp=null;
	
	private ArrayList<Bitmap> _selectedImages = new ArrayList<Bitmap>();

	/**
	 * Public, so callers can read or change the records that getCount and getView use.
	 */
	public List<ImageRecord> _images = new ArrayList<ImageRecord>();
	public List<ImageView> ImagesViews = new ArrayList<ImageView>();
	
	private View.OnClickListener mListener;
	
	public FullImageAdapter(Context context,	View.OnClickListener l, String filteredBy) {
		// Selection defaults to external records until addInternalImages sets this.
		INTERNAL = false;
		_context = context;
		_layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		System.gc();
		Runtime.getRuntime().gc();
				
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
		
		for (int i=0; i <_imagesIds.length;i++){
			_images.add(new ImageRecord("null",_imagesIds[i]));
		}
	}

	private void addExternalImages(Context context, String filteredBy) {
		
		List<ApplicationInfo> applications = PackagesUtilsBundles.getPackagesWithIcons(context);
		
		// Only packages whose names start with the bundle prefix, a dot and the filter are
		// queried; startsWith accepts longer names too.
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
		
		
	    // The context must be an Activity for managedQuery, or the cast throws ClassCastException.
	    Cursor cursor = ((Activity)context).managedQuery(Uri.parse(uriString), projection, selection, selectionArgs, sortOrder); 
		
		List<Integer> ids = new ArrayList<Integer>();
		
	    if (cursor != null && cursor.moveToFirst()) { 
	        do { 
	        	// Collects the int in column 1 of each row; a null or empty cursor gives an empty
	        	// list and so no records for that package.
	        	ids.add(cursor.getInt(1));
	        } while (cursor.moveToNext()); 
		}
	    
		return ids;
	}
	
	public int getCount() {
		return _images.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * In internal mode only IMAGEr changes and IMAGEp keeps its previous value; a position outside
	 * the list throws.
	 */
	public void select(int position){
		if (INTERNAL){
			IMAGEr = _imagesIds[position];
			}else{
				IMAGEr = _images.get(position).getImageId();
				IMAGEp = _images.get(position).getPackageName();
			}
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call creates a new ImageView showing the bitmap at its
		// own size.
		ImageView imageView = new ImageView(_context);
		Bitmap b;
		b=	_images.get(position).getBitmap(_context);
		imageView.setImageBitmap(b);
		
		return imageView;
	}

	public float getScale(boolean focused, int offset) {
		// Halves per step away from the centre: offsets 0, 1 and 2 give 1, 0.5 and 0.25.
		return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	}
	
	/**
	 * After this the list is empty and getCount returns 0 until new records are added.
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
}
