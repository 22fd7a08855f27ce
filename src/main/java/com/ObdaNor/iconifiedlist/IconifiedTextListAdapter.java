/*
 * Shows a list of IconifiedText rows, each an icon beside its text. setListItems only replaces the
 * list reference. getCount and getView read whatever that list holds when they are called.
 */
package com.ObdaNor.iconifiedlist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class IconifiedTextListAdapter extends BaseAdapter {
	private Context mContext;
	private List<IconifiedText> mItems = new ArrayList<IconifiedText>();

	public IconifiedTextListAdapter(Context context) {
		mContext = context;
	}

	public void setListItems(List<IconifiedText> items) {
		mItems = items;
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			// Rows are built in code once and then reused. Each holds a 64 dp square icon, cropped
			// to fill, and a text view padded a quarter of that from the icon.
			int size = (int) (64 * mContext.getResources().getDisplayMetrics().density);
			row = new LinearLayout(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			ImageView icon = new ImageView(mContext);
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(icon, new LinearLayout.LayoutParams(size, size));
			TextView text = new TextView(mContext);
			text.setPadding(size / 4, 0, 0, 0);
			row.addView(text);
		}
		// A reused row is taken to be one built above, with the icon as child 0 and the text as
		// child 1.
		IconifiedText item = mItems.get(position);
		((ImageView) row.getChildAt(0)).setImageDrawable(item.getIcon());
		((TextView) row.getChildAt(1)).setText(item.getText());
		return row;
	}
}
