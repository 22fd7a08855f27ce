/*
 * A LinearLayout-based canvas that shows a background bitmap with a transparent drawing layer over
 * it. A pluggable touch handler pans and zooms the view, and the view paints strokes, text,
 * stamps, rainbow, neon, mirror and angled-nib effects into that layer. Zoom state lives in
 * mZoomInfo together with mScrollRectX/Y: touch points map to bitmap pixels as scroll + scale *
 * (view point - screenStart), and onDraw uses the same values to blit the visible source
 * rectangle. Each stroke is built twice, in view pixels for the live preview and in bitmap pixels
 * for the layer, and is recorded as DrawingPath commands in a CommandManager so undo and redo can
 * clear the layer and replay the rest. setImage must run before drawing or zooming, since it
 * creates the layer, the background pixel snapshot and the zoom limits.
 */
package in.alvonix.zoomdraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ObdaNor.CommandManager;
import com.ObdaNor.DrawingPath;
import com.ObdaNor.KidsEffect;
import com.ObdaNor.R;
import com.ObdaNor.SerializablePath;
import com.ObdaNor.stickers.ImageControlView;
import com.BrileLix.TextControlView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ZoomDrawView is an extension of ZoomImageView. 
 * In addition to it, you can draw on the image and zoom/unzoom while drawing.
 */
public class ZoomDrawView extends LinearLayout {
	/**
	 * Typeface for text drawn along a stroke, loaded by setTxt; while it is null the text paint
	 * falls back to the default typeface.
	 */
	private Typeface mFace;
	/**
	 * Brush mode flags read in onTouchEvent: ZBrush selects the angled-nib brush, TexturePaint
	 * mirrors setTexture's state and CustomBrush1 selects bitmap stamping.
	 */
	private Boolean ZBrush = false;
	private Boolean TexturePaint = false;
	private Boolean CustomBrush1 = false;
	public String font;
	public String fontCat;
	/**
	 * Custom-brush stamp positions in bitmap pixels (top-left corner of each stamp), written into
	 * the layer on ACTION_UP; mSPositions holds the same stamps in view pixels for the preview in
	 * onDraw. Both lists are cleared after each stroke.
	 */
	private List<Vector2> mPositions = new ArrayList<Vector2>(10000);
	private List<Vector2> mSPositions = new ArrayList<Vector2>(1000);
	/**
	 * Pen width in bitmap pixels: mDrawWidth times the larger zoom scale, recomputed on
	 * ACTION_DOWN, in zoomIt and in setPaintWidth. Example: mDrawWidth 4 at scale 2.5 gives 10.
	 */
	private float strokeSize = 2.0f;
	/**
	 * True while an effect bitmap has replaced the drawing layer; undo and redo then write back
	 * the effect's pixel snapshot before replaying commands.
	 */
	public Boolean EFFECT = false;

	/**
	 * Different options
	 */
	protected ZoomDrawViewOptions mOptions = null;

	
	/**
	 * Is zoom mode
	 */
	private boolean mIsZoom = true;
	
	/**
	 * Min zoom width
	 */
	protected int mMinZoomWidth = 0;

	/**
	 * Width that fits on the screen
	 */
	protected int mWidthFitScreen = 0;

	/**
	 * Max zoom width
	 */
	protected int mMaxZoomWidth = 0;

	/**
	 * ScrollRect x position (1:1 size)
	 */
	protected int mScrollRectX = 0;

	/**
	 * ScrollRect y position (1:1 size)
	 */
	protected int mScrollRectY = 0;
	
	/**
	 * Drawing line width
	 */
	protected float mDrawWidth = 4.0f;
	
	/**
	 * Paint used for drawing the bitmaps on screen
	 */
	private final Paint mBTPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	
	/**
	 * Shared pen for the preview, the committed strokes and the undo commands, whose paints are
	 * copied from it. The mode setters change its xfermode, mask filter, shader and style, so its
	 * state at ACTION_UP decides what gets recorded.
	 */
	public Paint mPaint;
	
	/**
	 * Bitmap
	 */
	protected Bitmap mBitmap = null;
	
	/**
	 * Drawing layer
	 */
	protected Bitmap mDrawingLayer = null;
	
	/**
	 * Drawing canvas
	 */
	protected Canvas mDrawingCanvas = null;
	
	/**
	 * Src rect for scrollable bitmap
	 */
	private Rect mSrcRect = new Rect();
	
	/**
	 * Dst rect for scrollable bitmap
	 */
	private Rect mDstRect = new Rect();
	/**
	 * mDrawPath holds the stroke in bitmap pixels and is committed to mDrawingLayer; mScreenPath
	 * holds the same stroke in view pixels for the preview. The two MirrorV paths are their
	 * mirrored counterparts, in view and bitmap pixels respectively.
	 */
	private SerializablePath mDrawPath = new SerializablePath();
	private SerializablePath mMirrorVPath = new SerializablePath();
	private SerializablePath mMirrorVPathDraw = new SerializablePath();
	private SerializablePath mScreenPath = new SerializablePath();
	
	/**
	 * Handler for touch features.
	 */
	private TouchInterface onTouchHandler;
	
	/**
	 * Stored current pointer for moving
	 */
	private Pointer mDrawPointer;
	
	/**
	 * Handler for handling high quality image mode 
	 * when image is in zoom transition
	 */
	private Handler backgroundQualityUpdateHandler = new Handler();
	
	/**
	 * Runnable for updating the image to high quality mode
	 */
	private Runnable backgroundQualityUpdateRunnable = new Runnable() {
		// Posted by startBackgroundQualityUpdate during a pinch; once pinching pauses for
		// mOptions.backgroundQualityUpdateMilis it restores anti-aliasing, filtering and dither
		// and removes any copy still queued.
		public void run() {
			setPaintQuality(true);
			stopBackgroundQualityUpdate();
		}
	};
	
	/**
	 * Is image changing
	 */
	protected boolean mIsInChanging = false;

	/**
	 * True while mPaint uses the CLEAR xfermode; onDraw then skips the live preview, and
	 * ACTION_MOVE erases directly in the layer.
	 */
	private Boolean ERASER = false;
	/**
	 * Custom-brush ids passed to setCB; only CB_STAR and the CB_FLOWER ids have a case there that
	 * loads a stamp bitmap.
	 */
	public static final int CB1 = 0;
	public static final int CB2 = 1;
	public static final int CB3 = 2;
	public static final int CB4 = 3;
	public static final int CB5 = 4;
	public static final int CB6 = 5;
	public static final int CB7 = 6;
	public static final int CB8 = 7;
	public static final int CB9 = 8;
	public static final int CB10 = 9;
	public static final int CB11 = 10;
	public static final int CB12 = 11;
	public static final int CB13 = 12;
	public static final int CB14 = 13;
	public static final int CB15 = 14;
	public static final int CB_STAR = 20;
	public static final int CB_FLOWER1 = 21;
	public static final int CB_FLOWER2 = 22;
	public static final int CB_FLOWER3 = 23;
	public static final int CB_FLOWER4 = 24;
	public static final int CB_FLOWER5 = 25;
	      /**
	       * Neon draws every stroke twice, first with mPaint under neonBlur and then with
	       * neonPaint, a white core a quarter of the stroke width.
	       */
	      private Boolean Neon = false;
	      private Boolean RAINBOW = false;
	      private Paint neonPaint = new Paint();
	      /**
	       * Pen width saved before neon or an effect widens the pen; the initial 100 is read by
	       * setEffect as "nothing saved".
	       */
	      private float OriginalPaintWidth = 100;
	      private Boolean MirrorV = false;
	      /**
	       * Palette cycled one entry per segment in rainbow mode; 33 entries, indices 0 to 32,
	       * which matches maxColorIndex.
	       */
	      private final int[] rainbowCols= {
	    		    		Color.parseColor("#ba3726"),
	    		    		Color.parseColor("#ba4526"),
	    		    		Color.parseColor("#ba6526"),
	    		    		Color.parseColor("#ba8126"),
	    		    		Color.parseColor("#ba9526"),
	    		    		Color.parseColor("#baae26"),
	    		    		Color.parseColor("#b1ba26"),
	    		    		Color.parseColor("#95ba26"),
	    		    		Color.parseColor("#7aba26"),
	    		    		Color.parseColor("#50ba26"),
	    		    		Color.parseColor("#3bba26"),
	    		    		Color.parseColor("#26ba29"),
	    		    		Color.parseColor("#26ba42"),
	    		    		Color.parseColor("#26ba7a"),
	    		    		Color.parseColor("#26ba92"),
	    		    		Color.parseColor("#26baa3"),
	    		    		Color.parseColor("#26aeba"),
	    		    		Color.parseColor("#268fba"),
	    		    		Color.parseColor("#2673ba"),
	    		    		Color.parseColor("#265eba"),
	    		    		Color.parseColor("#263bba"),
	    		    		Color.parseColor("#3426ba"),
	    		    		Color.parseColor("#5a26ba"),
	    		    		Color.parseColor("#7626ba"),
	    		    		Color.parseColor("#8826ba"),
	    		    		Color.parseColor("#9c26ba"),
	    		    		Color.parseColor("#b526ba"),
	    		    		Color.parseColor("#ba26a3"),
	    		    		Color.parseColor("#ba2688"),
	    		    		Color.parseColor("#ba266c"),
	    		    		Color.parseColor("#ba265a"),
	    		    		Color.parseColor("#ba2645"),
	    		    		Color.parseColor("#ba2629")
	    		    	};
	      /**
	       * Container command created on ACTION_DOWN in rainbow mode. Each segment drawn in
	       * ACTION_MOVE is added to its arrayofRainbows, and the container becomes one undo step
	       * on ACTION_UP; rainbowDrawingPathM collects the mirrored segments.
	       */
	      private DrawingPath rainbowDrawingPath;
	      private DrawingPath rainbowDrawingPathM;
	      /**
	       * curColorIndex runs 0 to 32 and wraps to 0 once it passes maxColorIndex, so a
	       * 40-segment stroke uses entries 0-32 and then 0-6.
	       */
	      private int curColorIndex=0;
	      private int maxColorIndex=32;
	      /**
	       * Kids mode plays one of five sounds in turn after each stroke and re-applies
	       * KidsEffect; each move also vibrates. Either feedback is skipped when its preference is
	       * true.
	       */
	      private Boolean KIDS = false;
	      private KidsEffect ke = new KidsEffect();
	      /**
	       * Sound players created on a background thread in the constructor, so they can still be
	       * null just after construction; the play call in ACTION_UP sits inside a try block. mpF
	       * chooses the next player and cycles from 1 to 5.
	       */
	      private MediaPlayer mp1;
	      private MediaPlayer mp2;
	      private MediaPlayer mp3;
	      private MediaPlayer mp4;
	      private MediaPlayer mp5;
	      private int mpF = 1;
	      /**
	       * Text mode: on ACTION_UP the finished stroke serves as the baseline for txt instead of
	       * being drawn itself.
	       */
	      private Boolean TEXT = false;
	      /**
	       * Set by getImage after it merges the drawings into mBitmap; restoreBitmapAfterSave()
	       * then reloads the unmerged background from private storage and clears it.
	       */
	      public Boolean restoreBitmapAfterSave = false;
	      /**
	       * Undo history. Each committed stroke adds one or more DrawingPath commands, and
	       * executeAll replays them onto a cleared layer.
	       */
	      private CommandManager cm ;
	      /**
	       * Stamp bitmap for the custom brush and its size; half the size is subtracted from each
	       * touch point so stamps are centred on the finger.
	       */
	      private Bitmap cb1Brush;
	      private Vector2 cb1Dimensions;
	      /**
	       * Text size term from setTxt, added into the size computed for text on a path.
	       */
	      private int tsize;
	      public String txt;
	      private String txtType;
	      private Paint mTxtPaint;

		private Context mContext;
		private Vibrator v;
		  /**
		   * Overlay views added by the host; getImage calls burnImage on each so they become part
		   * of the saved picture.
		   */
		  public List<ImageControlView> ImageControlList = new ArrayList<ImageControlView>();    //Array that holds all control view user adds
		  public List<TextControlView> TextControlList = new ArrayList<TextControlView>();       //Array that holds all control view user adds
	      
	      /**
	       * pixelsBackground is a copy of the background taken in setImage and setSolidColor and
	       * written back by restoreBackground; pixelsBackgroundEffect is the effect layer taken in
	       * setEffect and written back before undo or redo. Both start sized for the display plus
	       * 100 px in each dimension, and setImage enlarges them for bigger bitmaps.
	       */
	      private int[] pixelsBackground;
	      private int[] pixelsBackgroundEffect;
	/**
	 * Zoom stuff.
	 */
	protected ZoomInfo mZoomInfo = new ZoomInfo();
	/**
	 * Filled by updateZoomInfo from one target width: current* is the zoomed bitmap size in view
	 * pixels, display* the part of it on screen, scale* the bitmap pixels per view pixel,
	 * zoomDisplay* the source rectangle size and screenStart* the offset that centres an image
	 * smaller than the view.
	 */
	protected class ZoomInfo {
		/**
		 * Current width and height
		 */
		public int currentWidth, currentHeight;

		/**
		 * Scale width and height
		 */
		public float scaleWidth, scaleHeight;
		
		/**
		 * Display width and height
		 */
		public int displayWidth, displayHeight;
		
		/**
		 * Zoom display width
		 */
		public int zoomDisplayWidth;
		
		/**
		 * Zoom display height
		 */
		public int zoomDisplayHeight;

		/**
		 * Screen start x
		 */
		public int screenStartX = 0;

		/**
		 * Screen start y
		 */
		public int screenStartY = 0;
	}
	

	/**
	 * Double-tap step, from 1 to mOptions.maxZoomSteps; mCurrentZoomInc is +1 or -1 and flips at
	 * either end.
	 */
	protected int mCurrentZoomStep = 1;

	/**
	 * Current zoom inc 
	 */
	protected int mCurrentZoomInc = 1;
	
	/**
	 * Main initialization function
	 * @param context View context
	 * @param attrs Attributes
	 */
	public ZoomDrawView(Context context, AttributeSet attrs) {
		// The touch handler is created before anything else because setOptions, called later from
		// setImage, passes click timings to it.
		super(context, attrs);
		// Try to see if we have multitouch available 
		InitOnTouchHandler();
		this.setOrientation(LinearLayout.VERTICAL);
		// The pen starts as a 2 px round-capped stroke; mTxtPaint copies it so text has a paint
		// before the first text stroke.
		mPaint = new Paint();
		setPaintQuality(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(strokeSize);
		mPaint.setColor(0xFF00C0FF);
		mTxtPaint = new Paint(mPaint);
		neonPaint = new Paint();
        neonPaint.setAntiAlias(true);
        neonPaint.setDither(true);
        neonPaint.setColor(Color.WHITE);
        neonPaint.setStyle(Paint.Style.STROKE);
        neonPaint.setStrokeJoin(Paint.Join.ROUND);
        neonPaint.setStrokeCap(Paint.Cap.ROUND);
        // 8 px normal blur that setNeon places on mPaint to make the glow.
        neonBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        mColorPickerPipettePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPickerPipettePaint.setStyle(Paint.Style.STROKE);
        mColorPickerPipettePaint.setStrokeWidth(mColorPickerPipettePaintWidth);
        mColorPickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPickerPaint.setStyle(Paint.Style.STROKE);
        mColorPickerPaint.setStrokeWidth(3);
        mColorPickerPaint.setColor(0xFF666666);
        mColorPickerPipettePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPickerPipettePaint.setStyle(Paint.Style.STROKE);
        mColorPickerPipettePaint.setStrokeWidth(mColorPickerPipettePaintWidth);
        cm=new CommandManager();
        // Sizing the pixel buffers from the display up front means a screen-sized image needs no
        // new buffers in setImage.
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        pixelsBackground = new int[(dm.widthPixels+100) * (dm.heightPixels+100)]; 
        pixelsBackgroundEffect = new int[(dm.widthPixels+100) * (dm.heightPixels+100)]; 
        v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mContext=context;
  		    // Nib brush 24 px wide at 70 degrees; 0.0174532925 is pi/180, which converts degrees
  		    // to radians.
  		    mZBrush=new ZBrush();
		    mZBrush.update(24, 70*0.0174532925f);
			// The five sound players are created off the UI thread and released in
			// onDetachedFromWindow.
			Thread t = new Thread() {
			     public void run() {
			    	 mp1= MediaPlayer.create(mContext, R.raw.kidsfx1);
			    	 mp2= MediaPlayer.create(mContext, R.raw.kidsfx2);
			    	 mp3= MediaPlayer.create(mContext, R.raw.kidsfx3);
			    	 mp4= MediaPlayer.create(mContext, R.raw.kidsfx4);
			    	 mp5= MediaPlayer.create(mContext, R.raw.kidsfx5);
						}
			  };

			  t.start();
			  // A LinearLayout does not run onDraw by default; clearing this flag makes onDraw
			  // paint the image.
			  setWillNotDraw(false);
	}
	
	/**
	 * Initialize our touch handler class
	 */
	private void InitOnTouchHandler() {
		// Probes MotionEvent for getPointerCount and, if the method exists, loads OnTouchMulti by
		// name. Any exception leaves onTouchHandler null, in which case OnTouchSingle is loaded
		// instead; both exceptions are swallowed.
		ClassLoader classLoader = ZoomDrawView.class.getClassLoader();
		try {
			Class<?> eventClass = MotionEvent.class;
			eventClass.getMethod("getPointerCount");

			@SuppressWarnings("unchecked")
			Class<TouchInterface> dynamicClass = (Class<TouchInterface>) classLoader.loadClass("in.alvonix.zoomdraw.OnTouchMulti");
			onTouchHandler = dynamicClass.newInstance();
			onTouchHandler.init();
		} catch (NoSuchMethodException nsme) {
		} catch (Exception e) {
		}
		if (onTouchHandler == null) {
			try {
				@SuppressWarnings("unchecked")
				Class<TouchInterface> dynamicClass = (Class<TouchInterface>) classLoader.loadClass("in.alvonix.zoomdraw.OnTouchSingle");
				onTouchHandler = dynamicClass.newInstance();
				onTouchHandler.init();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Toggles between zoom or drawing mode
	 */
	public void toggleMode() {
		// The handler is re-initialised so gesture state from one mode does not carry into the
		// other, and full paint quality is forced in case a pinch had lowered it.
		mIsZoom = !mIsZoom;
		onTouchHandler.init();
		setPaintQuality(true);
		stopBackgroundQualityUpdate();
	}

	/**
	 * Checks what mode it is currently
	 * @return Is zoom mode enabled
	 */
	public boolean isZoomMode() {
		return mIsZoom;
	}

	/**
	 * Sets antialias, filterbitmap, dither options
	 * @param isHigh Is high quality
	 */
	protected void setPaintQuality(boolean isHigh) {
		// Only mPaint changes; mBTPaint, which draws the bitmaps, keeps its FILTER_BITMAP_FLAG.
		mPaint.setAntiAlias(isHigh);
		mPaint.setFilterBitmap(isHigh);
		mPaint.setDither(isHigh);
	}
	
	
	/**
	 * Start the background updater
	 */
	protected void startBackgroundQualityUpdate() {
		stopBackgroundQualityUpdate();
		// Cancelling first means each pinch event pushes the quality restore further back, so it
		// only fires once movement stops.
		backgroundQualityUpdateHandler.postDelayed(backgroundQualityUpdateRunnable, mOptions.backgroundQualityUpdateMilis);
	}
	
	/**
	 * Stops the background updater
	 */
	protected void stopBackgroundQualityUpdate() {
		try {
			backgroundQualityUpdateHandler.removeCallbacks(backgroundQualityUpdateRunnable);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Set visibility (for the ImageView compatibility)
	 * @param isVisible Is visible
	 */
	public void setVisibility(boolean isVisible) {
		setVisibility(isVisible ? VISIBLE : GONE);
	}
	
	/**
	 * Sets the options
	 * @param options Set options that affects behaviour
	 */
	public void setOptions(ZoomDrawViewOptions options) {
		// maxZoomSteps is raised to at least 2 because calcStepZoom divides by maxZoomSteps - 1.
		// onTouchHandler must already exist, as it is set up in the constructor.
		mOptions = options;
		if (mOptions.maxZoomSteps < 2) mOptions.maxZoomSteps = 2;
		onTouchHandler.setTimes(mOptions.timeForClick, mOptions.timeForDoubleClick);
	}
	
	/**
	 * Recycle the image immediately
	 */
	public void recycleNow() {
		// Nulling the fields after recycling makes isImageValid return false, so onDraw and
		// onTouchEvent stop using the recycled bitmaps.
		if (mBitmap != null) 
			mBitmap.recycle();
		if (mDrawingLayer != null)
			mDrawingLayer.recycle();
		mDrawingLayer = null;
		mBitmap = null;
	}
	
	/**
	 * Calculates how much to scale. 
	 * @param options Options holding the decoded bounds
	 * @param reqWidth Requested new width
	 * @param reqHeight Requested new height
	 * @return Scale in
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    // Returns 1 when the image fits; otherwise it divides the shorter side by its requested
	    // size and rounds. Example: 4000x3000 requested as 1000x800 takes the landscape branch,
	    // round(3000/800) = round(3.75) = 4, so the decoder produces a quarter of each dimension.
	    // Ratios under 1.5 round to 1.
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	    if (width > height) {
	        inSampleSize = Math.round((float)height / (float)reqHeight);
	    } else {
	         inSampleSize = Math.round((float)width / (float)reqWidth);
	    }
	} 
	   return inSampleSize;
	}

	/**
	 * Loads the image from a file, rotated to portrait and scaled to fit
	 * @throws FileNotFoundException 
	 */
	public Bitmap decodeSampledBitmapFromFile(String filename, int w, int h) throws FileNotFoundException {
		

		// The first pass reads only the bounds; they choose the sample size and whether to rotate.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
		BitmapFactory.decodeFile(filename, options);
		} catch (Exception e) { 
			e.printStackTrace();}

		Bitmap bit;
		// From Honeycomb on, the decode asks for a mutable bitmap; otherwise both branches take
		// the same steps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, w, h);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inMutable = true;
		 Matrix scale = new Matrix();
		// Landscape sources are turned 90 degrees to portrait, so w is compared with the source
		// height and h with its width. Example: a decoded 1000x750 for 480x800 gives min(480/750,
		// 800/1000) = 0.64 and a 480x640 result.
		if(options.outHeight<options.outWidth){
		 scale.postRotate(90);
		 Bitmap b = BitmapFactory.decodeFile(filename, options);
		 float scaleFactor = Math.min((float) w / b.getHeight(), (float) h / b.getWidth());
		 scale.postScale(scaleFactor, scaleFactor);
		 bit = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),scale, false); 
		 // createBitmap can return its source when nothing changes, so the source is recycled only
		 // when a new bitmap was made.
		 if(b!=bit) 
			 b.recycle();
		 } else {
			 Bitmap b = BitmapFactory.decodeFile(filename, options);
			 float scaleFactor = Math.min((float) w / b.getWidth(), (float) h / b.getHeight());
			 scale.postScale(scaleFactor, scaleFactor);
			 bit = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),scale, false);
			 if(b!=bit) 
				 b.recycle();
		 }
		 
		} else {
			options.inSampleSize = calculateInSampleSize(options, w, h);
			
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			 
			 Matrix scale = new Matrix();
			if(options.outHeight<options.outWidth){
			 scale.postRotate(90);
			 Bitmap b = BitmapFactory.decodeFile(filename, options);
			 float scaleFactor = Math.min((float) w / b.getHeight(), (float) h / b.getWidth());
			 scale.postScale(scaleFactor, scaleFactor);
			 bit = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),scale, false); 
			 if(b!=bit) 
				 b.recycle();
			 } else {
				 Bitmap b = BitmapFactory.decodeFile(filename, options);
				 float scaleFactor = Math.min((float) w / b.getWidth(), (float) h / b.getHeight());
				 scale.postScale(scaleFactor, scaleFactor);
				 bit = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),scale, false);	
				 if(b!=bit) 
					 b.recycle();
			 }	
			 
		}
		return bit;
	}

	/**
	 * Loads the image and displays it. 
	 * @param picturePath File to load
	 * @param resize Resize flag
	 * @param w Width
	 * @param h Height
	 */
	public void loadImage(String picturePath, Boolean resize, int w, int h) {
		// An active effect is merged into the background first, because setImage will replace the
		// drawing layer. Decode errors are printed and no new image is set.
		if (EFFECT) {
			setEffect(null,false);
		}
		Bitmap b;
		this.getHeight();
		this.getWidth();
		try {
			if (resize==false) {
				b = decodeSampledBitmapFromFile(picturePath, w, h);
				setImage(b,null);
			} else {
				b = decodeSampledBitmapFromFile(picturePath, w, h);
				setImage(b,null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Load image from a resource
	 * @param res Resources to load the image from
	 * @param resId Resource id
	 * @param resize Resize flag
	 * @param w Width (0 uses the view width)
	 * @param h Height (0 uses the view height)
	 */
	public void loadImageResource(Resources res, int resId, Boolean resize, int w, int h) {
		// Same decode, rotate and fit steps as decodeSampledBitmapFromFile but from a resource. A
		// zero w or h falls back to the view's current size, which is itself 0 before layout. All
		// exceptions in the decode are swallowed.
		if (EFFECT) {
			setEffect(null,false);
		}

		Bitmap bitOut;
		int h2 = this.getHeight();
		if (h!=0) h2=h;
		int w2 = this.getWidth();
		if (w!=0) w2=w;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
		BitmapFactory.decodeResource(res, resId, options);
		} catch (Exception e) { 
			e.printStackTrace();}
		
		try {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			options.inSampleSize = calculateInSampleSize(options, w2, h2);
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inMutable = true;
			 Matrix scale = new Matrix();
			 if(options.outHeight<options.outWidth){
				 scale.postRotate(90);
				 Bitmap b = BitmapFactory.decodeResource(res, resId, options);
				 float scaleFactor = Math.min((float) w2 / b.getHeight(), (float) h2 / b.getWidth());
				 scale.postScale(scaleFactor, scaleFactor);
				 bitOut = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),scale, false);
				 if(b!=bitOut) 
					 b.recycle();
				 setImage(bitOut,null);
			 } else {
				 Bitmap b = BitmapFactory.decodeResource(res, resId, options);
				 float scaleFactor = Math.min((float) w2 / b.getWidth(), (float) h2 / b.getHeight());
				 scale.postScale(scaleFactor, scaleFactor);
				 bitOut = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),scale, false);
				 if(b!=bitOut) 
					 b.recycle();
				 setImage(bitOut, null);
			 }
		} else {
			options.inSampleSize = calculateInSampleSize(options, w2, h2);
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			 Matrix scale = new Matrix();
			 if(options.outHeight<options.outWidth){
				 scale.postRotate(90);
				 Bitmap b = BitmapFactory.decodeResource(res, resId, options);
				 float scaleFactor = Math.min((float) w2 / b.getHeight(), (float) h2 / b.getWidth());
				 scale.postScale(scaleFactor, scaleFactor);
				 bitOut = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),scale, false);
				 if(b!=bitOut) 
					 b.recycle();
				 setImage(bitOut, null);
			 } else {
				 Bitmap b = BitmapFactory.decodeResource(res, resId, options);
				 float scaleFactor = Math.min((float) w2 / b.getWidth(), (float) h2 / b.getHeight());
				 scale.postScale(scaleFactor, scaleFactor);
				 bitOut = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),scale, false);	
				 if(b!=bitOut) 
					 b.recycle();
				 setImage(bitOut, null);
			 }
		}
		} catch (Exception e) {}
	}
	
	/**
	 * Sets the image to display
	 * @param bitmap Image 
	 * @param draw Draw layer
	 * @param widthOfParent Width of parent
	 * @param heightOfParent Height of parent
	 */
	public void setImage(Bitmap bitmap, Bitmap draw, int widthOfParent, int heightOfParent) {
		// mIsInChanging makes isImageValid false, so onDraw and onTouchEvent wait until the layer
		// and zoom limits are consistent again.
		mIsInChanging = true;
		if (mOptions == null) setOptions(new ZoomDrawViewOptions());
		// onSizeChanged passes the current bitmap back in, so it is kept here rather than
		// recycled.
		if (mBitmap != null && !mBitmap.equals(bitmap)) {
			mBitmap.recycle();
		}
		
		// Stickers, text and vignettes draw into the background, so an immutable input is copied
		// to a mutable ARGB_8888 bitmap.
		mBitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (pixelsBackground.length < mBitmap.getWidth() * mBitmap.getHeight()) {
			pixelsBackground = new int[mBitmap.getWidth() * mBitmap.getHeight()];
			pixelsBackgroundEffect = new int[pixelsBackground.length];
		}
		// Snapshot that restoreBackground writes back, removing anything later burned into the
		// background.
		mBitmap.getPixels(pixelsBackground, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		
		if (draw != null) {
			// Draw to drawing layer
			if (mDrawingLayer != null && mDrawingLayer != draw) mDrawingLayer.recycle();
			// A layer of the same size is reused; any other size is rescaled so layer and
			// background pixels line up one to one.
			if (draw.getWidth() == mBitmap.getWidth() && draw.getHeight() == mBitmap.getHeight()) {
				mDrawingLayer = draw;
			} else {
				mDrawingLayer = Bitmap.createScaledBitmap(draw, mBitmap.getWidth(), mBitmap.getHeight(), true);
			}
			mDrawingCanvas = new Canvas(mDrawingLayer);
		} else {
			// Make bitmap layer transparent
			if (mDrawingLayer != null) mDrawingLayer.recycle();
			
			// A new layer is ARGB_4444 and fully transparent, so only the strokes cover the
			// background.
			mDrawingLayer = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_4444);
			mDrawingCanvas = new Canvas(mDrawingLayer);
			
			mDrawingCanvas.drawColor(0x00FFFFFF);
    		
		}

		// Fit width: when the bitmap is larger than the parent in either direction, the tighter
		// ratio wins. Example: 1000x2000 in a 500x800 parent gives ratios 0.5 and 0.4; height is
		// tighter, so the fit width is 1000 x 0.4 = 400.
		mWidthFitScreen = bitmap.getWidth();
		if (widthOfParent < bitmap.getWidth() || heightOfParent < bitmap.getHeight()) {
			float widthRatio = (float) widthOfParent / (float) bitmap.getWidth();
			float heightRatio = (float) heightOfParent / (float) bitmap.getHeight();
			
			if (widthRatio > heightRatio) { 
				mWidthFitScreen = (int) ( (float) bitmap.getWidth() * heightRatio);
			} else {
				mWidthFitScreen = widthOfParent;
			}
		}
		// Option widths win when set. Otherwise the minimum is the fit width, and the maximum is
		// the larger of minimum and fit width times maxWidthMultiplier, or twice the minimum
		// without a multiplier. With fit 400 and multiplier 3 the range is 400 to 1200.
		if (mOptions.minWidth > 0) 
			mMinZoomWidth = mOptions.minWidth;
		else 
			mMinZoomWidth = mWidthFitScreen;
		if (mOptions.maxWidth > 0) 
			mMaxZoomWidth = mOptions.maxWidth;
		else if (mOptions.maxWidthMultiplier > 0) {
			float maxWidthMultiplier = mOptions.maxWidthMultiplier;
			mMaxZoomWidth = (int) ( (float) (mMinZoomWidth >= mWidthFitScreen ? mMinZoomWidth : mWidthFitScreen) * maxWidthMultiplier);
		} else 
			mMaxZoomWidth = mMinZoomWidth * 2;
		// Step and scroll are reset before zoomToFitScreen recomputes the zoom and centres the
		// source window.
		mCurrentZoomStep = 1; mCurrentZoomInc = 1;
		mScrollRectX = 0; mScrollRectY = 0;
		calcStepZoom(mCurrentZoomStep, mZoomInfo);
		
		setVisibility(true);
		zoomToFitScreen();
		invalidate();
		mIsInChanging = false;
	}
	
	/**
	 * Sets the image to display (and scales to fit)
	 * @param bitmap Image 
	 * @param draw Draw layer
	 */
	public void setImage(Bitmap bitmap, Bitmap draw) {
		// Uses the view's current size, which is 0x0 before layout; onSizeChanged runs the setup
		// again once the real size is known.
		setImage(bitmap, draw, this.getWidth(), this.getHeight());
	}
	
	/**
	 * Restore background from single activity after save
	 */
	public void restoreBitmapAfterSave() {
		    // Reads the JPEG that getImage wrote before merging the drawings and makes it mutable
		    // again for drawing. The flag is cleared even when reading fails.
		    try {
		       FileInputStream in = mContext.openFileInput("backgroundSave");
		       mBitmap = BitmapFactory.decodeFileDescriptor(in.getFD());
		       in.close();
		       mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		    } catch (IOException e) { e.printStackTrace(); }	
			restoreBitmapAfterSave=false;
	}
	
	/**
	 * Get ZoomDraw image (with all drawings)
	 * @return Unzoomed image
	 */
	public Bitmap getImage() {
		// The file is written before the layer is drawn in, so it holds the background alone for
		// restoreBitmapAfterSave.
		mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(mBitmap); 
		try {
		FileOutputStream fosSEND = mContext.openFileOutput("backgroundSave", Context.MODE_PRIVATE);
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fosSEND);
		fosSEND.close();
		} catch (Exception e) {e.printStackTrace();}
		// The drawings are merged into mBitmap itself, so the background keeps them until it is
		// restored.
		canvas.drawBitmap(mDrawingLayer, 0, 0, null);
		// Overlay views write themselves into the image through burnImage.
		if(!ImageControlList.isEmpty() || !TextControlList.isEmpty()) {
			for (int i = 0; i < ImageControlList.size(); i++) {
				ImageControlView icv;
				icv = ImageControlList.get(i);
				icv.burnImage();
			}
			for (int i = 0; i < TextControlList.size(); i++) {
				TextControlView tcv;
				tcv = TextControlList.get(i);
				tcv.burnImage();
			}
		} //. end if controlObjects have been added to the image
		restoreBitmapAfterSave = true;
		return mBitmap;
	}
	/**
	 * Get background image
	 * @return Unzoomed image
	 */
	public Bitmap getBgImage() {
		// Returns the live background bitmap itself.
		return mBitmap;
	}
	
	/**
	 * Sets an effect bitmap as drawing layer, or merges the drawing layer into the background when unset
	 */
	public void setEffect(Bitmap effectB, boolean set) {
		// With set, the effect bitmap becomes the drawing layer and the old layer is recycled; the
		// history is cleared because its commands belong to the old layer. The pen then erases 12
		// px wider, so strokes clear the effect and reveal the background. Example: a 4 px pen
		// becomes 16 px, with 4 saved.
		if (set) {
		     if(effectB==null ) return;
			 Bitmap b = mDrawingLayer;
			 mDrawingLayer = effectB;
			 b.recycle();
		     mDrawingCanvas = new Canvas(mDrawingLayer);
			 cm.clearUndo();
			 cm.clearRedo();
			 // Snapshot that lets undo and redo bring back the untouched effect before replaying
			 // strokes.
			 mDrawingLayer.getPixels(pixelsBackgroundEffect, 0, mDrawingLayer.getWidth(), 0, 0, mDrawingLayer.getWidth(), mDrawingLayer.getHeight());
			 EFFECT=true;
			 OriginalPaintWidth = mDrawWidth;
			 setPaintWidth((int) (mDrawWidth+12));
			 setEraser(true);
		}
		else {
			 // Unsetting restores the saved width unless it still holds the initial 100, turns the
			 // eraser off and draws the layer into the background; the layer itself stays in
			 // place.
			 if(OriginalPaintWidth!=100)
		     setPaintWidth((int) OriginalPaintWidth);
		     EFFECT = false;
			 setEraser(false);
			  try {
				  	mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
					Canvas canvas = new Canvas(mBitmap); 
					canvas.drawBitmap(mDrawingLayer, 0, 0, null);
			  } catch (Exception e) {}
		}
		invalidate();
	}
	
	/**
	 * Fill the background with a solid color
	 * @param color Color to fill with
	 */
	public void setSolidColor(int color) {
		// The snapshot is retaken, so clear() brings back this colour rather than the previous
		// image.
		mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		mBitmap.eraseColor(color);
		mBitmap.getPixels(pixelsBackground, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Refits the current image and layer to the new size; setImage gets both back and
		// therefore keeps them.
		if (mBitmap != null && w > 0 && h > 0) {
			setImage(mBitmap, mDrawingLayer, w, h);
			
		}
	}

	/**
	 * Extra x shift for the mirrored stroke in bitmap pixels: twice the centring offset, but only
	 * at exactly 1:1 scale in both axes; otherwise 0.
	 */
	public float SCREENOFFSET(){
	     if (mZoomInfo.scaleHeight==1 && mZoomInfo.scaleWidth ==1) {
	    	return mZoomInfo.screenStartX*2;
	     }
	     return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// mDstRect is the on-screen area and mSrcRect the visible part of the bitmap; background
		// and layer use the same pair so they stay aligned.
		if (isImageValid()) {
			mDstRect.set(
					mZoomInfo.screenStartX, 
					mZoomInfo.screenStartY, 
					mZoomInfo.displayWidth + mZoomInfo.screenStartX, 
					mZoomInfo.displayHeight + mZoomInfo.screenStartY);
			mSrcRect.set(mScrollRectX, mScrollRectY, 
					mScrollRectX + mZoomInfo.zoomDisplayWidth, 
					mScrollRectY + mZoomInfo.zoomDisplayHeight);
			
			/**
			 * Draw on the layer
			 */
	        if (isDown) {
				canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, mBTPaint);
				canvas.drawBitmap(mDrawingLayer, mSrcRect, mDstRect, mBTPaint);
				// Custom-brush preview: stamps are drawn at view positions each frame until
				// ACTION_UP writes them into the layer.
				if (CustomBrush1){
					for (Vector2 pos : mSPositions) {
						canvas.drawBitmap(cb1Brush, pos.x, pos.y, null);
					}
					return;
				} else
				if(mPipetteEnabled){
					draw_color_picker(canvas);
					return;
				} else if (RAINBOW==false && ERASER==false) {
					canvas.drawPath(mScreenPath, mPaint);
					if (MirrorV) { 
						canvas.drawPath(mMirrorVPath, mPaint);
						if (Neon)
						canvas.drawPath(mMirrorVPath, neonPaint);
					}
					if (Neon)
					canvas.drawPath(mScreenPath, neonPaint);
					}
			} else {
				canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, mBTPaint);
				canvas.drawBitmap(mDrawingLayer, mSrcRect, mDstRect, mBTPaint);
				if(mPipetteEnabled){
					 draw_color_picker(canvas);
					 return;
				}
			}

			// Watermark add
	    		Bitmap watermark = BitmapFactory.decodeResource(this.getResources(), R.drawable.watermark);
	    		// Reached when neither the custom-brush nor the pipette branch returned; the
	    		// watermark is stamped into the drawing layer at its bottom-left corner.
	    		Canvas c = new Canvas(mDrawingLayer);
	    		c.drawBitmap(watermark, 0, mBitmap.getHeight()-watermark.getHeight(), mBTPaint);
	        }
	}
	
	/**
	 * Update zoom info
	 * @param newWidth New width of the bitmap
	 * @param zoomInfo Zoom info used to store width and other info 
	 */
	protected void updateZoomInfo(float newWidth, ZoomInfo zoomInfo) {
		// Clamps the width into the zoom range, keeps the aspect ratio and derives the rest.
		// Example: bitmap 1000x2000, view 500x800, width 400: height 800, display 400x800, scale
		// 2.5, source rectangle 1000x2000, screenStartX (500 - 400) / 2 = 50 and screenStartY 0.
		mIsInChanging = true;
		if (newWidth < mMinZoomWidth) newWidth = mMinZoomWidth;
		else if (newWidth > mMaxZoomWidth) newWidth = mMaxZoomWidth;
		float newHeight = (float)mBitmap.getHeight() / (float)mBitmap.getWidth() * newWidth;
		
		zoomInfo.currentWidth = (int)newWidth;
		zoomInfo.currentHeight = (int)newHeight;
		
		zoomInfo.displayWidth = getWidth() <= zoomInfo.currentWidth ? getWidth() : zoomInfo.currentWidth;
		zoomInfo.displayHeight = getHeight() <= zoomInfo.currentHeight ? getHeight() : zoomInfo.currentHeight;
		
		zoomInfo.scaleWidth = (float)mBitmap.getWidth() / (float)zoomInfo.currentWidth;
		zoomInfo.scaleHeight = (float)mBitmap.getHeight() / (float)zoomInfo.currentHeight;
		
		zoomInfo.zoomDisplayWidth = (int)(zoomInfo.scaleWidth * zoomInfo.displayWidth);
		zoomInfo.zoomDisplayHeight = (int)(zoomInfo.scaleHeight * zoomInfo.displayHeight);
		
		zoomInfo.screenStartX = getWidth() <= zoomInfo.displayWidth ? 0 : (int)( (float)(getWidth() - zoomInfo.displayWidth) * 0.5f );
		zoomInfo.screenStartY = getHeight() <= zoomInfo.displayHeight ? 0 : (int)( (float)(getHeight() - zoomInfo.displayHeight) * 0.5f );
		mIsInChanging = false;
	}


	/**
	 * Step specific zoom
	 * @param step Calculates the zoom step
	 * @param zoomInfo Zoom info used to store width and other info 
	 */
	protected void calcStepZoom(int step, ZoomInfo zoomInfo) {
		// Step 1 is the minimum width and the last step the maximum, with the steps between spaced
		// evenly. Example: range 400-1200 with 5 steps, step 3 gives multiplier 2/4 = 0.5 and
		// width 800.
		if (step == 1) {
			updateZoomInfo(mMinZoomWidth, zoomInfo);
		} else if (step == mOptions.maxZoomSteps) {
			updateZoomInfo(mMaxZoomWidth, zoomInfo);
		} else {
			float multiplier = (float)(step - 1) / (float)(mOptions.maxZoomSteps - 1);
			float newWidth = mMinZoomWidth + ( (mMaxZoomWidth - mMinZoomWidth) * multiplier);
			updateZoomInfo(newWidth, zoomInfo);
		}
	}
	/**
	 * Smooth zoom by a width offset
	 * @param offset Width offset
	 * @param zoomInfo Zoom info used to store width and other info 
	 */
	protected void calcSmoothZoom(int offset, ZoomInfo zoomInfo) {
		// After a pinch the step is set to the middle (ceil(5/2) = 3 for 5 steps) and the
		// direction follows the pinch, so a later double tap continues from there.
		int newWidth = zoomInfo.currentWidth + offset;
		updateZoomInfo(newWidth, zoomInfo);
		mCurrentZoomStep = (int)Math.ceil((double)mOptions.maxZoomSteps / 2.0f);
		mCurrentZoomInc = (offset > 0 ? 1 : -1);
	}
	
	/**
	 * Enabling asks KidsEffect to choose an effect and apply it to this view; disabling also turns
	 * neon off.
	 */
	public void setKids(boolean kids) {
		if (kids) {
			ke.setEffect();
			ke.set(this);  
			KIDS=true;
		}
		else {
			KIDS=false;
			setNeon(false);
		}
	}
	

	public void setMirrorV(boolean mirror) {   
		MirrorV = mirror;  
	}

	public void setRainbow(boolean r) {   
		RAINBOW = r;  
	}

	/**
	 * Enabling resets mask filter, shader and shadow layer, installs neonBlur, sets the pen to
	 * strokeSize + 6 and makes neonPaint white. Disabling swaps in a plain mask filter and
	 * restores the stroke width saved on enabling.
	 */
	public void setNeon(boolean effect) {
	      if(effect ==true) {  
			Neon=true;
			MaskFilter m = new MaskFilter();
			mPaint.setMaskFilter(m);
			mPaint.setShadowLayer(0, 0, 0, 0);
			Shader s = new Shader();
			mPaint.setShader(s);
			mPaint.setMaskFilter(neonBlur);
			OriginalPaintWidth=(int) mPaint.getStrokeWidth();
			setPaintWidth((int) strokeSize + 6);
			neonPaint.setColor(Color.WHITE);
	      } else {  
			  Neon=false;
			  MaskFilter m = new MaskFilter();
			  mPaint.setMaskFilter(m);
			  mPaint.setStrokeWidth(OriginalPaintWidth);
	      }
	}


	/**
	 * CLEAR makes every layer pixel under the stroke transparent, showing the background through
	 * it.
	 */
	public void setEraser(boolean eraser) {
	      if(eraser ==true) {  
	    	  mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			  ERASER = true;
	      } else {
				ERASER = false;
				mPaint.setXfermode(null);
	    	  }
	}
	
	/**
	 * Called when a pipette pick ends on ACTION_UP so the host can reset its button; the listener
	 * must be set before the pipette is enabled.
	 */
	public interface PipetteButtonReset{
		public void resetPipettetButton();
	}

	public PipetteButtonReset pipetteButtonListener;
	public boolean mPipetteEnabled = false;
	/**
	 * Pipette ring geometry in pixels: a 160 px radius and a 64 px wide ring filled with the
	 * sampled colour.
	 */
	private float mColorPickerRadius = 160.0f;
	private float mColorPickerPipettePaintWidth = 64.0f;
	private Paint mColorPickerPipettePaint;
	private Paint mColorPickerPaint;
	/**
	 * mX/mY hold the last point used by the pipette, the nib brush and rainbow segments; mmX/mmY
	 * the matching mirrored rainbow point.
	 */
	private float mX, mY, mmX, mmY;
	/**
	 * Set on ACTION_DOWN; onDraw shows the previews only while it is true.
	 */
	private boolean isDown = false;
	/**
	 * Colour sampled by the pipette; being static, it is shared by all instances of the view.
	 */
	private static int mPaintColor;
	
	/**
	 * Pen width saved by setTexture; 0 means nothing is saved.
	 */
	private float SaveTextureWidth = 0;
	
	/**
	 * Draws the color picker pipette
	 * @param canvas Canvas drawable
	 */
	private void draw_color_picker(Canvas canvas){  
		// Draws a crosshair a sixth of the radius long each way, the coloured ring and thin grey
		// edges at 160 ± 32 px. It calls invalidate, so the view keeps redrawing while the pipette
		// is on.
		try{
		float ox = mX; float oy = mY;
		//From the center, draw a Crosshair
        canvas.drawLine(ox - mColorPickerRadius/6, oy, ox + mColorPickerRadius/6, oy, mColorPickerPaint);
        canvas.drawLine(ox, oy - mColorPickerRadius/6, ox, oy + mColorPickerRadius/6, mColorPickerPaint);
		
		//Draw the original "out of bounds" ring
        canvas.drawCircle(ox, oy, mColorPickerRadius,  mColorPickerPipettePaint);
        
        //Draw the "in bounds" Ring
        canvas.drawCircle(ox , oy , mColorPickerRadius -mColorPickerPipettePaintWidth/2 , mColorPickerPaint);
        //Draw the "outside bounds" Ring
        canvas.drawCircle(ox , oy , mColorPickerRadius +mColorPickerPipettePaintWidth/2 , mColorPickerPaint);
    
        //invalidate the canvas
        invalidate();
        
		} catch (Exception e) {}
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even before an image exists, so the gesture is not passed to the
		// parent.
		try{
		if (!isImageValid()) {
			return true;
		}
		} catch (Exception e) {}
		
		// Zoom mode: the handler classifies the gesture and one of double tap, single tap, scroll
		// or pinch is acted on.
		if (mIsZoom) {
			// We use onTouchHandler interface to handle the event
			onTouchHandler.processEvent(event);
			
			if (onTouchHandler.isDoubleClick()) {
				if (mOptions.isDoubleTapZoomEnabled) {
					// We have a double click event!
					Pointer p = onTouchHandler.getClickPoint();
					doubleTapZoom(p.x, p.y);
				}
			} else if (onTouchHandler.isSingleClick()) {
				// A single click (no double tap)
				Pointer p = onTouchHandler.getClickPoint();
				// View point to bitmap pixel: scroll offset plus scale times the distance from the
				// image's on-screen origin; taps outside the bitmap are dropped.
				float posX = (p.x - mZoomInfo.screenStartX) * mZoomInfo.scaleWidth + (float)mScrollRectX;
				float posY = (p.y - mZoomInfo.screenStartY) * mZoomInfo.scaleWidth + (float)mScrollRectY;
				// Bounds checking just in case
				if (posX >= 0 && posX < mBitmap.getWidth() && posY >= 0 && posY < mBitmap.getHeight()) {
					onImageClick(posX, posY);
				}
			} else if (onTouchHandler.isScroll()) {
				// We are scrolling (moving the image)
				Pointer p = onTouchHandler.getAllPoints().get(0);
				// lastX - x moves the source window against the finger, so the image follows the
				// drag.
				float distanceX = p.lastX - p.x;
				float distanceY = p.lastY - p.y;
				
				scroll(distanceX, distanceY);
			} else if (onTouchHandler.isMultitouch()) {
				// Pinch to zoom
				if (onTouchHandler.isMove()) {
					List<Pointer> points = onTouchHandler.getAllPoints();
					// Pinch needs exactly two pointers; a third finger stops zooming.
					if (points.size() == 2) { // Must have two fingers to do this
						Pointer f = points.get(0);
						Pointer s = points.get(1);
						PointF firstold = new PointF( f.lastX, f.lastY );
						PointF firstnew = new PointF( f.x, f.y );
						PointF secondold = new PointF( s.lastX, s.lastY );
						PointF secondnew = new PointF( s.x, s.y );
						zoomIfPinch( firstold, firstnew, secondold, secondnew );
					}
				}
			}
		} else {
			// Drawing mode: a stroke is built from ACTION_DOWN to ACTION_UP, with each mode taking
			// its own branch.
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: 
				isDown = true;
				// Width is fixed per stroke from the zoom at touch-down; a 4 px pen at scale 2.5
				// draws 10 bitmap pixels, which look like 4 on screen.
				strokeSize = mDrawWidth * (mZoomInfo.scaleHeight > mZoomInfo.scaleWidth ? mZoomInfo.scaleHeight : mZoomInfo.scaleWidth);
				mPaint.setStrokeWidth(strokeSize);
				mDrawPointer = new Pointer(event.getX(), event.getY(), 0);
    			mDrawPath.reset();
    			mScreenPath.reset(); 
				// Both paths start at the touch point. Example: scroll 100, scale 2.5,
				// screenStartX 50 and touch x 250 give bitmap x 100 + 2.5 x 200 = 600.
				mDrawPath.moveTo(
						mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX), 
						mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY));
				
				mScreenPath.moveTo(mDrawPointer.x, mDrawPointer.y); 
				// Pipette: only the sample point is stored, in bitmap pixels, for the ring.
				if (mPipetteEnabled){
					mX = mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX);
					mY = mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY);
					break;
				}
				else if (ZBrush==true)  {
					// Nib brush: a container command collects the segments of this stroke, and the
					// brush starts at the bitmap point.
					zbrushDrawingPath = new DrawingPath(); 
					zbrushDrawingPath.isZBrushArray = true;
					zbrushDrawingPath.arrayofZBrushes=new ArrayList<DrawingPath>();
					mX = mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX);
					mY = mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY);
					mZBrush.start(mX, mY);
					break;
				}
				else  if (RAINBOW ==true) {
					// Rainbow: a fresh container and start point; with MirrorV a second container
					// starts at the mirrored point.
					rainbowDrawingPath = new DrawingPath();
					rainbowDrawingPath.isRainbow = true;
					rainbowDrawingPath.arrayofRainbows=new ArrayList<DrawingPath>();
					mX = mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX);
					mY = mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY);
					 if (MirrorV) {
						rainbowDrawingPathM = new DrawingPath();
						rainbowDrawingPathM.isRainbow = true;
						rainbowDrawingPathM.arrayofRainbows=new ArrayList<DrawingPath>();
						// Mirrored start: the bitmap x reflected about the view width, minus twice
						// the centring offset; mMirrorVPathDraw starts at the same point below.
						mmX = getWidth() - (mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX))-mZoomInfo.screenStartX*2;
						mmY = mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY);
					 }
				} if (MirrorV) {
						mMirrorVPath.reset(); 
						mMirrorVPath.moveTo(getWidth()-mDrawPointer.x,mDrawPointer.y);
						
						mMirrorVPathDraw.reset(); 
						mMirrorVPathDraw.moveTo(getWidth()-(mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX))-mZoomInfo.screenStartX*2,mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY));
					}
					break;
					
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Stamps are written into the layer only now. saveUndo runs before the lists are
				// cleared because it reads mPositions.
				if (CustomBrush1) {
					for (Vector2 pos : mPositions) {
						mDrawingCanvas.drawBitmap(cb1Brush, pos.x, pos.y, null);
					}
					saveUndo();
					mPositions.clear();
					mSPositions.clear();
				}
				else if(mPipetteEnabled){
					// Ends the pick: the sampled colour becomes the pen colour and the host is
					// told to reset its button.
					mPipetteEnabled=false;
    				mPaint.setColor(mPaintColor);
	                pipetteButtonListener.resetPipettetButton();
				} 
				else if(ZBrush==true){
				// The whole nib stroke becomes one undo command; its segments were already drawn
				// during the moves.
				cm.addCommand(zbrushDrawingPath);
				mZBrush.reset();
				} else {
				if (isDown) {
					isDown = false;
					// Ends the stroke at the last point accepted by ACTION_MOVE.
					mDrawPath.lineTo(
						mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX), 
						mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY));
					mPaint.setStrokeWidth(strokeSize);
				// Plain strokes are drawn into the layer now; rainbow strokes were drawn segment
				// by segment, and text uses the path only as its baseline.
				if(RAINBOW==false && TEXT==false) {
						mDrawingCanvas.drawPath(mDrawPath, mPaint);
				if (MirrorV) {
					mDrawingCanvas.drawPath(mMirrorVPathDraw, mPaint);
						if (Neon) 
						mDrawingCanvas.drawPath(mMirrorVPathDraw, neonPaint);
						}
				if (Neon)
					mDrawingCanvas.drawPath(mDrawPath, neonPaint);
				}
				// Text is spread along the stroke, its size growing with path length per
				// character. Example: a 300 px path and 10 characters give t = 30, and with tsize
				// 50 the size is 2 x 30 - 2 + 50 - 50 = 58. Paths of 1 px or less draw nothing.
				if (TEXT==true) { 
				    PathMeasure pm = new PathMeasure();
				    pm.setPath(mDrawPath, false);
				    if (pm.getLength() > 1) {
				    mTxtPaint=new Paint(mPaint);
					// Only FILL and STROKE change the style; other values keep the style copied
					// from mPaint.
					if (txtType.equalsIgnoreCase("FILL")) mTxtPaint.setStyle(Paint.Style.FILL); 
					if (txtType.equalsIgnoreCase("STROKE")) mTxtPaint.setStyle(Paint.Style.STROKE); 
					mTxtPaint.setTextAlign(Paint.Align.LEFT);
					mTxtPaint.setTypeface(mFace);
					float t = txt.length();
					t=pm.getLength()/t; 
   					mTxtPaint.setTextSize(2*t-2+tsize-50);
					mDrawingCanvas.drawTextOnPath(txt, mDrawPath, 0, 0, mTxtPaint);
				}
				}
				// A rainbow stroke is one container command, but with neon on it goes through
				// saveUndo instead; a mirrored rainbow adds its own container.
				if(RAINBOW==true) {
					if (Neon==false)
						cm.addCommand(rainbowDrawingPath);
					else
						saveUndo();
					if (MirrorV) 
						cm.addCommand(rainbowDrawingPathM);
				}
				else 
					saveUndo();
				// The paths are reset so the next ACTION_DOWN starts clean and onDraw has nothing
				// left to preview.
				mScreenPath.reset();
				mDrawPath.reset();
				if (MirrorV) {
				mMirrorVPath.reset();
				mMirrorVPathDraw.reset();
				}
				invalidate();
				}
				  // The sound plays unless the cbKidsSound preference is true; either way the
				  // player index advances and KidsEffect is applied again for the next stroke.
				  if (KIDS == true) {
					  SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(mContext);
					  if (prefs.getBoolean("cbKidsSound", false)!= true) 	{
					// Use a new thread as this can take a while
					  new Thread() 
						  {
						     public void run() 
						     {
						       try{
						    	  switch(mpF){
						    	  case 1: mp1.start(); break;
						    	  case 2: mp2.start(); break;
						    	  case 3: mp3.start(); break;
						    	  case 4: mp4.start(); break;
						    	  case 5: mp5.start(); break;
						    	  default: break;
								}
			       }  catch(Exception e) {
			         }
						     } 
						}.start();
					  }
						mpF++;
						if (mpF>5) mpF=1;
						ke.set(this);
				  }
				}
				break;		
				
			case MotionEvent.ACTION_MOVE:
				float fx; float fy;
				// Pipette move: samples the colour under the finger instead of drawing.
				if(mPipetteEnabled){
						mDrawPointer = new Pointer(event.getX(), event.getY(), 0);
						fx = mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX);
						fy = mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY);
						// The sample point is the bitmap point shifted left by screenStartX and up
						// by screenStartY, since ZoomAdjust always ends up as -screenStartX.
						mX = mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x);
						mY = mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y);

						mZoomInfo.screenStartX = getWidth() <= mZoomInfo.displayWidth ? 0 : (int)( 0.5f * (float)(getWidth() - mZoomInfo.displayWidth));
						mZoomInfo.screenStartY = getHeight() <= mZoomInfo.displayHeight ? 0 : (int)( 0.5f * (float)(getHeight() - mZoomInfo.displayHeight));
				        int ZoomAdjust=0;
				        if (mZoomInfo.screenStartX > 0) ZoomAdjust=-mZoomInfo.screenStartX; else ZoomAdjust=mZoomInfo.screenStartX;

				        try {
						// The layer is sampled first; a fully transparent pixel (0) falls back to
						// the background. An out-of-range point throws inside getPixel, and the
						// last colour is kept.
						mPaintColor=mDrawingLayer.getPixel((int)mX+ZoomAdjust,(int)(mY-mZoomInfo.screenStartY));
						if (mPaintColor==0) 
						mPaintColor=mBitmap.getPixel((int)mX+ZoomAdjust,(int)(mY-mZoomInfo.screenStartY));
				        mColorPickerPipettePaint.setColor(mPaintColor);
				        } catch (Exception e) {}
				        invalidate();
				} else
		        if (isDown) {
		        // Each move adds one stamp, centred by half the stamp size, in bitmap and view
		        // pixels; there is no minimum spacing, so slow moves stack stamps densely.
		        if (CustomBrush1) 
		        {
					Pointer cbPointer = new Pointer(event.getX(), event.getY(), 0);
					float posx = mScrollRectX + mZoomInfo.scaleWidth * (cbPointer.x - mZoomInfo.screenStartX);
					float posy = mScrollRectY + mZoomInfo.scaleHeight * (cbPointer.y - mZoomInfo.screenStartY);
					mPositions.add(new Vector2(posx- cb1Dimensions.x / 2, posy- cb1Dimensions.y / 2));
					mSPositions.add(new Vector2(cbPointer.x - cb1Dimensions.x / 2, cbPointer.y - cb1Dimensions.y / 2));
		        invalidate();
		        break;
		        }
			//zbrush
			if (ZBrush==true) {
			// Each move draws one segment from the last point to the midpoint between it and the
			// new point, renders it into the layer, copies its four paths for replay, then
			// restarts the brush at that midpoint so the segments join. render leaves the paint in
			// STROKE style.
			mPaint.setStyle(Paint.Style.FILL);
			float x = mScrollRectX + mZoomInfo.scaleWidth * (event.getX()- mZoomInfo.screenStartX);
			float y = mScrollRectY + mZoomInfo.scaleHeight * (event.getY() - mZoomInfo.screenStartY);
			mZBrush.quadTo(
					mX,
					mY,
					(x+mX)/2,
					(y+mY)/2);
			mZBrush.render(mDrawingCanvas, mPaint);
			DrawingPath dpz = new DrawingPath();
			dpz.isZBrush = true;
			dpz.paint.set(mPaint);
			dpz.mStartPath.set(mZBrush.mStartPath);
			dpz.mCurPath.set (mZBrush.mCurPath);
			dpz.mPath1.set(mZBrush.mPath1);
			dpz.mPath2.set(mZBrush.mPath2);
			try {
				zbrushDrawingPath.arrayofZBrushes.add(dpz); 
			} catch (Exception e){}
			mZBrush.start((x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
			invalidate();
			break;
			}
		        // Moves within mOptions.drawTolerance view pixels on both axes are ignored and
		        // mDrawPointer stays put, so jitter adds up until it passes the tolerance. Each
		        // accepted move adds a quadratic curve with the previous point as control and the
		        // midpoint as end, which smooths the line.
		        if (Math.abs(event.getX() - mDrawPointer.x) > mOptions.drawTolerance || Math.abs(event.getY() - mDrawPointer.y) > mOptions.drawTolerance) { 
					mDrawPath.quadTo(
						mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX), 
						mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY),
						mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX + (event.getX() - mZoomInfo.screenStartX)) * 0.5f,
						mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY + (event.getY() - mZoomInfo.screenStartY)) * 0.5f);
					mScreenPath.quadTo(
							mDrawPointer.x,
							mDrawPointer.y, 
							(mDrawPointer.x + event.getX())*0.5f, 
							(mDrawPointer.y + event.getY())*0.5f);
					// Each segment takes the next palette colour, is drawn straight into the layer
					// from the previous midpoint and is stored as a line command in the stroke's
					// container.
					if (RAINBOW) { 
					mPaint.setColor(rainbowCols[curColorIndex]);
					curColorIndex=curColorIndex+1;
					if (curColorIndex>maxColorIndex)
						curColorIndex=0;
                    fx = mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX +(event.getX() - mZoomInfo.screenStartX))*0.5f;
                    fy = mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY+(event.getY() - mZoomInfo.screenStartY))*0.5f;
					mDrawingCanvas.drawLine(mX, mY, fx, fy  , mPaint);
					DrawingPath dpr = new DrawingPath(); 
					dpr.isRainbow = false;
					dpr.x1 = mX;
					dpr.y1 = mY;
					dpr.x2 = fx;
					dpr.y2 = fy;
					dpr.paint.set(mPaint);
					rainbowDrawingPath.arrayofRainbows.add(dpr); 
					mX=fx;
					mY=fy;
					}	
					// The whole path so far is erased again on each move, so the cleared area
					// shows while the finger is still down.
					if(ERASER) {
						mDrawingCanvas.drawPath(mDrawPath, mPaint);
					}
					if (MirrorV) { 
					       // vertical
							float x1;
							float y1;
							float x2;
							float y2;
						// Preview mirror in view pixels: x is reflected about the view's centre
						// line.
						if (mDrawPointer.x < getWidth()/2) {
							x1 =  getWidth() - mDrawPointer.x; 
							y1 = mDrawPointer.y;
							x2 =  getWidth() - (( event.getX() + mDrawPointer.x)/2);
							y2 = ( event.getY() + mDrawPointer.y)/2;
						} else {
							x1 =  getWidth()/2 - (mDrawPointer.x - getWidth()/2) ; 
							y1 = mDrawPointer.y;
							x2 =  getWidth()/2 - (( event.getX() + mDrawPointer.x)/2 - getWidth()/2);
							y2 = ( event.getY() + mDrawPointer.y)/2;
						}
						mMirrorVPath.quadTo(x1, y1, x2, y2);
						// Mirror in bitmap pixels: the bitmap x is reflected about the view width
						// and shifted by SCREENOFFSET; the branches split on which half of the
						// view it lies in.
						if ((mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX))< getWidth()/2){
							x1 = getWidth()-(mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX))-SCREENOFFSET();
							y1 = mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY);
							x2 = getWidth()-(mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX  + (event.getX() - mZoomInfo.screenStartX) ) * 0.5f)-SCREENOFFSET();
							y2 = mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY + (event.getY() - mZoomInfo.screenStartY)) * 0.5f;
						} else {
							x1 = getWidth()/2-((mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX))+SCREENOFFSET()-getWidth()/2);
							y1 = mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY);
							x2 = getWidth()/2-((mScrollRectX + mZoomInfo.scaleWidth * (mDrawPointer.x - mZoomInfo.screenStartX  + (event.getX() - mZoomInfo.screenStartX) ) * 0.5f)+SCREENOFFSET()-getWidth()/2);
							y2 = mScrollRectY + mZoomInfo.scaleHeight * (mDrawPointer.y - mZoomInfo.screenStartY + (event.getY() - mZoomInfo.screenStartY)) * 0.5f;
						}
						mMirrorVPathDraw.quadTo(x1, y1, x2, y2);
						// The mirrored rainbow segment uses the same colour as its counterpart and
						// is recorded in the mirror container.
						if (RAINBOW) { 
		                    mDrawingCanvas.drawLine(mmX, mmY, x2, y2, mPaint);
							DrawingPath dpr = new DrawingPath();
							dpr.isRainbow = false;
							dpr.x1 = mmX;
							dpr.y1 = mmY;
							dpr.x2 = x2;
							dpr.y2 = y2;
							dpr.paint.set(mPaint);
							rainbowDrawingPathM.arrayofRainbows.add(dpr);
						}
						mmX=x2;mmY=y2;	
					}
					
					// The new point becomes the previous point only after a move passes the
					// tolerance.
					mDrawPointer = new Pointer(event.getX(), event.getY(), 0);
					invalidate();
		        }
			// Each drawing move event in kids mode vibrates for 100 ms unless the cbKidsVib
			// preference is true.
			if (KIDS == true) {
				  SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(mContext);
				  if (prefs.getBoolean("cbKidsVib", false)!= true) v.vibrate(100);
		      }
		        }
			break;
			}
		}
		return true;
	}

	/**
	 * Compares the movements of pinch and if you pinch you zoom or scroll zoom
	 * @param firstold
	 * @param firstnew
	 * @param secondold
	 * @param secondnew
	 * @return If was pinch
	 */
	protected boolean zoomIfPinch( PointF firstold, PointF firstnew, PointF secondold, PointF secondnew )
	{
		/**
		 * Was the movement handled as a pinch
		 */
		boolean isPinch = false;
		
		// Each finger's movement vector since the last event.
		PointF firstFingerDiff = getDifVector( firstold, firstnew );
		PointF secondFingerDiff = getDifVector( secondold, secondnew );

		// Let's check that we have real "pinch" movement
		float firstFingerDistance = getVectorNorm( firstFingerDiff );
		float secondFingerDistance = getVectorNorm( secondFingerDiff );
		int distance = (int)( firstFingerDistance + secondFingerDistance );
		// Combined finger travel below pinchToZoomMinDistance is not a pinch. Example: fingers
		// moving 6 and 5 px give 11.
		if( distance < mOptions.pinchToZoomMinDistance )
		{
			// Too small movements for a pinch
			isPinch = false;
		}
		else
		{
			// Are the angles somewhat parallel enough for a pinch
			if ((firstFingerDistance > 1) && (secondFingerDistance > 1)) {
				// When both fingers really moved, their directions must be opposite within
				// angleTolerant degrees; with a tolerance of 30, differences from 150 to 210 pass
				// and anything else returns false without zooming.
				float firstAngle = getVectorAngle( firstFingerDiff );
				float secondAngle = getVectorAngle( secondFingerDiff );
				float angleDiff = Math.abs( firstAngle - secondAngle );
				if( angleDiff < (180-mOptions.angleTolerant) || angleDiff > (180+mOptions.angleTolerant) ) return false;
			}
			
			// The logic here is as follows: we'll measure the distance between the finger starting position and then check how the distance changes. If it grows,
			// we'll increase the size.
			PointF center = getCenterVector(firstold, secondold);
			// The zoom is centred between the fingers' old positions; spreading zooms in and
			// closing zooms out, by the travelled distance times distanceZoomMultiplier.
			float startDiff = getDistance( firstold, secondold );
			float endDiff = getDistance( firstnew, secondnew );
			
			if( startDiff < endDiff )
			{
				// Increase in distance means we're making things bigger
				zoomIt( true, (int)( distance * mOptions.distanceZoomMultiplier ), center.x, center.y);
			}
			else
			{
				// Reducing in distance means we're making things smaller
				zoomIt( true, (int)( -distance * mOptions.distanceZoomMultiplier ), center.x, center.y);
			}

			// Quality drops while pinching and is restored once the pinch pauses.
			setPaintQuality(false);
			startBackgroundQualityUpdate();
			isPinch = true;
		}
		return isPinch;
	}
	
	/**
	 * Calculate distance between two given points
	 * @param a Point a
	 * @param b Point b
	 * @return Distance
	 */
	protected float getDistance( PointF a, PointF b )
	{
		double difx = a.x - b.x;
		double dify = a.y - b.y;
		double value = Math.sqrt( (difx*difx) + (dify*dify) );
		return (float)value;
	}

	/**
	 * Convert vector to angle (in degrees)
	 * @param v Vector to convert
	 * @return Angle in degrees
	 */
	protected float getVectorAngle( PointF v ) {
		// Returns degrees in [0, 360) from asin of |y| / length and the signs of x and y.
		// Examples: (1,1) gives 45, (-1,1) 135, (-1,-1) 225 and (1,-1) 315; a zero vector takes
		// the y == 0 branch and gives 0.
		float res;
		if( v.y == 0 ) res = v.x >= 0 ? 0 : 180;  
        else {  
            float norm = getVectorNorm( v ); 
    		double angle = Math.asin( Math.abs( v.y ) / norm  ) * 180 / Math.PI;
    		
    		if( v.y < 0 ) {
    			if( v.x > 0 ) {
			        angle += 270; 
		            if( angle >= 360 ) angle -=360; 
    			} else {
    				angle += 180;
    			}
			} else if( v.x < 0 ) angle += 90;
      
            res = (float)angle;  
        }
		return res;
	}

	/**
	 * Returns the difference vector between the input vectors (b-a)
	 * @param a Vector a
	 * @param b Vector b
	 * @return Vector b - a
	 */
	protected PointF getDifVector( PointF a, PointF b )
	{
		return new PointF( b.x - a.x, b.y - a.y );
	}
	
	/**
	 * Returns the normal value (length) of the vector
	 * @param v Vector to get length of
	 * @return Norm (length) value of vector
	 */
	protected float getVectorNorm( PointF v )
	{
		double value = Math.sqrt( (v.x*v.x) + (v.y*v.y) );
		return (float)value;
	}
	
	/**
	 * Get center point of two vectors
	 * @param a First vector
	 * @param b Second vector
	 * @return Center of the two vectors
	 */
	protected PointF getCenterVector(PointF a, PointF b)
	{
		PointF v = new PointF( a.x + (b.x - a.x) / 2, a.y + (b.y - a.y) / 2 );
		return v;
	}

	/**
	 * Zoom in or out
	 * @param isSmooth Is smooth zoom
	 * @param offsetOrZoomStep Offset or zoom step
	 * @param x Center x to zoom into
	 * @param y Center y to zoom into
	 */
	protected void zoomIt(boolean isSmooth, int offsetOrZoomStep, float x, float y) {
		// Keeps the bitmap pixel under (x, y) in place: it is found with the old scale, then the
		// scroll is solved so the new scale maps the same view point onto it. Example: scroll 100,
		// scale 2.5 and offset 200 mark pixel 600; at scale 2 the scroll becomes 600 - 400 = 200,
		// before clamping.
		float offsetX = x - mZoomInfo.screenStartX;
		float offsetY = y - mZoomInfo.screenStartY;
		float posX = mScrollRectX + mZoomInfo.scaleWidth * offsetX;
		float posY = mScrollRectY + mZoomInfo.scaleHeight * offsetY;
		
		if (isSmooth) {
			calcSmoothZoom(offsetOrZoomStep, mZoomInfo);
		} else {
			calcStepZoom(offsetOrZoomStep, mZoomInfo);
		}
		
		mScrollRectX = (int) (posX - (mZoomInfo.scaleWidth * offsetX));
		mScrollRectY = (int) (posY - (mZoomInfo.scaleHeight * offsetY));
		
		fixScrollXY();
		strokeSize = mDrawWidth * (mZoomInfo.scaleHeight > mZoomInfo.scaleWidth ? mZoomInfo.scaleHeight : mZoomInfo.scaleWidth);
		invalidate();
	}
	
	/**
	 * Zoom to the maximum
	 */
	public void zoomToMax() {
		// A negative increment makes the next double tap zoom out. The pivot is the image's
		// on-screen corner, after which the window is re-centred on the bitmap.
		mCurrentZoomStep = mOptions.maxZoomSteps;
		mCurrentZoomInc = -Math.abs(mCurrentZoomInc);
		zoomIt(false, mCurrentZoomStep, mZoomInfo.screenStartX, mZoomInfo.screenStartY); // limits
		if (mZoomInfo.zoomDisplayWidth < mBitmap.getWidth()) mScrollRectX = (int)( (float)(mBitmap.getWidth() - mZoomInfo.zoomDisplayWidth) * 0.5f);
		if (mZoomInfo.zoomDisplayHeight < mBitmap.getHeight()) mScrollRectY = (int)( (float)(mBitmap.getHeight() - mZoomInfo.zoomDisplayHeight) * 0.5f);
		fixScrollXY();
		invalidate();
	}

	/**
	 * Zoom to fit screen
	 */
	public void zoomToFitScreenRecalculate() {
		// Uses the full bitmap width as the fit width, showing the image at 1:1 within the zoom
		// range.
		mWidthFitScreen = mBitmap.getWidth();
		updateZoomInfo(mWidthFitScreen, mZoomInfo);
		zoomToFitScreen();
	}
	
	/**
	 * Zoom to fit screen
	 */
	public void zoomToFitScreen() {
		// Sets the middle double-tap step and centres the source window when it is smaller than
		// the bitmap.
		mCurrentZoomStep = (int)Math.ceil((double)mOptions.maxZoomSteps / 2.0f);
		mCurrentZoomInc = 1;
		updateZoomInfo(mWidthFitScreen, mZoomInfo);
		if (mZoomInfo.zoomDisplayWidth < mBitmap.getWidth()) mScrollRectX = (int)( (float)(mBitmap.getWidth() - mZoomInfo.zoomDisplayWidth) * 0.5f);
		if (mZoomInfo.zoomDisplayHeight < mBitmap.getHeight()) mScrollRectY = (int)( (float)(mBitmap.getHeight() - mZoomInfo.zoomDisplayHeight) * 0.5f);
		fixScrollXY();
		invalidate();
	}
	
	/**
	 * Zoom to the minimum
	 */
	public void zoomToMin() {
		// A positive increment makes the next double tap zoom in.
		mCurrentZoomStep = 1;
		mCurrentZoomInc = Math.abs(mCurrentZoomInc);
		zoomIt(false, mCurrentZoomStep, mZoomInfo.screenStartX, mZoomInfo.screenStartY); // limits
	}
	
	/**
	 * Erases the layer but keeps the undo history, so a later undo replays the remaining strokes
	 * back.
	 */
	public void clearDrawings() {
		if (mBitmap != null) {
			if (mDrawingLayer != null) { 
				mDrawingLayer.eraseColor(Color.TRANSPARENT);
			}
		}
		invalidate();
	}
	
	/**
	 * Unlike setColor, this also replaces the alpha and leaves neonPaint unchanged.
	 */
	public void setPenColor(int color) {
		mPaint.setColor(color);
	}
	
	/**
	 * Only stores the width; the paint picks it up at the next ACTION_DOWN or zoom.
	 */
	public void setPenSize(float size) {
		mDrawWidth = size;
	}
	
	/**
	 * The bitmap is scaled to the background size, and a new canvas is created because the old one
	 * drew into the recycled layer.
	 */
	public void setDrawingLayer(Bitmap bm) {
		if (mDrawingLayer != null) {
			mDrawingLayer.recycle();
		}
		mDrawingLayer = Bitmap.createScaledBitmap(bm, mBitmap.getWidth(), mBitmap.getHeight(), true);
		mDrawingCanvas = new Canvas(mDrawingLayer);
		invalidate();
	}
	
	/**
	 * Get drawings
	 * @return Parcelable for storing the drawings 
	 */
	public Parcelable getDrawingLayer() {
		// Bitmap implements Parcelable, so the layer itself is returned for saving state.
		return mDrawingLayer;
	}
	
	/**
	 * Fix X and Y positions for scrolling
	 */
	protected void fixScrollXY() {
		// Clamps the window's left and top to 0 and its right and bottom to the bitmap edge.
		// Example: bitmap width 1000, window 400 and scroll 700 become 600.
		if (mScrollRectX < 0) {
			mScrollRectX = 0;
		} else if (mScrollRectX + mZoomInfo.zoomDisplayWidth >= mBitmap.getWidth()) {
			mScrollRectX = mBitmap.getWidth() - mZoomInfo.zoomDisplayWidth;
		}
		if (mScrollRectY < 0) {
			mScrollRectY = 0;
		} else if (mScrollRectY + mZoomInfo.zoomDisplayHeight >= mBitmap.getHeight()) {
			mScrollRectY = mBitmap.getHeight() - mZoomInfo.zoomDisplayHeight;
		}
	}
	
	/**
	 * Is image valid to draw
	 * @return Is image and canvas currently valid
	 */
	protected boolean isImageValid() {
		// False while setImage or updateZoomInfo is running, before an image is set and before
		// layout gives the view a width.
		return mBitmap != null && !mIsInChanging && this.getWidth() > 0;
	}
	
	
	/**
	 * Gesture related functions
	 */
	
	/**
	 * Sets scrollRectX and scrollRectY to the correct position with current scale
	 * and trigger invalidate 
	 * @param distanceX The value to scroll
	 * @param distanceY The value to scroll
	 */
	protected void scroll(float distanceX, float distanceY) {
			// Finger travel in view pixels is scaled to bitmap pixels; a 10 px drag at scale 2.5
			// moves 25. The cast truncates, so very small moves are lost.
			mScrollRectX += (int)(mZoomInfo.scaleWidth * distanceX);
			mScrollRectY += (int)(mZoomInfo.scaleHeight * distanceY);
			fixScrollXY();
			invalidate();
	}
	
	/**
	 * Zooms the image given current step (plus inc) at specified x and y position
	 * @param x The center x position to zoom to
	 * @param y The center y position to zoom to
	 */
	protected void doubleTapZoom(float x, float y) {
		// Bounces between step 1 and the last step. Example with 4 steps, starting at step 2 with
		// inc +1: 3, 4 (inc flips), 3, 2, 1 (flips), 2.
		mCurrentZoomStep += mCurrentZoomInc;
		if (mCurrentZoomStep == mOptions.maxZoomSteps || mCurrentZoomStep == 1) {
			mCurrentZoomInc = -mCurrentZoomInc;
		}
		zoomIt(false, mCurrentZoomStep, x, y);
	}

	/**
	 * Empty hook for subclasses; receives bitmap coordinates already checked to lie inside the
	 * image.
	 */
	protected void onImageClick(float posX, float posY) {
		// A handler attached to one time clicks
	}

	public int getScreenX() {
		return mZoomInfo.screenStartX;
	}
	
	public int getScreenY() {
		return mZoomInfo.screenStartY;
	}
	
	public void burnTextObj(String[] arrTextLines,
							float fLeft,
							float fInitialTop,
							float fFullHeight,
							Paint paint) {
		// Lines go straight into the background, spaced at 70% of fFullHeight. Example: top 100
		// and height 50 put lines at y 100, 135 and 170. No undo command is made; clear() removes
		// them by restoring the snapshot.
		int nLineCnt = arrTextLines.length;
		// inject the string as 1 row, at the right position
		Canvas c = new Canvas(mBitmap);
		
		for(int i=0; i < nLineCnt; i++) {
			c.drawText(arrTextLines[i], fLeft, fInitialTop + (i * fFullHeight * 0.7f), paint);
		}
		invalidate();
		}
		
		/** Draw a sticker onto the view's bitmap.
		 * @param b Sticker bitmap
		 * @param m Sticker matrix
		 */
		public void setBgSticker(Bitmap b, Matrix m) {
				// Burns the sticker into the background with its matrix and anti-aliasing; the
				// rectangles are refreshed, but no invalidate is issued here.
				mDstRect.set(mZoomInfo.screenStartX, mZoomInfo.screenStartY, mZoomInfo.displayWidth + mZoomInfo.screenStartX, mZoomInfo.displayHeight + mZoomInfo.screenStartY);
				mSrcRect.set(mScrollRectX, mScrollRectY, mScrollRectX + mZoomInfo.zoomDisplayWidth, mScrollRectY + mZoomInfo.zoomDisplayHeight);
			Paint p = new Paint(); p.setAntiAlias(true);
			try {
				Canvas c = new Canvas(mBitmap);
				c.drawBitmap(b, m, p);
			} catch (Exception e) {}
		}
		
		/**
		 * Like setBgSticker, but drawn with the default paint.
		 */
		public void setBgSticker2(Bitmap b, Matrix m, float x, float y) {
				mDstRect.set(mZoomInfo.screenStartX, mZoomInfo.screenStartY, mZoomInfo.displayWidth + mZoomInfo.screenStartX, mZoomInfo.displayHeight + mZoomInfo.screenStartY);
				mSrcRect.set(mScrollRectX, mScrollRectY, mScrollRectX + mZoomInfo.zoomDisplayWidth, mScrollRectY + mZoomInfo.zoomDisplayHeight);
			try {
				new Canvas(mBitmap).drawBitmap(b, m, null);
			} catch (Exception e) {}
			
		}
	
	/**
	 * With sameAlpha the previous alpha survives a colour change; neonPaint takes the same alpha,
	 * so the core fades with the glow.
	 */
	public void setColor(int color, boolean sameAlpha) {
		int saveAlpha = mPaint.getAlpha();
		mPaint.setColor(color);
		if (sameAlpha) mPaint.setAlpha(saveAlpha);
		neonPaint.setAlpha(mPaint.getAlpha());
	}
	
	public int getColor() {
		return mPaint.getColor();
	}
	
	/**
	 * Values below 1 are raised by one, so 0 becomes 1. The width is scaled to bitmap pixels at
	 * the current zoom, and in neon mode the white core gets a quarter. Example: w 8 at scale 2
	 * gives 16 and a 4 px core.
	 */
	public void setPaintWidth(int w) {
		if (w<1) w=w+1;
		if (Neon) {
		mDrawWidth = w;
		strokeSize = mDrawWidth * (mZoomInfo.scaleHeight > mZoomInfo.scaleWidth ? mZoomInfo.scaleHeight : mZoomInfo.scaleWidth);
	    mPaint.setStrokeWidth(strokeSize); 
	    neonPaint.setStrokeWidth(strokeSize/4f);
		} else {
			mDrawWidth = w;
			strokeSize = mDrawWidth * (mZoomInfo.scaleHeight > mZoomInfo.scaleWidth ? mZoomInfo.scaleHeight : mZoomInfo.scaleWidth);
		    mPaint.setStrokeWidth(strokeSize);
		}
	}
	
	public float getPaintWidth() {
		// Returns the paint's stroke width in bitmap pixels as an int, a quarter of it in neon
		// mode; when zoomed this differs from the value given to setPaintWidth.
		return (Neon ? (int) mPaint.getStrokeWidth()/4 : (int) mPaint.getStrokeWidth());
	}

	public void drawWatermark() {
	}
	
	private MaskFilter neonBlur;

	private ZBrush mZBrush;
	private DrawingPath zbrushDrawingPath;
	
	/**
	 * Angled-nib brush: each point is offset by half the width along the nib angle, giving two
	 * parallel edges, mPath1 and mPath2, which mCurPath joins into one closed outline for filling.
	 * At width 24 and 70 degrees the offsets are about 4.1 and 11.3 px.
	 */
	class ZBrush {
		
		public Path mStartPath = new Path();
		
		private float mStartX;
		
		private float mStartY;
		
		public Path mCurPath = new Path();
		
		private float mWidth = 0;
		
		private float mAngle = 0;
		
		private float mOffsetX = 0;
		
		private float mOffsetY = 0;
		
		public Path mPath1 = new Path();
		
		public Path mPath2 = new Path();
		
		/**
		 * Flat x,y list of the mPath2 points: the start, then control and end for each quadTo;
		 * generatePath reads it backwards.
		 */
		private ArrayList<Float> mPoints = new ArrayList<Float>();
		
		private float mX;
		
		private float mY;
		
		public ZBrush() {
		}
		
		public void release() {
			mStartPath.reset();
			mCurPath.reset();
			mPath1.reset();
			mPath2.reset();
			mPoints.clear();
		}
		
		public void reset() {
			release();
		}
		
		public void update(float width, float angle) {
			mWidth = width;
			mAngle = angle;
			// Half the nib vector; one edge adds it and the other subtracts it.
			mOffsetX = (float) (0.5f * width * Math.cos(angle));
			mOffsetY = (float) (0.5f * width * Math.sin(angle));
		}
		
		public void render(Canvas canvas, Paint paint) {
			// Fills the outline, then strokes the start edge and both sides; the paint is left in
			// STROKE style.
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(mCurPath, paint);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(mStartPath, paint);
			canvas.drawPath(mPath1, paint);
			canvas.drawPath(mPath2, paint);
		}
		
		public void start(float x, float y) {
			// Clears earlier geometry, then draws the start edge across the nib from (x+ox, y-oy)
			// to (x-ox, y+oy).
			reset();
			
	        mStartX = mOffsetX + x;
	        mStartY = y - mOffsetY;

	    	mStartPath.moveTo(mStartX, mStartY);
	    	mStartPath.lineTo(x - mOffsetX, y + mOffsetY);
			
		  	mPath1.moveTo(x - mOffsetX, y + mOffsetY);
		    mPath2.moveTo(mStartX, mStartY);
			mPoints.add(mStartX);
			mPoints.add(mStartY);

			
			mX = x;
			mY = y;
		}
		
		public void quadTo(float x1, float y1, float x2, float y2) {		
	    	// The same curve goes into both edges, each offset by the nib vector, and the mPath2
	    	// control and end points are recorded.
	    	mPath1.quadTo(x1 - mOffsetX, y1 + mOffsetY, x2 - mOffsetX, y2 + mOffsetY);
		    mPath2.quadTo(x1 + mOffsetX, y1 - mOffsetY, x2 + mOffsetX, y2 - mOffsetY);

		    mPoints.add(x1 + mOffsetX);
		    mPoints.add(y1 - mOffsetY);
		    
		    mPoints.add(x2 + mOffsetX);
		    mPoints.add(y2 - mOffsetY);
	    	
			generatePath(x2, y2);
		}
		
		public void lineTo(float x, float y) {
			mPath1.lineTo(x - mOffsetX, y + mOffsetY);
			mPath2.lineTo(x + mOffsetX, y - mOffsetY);
		    
			mPoints.add(x + mOffsetX);
		    mPoints.add(y - mOffsetY);
		    
			generatePath(x, y);
		}
		
		private void generatePath(float x, float y) {
			// Outline: start edge, forward along mPath1, across to the current mPath2 end, then
			// back along mPath2.
			mCurPath.reset();

			mCurPath.moveTo(mStartX, mStartY);
			mCurPath.addPath(mStartPath);
			
			mCurPath.addPath(mPath1);
			
		    mCurPath.lineTo(x + mOffsetX, y - mOffsetY);
			
			// Reads mPoints in groups of four from the end to retrace mPath2 in reverse. Example:
			// after one quadTo it holds start, control and end (6 values); the loop runs once at i
			// = 4 and curves through the control back to the start.
			for (int i = mPoints.size() - 2; i >= 4; i -= 4) {
			    mCurPath.quadTo(
			    		mPoints.get(i - 2),
			    		mPoints.get(i - 1),
			    		mPoints.get(i - 4),
			    		mPoints.get(i - 3));
			}
		}
	}
	
	
	public void clear()
	{
	// Wipes the layer and the history, restores the background snapshot, then leaves effect mode;
	// setEffect(null, false) also draws the now empty layer into the background.
	mDrawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	cm.clearRedo();
	cm.clearUndo();
	restoreBackground();
	setEffect(null,false);
	invalidate();
	}


	private void restoreBackground() {
		System.gc();
		Runtime.getRuntime().gc();
		// Skipped if the background has been recycled; otherwise a mutable copy receives the
		// snapshot taken in setImage or setSolidColor.
		if(!mBitmap.isRecycled()){
			mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
			mBitmap.setPixels(pixelsBackground, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		}
		System.gc();
		Runtime.getRuntime().gc();
	}


	
	public void undo()
	{
	// Rebuilds the layer from scratch: clear it, restore the effect snapshot when an effect is
	// active, drop the last command and replay the rest, so the cost grows with the history.
	mDrawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	if (EFFECT) { 
		mDrawingLayer.setPixels(pixelsBackgroundEffect, 0, mDrawingLayer.getWidth(), 0, 0, mDrawingLayer.getWidth(), mDrawingLayer.getHeight());
    } 
	mDrawingCanvas = new Canvas(mDrawingLayer);	    
	invalidate();
	cm.undo();
	cm.executeAll(mDrawingCanvas);
	invalidate();
	}
	
	
	public void redo()
	{
	// Same rebuild as undo, but re-applies the next undone command before replaying.
	mDrawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	if (EFFECT) { 
		mDrawingLayer.setPixels(pixelsBackgroundEffect, 0, mDrawingLayer.getWidth(), 0, 0, mDrawingLayer.getWidth(), mDrawingLayer.getHeight());
    } 
	cm.redo();   
	cm.executeAll(mDrawingCanvas);
	invalidate();
	}

	
	private void saveUndo(){ 
		// Records what ACTION_UP just drew, in drawing order: main path, neon core, mirrored path,
		// mirrored core, so replay reproduces the layering. An empty path still yields a command
		// with only its paint.
		if(CustomBrush1)
		{
			DrawingPath dpcb = new DrawingPath();
			dpcb.isCB = true;
			dpcb.setBrush(cb1Brush);
			dpcb.setVector(mPositions);
			cm.addCommand(dpcb);
		} else if (TEXT==true) {
			DrawingPath dpt = new DrawingPath();
			if (mDrawPath.isEmpty() == false) {
				dpt.path.set(mDrawPath);
				// pathPoints is assigned separately because Path.set copies only the drawn
				// geometry, not fields of the subclass.
				dpt.path.pathPoints = mDrawPath.pathPoints;
			}
			// Text commands use the paint built in ACTION_UP, with its computed size and typeface.
			dpt.paint.set(mTxtPaint);
			dpt.isTxt = true;
			dpt.txt = txt;
			cm.addCommand(dpt);
		} else {
			DrawingPath dp = new DrawingPath(); 
			if (mDrawPath.isEmpty() == false) {
				dp.path.set(mDrawPath);
			    dp.path.pathPoints = mDrawPath.pathPoints;
		    }
		    dp.paint.set(mPaint);
			cm.addCommand(dp);
			if (Neon) {
            DrawingPath dp2 = new DrawingPath(); 
			if (mDrawPath.isEmpty() == false) {
				dp2.path.set(mDrawPath);
			    dp2.path.pathPoints = mDrawPath.pathPoints;
		    }
			dp2.paint.set(neonPaint);
			cm.addCommand(dp2);
			}
			if (MirrorV) {
				DrawingPath dp3 = new DrawingPath(); 
				if (mMirrorVPathDraw.isEmpty() == false) {
					dp3.path.set(mMirrorVPathDraw);
					dp3.path.pathPoints = mMirrorVPathDraw.pathPoints;
				}
				dp3.paint.set(mPaint);
				cm.addCommand(dp3);
				if (Neon) {
					DrawingPath dp5 = new DrawingPath(); 
					if (mMirrorVPathDraw.isEmpty() == false) {
						dp5.path.set(mMirrorVPathDraw);
					    dp5.path.pathPoints = mMirrorVPathDraw.pathPoints;
				    }
					dp5.paint.set(neonPaint);
					cm.addCommand(dp5);
					}
				}
		}
	}
    
	private List<String> queryResourcesIds(ServiceInfo serviceInfo, Context context) {
    	String uriString = "content://" + serviceInfo.packageName;
    	Uri uri = Uri.parse(uriString + "");
    	Cursor cursor = ((Activity) context).managedQuery(uri, null, null, null, null);
    	List<String> ids = new ArrayList<String>();
    	if (cursor != null && cursor.moveToFirst()) {
    		do {
    			ids.add(cursor.getString(1));
    		} while (cursor.moveToNext());
    	}
    	return ids;
    }
	
	/**
	 * Enables or disables drawing text along the stroke and loads its typeface
	 */
	public void setTxt(Boolean yes, String t, String type, String f, String cat, int size) {
		// Turning text off keeps the previous text settings. The category picks the font source:
		// app assets, the system fonts folder above Donut, or an installed font-pack package named
		// after cat. For the asset and font-pack sources a failed load keeps the previous
		// typeface.
		if (!yes) {
			TEXT = false;
		} else {
			TEXT = true;
			txt = t;
			txtType = type;
			tsize = size;
			font = f;
			fontCat = cat;
			int version = Integer.parseInt(Build.VERSION.SDK);
			if (cat.equals(mContext.getString(R.string.sticker2))) {
				try {
					mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + f + ".ttf");
				} catch (Exception e) {
				}
			} else if (cat.equals(mContext.getString(R.string.sticker4))) {
				if (version > Build.VERSION_CODES.DONUT) {
					mFace = Typeface.createFromFile("/system/fonts/" + f + ".ttf");
				}
			} else {
				// Look for an installed font pack matching the category
		        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		        List<ResolveInfo> pkgAppsList = mContext.getPackageManager().queryIntentServices(mainIntent, 0);
		        List<ServiceInfo> services = new ArrayList<ServiceInfo>();
		        // Scans launcher services for a package whose name is the font-pack prefix plus
		        // cat and loads the font from that package's assets.
		        for (ResolveInfo resourceInfo : pkgAppsList) {
		        	if (resourceInfo.serviceInfo.applicationInfo.packageName.startsWith("com.ObdaNor.fonts.pack")) {
		        		services.add(resourceInfo.serviceInfo);
		        		resourceInfo.serviceInfo.applicationInfo.packageName.toString().split("\\.");
		        	}
		        	if (resourceInfo.serviceInfo.applicationInfo.packageName.equals("com.ObdaNor.fonts.pack." + cat)) {
		        		queryResourcesIds(resourceInfo.serviceInfo, mContext);
		        		try {
		        			Resources resPack = mContext.getPackageManager().getResourcesForApplication(resourceInfo.serviceInfo.applicationInfo);
		        			mFace = Typeface.createFromAsset(resPack.getAssets(), "fonts/" + f + ".ttf");
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		}
		        	}
		        }
			}
		}
	}

    public void cleanup() {
        // Recycles both bitmaps but keeps the references, so the view must not draw again
        // afterwards.
        mBitmap.recycle();
        mDrawingLayer.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases whichever sound players exist; null players, still loading or never created,
        // are skipped.
        for (MediaPlayer mp : new MediaPlayer[] { mp1, mp2, mp3, mp4, mp5 }) {
            if (mp != null) mp.release();
        }
    }
    
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // A white rounded rectangle with 23 px corners serves as a mask, and SRC_IN keeps the
        // source only inside it. A 30 px white stroke on the same rectangle adds a border, 15 px
        // of which lies inside the image.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = Color.WHITE;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 23;

        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // White border
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(30);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        return output;
      }
    
	 public void setZBRUSH(Boolean set) {
	      // Enabling sets the pen size to 4 for the next stroke; disabling leaves the size as it
	      // is.
	      if(set) {
	    	    setPenSize(4); 
		      }
	    	    
			    ZBrush = set; 
	 }
	 	public void setCB(Boolean set, int cb) {
	      if(set) {
	         // Loads the stamp for the chosen id; ids without a case keep the stamp already
	         // loaded.
	         switch (cb) {
			case CB_STAR : cb1Brush = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.cb_star); break;
			case CB_FLOWER1 : cb1Brush = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.cb_flower1); break;
			case CB_FLOWER2 : cb1Brush = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.cb_flower2); break;
			case CB_FLOWER3 : cb1Brush = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.cb_meadow); break;
			case CB_FLOWER4 : cb1Brush = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.cb_pinkhybiscus); break;
			case CB_FLOWER5 : cb1Brush = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.cb_narcisa); break;
				default:  break;
	    	  }
		      // The stamp size is stored so ACTION_MOVE can centre each stamp on the finger.
		      cb1Dimensions = new Vector2(cb1Brush.getWidth(), cb1Brush.getHeight());
		}
			    CustomBrush1 = set; 
	 }
	 
	 	public void setTexture(Boolean set) {
	 		// The brush image is mirror-tiled and scaled 10x across and 7x down as the pen's
	 		// shader; the width becomes 20 and the old width is saved.
	 		if(set) {
	 			Bitmap fillBit = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.brush);
				BitmapShader fs = new android.graphics.BitmapShader(fillBit,Shader.TileMode.MIRROR,Shader.TileMode.MIRROR);  
				Matrix mShaderMatrix = new Matrix();
				mShaderMatrix.setScale(10, 7);
				fs.setLocalMatrix(mShaderMatrix);  
				mPaint.setShader( fs );
				SaveTextureWidth = mDrawWidth; 
				setPaintWidth(20);
			} 
	 		else {
	 			// Turning the texture off removes the shader and puts the saved width back into
	 			// mDrawWidth, which reaches the paint at the next touch-down.
	 			mPaint.setShader(null);
	 			if (SaveTextureWidth!=0){
	 				mDrawWidth = SaveTextureWidth;
	 				SaveTextureWidth=0;
	 			}
	 		}
			TexturePaint = set; 
	 }

	/**
	 * Darkens the background towards the edges with a radial gradient
	 */
	public void vignette() {
		// A radial gradient from transparent at the centre to black at width / 1.2 is painted over
		// the background. Example: for a 1200x1600 image the radius is 1000, exactly the
		// centre-to-corner distance, so only the corners reach full black.
		float radius = (float) (mBitmap.getWidth() / 1.2);
		RadialGradient gradient = new RadialGradient(mBitmap.getWidth() / 2, mBitmap.getHeight() / 2, radius, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP);
		Canvas canvas = new Canvas(mBitmap);
		canvas.drawARGB(1, 0, 0, 0);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setShader(gradient);
		Rect rect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		RectF rectf = new RectF(rect);
		canvas.drawRect(rectf, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(mBitmap, rect, rect, paint);
	}

	/**
	 * Darkens the four borders of the background with linear gradients
	 */
	public void vignette2() {
		// Darkens border strips a fifth of the image deep at alpha 125. The left gradient fades
		// out halfway into its strip, the others across their full depth. Example: width 1000
		// gives a 200 px left strip that is clear from x = 100.
		Canvas canvas = new Canvas(mBitmap);
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		int tenthLeftRight = width / 5;
		int tenthTopBottom = height / 5;
		Shader linGradLR = new LinearGradient(0, height / 2, tenthLeftRight / 2, height / 2, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
		Shader linGradTB = new LinearGradient(width / 2, 0, width / 2, tenthTopBottom, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
		Shader linGradRL = new LinearGradient(width, height / 2, width - tenthLeftRight, height / 2, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
		Shader linGradBT = new LinearGradient(width / 2, height, width / 2, height - tenthTopBottom, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setShader(linGradLR);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setAlpha(125);
		Rect rect = new Rect(0, 0, tenthLeftRight, height);
		RectF rectf = new RectF(rect);
		canvas.drawRect(rectf, paint);
		paint.setShader(linGradTB);
		Rect rect1 = new Rect(0, 0, width, tenthTopBottom);
		RectF rectf1 = new RectF(rect1);
		canvas.drawRect(rectf1, paint);
		paint.setShader(linGradRL);
		Rect rect2 = new Rect(width, 0, width - tenthLeftRight, height);
		RectF rectf2 = new RectF(rect2);
		canvas.drawRect(rectf2, paint);
		paint.setShader(linGradBT);
		Rect rect3 = new Rect(0, height - tenthTopBottom, width, height);
		RectF rectf3 = new RectF(rect3);
		canvas.drawRect(rectf3, paint);
	}

	/**
	 * Immutable x,y pair used for stamp positions and the stamp size.
	 */
	public static final class Vector2 {
		public final float x;
		public final float y;

		public Vector2(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

}
