/*
 * Hosts a ZoomDrawView and wires two alternating button menus, choice dialogs and a gallery picker
 * to it, keeping pen color index, pen width, image choice and picked-image URI in default shared
 * preferences. onCreate reads those preferences, builds the views and the slide-in animation, then
 * sets the image (with any drawing bitmap restored from saved state) before applying pen settings
 * and the saved zoom/draw mode. Button clicks either call the view directly or open a dialog; each
 * dialog choice updates the matching field, commits it to preferences and pushes it to the view.
 * Picked gallery images go through decodeSampledBitmap, which downsamples images whose larger side
 * exceeds 1600 pixels.
 */
package in.alvonix.zoomdraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ObdaNor.R;

import java.io.InputStream;

public class MainActivity extends Activity implements View.OnClickListener {

    // View that shows the image and the drawing layer
    private ZoomDrawView zoomWidget;
    
    /**
     * Request code matched in onActivityResult to recognise the gallery picker's result.
     */
    private final static int REQ_PICK_IMAGE = 0;
    /**
     * Longest side, in pixels, above which decodeSampledBitmap asks the decoder to downsample.
     */
    private final static int MAX_IMAGE_DIMENSION = 1600;

    /**
     * Zoom-mode and draw-mode button bars; updateMenuLayout shows exactly one of them.
     */
    private LinearLayout layZoomMenu, layDrawMenu;
    /**
     * Built once in onCreate and replayed on whichever menu becomes visible after a mode toggle.
     */
    private AnimationSet animSlideIn;

    private TextView ivSwitch;
    private ImageView ivClear, ivLoad, ivColor, ivMin, ivMax, ivFit, ivPensize;

    private SharedPreferences prefs;
    private SharedPreferences.Editor edPrefs;
    
    /**
     * penColorIndex indexes pencolorvalue and pencolorname; penSizeIndex is the pen width itself,
     * 1 to PEN_SIZE_MAX, not a list position; imageIndex indexes images, where a value equal to
     * imagesrc.length means the gallery image at imageUri.
     */
    private int penColorIndex, penSizeIndex, imageIndex;

    // The fixed list of pen color choices
    private static final String pencolorname[] = { "Red", "Green", "Blue",
	    "Black", "White", "Yellow", "Pink" };
    /**
     * Parallel to pencolorname by index: entry i is the color applied when name i is chosen.
     */
    private static final int pencolorvalue[] = { 0xffff0000, 0xff40ff00,
	    0xff0040ff, 0xff101010, 0xffffffff, 0xffffff00, 0xffff1493 };
    
    // Change these lists to add/remove images
    private static final String images[] = { "Image-01","Image-02","Image-03","Load from gallery" };
    /**
     * One entry shorter than images, so the last images entry ("Load from gallery") sits at index
     * imagesrc.length and has no bundled resource.
     */
    private static final int imagesrc[] = { R.drawable.image1, R.drawable.image2, R.drawable.image3 };
    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog.
     */
    static private final int DLG_COLOR = 0, DLG_PEN_SIZE = 1, DLG_LOAD_IMG = 2, DLG_SINGLE_TOUCH = 3;

    /**
     * Number of width choices in the pen-size dialog, which lists widths 1 to 12.
     */
    private final static int PEN_SIZE_MAX = 12;
	
    /**
     * URI string of the last picked gallery image, persisted so the image can be decoded again on
     * the next launch.
     */
    private String imageUri;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    edPrefs = prefs.edit();
	    // Defaults apply on first launch: width 3, color index 1, first bundled image.
	    penSizeIndex = prefs.getInt("KEY_PEN_WIDTH", 3);
	    penColorIndex = prefs.getInt("KEY_PEN_COLOR", 1);
	    imageIndex = prefs.getInt("KEY_IMAGE_INDEX", 0);
	    imageUri = prefs.getString("KEY_IMAGE_URI", "");
	    
	    // Initialize all views	
	    setContentView(R.layout.main);
	    // Must run after setContentView, because findViewById searches the inflated layout;
	    // zoomWidget stays null until then.
	    initViews();

	    animSlideIn = new AnimationSet(true);
	    Animation animSlide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
	    animSlide.setDuration(350);
	    animSlideIn.addAnimation(animSlide);
	    Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
	    fadeIn.setDuration(350);
	    animSlideIn.addAnimation(fadeIn);
	    animSlideIn.setInterpolator(new DecelerateInterpolator());

        // Restore instance state if possible
	    Bitmap bmSavedDraw = null;
	    // On a fresh start there is no saved drawing, so null is passed to setImage.
	    if (savedInstanceState != null) {
	        bmSavedDraw = (Bitmap) savedInstanceState.getParcelable("BM_DRAW");
	    }
        // An index below imagesrc.length selects a bundled drawable; otherwise the persisted
        // gallery URI is decoded again.
        if(imageIndex<imagesrc.length) {
            zoomWidget.setImage(BitmapFactory.decodeResource(getResources(), imagesrc[imageIndex]), bmSavedDraw);
        } else {
        	Bitmap bm = decodeSampledBitmap(Uri.parse(imageUri));
        	if(bm!=null) {
        		zoomWidget.setImage(bm, bmSavedDraw);
        	} else {
        		// If the gallery image can no longer be read, the choice falls back to the first
        		// bundled image and is persisted, so later launches skip the failed decode.
        		imageIndex = 0;
                edPrefs.putInt("KEY_IMAGE_INDEX", imageIndex);
                edPrefs.commit();
                zoomWidget.setImage(BitmapFactory.decodeResource(getResources(), imagesrc[imageIndex]), bmSavedDraw);
        	}
        }
        
        // Set pen color and size
        zoomWidget.setPenColor(pencolorvalue[penColorIndex]);
        // penSizeIndex is passed as the width itself, not as a list position.
        zoomWidget.setPenSize(penSizeIndex);
        
        if(savedInstanceState!=null) {
            // Defaults to true when the key is absent; the mode is toggled only when it differs
            // from the view's current mode, since toggleMode flips rather than sets it.
            if(savedInstanceState.getBoolean("IS_ZOOM", true)!=zoomWidget.isZoomMode()) {
            	zoomWidget.toggleMode();
            }
        }
        // true shows the menu without the slide-in animation on first layout.
        updateMenuLayout(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Drawing layer and mode are saved so onCreate can restore them after recreation such as
        // rotation; the background image is reloaded from preferences instead.
        outState.putParcelable("BM_DRAW", zoomWidget.getDrawingLayer());
        outState.putBoolean("IS_ZOOM", zoomWidget.isZoomMode());
        super.onSaveInstanceState(outState);
    }

    /**
     * Registers this activity as the one click listener for every menu button; onClick tells them
     * apart by view identity.
     */
    private void initViews() {
	    zoomWidget = (ZoomDrawView) findViewById(R.id.zoomdraw);
	    
	    layZoomMenu = (LinearLayout) findViewById(R.id.laymenu1);
	    layDrawMenu = (LinearLayout) findViewById(R.id.laymenu2);
	    
	    ivSwitch = (TextView) findViewById(R.id.ivSwitch);
	    ivSwitch.setOnClickListener(this);
	    
	    ivClear = (ImageView) findViewById(R.id.ivClear);
	    ivClear.setOnClickListener(this);
	    ivLoad = (ImageView) findViewById(R.id.ivLoad);
	    ivLoad.setOnClickListener(this);
	    ivColor = (ImageView) findViewById(R.id.ivColor);
	    ivColor.setOnClickListener(this);
	    ivPensize = (ImageView) findViewById(R.id.ivPensize);
	    ivPensize.setOnClickListener(this);
	    
	    ivMin = (ImageView) findViewById(R.id.ivMin);
	    ivMin.setOnClickListener(this);
	    ivMax = (ImageView) findViewById(R.id.ivMax);
	    ivMax.setOnClickListener(this);
	    ivFit = (ImageView) findViewById(R.id.ivFit);
	    ivFit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	    if (v.equals(ivSwitch)) {
	    	// The mode is toggled before updateMenuLayout so the menu and label reflect the new
	    	// mode.
	    	zoomWidget.toggleMode();
	    	updateMenuLayout(false);
	    	if(zoomWidget.isZoomMode()) {
	    		Toast.makeText(getApplicationContext(), "Zoom mode:\nuse screen gestures to zoom/pan", Toast.LENGTH_SHORT).show();
	    	} else {
	    		Toast.makeText(getApplicationContext(), "Draw mode:\ntouch and drag finger to draw", Toast.LENGTH_SHORT).show();
	    	}
	    } else if (v.equals(ivLoad)) {
	    	// showDialog calls onCreateDialog only the first time for an id and reuses that dialog
	    	// afterwards.
	    	showDialog(DLG_LOAD_IMG);
	    } else if (v.equals(ivColor)) {
	    	showDialog(DLG_COLOR);
	    } else if (v.equals(ivPensize)) {
	    	showDialog(DLG_PEN_SIZE);
	    } else if (v.equals(ivClear)) {
	    	zoomWidget.clearDrawings();
	    } else if (v.equals(ivMin)) {
	    	zoomWidget.zoomToMin();
	    } else if (v.equals(ivMax)) {
	    	zoomWidget.zoomToMax();
	    } else if (v.equals(ivFit)) {
	    	zoomWidget.zoomToFitScreen();
	    }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, cancelled picks and results without data.
        if(requestCode == REQ_PICK_IMAGE && resultCode == RESULT_OK && data!=null) {
        	try {
	        	Uri uri = data.getData();
	        	// Only a successful decode changes state; on a null bitmap the current image
	        	// stays.
	        	Bitmap bm = decodeSampledBitmap(uri);
	            if(bm!=null) {
	                // imagesrc.length marks the gallery image and is also the position of "Load
	                // from gallery" in images, so the image dialog checks that entry.
	                imageIndex = imagesrc.length;
	                imageUri = uri.toString();
	                edPrefs.putInt("KEY_IMAGE_INDEX", imageIndex);
	                edPrefs.putString("KEY_IMAGE_URI", imageUri);
	                edPrefs.commit();
	                // The old image is released before the new one is set, and null is passed as
	                // the drawing bitmap, as on a fresh start.
	                zoomWidget.recycleNow();
			        zoomWidget.setImage(bm, null);
	            }
	        } catch(Exception e) {
	        	e.printStackTrace();
	        }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * isInit is true only from onCreate, where the menu appears without animation; toggles pass
     * false to animate the menu that becomes visible.
     */
    private void updateMenuLayout(boolean isInit) {
	    if (zoomWidget.isZoomMode()) {
	        layZoomMenu.setVisibility(View.VISIBLE);
	        layDrawMenu.setVisibility(View.GONE);
	        // The label names the current mode, with a small "mode" caption above it.
	        ivSwitch.setText(Html.fromHtml("<small>mode</small><br />ZOOM"));
	        if(!isInit) layZoomMenu.startAnimation(animSlideIn);
	    } else {
	        layZoomMenu.setVisibility(View.GONE);
	        layDrawMenu.setVisibility(View.VISIBLE);
	        ivSwitch.setText(Html.fromHtml("<small>mode</small><br />DRAW"));
	        if(!isInit) layDrawMenu.startAnimation(animSlideIn);
	    }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
	    if (id == DLG_COLOR) {
	        // Color select dialog
    	    AlertDialog.Builder b = new AlertDialog.Builder(this);
    	    b.setTitle("Set pen color");
    	    // The checked item is penColorIndex at the time the dialog is first built; choosing an
    	    // item applies it at once, persists it and closes the dialog.
    	    b.setSingleChoiceItems(pencolorname, penColorIndex, new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			zoomWidget.setPenColor(pencolorvalue[which]);
	    	        penColorIndex = which;
	                edPrefs.putInt("KEY_PEN_COLOR", penColorIndex);
	                edPrefs.commit();
	    			dialog.dismiss();
	    		}
    	    });
    	    // A positive button labelled Cancel only dismisses, leaving the current choice
    	    // unchanged.
    	    b.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    		}
	    	});
    	    return b.create();
	    } else if(id == DLG_PEN_SIZE) {
	    	// Pen width select dialog
        	AlertDialog.Builder b = new AlertDialog.Builder(this);
    	    b.setTitle("Set line width");
    	    // Labels "1" to "12"; list position i stands for width i+1.
    	    String szWords[] = new String[PEN_SIZE_MAX];
    	    for(int i=0; i<PEN_SIZE_MAX; i++) {
    	        szWords[i] = String.valueOf(i+1);
    	    }
    	    // Width is converted to a list position by subtracting one, so the default width 3
    	    // checks position 2, the third item.
    	    b.setSingleChoiceItems(szWords, penSizeIndex-1, new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    		    penSizeIndex = which+1;
	                edPrefs.putInt("KEY_PEN_WIDTH", penSizeIndex);
	                edPrefs.commit();
	    			zoomWidget.setPenSize(penSizeIndex);
	    			dialog.dismiss();
	    		}
    	    });
    	    b.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    		}
	    	});
    	    return b.create();
	    } else if (id == DLG_LOAD_IMG) {
	    	// Image select dialog
		    AlertDialog.Builder b = new AlertDialog.Builder(this);
		    b.setTitle("Select image");
		    b.setSingleChoiceItems(images, imageIndex, new DialogInterface.OnClickListener() {
			    @Override
				public void onClick(DialogInterface dialog, int which) {
			    	// Positions below imagesrc.length load a bundled drawable directly; the last
			    	// position launches the system picker, and the image changes only later in
			    	// onActivityResult if a pick decodes.
			    	if(which<imagesrc.length) {
			    		imageIndex = which;
			    		edPrefs.putInt("KEY_IMAGE_INDEX", imageIndex);
			    		edPrefs.commit();
			    		zoomWidget.recycleNow();
			    		zoomWidget.setImage(BitmapFactory.decodeResource(getResources(), imagesrc[which]), null);
			    	} else {
			    		// Let the user pick an image from the gallery
					    Intent intent = new Intent();
					    // ACTION_GET_CONTENT with an image MIME type and CATEGORY_OPENABLE asks
					    // for images that can be opened as streams, which decodeSampledBitmap
					    // reads through the content resolver.
					    intent.setType("image/*");
					    intent.setAction(Intent.ACTION_GET_CONTENT);
					    intent.addCategory(Intent.CATEGORY_OPENABLE);
					    startActivityForResult(intent, REQ_PICK_IMAGE);
				    }
					dialog.dismiss();
				}
			});
	    	b.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    		}
	    	});
	    	return b.create();
	    } else if(id==DLG_SINGLE_TOUCH) {
	    	AlertDialog.Builder b = new AlertDialog.Builder(this);
	    	b.setTitle("Warning");
	    	b.setMessage("Device doesn't support multi-touch gestures. You can use double-tap or option buttons for zoom.");
	    	b.setPositiveButton("Close", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    		}
	    	});
	    	return b.create();
	    }
	    // Unknown ids fall through to the framework default.
	    return super.onCreateDialog(id);
    }
    
    /**
     * Decodes in two passes over separately opened streams: the first reads only the dimensions,
     * the second decodes with a sample size equal to the larger side divided by
     * MAX_IMAGE_DIMENSION and rounded. For example, 4000x3000 requests round(2.5)=3, while images
     * within 1600 on both sides keep size 1. Any exception, including a URI that cannot be opened,
     * yields null, which callers treat as an unreadable image.
     */
    private Bitmap decodeSampledBitmap(Uri uri) {
    	Bitmap bm = null;
    	try {
    		InputStream stream = getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            options.inSampleSize = 1;
			if(options.outHeight>MAX_IMAGE_DIMENSION || options.outWidth>MAX_IMAGE_DIMENSION) {
			    if(options.outHeight>options.outWidth) {
			        options.inSampleSize = Math.round((float)options.outHeight / (float)MAX_IMAGE_DIMENSION);
			    } else {
			        options.inSampleSize = Math.round((float)options.outWidth / (float)MAX_IMAGE_DIMENSION);
			    }
			}
			options.inJustDecodeBounds = false;
    		stream.close();
			// The bounds pass has consumed the first stream, so a fresh one is opened for the real
			// decode.
			stream = getContentResolver().openInputStream(uri);
			bm = BitmapFactory.decodeStream(stream, null, options);
			stream.close();
    	} catch(Exception e) {
    		// Unreadable image: return null
    	}
    	return bm;
    }
}
