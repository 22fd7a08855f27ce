/*
 * Lets the user crop an image file named by the "FILE_PATH" intent extra, with "TMP_PATH" passed
 * along to the crop view. onCreate wires the buttons and starts a handler loop that waits for the
 * view to be laid out before initializing it. The rotate buttons turn the image and redraw it. OK
 * saves through a background task and finishes with RESULT_OK on success. Cancel finishes without
 * setting a result.
 */
package com.bralevik.freecollage.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ObdaNor.R;

public class CropImageActivity extends Activity implements View.OnClickListener {

	CropImageView m_cropImageView;

	private String m_strInFilePath;
	private String m_strTmpFilePath;

	private Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			// initialize after view ready.

			if (m_cropImageView != null) {
				// Size is zero until layout, so this waits for positive dimensions with width
				// below height; a 1080x1920 view passes, while a 1920x1080 one is re-checked every
				// 100 ms.
				if (m_cropImageView.getWidth() > 0
						&& m_cropImageView.getHeight() > 0
						&& m_cropImageView.getWidth()<m_cropImageView.getHeight()) {
					m_cropImageView.init(CropImageActivity.this,
							m_strInFilePath, m_strTmpFilePath);
					m_cropImageView.invalidate();
				} else {
					// retry after 100msec
					mhandler.sendEmptyMessageDelayed(0, 100);
				}
			} else {
				// The view is not yet assigned, so keep polling.
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		};
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// set content view
		setContentView(R.layout.activity_crop_image);

		if (getIntent().hasExtra("FILE_PATH")) {
			m_strInFilePath = getIntent().getStringExtra("FILE_PATH");
			m_strTmpFilePath = getIntent().getStringExtra("TMP_PATH");
			m_cropImageView = (CropImageView) findViewById(R.id.crop_view);

			findViewById(R.id.btn_ok).setOnClickListener(this);
			findViewById(R.id.btn_cancle).setOnClickListener(this);
			findViewById(R.id.btn_rotate_right).setOnClickListener(this);
			findViewById(R.id.btn_rotate_left).setOnClickListener(this);

			// Begin polling shortly after creation, since the view has no size until it is laid
			// out.
			mhandler.sendEmptyMessageDelayed(0, 50);
		} else {
			// Without a FILE_PATH extra there is nothing to crop, and no polling message has been
			// posted.
			finish();
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops any pending poll so the handler cannot touch the view after destruction.
		mhandler.removeMessages(0);
		System.gc();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			// done crop, finish activity.
			// before finish activity, do save current crop image

			TaskSaveImage mTask = new TaskSaveImage();
			// Saving runs off the UI thread, and its outcome is handled in onPostExecute.
			mTask.execute();

		} else if (id == R.id.btn_cancle) {
			System.gc();
			finish();
		} else if (id == R.id.btn_rotate_right) {
			// rotate right
			m_cropImageView.setRotate(CropImageActivity.this,
					CropImageView._RIGHT_);
			m_cropImageView.invalidate();
		} else if (id == R.id.btn_rotate_left) {
			// rotate left;
			m_cropImageView.setRotate(CropImageActivity.this,
					CropImageView._LEFT_);
			m_cropImageView.invalidate();
		}
	}

	/**
	 * 
	 * image save task, using thread.
	 */
	private class TaskSaveImage extends AsyncTask<Void, Void, Void> {

		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
		 * UI thread.
		 */
		boolean bResult = false;

		ProgressDialog m_dlgWait;

		protected void onPreExecute() {
			super.onPreExecute();
			// If the dialog cannot be shown, the exception is swallowed and the save still runs.
			try {
				if (m_dlgWait != null) {
					m_dlgWait.dismiss();
				}
				m_dlgWait = ProgressDialog.show(CropImageActivity.this,
						"", "Saving...");
			} catch (Exception e) {
				//Ignore....
			}
		};

		@Override
		protected Void doInBackground(Void... params) {
			bResult = m_cropImageView.save();
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (m_dlgWait != null) {
					m_dlgWait.dismiss();
				}
				m_dlgWait = null;
				if (bResult) {
					// Tells the caller the crop was saved; the cancel path leaves the default
					// RESULT_CANCELED.
					setResult(RESULT_OK);
					finish();
				} else {
					// On failure the activity stays open, so the user can try again.
					Toast.makeText(CropImageActivity.this, "Save Failed.",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				//Ignore....
			}

		};
	};
};
