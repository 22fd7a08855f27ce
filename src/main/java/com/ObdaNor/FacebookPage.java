/*
 * Previews a saved image, shows a banner ad and uploads the image with a caption to Facebook.
 * onCreate decodes a reduced preview from the "filename" extra and starts a thread that signals
 * HandlerLogin after half a second. That handler creates the Facebook object from saved
 * credentials and starts authorization, and the login listener marks the status label as logged
 * in. Pressing OK after that compresses the full image to JPEG and sends it with the caption as an
 * asynchronous photos.upload request, then closes the page. Cancel just closes it.
 */
package com.ObdaNor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

@SuppressLint("HandlerLeak")
public class FacebookPage extends Activity implements View.OnClickListener
{
	private Button OK, Cancel;
	private EditText photoCaption;
	private TextView fbStatus;
	private String filename;
	private ImageView fbPic;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View facebookView = LayoutInflater.from(this).inflate(
				R.layout.facebook_page, null);
		setContentView(facebookView);

		// AdMob
		this.adView = new AdView(this);
		this.adView.setAdSize(AdSize.SMART_BANNER);
		this.adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		LinearLayout aDLayout = (LinearLayout) this.findViewById(R.id.adsr);
		aDLayout.addView(this.adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		this.adView.loadAd(adRequest);

		OK = (Button) findViewById(R.id.facebookOK);
		Cancel = (Button) findViewById(R.id.facebookCancel);
		OK.setOnClickListener(this);
		Cancel.setOnClickListener(this);

		photoCaption = (EditText) findViewById(R.id.photoCaption);
		fbStatus = (TextView) findViewById(R.id.fbStatus);
		String premQ = "<font color='#FFFFFF'>Facebook status: </font><font color='#FF0000'>Not Connected</font>";
		fbStatus.setText(Html.fromHtml(premQ), TextView.BufferType.SPANNABLE);

		Bundle param = this.getIntent().getExtras();
		if (param != null)
			filename = param.getString("filename");

		fbPic = (ImageView) findViewById(R.id.fbPic);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = true;
		// This is for the preview only. A sample size of 2 halves each side, e.g. 1024x768 becomes
		// 512x384, and RGB_565 stores 2 bytes per pixel; the upload decodes the file again at full
		// size.
		opts.inSampleSize = 2;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// decodeFile returns null when filename is null or unreadable, which leaves the preview
		// empty.
		Bitmap bi = BitmapFactory.decodeFile(filename, opts);
		fbPic.setImageBitmap(bi);
		// Facebook
		Thread StartLogin = new Thread()
		{
			// Waits 500 ms off the main thread, then posts to HandlerLogin. That handler was
			// created with the activity on the main thread, so the login itself runs on the UI
			// thread after onCreate has returned.
			public void run()
			{
				try
				{
					sleep(500);
					HandlerLogin.sendEmptyMessage(0);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		};

		try
		{
			// The thread was just created, so isAlive is false and it starts once; any exception
			// from starting it is ignored.
			if (!StartLogin.isAlive())
				StartLogin.start();
		} catch (Exception e)
		{
		}
	}

	/**
	 * KEY names the private preferences file, and TOKEN and EXPIRES are the keys read from it in
	 * LoginToFacebook.
	 */
	final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	final String[] PERMISSIONS = new String[] { "publish_stream" };
	final String TOKEN = "access_token";
	final String EXPIRES = "expires_in";
	final String KEY = "facebook-credentials";
	private static final int REFRESH = 10;
	private static final int fb_REQUEST = 101;
	/**
	 * Stays null until LoginToFacebook runs; the OK button checks it before uploading.
	 */
	Facebook facebook;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Exceptions from destroying the ad view are ignored so teardown carries on.
			adView.destroy();
		} catch (Exception e)
		{
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.facebookOK:

			// Until the delayed login has created the Facebook object, OK does nothing and the
			// page stays open.
			if (facebook == null)
				break;
			Bitmap bi = BitmapFactory.decodeFile(filename);
			if(bi==null)
			{
				// If the file cannot be decoded there is nothing to upload, so the page simply
				// closes.
				finish();
				break;
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Re-encodes the full-size bitmap as JPEG at quality 100 into memory, giving the bytes
			// sent as the picture parameter.
			bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();

			Bundle params = new Bundle();
			params.putString("method", "photos.upload");
			params.putString("caption", photoCaption.getText().toString());
			params.putByteArray("picture", data);

			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(
					facebook);
			// With a null graph path, the request is identified by its "method" parameter
			// (photos.upload) and carries the caption and picture bytes.
			mAsyncRunner.request(null, params, "POST",
					new AsyncFacebookRunner.RequestListener()
					{
						@Override
						public void onMalformedURLException(
								MalformedURLException e, Object state)
						{

						}

						@Override
						public void onIOException(IOException e, Object state)
						{

						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException e, Object state)
						{

						}

						@Override
						public void onFacebookError(FacebookError e,
								Object state)
						{

						}

						@Override
						public void onComplete(String response, Object state)
						{

						}
					}, null);
			// The page closes right after the request is queued; it does not wait for the
			// asynchronous result.
			finish();
			break;
		case R.id.facebookCancel:
			finish();
			break;

		}

	}
	Handler HandlerLogin = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			LoginToFacebook();
		}
	};

	private void LoginToFacebook()
	{
		// A new Facebook object is made on every call. The saved token and expiry come from the
		// private preferences, defaulting to null and 0 when absent, before authorize opens the
		// login flow with the publish permission.
		facebook = new Facebook(APP_ID);
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				KEY, Context.MODE_PRIVATE);
		String token = sp.getString(TOKEN, null);
		long expires = sp.getLong(EXPIRES, 0);
		facebook.setAccessToken(token);
		facebook.setAccessExpires(expires);
		facebook.authorize(this, PERMISSIONS, -1,
				new LoginDialogListener());
	}

	/**
	 * Maps a post result to a toast. A non-null post_id counts as posted, and a missing one is
	 * treated like a cancel.
	 */
	class WallPostDialogListener implements Facebook.DialogListener
	{

		@Override
		public void onComplete(Bundle values)
		{
			final String postId = values.getString("post_id");
			if (postId != null)
			{
				showToast(true, getString(R.string.fbPostOK));
			} else
			{
				showToast(true, getString(R.string.fbPostCancel));
			}
		}

		@Override
		public void onFacebookError(FacebookError e)
		{
			showToast(true, getString(R.string.fbPostFail));
			e.printStackTrace();
		}

		@Override
		public void onError(DialogError e)
		{
			showToast(true, getString(R.string.fbPostFail));
			e.printStackTrace();
		}

		@Override
		public void onCancel()
		{
			showToast(true, getString(R.string.fbPostCancel));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case REFRESH:
			break;
		}

	}
	
	Handler hRefresh = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			switch(what)
			{
			
			}
				
		}
	};

	/**
	 * period true gives a long toast and false a short one.
	 */
	public void showToast(boolean period, String message)
	{
		if (period == true)
			Toast.makeText(getApplicationContext(), message,
					Toast.LENGTH_LONG).show();
		else
			Toast.makeText(getApplicationContext(), message,
					Toast.LENGTH_SHORT).show();
	}

	class LoginDialogListener implements Facebook.DialogListener
	{
		@Override
		public void onComplete(Bundle values)
		{
			// Only a successful login changes the status label; cancel and error just show a
			// toast.
			showToast(true, getString(R.string.fbAuthOK));
			String premQ = "<font color='#FFFFFF'>Facebook status: </font><font color='#00FF00'>Logged IN</font>";
			fbStatus.setText(Html.fromHtml(premQ), TextView.BufferType.SPANNABLE);
		}

		@Override
		public void onCancel()
		{
			showToast(true, getString(R.string.fbAuthCancel));
		}

		@Override
		public void onFacebookError(FacebookError e)
		{
			showToast(true, getString(R.string.fbAuthFail));
		}

		@Override
		public void onError(DialogError e)
		{
			showToast(true, getString(R.string.fbAuthFail));
		}
	}
}
