/*
 * Lists the files of one directory as named rows with image icons, and lets the user either return
 * a chosen file's path to the calling activity or delete that file. onCreate starts in the
 * directory given by first.getAppDir, or in external storage when that is null. browseTo stores
 * the directory as currentDirectory, and fill rebuilds directoryEntries and the adapter from it.
 * The click handler later reads both fields to rebuild the selected file's full path, so list
 * positions must stay in step with directoryEntries.
 */
package com.ObdaNor;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ObdaNor.iconifiedlist.IconifiedText;
import com.ObdaNor.iconifiedlist.IconifiedTextListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidFileBrowser extends ListActivity {

	private enum DISPLAYMODE {
		ABSOLUTE, RELATIVE;
	}

	/**
	 * Fixed at RELATIVE, so fill only ever takes the branch that strips the directory prefix from
	 * each name.
	 */
	private final DISPLAYMODE displayMode = DISPLAYMODE.RELATIVE;
	/**
	 * Backs the list adapter, and a clicked row's position indexes straight into this list, so it
	 * must hold the same entries in the same order as shown.
	 */
	private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
	private File currentDirectory = new File("/");


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);	

		browseToRoot();

	}


	/**
	 * This function browses to the app directory, falling back to external storage.
	 */
	private void browseToRoot() {
		// Any exception thrown while resolving or opening the start directory ends in a toast
		// instead of a crash, and the list stays empty.
		try {
			String dir = first.getAppDir(this);

			if(dir==null){
				dir = Environment.getExternalStorageDirectory().toString();
			}

			File f = new File(dir);
			// Creates the directory and any missing parents so the first visit has somewhere to
			// list; its false result when the directory already exists is ignored.
			f.mkdirs();
			browseTo(f);
		} catch (Exception e) {
			Toast.makeText(this, "Sorry, there is problem browsing files", Toast.LENGTH_LONG).show();
		}

	} 

	private void browseTo(final File aDirectory){
		// Anything that is not a directory is ignored, leaving both the listing and
		// currentDirectory unchanged.
		if (aDirectory.isDirectory()){

			this.currentDirectory = aDirectory;
			fill(aDirectory.listFiles());
		}
	}

	private void fill(File[] files) {
		this.directoryEntries.clear();


		switch(this.displayMode){
		case ABSOLUTE:
			for (File file :files){

				if(file.isDirectory()){
				}
			}
			break;
		case RELATIVE: // On relative mode, the current path is stripped from each entry
			// Adding one to this length also skips the separator: for /sdcard/app (11 characters),
			// the file /sdcard/app/a.png becomes a.png through substring(12).
			int currentPathStringLenght = this.currentDirectory.getAbsolutePath().length();
			for (File file : files){
				try{
					// createFromPath gives null when the file cannot be decoded as an image, so
					// such entries get no icon; an exception drops only that one entry.
					Drawable icon = Drawable.createFromPath(file.getAbsolutePath());
					this.directoryEntries.add(new IconifiedText(
							file.getAbsolutePath().substring(currentPathStringLenght + 1), icon 
							));
				}
				catch (Exception e){
				}
			}
			break;
		}

		// Sorts by IconifiedText's natural order, reversed, and the positions clicked later refer
		// to this sorted order.
		Collections.sort(this.directoryEntries, Collections.reverseOrder());

		IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);
		itla.setListItems(this.directoryEntries);
		this.setListAdapter(itla);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);


		final int selectionRowID = position;
		// The position maps directly into directoryEntries because the adapter was given that same
		// list.
		final String selectedFileString = this.directoryEntries.get(selectionRowID).getText();
		final String path = currentDirectory.getAbsolutePath();

		// A '..' entry opens no dialog.
		if (!selectedFileString.equals("..")) {

			AlertDialog.Builder bgBuilder = new AlertDialog.Builder(this);
			final CharSequence[] bgItems = { getString(R.string.afb1), getString(R.string.afb2), getString(R.string.Cancel)};
			bgBuilder.setTitle("Picture options");
			// -1 preselects no item; the chosen item is identified by comparing its label with the
			// resource strings.
			bgBuilder.setSingleChoiceItems(bgItems, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int item) {
					// Returns the full path under the key file with RESULT_OK and closes the
					// browser.
					if (bgItems[item].equals(getString(R.string.afb1))) {
						Intent intent = new Intent();
						intent.putExtra("file", path + "/" + selectedFileString);
						setResult(RESULT_OK, intent);
						finish();
					} if (bgItems[item].equals(getString(R.string.afb2))) {
						// Deletes the file without checking delete's result, then removes the row
						// at the position captured when the dialog opened and sets a rebuilt
						// adapter.
						File f = new File(path + "/" + selectedFileString);
						f.delete();
						directoryEntries.remove(directoryEntries.get(selectionRowID));
						IconifiedTextListAdapter itla = new IconifiedTextListAdapter(getApplicationContext());
						itla.setListItems(directoryEntries);
						setListAdapter(itla);
					} if (getString(R.string.Cancel).equals(getString(R.string.Cancel))){
						dialog.dismiss();
					}
				}
			});
			AlertDialog bgAlert = bgBuilder.create();
			bgAlert.show();

		}
	}


}
