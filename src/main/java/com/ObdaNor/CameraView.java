/*
 * Shows a full-screen landscape camera preview and takes one JPEG when the screen is touched or
 * the camera or search key is pressed. The camera is opened when the preview surface is created,
 * and released either when the surface is destroyed or after the picture is saved. photoCallback
 * writes the bytes to camera.jpg in the app directory, returns that path under the key file, and
 * finishes the activity. mCamera and mTaking are shared by all these callbacks.
 */
package com.ObdaNor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraView extends Activity {
	private SurfaceView preview=null;
	private SurfaceHolder previewHolder=null;
	private Camera mCamera=null;
	/**
	 * Set when a capture starts, so further taps or key presses do nothing until the surface is
	 * created again.
	 */
	private boolean mTaking=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camerasurface);

		preview=(SurfaceView)findViewById(R.id.surface_camera);
		previewHolder=preview.getHolder();
		previewHolder.addCallback(surfaceCallback);
		// The push-buffer type lets the legacy Camera API feed preview frames into this surface.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		//Force landscape
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every finger-down anywhere starts a capture, and the event is still passed on to normal
		// dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) takePicture();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			takePicture();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void takePicture()
	{
		// Skips the shot when no camera is open yet or a capture is already under way.
		if (mCamera == null || mTaking) return;
		mTaking=true;
		// Only the JPEG callback is given; the shutter and raw callbacks are null.
		mCamera.takePicture(null, null, photoCallback);
	}
	
	SurfaceHolder.Callback surfaceCallback=new SurfaceHolder.Callback()
	{
		public void surfaceCreated(SurfaceHolder holder) {
			mCamera=Camera.open();
			// A newly opened camera starts with no capture pending.
			mTaking=false;
			try {
				mCamera.setPreviewDisplay(previewHolder);
			}
			catch (Throwable t) {
				Toast
				.makeText(CameraView.this, t.getMessage(),
						Toast.LENGTH_LONG)
						.show();
			}
			Camera.Parameters parameters=mCamera.getParameters();
			parameters.setPictureFormat(PixelFormat.JPEG);
			// Orientation is passed as a raw parameter string, matching the forced landscape
			// screen.
			parameters.set("orientation","landscape");
			mCamera.setParameters(parameters);
			mCamera.startPreview();
		}

		public void surfaceChanged(SurfaceHolder holder,
				int format, int width,
				int height) {
			// no-op
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Null when the picture callback has already released the camera, so release runs
			// once.
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		}
	};

	Camera.PictureCallback photoCallback=new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
				
				final Intent mIntent=new Intent();
				String storageDir = first.getAppDir(getActivity());
				// The file name is appended straight onto the directory string, with no separator
				// added here.
				String file = storageDir + "camera.jpg";
				mIntent.putExtra("file", file);
			
		    FileOutputStream outStream = null;
		   
		    try {
		        outStream = new FileOutputStream(String.format(file));
		        outStream.write(data);
		        // The result is set only after the write succeeds; after an exception the activity
		        // finishes with no result set.
		        setResult(RESULT_OK,mIntent);
		      
		       } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    } finally {
		    	if (outStream != null){
		    		try{
		    		    outStream.close();
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}
		    	}
		    	
		    }
		    // The camera is released before finish, and the null check in surfaceDestroyed then
		    // skips a second release.
		    if (mCamera != null) {
		        mCamera.stopPreview();
		        mCamera.release();
		        mCamera = null;
		    }
		    
		    finish();
      }
	};
	
	Activity getActivity(){
		return this;
	};
}
