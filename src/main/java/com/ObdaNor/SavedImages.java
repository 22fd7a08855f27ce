/*
 * Lists every file in the app's image directory in a grid and, on a tap, offers to return that
 * file's path to the caller or to delete the file. A background task fills the static path list
 * and builds the adapter behind a progress dialog. onPostExecute then attaches the adapter and the
 * click handling on the UI thread. Grid positions are used directly as indexes into the path list.
 */
package com.ObdaNor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedImages extends Activity {
	/**
	 * A fresh list is made on each task run and indexed by grid position; being public and static,
	 * it is reachable outside this activity.
	 */
	static public List<String> ListofBITMAPS;
	private ImageAdapterSaved iaS = null;
	private GridView gv = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.imagesfrommms);
		gv = (GridView) findViewById(R.id.imagesfrommmsview);
		gv.setColumnWidth(205);

		new GetTask(this, null).execute();

	}

	class GetTask extends AsyncTask<Object, Void, String> {
		ProgressDialog mDialog;
		Context context;

		GetTask(Context context, String userid) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mDialog = new ProgressDialog(context);
			mDialog.setMessage("Please wait...");
			mDialog.show();

		}

		@Override
		protected String doInBackground(Object... params) {
			ListofBITMAPS = new ArrayList<String>();

			// Falls back to the external storage root when getAppDir returns null, and mkdirs
			// creates the folder if it is absent.
			String s = first.getAppDir(context);
			if (s == null)
				s = Environment.getExternalStorageDirectory().toString();
			File f = new File(s);

			f.mkdirs();
			try {
				// listFiles returns null for a path that is not a readable directory; the
				// exception that follows is swallowed, and the list keeps whatever was added
				// before it.
				for (File file : f.listFiles()) {
					ListofBITMAPS.add(file.getAbsolutePath());
				}
			} catch (Exception E) {
			}

			iaS = new ImageAdapterSaved(context);

			return (null);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			gv.setAdapter(iaS);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

					AlertDialog.Builder bgBuilder = new AlertDialog.Builder(context);

					final CharSequence[] bgItems = { getString(R.string.afb1), getString(R.string.afb2),
							getString(R.string.Cancel) };

					bgBuilder.setTitle("Picture options");
					bgBuilder.setSingleChoiceItems(bgItems, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (bgItems[item].equals(getString(R.string.afb1))) {

								Intent intent = new Intent();
								// Returns the tapped file's path to the caller as the "file"
								// extra.
								intent.putExtra("file", ListofBITMAPS.get(position));

								setResult(RESULT_OK, intent);
								gv.setAdapter(null);
								SavedImages.this.finish();

							}

							if (bgItems[item].equals(getString(R.string.afb2))) {
								// The file is deleted before its entry is removed, and the grid is
								// redrawn from the shorter list, with later positions shifting
								// down by one.
								File f = new File(ListofBITMAPS.get(position));
								f.delete();
								ListofBITMAPS.remove(position);

								gv.invalidateViews();
							}
							if (bgItems[item] == getString(R.string.Cancel))
								;

							dialog.dismiss();
						}
					});

					AlertDialog bgAlert = bgBuilder.create();
					bgAlert.show();
				}
			});
			// A failing dismiss is ignored.
			try {
				mDialog.dismiss();
				mDialog = null;
			} catch (Exception E) {
			}

		}

	}

}
