/*
 * Feeds a GridView with thumbnails of the image files whose paths are in
 * SavedImages.ListofBITMAPS. It reads that list on every call.
 */
package com.ObdaNor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class ImageAdapterSaved extends BaseAdapter {
	private Context mContext;

	public ImageAdapterSaved(Context context) {
		mContext = context;
	}

	public int getCount() {
		return SavedImages.ListofBITMAPS.size();
	}

	public Object getItem(int position) {
		return SavedImages.ListofBITMAPS.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// Cells are 200 by 200 pixels and cropped to fill. Reused views keep these settings.
			imageView.setLayoutParams(new GridView.LayoutParams(200, 200));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Each file is decoded at a quarter of its width and height, a sixteenth of the pixels.
		// Decoding happens again each time a cell is shown.
		opts.inSampleSize = 4;
		imageView.setImageBitmap(BitmapFactory.decodeFile(SavedImages.ListofBITMAPS.get(position), opts));
		return imageView;
	}
}
