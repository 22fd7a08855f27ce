/*
 * A finger-drawing surface built on an ImageView. Touch events build stroke paths that are painted
 * into a bitmap and stored as commands in one of two command managers, and undo and redo rebuild
 * the image by replaying those commands. The first bitmap in mBitmaps is the base image, and its
 * starting pixels are kept in pixelsBackground so it can be reset before a replay. Filter methods
 * build a separate layer g from the base. setGreyscale points mCanvas at g and switches the brush
 * to a transparent SRC brush, so strokes cut through g and show the base underneath in onDraw.
 * Background setters swap the base, refresh pixelsBackground and replay the history with redo.
 */
package com.ObdaNor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.gif.AnimatedGifEncoder;
import com.jabistudio.androidjhlabs.filter.DisplaceFilter;
import com.jabistudio.androidjhlabs.filter.EdgeFilter;
import com.jabistudio.androidjhlabs.filter.PosterizeFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class DrawView extends ImageView implements Observer {

	
	/**
	 * Constants used by ConvertToTint: the angle in radians is PI * degree / 180, and RANGE scales
	 * its sine and cosine into integer multipliers.
	 */
	public static final double HALF_CIRCLE_DEGREE = 180.0;
	public static final double FULL_CIRCLE_DEGREE = 360.0;
	public static final double PI = 3.14159;
	public static final double RANGE = 256.0;
	/**
	 * Upper bound for the random thresholds and random channel values in the snow, black and flea
	 * effects; nextInt(COLOR_MAX) yields 0 to 254.
	 */
	private static int COLOR_MAX = 255;
	private static int COLOR_MIN = 0;

	/**
	 * Mode flags read by the touch handlers and onDraw to choose how a stroke is drawn and
	 * recorded.
	 */
	public boolean Neon;
	public boolean Warp;
	public boolean Kids;
	public boolean MirrorV;
	public boolean MirrorH;
	/**
	 * Last touch point of the stroke being drawn; touch_move uses it as the quadratic control
	 * point.
	 */
	private float mX;
	private float mY;
	
	private float prevX;
	private float prevY;
	/**
	 * mPath is painted into the bitmap and saved in commands; mPathDraw follows the drawX/drawY
	 * coordinates and is painted only in onDraw while a neon or text stroke is in progress.
	 */
	public SerializablePath mPath;
	public SerializablePath mPathDraw;

	/**
	 * Last point of mPathDraw, kept apart from mX/mY because the on-screen path uses its own
	 * coordinates.
	 */
	private float mmX;
	private float mmY;
	/**
	 * Reflection of the stroke across the vertical centre line, with x mapped to about width - x.
	 */
	public SerializablePath mMirrorVPath;
	/**
	 * End of the last mirrored rainbow segment, so the next segment starts where the previous one
	 * ended.
	 */
	private float mvX;
	private float mvY;
	/**
	 * Reflection of the stroke across the horizontal centre line; touch_start places its start at
	 * height - y.
	 */
	public SerializablePath mMirrorHPath;
	public SerializablePath mMirrorVPathDraw;// variable for fast drawing to screen
	/**
	 * mPaint is the main brush; in neon mode it is the wide blurred halo and neonPaint is the thin
	 * white core drawn over it.
	 */
	public Paint mPaint;
	public Paint neonPaint;
	/**
	 * cm holds strokes made outside filter mode; cmCOLOR holds strokes made while GRAYSCALE is
	 * true, which are replayed onto the filtered layer g.
	 */
	public CommandManager cm;
	public CommandManager cmCOLOR;
	/**
	 * Paint for the watermark text, also used by measureHeight to size the view when its height is
	 * not fixed.
	 */
	private Paint mWPaint;
	private int mAscent;
	/**
	 * Target canvas for all live drawing; it is rebuilt each time the target bitmap changes (base,
	 * layer or filtered g).
	 */
	Canvas mCanvas;

	/**
	 * Brush width saved on entering filter mode so leaving it can restore the width.
	 */
	private float saveSize = 0;
	public int mBackgroundColor = Color.GRAY;
	public boolean Text = false;
	private String txt;
	private String txtType;
	private Paint mTxtPaint;
	/**
	 * Display size in pixels from the constructor, used as the layer size, the fit box for new
	 * backgrounds and the mirror axes.
	 */
	public int width = 0;
	public int height = 0;
	public int STATUS_BAR = 0;
	/**
	 * Stroke width recorded when neon is turned on and put back when it is turned off.
	 */
	private int OriginalPaintWidth;
	public String font;
	public String fontCat;
	DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Five sound players that touch_up plays in turn; mpF selects the next one and cycles 1 to 5.
	 */
	private MediaPlayer mp1;
	private MediaPlayer mp2;
	private MediaPlayer mp3;
	private MediaPlayer mp4;
	private MediaPlayer mp5;
	private int mpF = 1;
	private Vibrator v;
	private int tsize;
	private Typeface mFace;
	/**
	 * Font names read from a raw resource, one entry per line.
	 */
	private List<String> TextList;
	public int mmheight;
	Context mContext;
	
	
	/**
	 * Filter codes accepted by setGreyscale; any other value makes no new layer.
	 */
	public final int filterGrey = 1;            
	public final int filterSepia = 2; 
	public final int filterTint = 3; 
	public final int filterInverse = 4; 
	public final int filterEdge = 5;
	public final int filterHue  = 6;
	public final int filterSat = 7;
	public final int filterShading = 8;
	public final int filterSnow = 9;
	public final int filterBlack = 10;
	public final int filterFlea = 11;
	public final int filterShadingBlue = 12;
	public final int filterShadingBlue150 = 13;
	public final int filterShadingRoyalBlue1 = 14;
	public final int filterShadingDarkTurquise = 15;
	public final int filterShadingSpringGreen2  = 16;
	public final int filterShadingGreen = 17;
	public final int filterShadingRed = 18;
	public final int filterShadingYellow = 19;
	public final int filterShadingRasberry = 20;
	public final int filterEdge2  = 21;
	public final int filterPoster  = 22;
	public final int filterDisplace  = 33;
	 
	
	/**
	 * True while filter mode is on: strokes go to cmCOLOR, and undo and redo work on g.
	 */
	private boolean GRAYSCALE;
	/**
	 * True once a filtered layer has been made and its pixels saved in pixelsG; after filter mode
	 * ends, undo and redo still rebuild g.
	 */
	private boolean Gset = false;
	/**
	 * Brush colour saved when a filter is applied; a non-zero value also marks that g holds a live
	 * layer to recycle or show.
	 */
	private int saveColor = 0;
	/**
	 * Filtered copy of the base image, drawn over the base in onDraw.
	 */
	private Bitmap g;
	public Bitmap mBt;
	/**
	 * Snapshot buffers sized once from the display plus 100 pixels each way; any bitmap whose
	 * pixels are copied in must fit that size.
	 */
	private int[] pixelsBackground;
	private int[] pixelsG;
	public int USE_PIC = 0;
	public int StatusBarHeight = 0;
	public List<Bitmap> mBitmaps = null;
	
	
		
	/**
	 * Created here; setKids calls setEffect on it when kids mode is turned on.
	 */
	private KidsEffect ke = new KidsEffect();
	
	/**
	 * 33 colours that rainbow mode steps through, one per move event.
	 */
	private final int[] rainbowCols = new int[] { Color.parseColor("#ba3726"), Color.parseColor("#ba4526"),
		Color.parseColor("#ba6526"), Color.parseColor("#ba8126"), Color.parseColor("#ba9526"), Color.parseColor("#baae26"),
		Color.parseColor("#b1ba26"), Color.parseColor("#95ba26"), Color.parseColor("#7aba26"), Color.parseColor("#50ba26"),
		Color.parseColor("#3bba26"), Color.parseColor("#26ba29"), Color.parseColor("#26ba42"), Color.parseColor("#26ba7a"),
		Color.parseColor("#26ba92"), Color.parseColor("#26baa3"), Color.parseColor("#26aeba"), Color.parseColor("#268fba"),
		Color.parseColor("#2673ba"), Color.parseColor("#265eba"), Color.parseColor("#263bba"), Color.parseColor("#3426ba"),
		Color.parseColor("#5a26ba"), Color.parseColor("#7626ba"), Color.parseColor("#8826ba"), Color.parseColor("#9c26ba"),
		Color.parseColor("#b526ba"), Color.parseColor("#ba26a3"), Color.parseColor("#ba2688"), Color.parseColor("#ba266c"),
		Color.parseColor("#ba265a"), Color.parseColor("#ba2645"), Color.parseColor("#ba2629") };
	
	/**
	 * Holders for the line segments of one rainbow stroke and of its mirror; touch_up stores each
	 * holder as a single command.
	 */
	private DrawingPath rainbowDrawingPath;
	private DrawingPath rainbowDrawingPathM;
	
	/**
	 * Index into rainbowCols; it wraps to 0 after maxColorIndex.
	 */
	private int curColorIndex = 0;
	private int maxColorIndex = rainbowCols.length - 1;
	public Boolean RAINBOW = false;
	
	/**
	 * Both constructors share initLabelView for all setup.
	 */
	public DrawView(Context context) {
		super(context);

		initLabelView(context);
		
	}
	
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initLabelView(context);
		
	}

	
	/**
	 * Sets up paints, command stacks and pixel buffers, loads the starting base image, reads the
	 * font list, and starts background threads that load sounds and compute the display
	 * rectangles.
	 */
	private final void initLabelView(Context context) {
		
		 cm = new CommandManager();
		 cmCOLOR = new CommandManager();
		 // Screen size comes from the application display metrics, not from layout, so it is known
		 // before the view is measured.
		 dm = context.getApplicationContext().getResources().getDisplayMetrics();
		 height = dm.heightPixels;
		        width = dm.widthPixels;
		        
		mWPaint = new Paint();
		mWPaint.setAntiAlias(true);
		mWPaint.setTextAlign(Paint.Align.RIGHT);
		mWPaint.setTextSize(9);
		mWPaint.setColor(0xFF0FF000);
		mWPaint.setTypeface(Typeface.DEFAULT_BOLD);
		setPadding(3, 3, 3, 3);
		mContext = context;
		mBitmaps = new ArrayList<Bitmap>();
		// Both buffers are allocated once; filter and background methods reuse them instead of
		// allocating per call.
		pixelsBackground = new int[(width + 100) * (height + 100)];
		pixelsG = new int[(width + 100) * (height + 100)];
		
		mPath = new SerializablePath();
		mPathDraw = new SerializablePath();
		mMirrorVPath = new SerializablePath();
		mMirrorHPath = new SerializablePath();
		mMirrorVPathDraw = new SerializablePath();//added for fast drawing
       
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.MAGENTA);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3);
        
        neonPaint = new Paint();
        neonPaint.setAntiAlias(true);
        neonPaint.setDither(true);
        neonPaint.setColor(Color.WHITE);
        neonPaint.setStyle(Paint.Style.STROKE);
        neonPaint.setStrokeJoin(Paint.Join.ROUND);
        neonPaint.setStrokeCap(Paint.Cap.ROUND);
        neonBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
		
        setBackgroundColor(mBackgroundColor);
        
		v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Sound players are created off the UI thread, so a player can still be null when touch_up
		// first uses it; touch_up catches that inside its own thread.
		Thread t = new Thread(){
			public void run(){
				mp1 = MediaPlayer.create(mContext, R.raw.kidsfx1);
				
				mp2 = MediaPlayer.create(mContext, R.raw.kidsfx2);
				mp3 = MediaPlayer.create(mContext, R.raw.kidsfx3);
				mp4 = MediaPlayer.create(mContext, R.raw.kidsfx4);
				mp5 = MediaPlayer.create(mContext, R.raw.kidsfx5);
			}
		};
		t.start();
		

		
		
		Resources res = context.getResources();
		Bitmap map = BitmapFactory.decodeResource(res, R.drawable.nasa);
		// Decoding is retried every 100 ms until it returns a bitmap; the constructor does not
		// continue before that.
		while(map == null){
			try {
				Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			map = BitmapFactory.decodeResource(res, R.drawable.nasa);
		}
        
        
            int imgHeight = map.getHeight();
            int imgWidth = map.getWidth();
            
            // Fit-inside scale that keeps the aspect ratio: a 1000x2000 image on a 720x1280 screen
            // gives min(0.72, 0.64) = 0.64, so 640x1280.
            float scaleFactor = Math.min((float)width/imgWidth, (float)height/imgHeight);
            Matrix scale = new Matrix();
            scale.postScale(scaleFactor, scaleFactor);
            Bitmap scaledImage = Bitmap.createBitmap(map, 0, 0, imgWidth, imgHeight, scale, false);
            // The matrix result is copied to a mutable ARGB_8888 bitmap because Canvas can only
            // draw into a mutable bitmap.
            map = scaledImage.copy(Bitmap.Config.ARGB_8888, true);
            scaledImage.recycle();
             
            
        
        mBitmaps.add(map);
		
		
		//record bitmap's origional colours as integer array
		map.getPixels(pixelsBackground, 0, map.getWidth(), 0, 0, map.getWidth(), map.getHeight());

		TextList = new ArrayList<String>();
		// Each line of the raw font list becomes one entry; the reader is closed in finally even
		// if reading fails.
		BufferedReader bf = new BufferedReader(new InputStreamReader(res.openRawResource(R.raw.fonts)));
				try {
					for (;;) {
					    String temp = bf.readLine();
					    if (temp == null) 
					        break;
					    TextList.add( temp );
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				finally{
				try{
					bf.close();
				}catch(Exception e){}
				
				
				}
		
		
		// After one second, a background thread computes the source and destination rectangles
		// from the view bounds at that moment.
		Thread t2 = new Thread(){
			public void run(){

				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setZoomPosition();
					
			}
		};
		t2.start();
		
					
	    // Live strokes start out drawing straight into the base image.
	    if (mBitmaps.size() >= 1) mCanvas = new Canvas(mBitmaps.get(0));
	    
	}

	
	/**
	 * Frees bitmap and player memory; after this mBitmaps is empty and the view has nothing left
	 * to draw.
	 */
	public void cleanup(){
		if(saveColor != 0){
			g.recycle();
			System.gc();
			Runtime.getRuntime().gc();
		}
		// Layers are recycled from last to first, so each removal takes the tail of the list.
		for(int i = mBitmaps.size() - 1; i >= 0; i--){
			System.gc();
			Runtime.getRuntime().gc();
			mBitmaps.remove(i).recycle();
			System.gc();
			Runtime.getRuntime().gc();
		}
		for(MediaPlayer mp : new MediaPlayer[]{mp1, mp2, mp3, mp4, mp5})if(mp != null)mp.release();
	}
	

	/**
	 * Draws text into the base bitmap as an outline path, right-aligned near the bottom-right
	 * corner and raised by StatusBarHeight. The black stroked border with shadow goes down first
	 * and the filled text over it. Failures are ignored.
	 */
	public void drawWatermark(){
		String mywatermark = "sketchpad.example";
		Paint borderPaint = new Paint();
		borderPaint.setARGB(255, 0, 0, 0);
		borderPaint.setTextAlign(Paint.Align.RIGHT);
		borderPaint.setTextSize(9);
		
		borderPaint.setTypeface(Typeface.DEFAULT_BOLD);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setShadowLayer(3, 0, 0, Color.BLACK);
		Path wpath = new Path();
		try{
			Canvas c = new Canvas(mBitmaps.get(0));
			mWPaint.getTextPath(mywatermark, 0, mywatermark.length(), mBitmaps.get(0).getWidth() - 3, mBitmaps.get(0).getHeight() - StatusBarHeight , wpath);
			c.drawPath(wpath, borderPaint);
			c.drawPath(wpath, mWPaint);
		}catch(Exception e){}
		
	}

	/**
	 * Adds a transparent display-sized layer and sends later strokes to it.
	 */
	public void addLayer(){
		mBitmaps.add(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		mCanvas = new Canvas(mBitmaps.get(mBitmaps.size() - 1));
	}
	
	/**
	 * Only the size of sampleBitmap is used; g is filled from pixelsBackground, so strokes already
	 * drawn on the base are not included. g is then redrawn onto itself through the colour matrix.
	 */
	public void ConvertToSepia(Bitmap sampleBitmap) {
	     
	      ColorMatrix sepiaMatrix = new ColorMatrix();
	      float[] mat = new float[]
	      {
	         0.393f, 0.769f, 0.189f, 0, 0,
	         0.349f, 0.686f, 0.168f, 0, 0,
	         0.272f, 0.534f, 0.131f, 0, 0,      
	         0      , 0      , 0      , 1, 0,
	         0      , 0      , 0      , 0, 1
	      };  
	      
	      // Each row mixes the source channels; for example new red = 0.393R + 0.769G + 0.189B, so
	      // white becomes 1.351 x 255 and is clamped to 255.
	      sepiaMatrix.set(mat);
	      ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(sepiaMatrix);
	      
	      g = Bitmap.createBitmap(sampleBitmap.getWidth(), sampleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	      g.setPixels(pixelsBackground, 0, g.getWidth(), 0, 0, g.getWidth(), g.getHeight());
	     
	      Paint paint = new Paint();
	      paint.setColorFilter(colorFilter);
	      
	      Canvas myCanvas = new Canvas(g);
	     
	      myCanvas.drawBitmap(g, 0, 0, paint);
	      
	      
	     
	   }
	
/**
 * Same pattern as ConvertToSepia with a different matrix; ColorMatrix.set reads the first 20
 * values as a 4x5 matrix, so the fifth row is not used. setGreyscale never calls it.
 */
public void ConvertToBlur(Bitmap sampleBitmap) {
	     
	      ColorMatrix sepiaMatrix = new ColorMatrix();
	      float[] mat = new float[]
	      {
	         -1, 0, 0, 0, 0,
	         0, -2, 0, 0, 0,
	         0, 0, 6, 0, 0,      
	         0,0,0	, -2, 0,
	         0,0,0	,0,-1
	      };  
	      
	      sepiaMatrix.set(mat);
	      ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(sepiaMatrix);
	      
	      g = Bitmap.createBitmap(sampleBitmap.getWidth(), sampleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	      g.setPixels(pixelsBackground, 0, g.getWidth(), 0, 0, g.getWidth(), g.getHeight());
	     
	      Paint paint = new Paint();
	      paint.setColorFilter(colorFilter);
	      
	      Canvas myCanvas = new Canvas(g);
	     
	      myCanvas.drawBitmap(g, 0, 0, paint);
	      
	      
	     
	   }
	
	/**
	 * Fills g from pixelsBackground and redraws it with saturation 0, so strokes already on the
	 * base are left out.
	 */
	public void ConvertToGrayScale(Bitmap sampleBitmap){

	      g = Bitmap.createBitmap(sampleBitmap.getWidth(), sampleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	      g.setPixels(pixelsBackground, 0, g.getWidth(), 0, 0, g.getWidth(), g.getHeight());
	      Canvas c = new Canvas(g);
	      Paint paint = new Paint();
	      ColorMatrix matrix = new ColorMatrix();
	      matrix.setSaturation(0);
	      ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
	      paint.setColorFilter(filter);
	      c.drawBitmap(g, 0, 0, paint);// Draw the image bitmap into the cache
	      	    }
	
	public void ConvertToInverse(Bitmap sampleBitmap){

	      g = Bitmap.createBitmap(sampleBitmap.getWidth(), sampleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	      g.setPixels(pixelsBackground, 0, g.getWidth(), 0, 0, g.getWidth(), g.getHeight());
	      Canvas c = new Canvas(g);
	      Paint paint = new Paint();
	      ColorMatrix cm = new ColorMatrix();
	     // Each colour channel becomes 255 minus itself and alpha is unchanged; a red of 200
	     // becomes 55.
	     cm.set(new float[]{ -1,0,0,0,255,0,-1,0,0,255,0,0,-1,0,255,0,0,0,1,0});
	      ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
	      paint.setColorFilter(colorFilter);
	     
	      c.drawBitmap(g, 0, 0, paint);// Draw the image bitmap into the cache
	    	    }
	
	/**
	 * Unlike the other matrix filters, this one copies the current base pixels, so strokes already
	 * drawn are included.
	 */
	public void ConvertToEdge(Bitmap sampleBitmap){

	      g = sampleBitmap.copy(Bitmap.Config.ARGB_8888,true);
	      Canvas c = new Canvas(g);
	      Paint paint = new Paint();
	      ColorMatrix cm = new ColorMatrix();
	     // Every output channel is 250 - 5 x green, clamped: green 0 gives 250 and any green of 50
	     // or more gives 0.
	     cm.set(new float[]{ 0,-5,0,0,250,0,-5,0,0,250,0,-5,0,0,250,0,0,0,1,0});
	      ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
	      paint.setColorFilter(colorFilter);
	     
	      c.drawBitmap(g, 0, 0, paint);// Draw the image bitmap into the cache
	    	    }
	/**
	 * Rotates each pixel's colour-difference pair (R-Y, B-Y) by degree while keeping luminance Y =
	 * 0.30R + 0.59G + 0.11B, then rebuilds green from the rotated pair. For degree 30, S = 127 and
	 * C = 221. Grey pixels have zero differences and stay unchanged: 100,100,100 stays
	 * 100,100,100.
	 */
	public void ConvertToTint(Bitmap sampleBitmap, int degree){

		int width = sampleBitmap.getWidth();
        int height = sampleBitmap.getHeight();
        int[] pix = new int[width * height];
        sampleBitmap.getPixels(pix, 0, width, 0, 0, width, height);

        int RY, BY, RYY, GYY, BYY, R, G, B, Y;
        double angle = (PI * degree) / HALF_CIRCLE_DEGREE;
        int S = (int) (RANGE * Math.sin(angle));
        int C = (int) (RANGE * Math.cos(angle));

        for(int xy, y = 0; y< height; y++){
            for(int x = 0; x < width; x++){
                xy =  y * width + x;

                // get r, g, b
                R = (pix[xy]>>16)&0xFF;
                G = (pix[xy]>>8)&0xFF;
                B = pix[xy]&0xFF;

                RY = (70 * R - 59 * G - 11 * B) / 100;
                GYY = (-30 * R + 41 * G - 11 * B) / 100;
                BY = (-30 * R - 59 * G + 89 * B) / 100;
                Y = (30 * R + 59 * G + 11 * B) / 100;
                RYY = (S * BY + C * RY) / 256;
                BYY = (C * BY - S * RY) / 256;
                GYY = (-51 * RYY - 19 * BYY) / 100;
                // Each rebuilt channel is clamped to 0..255, and the output alpha is forced to
                // opaque.
                R = Y + RYY;
                R = (R < 0) ? 0 : ((R > 255) ? 255 : R);
                G = Y + GYY;
                G = (G < 0) ? 0 : ((G > 255) ? 255 : G);
                B = Y + BYY;
                B = (B < 0) ? 0 : ((B > 255) ? 255 : B);
                pix[xy] = 0xff000000 | (R << 16) | (G << 8) | B;
            }
        }

        g = Bitmap.createBitmap(sampleBitmap.getWidth(), sampleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        g.setPixels(pix, 0, width, 0, 0, width, height);
	    	    }
	
	/**
	 * Multiplies each pixel's hue by level and clamps it to 0..360. With level 5, hue 50 becomes
	 * 250 and hue 100 is capped at 360. HSVToColor returns opaque pixels.
	 */
	public void applyHueFilter(Bitmap source, int level) {

	    // get image size
	    int  width = source.getWidth();
	    int  height = source.getHeight();
	    int[] pixels = new int[width * height];
	    float[] HSV = new float[3];
	    // get pixel array from source
	    source.getPixels(pixels, 0, width, 0, 0, width, height);

	    int index = 0;
	    // iteration through pixels
	    for(int y = 0; y < height; ++y) {
	         for(int x = 0; x < width; ++x) {
	            // get current index in 2D-matrix
	            index = y * width + x;
	            
	            // convert to HSV
	            Color.colorToHSV(pixels[index], HSV);
	            // increase Hue
	            HSV[0] *= level;
	            HSV[0] = (float) Math.max(0.0, Math.min(HSV[0], 360.0));
	            // adjusting the RGB
	            pixels[index] = Color.HSVToColor(HSV);
	        }
	     }
	     // output bitmap
	    g = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
	    g.setPixels(pixels, 0, width, 0, 0, width, height);
	   
	}
	
	/**
	 * Multiplies saturation by level and clamps it to 1; with level 2, 0.3 becomes 0.6 and 0.7
	 * becomes 1.0.
	 */
	public void applySaturationFilter(Bitmap source, int level) {

	    // get image size
	    int  width = source.getWidth();
	    int  height = source.getHeight();
	    int[] pixels = new int[width * height];
	    float[] HSV = new float[3];
	    // get pixel array from source
	    source.getPixels(pixels, 0, width, 0, 0, width, height);

	    int index = 0;
	    // iteration through pixels
	    for(int y = 0; y < height; ++y) {
	         for(int x = 0; x < width; ++x) {
	            // get current index in 2D-matrix
	            index = y * width + x;
	            // convert to HSV
	            Color.colorToHSV(pixels[index], HSV);
	            // increase Saturation
	            HSV[1] *= level;
	            HSV[1] = (float) Math.max(0.0, Math.min(HSV[1], 1.0));
	            // adjusting the RGB
	            pixels[index] = Color.HSVToColor(HSV);
	        }
	     }
	     // output bitmap
	    g = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
	    g.setPixels(pixels, 0, width, 0, 0, width, height);
	   
	}

	/**
	 * Bitwise AND with shadingColor keeps only the bits set in that colour. With Color.BLUE,
	 * 0xFF80C040 becomes 0xFF000040, so only alpha and blue survive.
	 */
	public void applyShadingFilter(Bitmap source, int shadingColor) {

	    // get image size
	    int  width = source.getWidth();
	    int  height = source.getHeight();
	    int[] pixels = new int[width * height];
	    // get pixel array from source 
	    source.getPixels(pixels, 0, width, 0, 0, width, height); 

	    int index = 0;
	    // iteration through pixels
	    for(int y = 0; y < height; ++y) {
	         for(int x = 0; x < width; ++x) {
	            // get current index in 2D-matrix
	            index = y * width + x;
	           
	            pixels[index] &= shadingColor; 
	        }
	     }
	     // output bitmap
	    g = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
	    g.setPixels(pixels, 0, width, 0, 0, width, height);
	   
	}
	/**
	 * A fresh random threshold from 0 to 254 per pixel turns it white only when all three channels
	 * are above it. A pixel of 200,220,210 whitens whenever the threshold is below 200, so
	 * brighter pixels whiten more often.
	 */
	public void applySnowEffect(Bitmap source) {

	    // get image size
	    int width = source.getWidth();
	    int height = source.getHeight();
	    int[] pixels = new int[width * height];
	    // get pixel array from map
	    source.getPixels(pixels, 0, width, 0, 0, width, height);

	    int index = 0;
	    int R, G, B, thresHold = 0;
	    Random random = new Random();
	    // iteration through pixels
	    for (int y = 0; y < height; ++y) {
	        for (int x = 0; x < width; ++x) {
	            // get current index in 2D-matrix
	            index = y * width + x;
	            R = Color.red(pixels[index]);
	            G = Color.green(pixels[index]);
	            B = Color.blue(pixels[index]);
	            thresHold = random.nextInt(COLOR_MAX);
	            if (R > thresHold && G > thresHold && B > thresHold) {
	                pixels[index] = Color.rgb(COLOR_MAX, COLOR_MAX, COLOR_MAX);
	            }
	        }
	    }
	    // output bitmap
	    g = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
	    g.setPixels(pixels, 0, width, 0, 0, width, height);
	   
	}
	/**
	 * Mirror of the snow effect: a pixel turns black when all three channels fall below its random
	 * threshold, so darker pixels blacken more often.
	 */
	public void applyBlackFilter(Bitmap source) {

	    // get image size
	    int width = source.getWidth();
	    int height = source.getHeight();
	    int[] pixels = new int[width * height];
	    // get pixel array from map
	    source.getPixels(pixels, 0, width, 0, 0, width, height);

	    int index = 0;
	    int R, G, B, thresHold = 0;
	    Random random = new Random();
	    // iteration through pixels
	    for (int y = 0; y < height; ++y) {
	        for (int x = 0; x < width; ++x) {
	            // get current index in 2D-matrix
	            index = y * width + x;
	            R = Color.red(pixels[index]);
	            G = Color.green(pixels[index]);
	            B = Color.blue(pixels[index]);
	            thresHold = random.nextInt(COLOR_MAX);
	            if (R < thresHold && G < thresHold && B < thresHold) {
	                pixels[index] = Color.rgb(COLOR_MIN, COLOR_MIN, COLOR_MIN);
	            }
	        }
	    }
	    // output bitmap
	    g = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
	    g.setPixels(pixels, 0, width, 0, 0, width, height);
	   
	}
	/**
	 * ORs a random colour into each pixel, which can only set bits, so pixels get lighter.
	 * Color.rgb carries full alpha, so every result is opaque.
	 */
	public void applyFleaEffect(Bitmap source) {

	    // get image size
	    int width = source.getWidth();
	    int height = source.getHeight();
	    int[] pixels = new int[width * height];
	    // get pixel array from map
	    source.getPixels(pixels, 0, width, 0, 0, width, height);

	    int index = 0;
	    // random object
	    Random random = new Random();
	    // iteration through pixels
	    for (int y = 0; y < height; ++y) {
	        for (int x = 0; x < width; ++x) {
	            // get current index in 2D-matrix
	            index = y * width + x;
	            int randColor = Color.rgb(random.nextInt(COLOR_MAX),
	                                     random.nextInt(COLOR_MAX),
	                                     random.nextInt(COLOR_MAX));
	            pixels[index] |= randColor;
	        }
	    }
	    // output bitmap
	    g = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
	    g.setPixels(pixels, 0, width, 0, 0, width, height);
	    
	}
	/**
	 * The imported filter works on an int array; createBitmap from an array gives an immutable
	 * bitmap, so it is copied to a mutable one. The intermediate is recycled only when copy
	 * returned a different object.
	 */
	public void applyFilterEdge(Bitmap source){
		int width = source.getWidth();
	    int height = source.getHeight();
	    int[] colors = AndroidUtils.drawableToIntArray(new BitmapDrawable(getResources(), source));

	     EdgeFilter filter = new EdgeFilter();
	     
	     colors = filter.filter(colors, width, height);
	     Bitmap p = Bitmap.createBitmap(colors, 0, width, width, height, Bitmap.Config.ARGB_8888);
	     g = p.copy(Bitmap.Config.ARGB_8888,true);
			if(p != g)p.recycle();
	}
	/**
	 * Same pipeline as applyFilterEdge, using a posterize filter limited to 3 levels per channel.
	 */
	public void applyFilterPoster(Bitmap source){
		int width = source.getWidth();
	    int height = source.getHeight();
	    int[] colors = AndroidUtils.drawableToIntArray(new BitmapDrawable(getResources(), source));

	     PosterizeFilter filter = new PosterizeFilter();
	     // use the filter
	    
	     filter.setNumLevels(3);
	     colors = filter.filter(colors, width, height);
	     Bitmap p = Bitmap.createBitmap(colors, 0, width, width, height, Bitmap.Config.ARGB_8888);
	     g = p.copy(Bitmap.Config.ARGB_8888,true);
			if(p != g)p.recycle();
	}
	/**
	 * Same pipeline as applyFilterEdge, using a displace filter with amount 0.59 and edge action
	 * 0.
	 */
	public void applyFilterDisplace(Bitmap source){
		int width = source.getWidth();
	    int height = source.getHeight();
	    int[] colors = AndroidUtils.drawableToIntArray(new BitmapDrawable(getResources(), source));

	     DisplaceFilter filter = new DisplaceFilter();
	     filter.setAmount(0.59f);
	     filter.setEdgeAction(0);
	     colors = filter.filter(colors, width, height);
	     Bitmap p = Bitmap.createBitmap(colors, 0, width, width, height, Bitmap.Config.ARGB_8888);
	     g = p.copy(Bitmap.Config.ARGB_8888,true);
			if(p != g)p.recycle();
	}
	/**
	 * The 3x3 kernel weights sum to zero; with Factor 1 and Offset 127 the computation is left to
	 * ConvolutionMatrix, and the result is copied to a mutable g. setGreyscale never calls it.
	 */
	public void ConvertGaussianBlur(Bitmap sampleBitmap){

	   
	    
	    
	   double GaussianBlurConfig[][] = new double[][] {
	         { -1, 0, -1 },
	         { 0,  4,  0 },
	         { -1, 0, -1 }
	      };


	  ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);
	  convMatrix.applyConfig(GaussianBlurConfig);
	  convMatrix.Factor = 1;
	  convMatrix.Offset = 127;
	  
	   Bitmap bitmap = ConvolutionMatrix.computeConvolution3x3(sampleBitmap, convMatrix);
	   g = bitmap.copy(Bitmap.Config.ARGB_8888,true);
			   	    }
	
	
	/**
	 * Leaves filter mode only if a filter was applied; saveColor is then cleared so a later
	 * setGreyscale(false) does not restore the brush a second time.
	 */
	public void cleanGreyscale(){
		if(saveColor != 0){
			setGreyscale(false, 0);
			saveColor = 0;
		}
	}
	
	/**
	 * Switching on builds g for the chosen type, turns the brush into a wide transparent SRC
	 * eraser over g, and sends strokes to cmCOLOR. Switching off restores the brush but keeps
	 * drawing onto g if one exists.
	 */
	public void setGreyscale(boolean b,int type){
		GRAYSCALE = b;
		if (GRAYSCALE){
				// Entering filter mode empties both cmCOLOR stacks and the cm undo stack, so
				// strokes made before the filter can no longer be undone.
				cmCOLOR.clearRedo();
				cmCOLOR.clearUndo();
				cm.clearUndo();
							
					// A previous layer is recycled only when saveColor marks that one was made.
					if(saveColor != 0){
						g.recycle();
					}
				switch(type){
				case filterGrey:
					if (mBitmaps.size() >= 1) ConvertToGrayScale(mBitmaps.get(0));// set used for greyscale
					break;
				case filterSepia:
					if (mBitmaps.size() >= 1) ConvertToSepia(mBitmaps.get(0));// set used for Sepia
				break;
				case filterTint:
					if (mBitmaps.size() >= 1) ConvertToTint(mBitmaps.get(0),30);// set used for tint
				break;
				case filterInverse:
					if (mBitmaps.size() >= 1) ConvertToInverse(mBitmaps.get(0));
				break;
				case filterEdge:
					if (mBitmaps.size() >= 1) ConvertToEdge(mBitmaps.get(0));
				break;
				case filterHue:
					if (mBitmaps.size() >= 1) applyHueFilter(mBitmaps.get(0),5);
				break;
				case filterSat:
					if (mBitmaps.size() >= 1) applySaturationFilter(mBitmaps.get(0),2);
				break;
				case filterShading:
					if (mBitmaps.size() >= 1) applyShadingFilter(mBitmaps.get(0),Color.BLUE);
				break;
				case filterSnow:
					if (mBitmaps.size() >= 1) applySnowEffect(mBitmaps.get(0));
				break;
				case filterBlack:
					if (mBitmaps.size() >= 1) applyBlackFilter(mBitmaps.get(0));
				break;
				case filterFlea:
					if (mBitmaps.size() >= 1) applyFleaEffect(mBitmaps.get(0));
				break;
				case filterShadingBlue:
					if (mBitmaps.size() >= 1) applyShadingFilter(mBitmaps.get(0),Color.BLUE);
				break;
				case filterShadingBlue150:
					if (mBitmaps.size() >= 1) applyShadingFilter(mBitmaps.get(0),Color.rgb(0, 0, 150));
				break;
				case filterShadingRoyalBlue1:
					if (mBitmaps.size() >= 1) applyShadingFilter(mBitmaps.get(0),Color.rgb(72,118,255));
				break;
				case filterShadingDarkTurquise:
					if (mBitmaps.size() >= 1) applyShadingFilter(mBitmaps.get(0),Color.rgb(0,206,209));
				break;
				case filterShadingSpringGreen2:
					if (mBitmaps.size() >= 1) applyShadingFilter(mBitmaps.get(0),Color.rgb(0,205,102));
				break;
				case filterShadingGreen:
					if (mBitmaps.size() >= 1) applyShadingFilter(mBitmaps.get(0),Color.GREEN);
				break;
				case filterShadingRed:
					if (mBitmaps.size() >= 1) applyShadingFilter(mBitmaps.get(0),Color.RED);
				break;
				case filterShadingYellow:
					if (mBitmaps.size() >= 1) applyShadingFilter(mBitmaps.get(0),Color.YELLOW);
				break;
				case filterShadingRasberry:
					if (mBitmaps.size() >= 1) applyShadingFilter(mBitmaps.get(0),Color.rgb(135,38,87));
				break;
				case filterEdge2:
					if (mBitmaps.size() >= 1) applyFilterEdge(mBitmaps.get(0));
				break;
				case filterPoster:
					if (mBitmaps.size() >= 1) applyFilterPoster(mBitmaps.get(0));
				break;
				case filterDisplace:
					if (mBitmaps.size() >= 1) applyFilterDisplace(mBitmaps.get(0));
				break;
				}
				// saveColor must be set after the switch; from here on it is the marker checked by
				// cleanup, clear, cleanGreyscale and onDraw.
				saveColor = mPaint.getColor();
				saveSize = getPaintWidth();
			
    	    // Width 18 with SRC and a transparent colour replaces g's pixels along the stroke with
    	    // transparency, so the unfiltered base shows through in onDraw.
    	    setPaintWidth(18);	    	    
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
				mPaint.setColor(Color.TRANSPARENT);// transparent


			if (g != null){
				mCanvas = new Canvas(g);
				
				Gset = true;
				// Snapshot of the fresh layer; undo resets g to it before replaying cmCOLOR.
				g.getPixels(pixelsG, 0, g.getWidth(), 0, 0, g.getWidth(), g.getHeight());
			}
			else{
				if (mBitmaps.size() >= 1) mCanvas = new Canvas(mBitmaps.get(0));
		    }

		}else{
			
			
			// The brush is restored only if it was saved, so switching off without a prior filter
			// keeps the current colour and width.
			if(saveColor != 0){
				mPaint.setColor(saveColor);
				setPaintWidth((int) saveSize);	
			}
			mPaint.setXfermode(null);   //turn off grey
			
			
			// With a layer present, normal drawing continues on g, above the base.
			if (g != null) mCanvas = new Canvas(g);
			else if (mBitmaps.size() >= 1) mCanvas = new Canvas(mBitmaps.get(0));

		}
		invalidate();
	}
	
	/**
	 * Rainbow mode also fixes the brush width at 7.
	 */
	public void setRainbow(boolean r){
		this.RAINBOW = r;
		setPaintWidth(7);
	}
	
	public void setText(boolean t){
		this.Text = t;
	}
	
	/**
	 * Picks the typeface source by category. The first category loads from the app's assets. The
	 * second loads from the system fonts directory on API levels above 4. Any other category
	 * searches installed font-pack services for a package named after the category and loads from
	 * its assets.
	 */
	public void setTxt(String t, String type, String f, String cat, int size) {
		this.txt = t;
		this.txtType = type;
		tsize = size;
		font = f;
		fontCat = cat;
		// Build.VERSION.SDK is a string, so it is parsed before comparing it with DONUT (level 4).
		int version = Integer.parseInt(Build.VERSION.SDK);
		if(cat.equals(mContext.getString(R.string.sticker2))){
			mFace = Typeface.createFromAsset(getContext().getAssets(),"fonts/" + f + ".ttf");
		}else if(cat.equals(mContext.getString(R.string.sticker4))){
			if(version > Build.VERSION_CODES.DONUT)mFace = Typeface.createFromFile("/system/fonts/" + f + ".ttf");
			else System.out.println("Api is 4 or lower, not supported");
		}else{
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    final PackageManager pm = mContext.getPackageManager();
		    List<ResolveInfo> pkgAppsList = pm.queryIntentServices(mainIntent, 0);
		    List<ServiceInfo> services = new ArrayList<ServiceInfo>();
		    for (ResolveInfo ri : pkgAppsList) {
		        if(ri.serviceInfo.applicationInfo.packageName.startsWith("com.ObdaNor.fonts.pack")){
		        	services.add(ri.serviceInfo);
		        }
		        // Only a package whose name matches the category exactly supplies the typeface; a
		        // missing package leaves mFace unchanged.
		        if(ri.serviceInfo.applicationInfo.packageName.equals("com.ObdaNor.fonts.pack." + cat)){
		        	try {
						Resources resPack = mContext.getPackageManager().getResourcesForApplication(ri.serviceInfo.applicationInfo);
						mFace = Typeface.createFromAsset(resPack.getAssets(),"fonts/" + f + ".ttf");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
		        }
		    }
		}
	}
	public String getTxt(){
		return txt;
	}
	
	public void setStatusBarHeight(int h){
		StatusBarHeight = h;
	}
	/**
	 * Turning kids mode off also switches neon off.
	 */
	public void setKids(boolean e){
		if(e){
			ke.setEffect();
			Kids = true;
		}else{
			Kids = false;
			setNeon(false);
		}
	}
	/**
	 * With sameAlpha the old alpha survives the colour change: alpha 128 followed by opaque red
	 * gives red at alpha 128. The neon core always takes the brush's final alpha.
	 */
	public void setColor(int color, boolean sameAlpha) {
		int saveAlpha = mPaint.getAlpha();
		mPaint.setColor(color);
		if(sameAlpha)mPaint.setAlpha(saveAlpha);
		neonPaint.setAlpha(mPaint.getAlpha());
	}
	public int getColor() {
		return mPaint.getColor();
	}
	/**
	 * A zero width becomes 1, and negative widths only rise by one. In neon mode the halo gets
	 * four times the width and the core the given width, so 5 gives 20 and 5.
	 */
	public void setPaintWidth(int w) {
		if(w < 1) w++;//bump a zero width up to 1
		if(Neon){
			mPaint.setStrokeWidth(w * 4);
			neonPaint.setStrokeWidth(w);
		}else{
			mPaint.setStrokeWidth(w);
		}	
	}
	/**
	 * Reverses setPaintWidth with integer division in neon mode, so a halo width of 22 reports 5.
	 */
	public float getPaintWidth() {
		int w;
		if (Neon){w =(int) mPaint.getStrokeWidth() / 4;}
		else{w = (int) mPaint.getStrokeWidth();}
		return w;
	}
	/**
	 * CLEAR mode makes strokes set the target's pixels to transparent; null restores normal
	 * drawing.
	 */
	public void setEraser(boolean eraser) {
		
		if(eraser){
			mPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ));
		}else{
			mPaint.setXfermode(null);
		}
	}
	
	public void setMirrorV(boolean mirror) {
		this.MirrorV = mirror;
	}
	public void setMirrorH(boolean mirror) {
		this.MirrorH = mirror;
	}
	/**
	 * Turning neon on clears any mask filter, shadow and shader from the brush, applies the blur,
	 * and reapplies the current width so the halo becomes four times wider. Turning it off removes
	 * the blur and restores the width recorded when neon was turned on.
	 */
	public void setNeon(boolean effect) {
		if(effect){
			Neon = true;
			MaskFilter m = new MaskFilter();
			mPaint.setMaskFilter(m);// portable code to remove EmbossMaskFilter
			mPaint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
			Shader s = new Shader();
			mPaint.setShader(s);
			mPaint.setMaskFilter(neonBlur);
			OriginalPaintWidth = (int) mPaint.getStrokeWidth();
			setPaintWidth((int) mPaint.getStrokeWidth());
			neonPaint.setColor(Color.WHITE);
		}else{
			Neon = false;
			MaskFilter m = new MaskFilter();
			mPaint.setMaskFilter(m);// clear the blur
			mPaint.setStrokeWidth(OriginalPaintWidth);
		}
		
	}
	/**
	 * Blur of radius 8, created in initLabelView, shared by every neon stroke.
	 */
	private MaskFilter	neonBlur;
	public void setWarp(boolean b) {
		Warp = b;		
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
    }
	
	/**
	 * Wipes the current target, empties all four undo and redo stacks, resets the base from
	 * pixelsBackground and makes it the target. If a filter was applied, the brush colour is
	 * restored. Clearing saveColor and Gset stops onDraw from showing g.
	 */
	public void clear(){
		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		cm.clearRedo();
		cm.clearUndo();
		cmCOLOR.clearRedo();
		cmCOLOR.clearUndo();
		restoreBackground();
		if (mBitmaps.size() >= 1)mCanvas = new Canvas(mBitmaps.get(0));
		if(saveColor != 0){
			mPaint.setColor(saveColor);
			saveColor = 0;
			mPaint.setXfermode(null);// turn off grey
		}
		Gset = false;
		invalidate();
	}
	/**
	 * Resets the base image to its stored pixels; a recycled base is skipped so the call does not
	 * throw.
	 */
	private void restoreBackground(){
		if (mBitmaps.size() >= 1){
			System.gc();
			Runtime.getRuntime().gc();

			Bitmap b = mBitmaps.get(0);
			if(!b.isRecycled()) b.setPixels(pixelsBackground, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			System.gc();
			Runtime.getRuntime().gc();
			mCanvas = new Canvas(mBitmaps.get(0));
		}
	}
	
	/**
	 * Undo rebuilds rather than erases. Pixels are first reset (g from pixelsG, or the base from
	 * pixelsBackground), then one command is popped and the rest are replayed. Resetting must come
	 * first, or the replay would draw over the stroke being undone.
	 */
	public void undo(){
		if(GRAYSCALE){//grey
			mCanvas = new Canvas(g);
			mCanvas.drawPath(mPath, mPaint);
			g.setPixels(pixelsG, 0, g.getWidth(), 0, 0, g.getWidth(), g.getHeight());
			cmCOLOR.undo();
			cmCOLOR.executeAll(mCanvas);
			
			invalidate();
		}else{
			// After filter mode has ended, g is rebuilt in layers: the saved filtered pixels, then
			// every filter-mode stroke, then the normal strokes minus the one undone.
			if(Gset){//greyedout Bitmap
				mCanvas = new Canvas(g);
				mCanvas.drawPath(mPath, mPaint);
				g.setPixels(pixelsG, 0, g.getWidth(), 0, 0, g.getWidth(), g.getHeight());
				cmCOLOR.executeAll(mCanvas);
				cm.undo();
				cm.executeAll(mCanvas);
				invalidate();
			}else{
				
				
					mCanvas = new Canvas(mBitmaps.get(0));
					mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					//so the 3 lines below do the actual "undo"
					restoreBackground();
					cm.undo();
					cm.executeAll(mCanvas);// replays the remaining commands
					invalidate();
				
			}
			
		}
		
	}
	/**
	 * Clears the current target and lets the given manager draw its commands onto it.
	 */
	public void play(CommandManager cm){
		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		cm.play(mCanvas);
		invalidate();
	}
	/**
	 * In filter mode one command is pushed back and all commands are redrawn over g's current
	 * pixels; in normal mode the base is wiped and restored before the replay.
	 */
	public void redo(){
		
		if(GRAYSCALE){// greyed out
				cmCOLOR.redo();
				cmCOLOR.executeAll(mCanvas);
				invalidate();
			}else{
				if(Gset){//greyedout Bitmap
					cm.redo();
					cm.executeAll(mCanvas);
					invalidate();
				}else{
					
					mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					restoreBackground();
					cm.redo();
					cm.executeAll(mCanvas);
					invalidate();
				}
			}		
	}
	
	/**
	 * Turns the finished stroke into commands, sent to cmCOLOR in filter mode and to cm otherwise.
	 * The order is main path, its neon core, vertical mirror and its core, then horizontal mirror
	 * and its core, so each replayed core lands on top of its halo.
	 */
	private void saveUndo(){
		if(Text){
			DrawingPath dpt = new DrawingPath();
			if(!mPath.isEmpty()){
				// The path shape is copied, but pathPoints is assigned, so the command and mPath
				// refer to the same points object.
				dpt.path.set(mPath);
				dpt.path.pathPoints = mPath.pathPoints;
			}
			// Paint.set copies the paint's settings, so later brush changes do not alter the saved
			// command.
			dpt.paint.set(mTxtPaint);
			dpt.isTxt = true;
			dpt.txt = txt;
			if(GRAYSCALE){
				cmCOLOR.addCommand(dpt);
			}else{
				cm.addCommand(dpt);
			}
		}else{
			DrawingPath dp = new DrawingPath();
			if(!mPath.isEmpty()){
				dp.path.set(mPath);
				dp.path.pathPoints = mPath.pathPoints;
			}
			dp.paint.set(mPaint);
		
			if(GRAYSCALE){
				cmCOLOR.addCommand(dp);
			}else{
				cm.addCommand(dp);
			}
			if(Neon){
				DrawingPath dp2 = new DrawingPath();
				if(!mPath.isEmpty()){
					dp2.path.set(mPath);
					dp2.path.pathPoints = mPath.pathPoints;
				}
				dp2.paint.set(neonPaint);
				if(GRAYSCALE){
					cmCOLOR.addCommand(dp2);
				}else{
					cm.addCommand(dp2);
				}
			}
			if (MirrorV){
				DrawingPath dp3 = new DrawingPath();
				if(!mMirrorVPath.isEmpty()){
					dp3.path.set(mMirrorVPath);
					dp3.path.pathPoints = mMirrorVPath.pathPoints;
				}
				dp3.paint.set(mPaint);
				if(GRAYSCALE){
					cmCOLOR.addCommand(dp3);
				}else{
					cm.addCommand(dp3);
				}
				if(Neon){
					DrawingPath dp5 = new DrawingPath();
					if(!mMirrorVPath.isEmpty()){
						dp5.path.set(mMirrorVPath);
						dp5.path.pathPoints = mMirrorVPath.pathPoints;
					}
					dp5.paint.set(neonPaint);
					if(GRAYSCALE){
						cmCOLOR.addCommand(dp5);
					}else{
						cm.addCommand(dp5);
					}
				}
			}
			if (MirrorH){
				DrawingPath dp4 = new DrawingPath();// new variable
				if(!mMirrorHPath.isEmpty()){
					dp4.path.set(mMirrorHPath);
					dp4.path.pathPoints = mMirrorHPath.pathPoints;
				}
				dp4.paint.set(mPaint);
				
				if(GRAYSCALE){
					cmCOLOR.addCommand(dp4);
				}else{
					cm.addCommand(dp4);
				}
				if(Neon){
					DrawingPath dp6 = new DrawingPath();// new variable
					if(!mMirrorHPath.isEmpty()){
						dp6.path.set(mMirrorHPath);
						dp6.path.pathPoints = mMirrorHPath.pathPoints;
					}
					dp6.paint.set(neonPaint);
					if(GRAYSCALE){
						cmCOLOR.addCommand(dp6);
					}else{
						cm.addCommand(dp6);
					}
					
				}
			}
		}
	}

	/**
	 * Builds an animated GIF on a background thread. Message 1 is sent at start, 0 before each
	 * frame and 2 when done. The first frame is the current base at display size. Then all
	 * commands are undone, the frame is cleared to transparent, and each redo adds one frame with
	 * one more stroke, one second apart, looping forever.
	 */
	public void saveAsGif(final Handler h) {
	
		Thread t = new Thread(){
			@Override
			public void run(){
				h.sendEmptyMessage(1);
				AnimatedGifEncoder encoder = new AnimatedGifEncoder();
				encoder.start("/sdcard/anim4.gif");
				encoder.setDelay(1000);
				encoder.setRepeat(0);
				Bitmap sb = Bitmap.createScaledBitmap(mBitmaps.get(0), width, height, false);
				encoder.addFrame(sb);
				while(cm.hasMoreUndo()){
					cm.undo();
				}
				sb.eraseColor(Color.TRANSPARENT);
				Canvas c = new Canvas(sb);
				while(cm.hasMoreRedo()){
					h.sendEmptyMessage(0);
					cm.redo();
					cm.executeAll(c);
					encoder.addFrame(sb);					
				}
				sb.recycle();
				encoder.finish();
				h.sendEmptyMessage(2);
			}
		};
		t.start();
		
	}
		


	
	/**
	 * Leaves filter mode, then replaces the base with the decoded image. A landscape image is
	 * rotated 90 degrees before fitting: 2000x1000 on 720x1280 scales by min(720/1000, 1280/2000)
	 * = 0.64 and becomes 640x1280. Any failure is shown in a toast.
	 */
	public void setBgIS(InputStream is){
		System.gc();
		Runtime.getRuntime().gc();
		if(GRAYSCALE)setGreyscale(false,0);
				
		try {
			if (mBitmaps.size() >= 1){
				
				Bitmap imageCanvas = mBitmaps.get(0);
     			
			    Bitmap imageNew = BitmapFactory.decodeStream(is);
	            
	            int imgHeight = imageNew.getHeight();
	            int imgWidth = imageNew.getWidth();
	            
	            float scaleFactor = Math.min((float)width/imgWidth, (float)height/imgHeight);
	            Matrix scale = new Matrix();
	            if(imgHeight < imgWidth){
		            scale.postRotate(90);
		            scaleFactor = Math.min((float)width/imgHeight, (float)height/imgWidth);
	            }
	            scale.postScale(scaleFactor, scaleFactor);
	            Bitmap scaledImage = Bitmap.createBitmap(imageNew, 0, 0, imgWidth, imgHeight, scale, false);
	            Bitmap scaledImageM = scaledImage.copy(Bitmap.Config.ARGB_8888, true);
	            mBitmaps.remove(imageCanvas);
	            mBitmaps.add(scaledImageM);
	            
	            // The new base's pixels become the reset point used by undo, redo and clear.
	            scaledImageM.getPixels(pixelsBackground, 0, scaledImageM.getWidth(), 0, 0, scaledImageM.getWidth(), scaledImageM.getHeight());
	            
	            scaledImage.recycle();
	      	            imageNew.recycle();
	            
				
				mCanvas = new Canvas(mBitmaps.get(0));
				// redo replays the stroke history onto the new base; the old base is recycled only
				// after the canvas has moved off it.
				redo();
				imageCanvas.recycle();
				invalidate();
			}
		} catch (Exception e) {
			Toast.makeText(mContext,e.toString(),Toast.LENGTH_SHORT).show();
		}
		setZoomPosition();
		invalidate();
	}
	
	/**
	 * Leaves filter mode and loads a file as the new base through decodeSampledBitmapFromFile.
	 * Errors are shown in a toast, and the rectangles are recomputed afterwards.
	 */
	public void setPic(String filename, boolean sampleSize) {
		if(GRAYSCALE)setGreyscale(false,0);
		System.gc();
		Runtime.getRuntime().gc();
		try { //if so small don't sample
			File f = new File(filename);
			// A file shorter than 300000 bytes clears the sampleSize flag.
			if(sampleSize)if(f.length() < 300000) sampleSize = false;
		} catch (Exception e1) {} 
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (sampleSize) {
			opts.inDither = true;
		    opts.inSampleSize = 2;// 2 is half 4 is quarter etc.
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		try {
			if (mBitmaps.size() >= 1){
				 
				Bitmap scaledImage = decodeSampledBitmapFromFile(filename, width, height);
				Bitmap imageCanvas = mBitmaps.get(0);
				mBitmaps.remove(imageCanvas);	
				imageCanvas.recycle();
				Bitmap scaledImageM = scaledImage.copy(Bitmap.Config.ARGB_8888, true);
				scaledImage.recycle();
				mBitmaps.add(scaledImageM);
				scaledImageM.getPixels(pixelsBackground, 0, scaledImageM.getWidth(), 0, 0, scaledImageM.getWidth(), scaledImageM.getHeight());
				
				mCanvas = new Canvas(mBitmaps.get(0));
				redo();
				
				invalidate();
			}
		} catch (Exception e) {
			Toast.makeText(mContext,e.toString() + "line=" + Thread.currentThread().getStackTrace()[2].getLineNumber(),Toast.LENGTH_SHORT).show();
		}
		
		
		setZoomPosition();
		invalidate();
	}
	/**
	 * Two-pass decode: the first pass reads only the bounds to choose inSampleSize from Dwidth and
	 * Dheight. The second decodes and scales to fit the display fields width and height, rotating
	 * landscape images 90 degrees. A 4000x3000 photo for 720x1280 decodes at sample 2 to
	 * 2000x1500, then scales by min(720/1500, 1280/2000) = 0.48 to a rotated 720x960.
	 */
	public Bitmap decodeSampledBitmapFromFile(String filename,
	        int Dwidth, int Dheight) throws FileNotFoundException {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    try {
			BitmapFactory.decodeFile(filename, options);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	    

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, Dwidth, Dheight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    
	    Bitmap b;
	    Bitmap bit;
	    Matrix scale = new Matrix();
	    if(options.outHeight < options.outWidth){
	    	scale.postRotate(90);
	    	b = BitmapFactory.decodeFile(filename, options);
	    	
	    	 float scaleFactor = Math.min((float)width/b.getHeight(), (float)height/b.getWidth());
	        
	         scale.postScale(scaleFactor, scaleFactor);
	         bit = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), scale, false);
    	     // createBitmap can return its source unchanged, so the decoded bitmap is recycled
    	     // only when a new one was made.
    	     if (b != bit){
    	      b.recycle();
    	     }
	    }else{
	    	b = BitmapFactory.decodeFile(filename, options);
         
	        float scaleFactor = Math.min((float)width/b.getWidth(), (float)height/b.getHeight());
	        
	        scale.postScale(scaleFactor, scaleFactor);
	        bit = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), scale, false);
      	    if (b != bit){
      	    	b.recycle();
      	    }
	    }
	    
	    
	    return bit;

	    
	}
	/**
	 * Uses the ratio of the shorter side to its limit, rounded. A 4000x3000 image for 720x1280
	 * gives round(3000/1280) = 2. Images within both limits get 1. A ratio that rounds to 0 is
	 * treated by BitmapFactory like 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = Math.round((float) height / (float) reqHeight);
	        } else {
	            inSampleSize = Math.round((float) width / (float) reqWidth);
	        }
		  
        
	    }
	    return inSampleSize;
	}
	/**
	 * Loads the new base from this app's resources, or from another installed package when pack is
	 * given. If that package is not found, the old base is put back and nothing else changes. The
	 * image is fitted to the display without rotation.
	 */
	public void setPreloadPic(int resId, String pack){
		
		if(GRAYSCALE)setGreyscale(false,0);
		if (mBitmaps.size() >= 1){
			Runtime.getRuntime().gc();
			System.gc();
			Bitmap imageCanvas = mBitmaps.get(0);
     		mBitmaps.remove(imageCanvas);
     		Bitmap imageNew = null;
     		Matrix scale = new Matrix();
     		if(pack == null){
     			imageNew =  BitmapFactory.decodeResource(getResources(),resId);
     				    
     		}else{
     			
     		    
     		  Resources packres;
				try {
					packres = mContext.getPackageManager().getResourcesForApplication(pack);
					imageNew =  ((BitmapDrawable) packres.getDrawable(resId)).getBitmap();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					mBitmaps.add(imageCanvas);
					return;
				}
     		}
     				    
    		int imgHeight = imageNew.getHeight();
    		int imgWidth = imageNew.getWidth();
    			        
    		float scaleFactor = Math.min((float)width/imgWidth, (float)height/imgHeight);
    		scale.postScale(scaleFactor, scaleFactor);
    		try {
    				// Any failure while scaling is ignored.
    				Bitmap scaledImage = Bitmap.createBitmap(imageNew, 0, 0, imgWidth, imgHeight, scale, false);
    			    
    				imageNew.recycle();
    		    
    				mBitmaps.add(scaledImage);
    				scaledImage.getPixels(pixelsBackground, 0, scaledImage.getWidth(), 0, 0, scaledImage.getWidth(), scaledImage.getHeight());
    				
    			}
    			catch(Exception e){}
		
			mCanvas = new Canvas(mBitmaps.get(0));
			imageCanvas.recycle();
			setZoomPosition();
			redo();
			invalidate();
		}
	}
	
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();
	private final Paint mBTPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	
	/**
	 * Stamps a bitmap onto the current target at left/top and empties the normal history, so the
	 * stamp cannot be undone and earlier strokes can no longer be undone or redone.
	 */
	public void setBgSticker(Bitmap b, int top, int left){
		Runtime.getRuntime().gc();
		System.gc();
		mCanvas.drawBitmap(b, left, top, mBTPaint);
		cm.clearRedo();
	    cm.clearUndo();
		invalidate();
	}
	/**
	 * Uses the bitmap under the "data" key of the extras as the new base as-is, then records its
	 * pixels and replays the history onto it.
	 */
	public void setBgExtras(Bundle extras){
		if(GRAYSCALE)setGreyscale(false,0);
		if (mBitmaps.size() >= 1){
			Runtime.getRuntime().gc();
			System.gc();
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			Bitmap imageCanvas = mBitmaps.get(0);
     		mBitmaps.remove(imageCanvas);
			mBitmaps.add(photo);
			photo.getPixels(pixelsBackground, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
			mCanvas = new Canvas(mBitmaps.get(0));
			imageCanvas.recycle();
			setZoomPosition();
			redo();
			invalidate();
		}
	}
	/**
	 * Fills the base with one colour, stores that as the reset point and replays the history over
	 * it.
	 */
	public void setBg(int color){
		Runtime.getRuntime().gc();
		System.gc();
		if(GRAYSCALE)setGreyscale(false,0);
		if (mBitmaps.size() >= 1){
			mBitmaps.get(0).eraseColor(color);
			mBitmaps.get(0).getPixels(pixelsBackground, 0, mBitmaps.get(0).getWidth(), 0, 0, mBitmaps.get(0).getWidth(), mBitmaps.get(0).getHeight());
			mCanvas = new Canvas(mBitmaps.get(0));
			redo();
			setZoomPosition();
			invalidate();
		}
	}
	
	/**
	 * Width is whatever the parent offers; height follows measureHeight.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), 
                measureHeight(heightMeasureSpec));
    }
 
    private int measureWidth(int measureSpec) {
        int widthSize = MeasureSpec.getSize(measureSpec);
        
        return widthSize;
    }
 
    /**
     * An exact spec is used as given. Otherwise the height is the watermark text height (descent
     * minus ascent) plus the 3-pixel top and bottom padding, capped by the spec size under
     * AT_MOST.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
 
        int heightMode = MeasureSpec.getMode(measureSpec);
        int heightSize = MeasureSpec.getSize(measureSpec);
 
        mAscent = (int) mWPaint.ascent();
        
        if (heightMode == MeasureSpec.EXACTLY){
            result = heightSize;
        }
        else {
            result = (int) (-mAscent + mWPaint.descent())
                    + getPaddingTop() + getPaddingBottom();
            
            if (heightMode == MeasureSpec.AT_MOST)
            {
                result = Math.min(result, heightSize);
            }
        }

        return result;
    }

    /**
     * The destination is the view's bounds in its parent; the source is a same-sized rectangle
     * from the bitmap's top-left, clipped to the bitmap. A 720x1184 view over a 640x1280 bitmap
     * gives source 640x1184, stretched across 720 columns.
     */
    public void setZoomPosition() {
    	
	    if (mBitmaps.size() >= 1){
	    	int bitmapWidth = mBitmaps.get(0).getWidth();
	         int bitmapHeight = mBitmaps.get(0).getHeight();
	         mRectDst.left = getLeft();
	         mRectDst.top = getTop();
	         mRectDst.right = getRight();
	         mRectDst.bottom = getBottom();
	         mRectSrc.set(0, 0, mRectDst.width(), mRectDst.height());

	         if (mRectSrc.left < 0) {
	        	 mRectSrc.left = 0;
	         }
	         if (mRectSrc.right > bitmapWidth) {
	        	 mRectSrc.right = bitmapWidth;
	         }
	         if (mRectSrc.top < 0) {
	        	 mRectSrc.top = 0;
	         }
	         if (mRectSrc.bottom > bitmapHeight) {
	        	 mRectSrc.bottom = bitmapHeight;
	         }
	    }
        
    	
    }
    
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
       
       
            // A right edge of 0 means the rectangles were never computed, for example before the
            // delayed thread ran.
            if(mRectDst.right == 0)setZoomPosition();
        	
        	
        	
        	// Draws the base first, then the filtered layer when one exists, then in-progress neon
        	// or text paths, which are not yet in any bitmap.
        	if (mBitmaps.size() >= 1 && !mBitmaps.get(0).isRecycled()){
            
            canvas.drawBitmap(mBitmaps.get(0), mRectSrc, mRectDst, mBTPaint);
            
            if((Gset || saveColor != 0) && !g.isRecycled())canvas.drawBitmap(g, mRectSrc, mRectDst, mBTPaint);// filtered layer on top
            if (Neon){
            	
            	canvas.drawPath(mPathDraw, mPaint);
            	canvas.drawPath(mPathDraw, neonPaint);
            	if (MirrorV == true){
                	canvas.drawPath(mMirrorVPathDraw, mPaint);          
                	canvas.drawPath(mMirrorVPathDraw, neonPaint);
                }
            }
            if(Text)canvas.drawPath(mPathDraw, mPaint);
            
        	}
       
    }

	
	/**
	 * Starts a stroke: every path is reset and moved to the touch point. The vertical mirror
	 * starts at width - x and the horizontal one at height - y. New rainbow holders are made so
	 * segments from the last stroke are not reused.
	 */
	private void touch_start(float x, float y, float drawX, float drawY) {
		mPathDraw.reset();
		mPathDraw.moveTo(drawX, drawY);
		mmX = drawX;
		mmY = drawY;
		
		mPath.reset();
        mPath.moveTo(x, y);
        mPath.addPathPoints(new float[] { x, y });

        mX = x;
        mY = y;
        
        if (MirrorV == true){
        	mMirrorVPath.reset();
        	mMirrorVPath.moveTo(width - x, y);
        	
        	mMirrorVPathDraw.reset();
           	mMirrorVPathDraw.moveTo(width - drawX, drawY);
           	
           	mvX = width - x;
            mvY = y;
            
       		rainbowDrawingPathM = new DrawingPath();
			rainbowDrawingPathM.isRainbow = true;
			rainbowDrawingPathM.arrayofRainbows = new ArrayList<DrawingPath>();
        }
        if (MirrorH == true){
        	mMirrorHPath.reset();
        	mMirrorHPath.moveTo(x, height - y);
        }
        
		rainbowDrawingPath = new DrawingPath();
		rainbowDrawingPath.isRainbow = true;
		rainbowDrawingPath.arrayofRainbows = new ArrayList<DrawingPath>();
		
	}

	/**
	 * Extends the stroke. Each path gets a quadratic curve controlled by the previous point and
	 * ending halfway to the new one, which smooths the line: from (100,100) to (120,110) it curves
	 * to (110,105).
	 */
	private void touch_move(float x, float y, float drawX, float drawY) {

		// Rainbow strokes change colour on every move event, so each straight segment is drawn at
		// once and recorded with its own paint copy instead of as one path.
		if (RAINBOW){
			
			mPaint.setColor(rainbowCols[curColorIndex]);
			curColorIndex++;
			if (curColorIndex > maxColorIndex) curColorIndex = 0;
			if(!Neon){
				mCanvas.drawLine(mX, mY, x, y, mPaint);
			
				
				DrawingPath dpr = new DrawingPath();
				dpr.isRainbow = false;
				
				dpr.x1 = mX;
				dpr.y1 = mY;
				dpr.x2 = x;
				dpr.y2 = y;
				
				
				dpr.paint.set(mPaint);
				
				rainbowDrawingPath.arrayofRainbows.add(dpr);
			}
		}
		
		mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
			mPath.addPathPoints(new float[] { mX, mY, (x + mX)/2, (y + mY)/2 });
		mPathDraw.quadTo(mmX, mmY, (drawX + mmX)/2, (drawY + mmY)/2);
		// Plain strokes redraw the whole path so far on each move; neon, text and rainbow strokes
		// are drawn on touch_up or by segment.
		if(!Neon && !Text && !RAINBOW){
			mCanvas.drawPath(mPath, mPaint);
		}
        if (MirrorV == true){
        	float x1;
        	float y1;
        	float x2;
        	float y2;
        	// Both branches reflect across the centre. They agree for even widths, but width/2 is
        	// integer division, so for width 721 the second branch gives 720 - mX instead of 721 -
        	// mX.
        	if (x < width/2){
        		x1 = width - mX;
                y1 = mY ;
                x2 = width - ((x + mX) /2);
                y2 = (y + mY) /2;
        	}else{
        		x1 = (width/2 - (mX - width/2));
        		y1 = mY ;
        		x2 = (width/2) - (((x + mX) /2) - width/2);
        		y2 = (y + mY) /2;
        	}
        	mMirrorVPath.quadTo(x1, y1, x2, y2);
    		if (!Neon){
    			// The mirrored rainbow segment runs from the last mirrored end to the new mirrored
    			// midpoint, which then becomes the next start.
    			if(RAINBOW){
    				mCanvas.drawLine(mvX, mvY, x2, y2, mPaint);
        			
    				DrawingPath dpr2 = new DrawingPath();
    				dpr2.isRainbow = false;
    				
    				dpr2.x1 = mvX;
    				dpr2.y1 = mvY;
    				dpr2.x2 = x2;
    				dpr2.y2 = y2;
    				
    				
    				dpr2.paint.set(mPaint);
    				
    				rainbowDrawingPathM.arrayofRainbows.add(dpr2);
    				mvX = x2;
    				mvY = y2;
    			
    			}else{
    				mCanvas.drawPath(mMirrorVPath, mPaint);
    			}
    		}
        	// mirrored path shown on screen
        	if (drawX < (width/2)){
        		x1 = width - mmX;
                y1 = mmY ;
                x2 = width - ((drawX + mmX) /2);
                y2 = (drawY + mmY) /2;
        	}else{
        		x1 = (width/2 - (mmX - width/2));
        		y1 = mmY ; 
        		x2 = (width/2) - (((drawX + mmX) /2) - width/2);
        		y2 = (drawY + mmY) /2;
        	}
        	mMirrorVPathDraw.quadTo(x1, y1, x2, y2);
        }        
        
        
        mX = x;
            mY = y;
        	mmX = drawX;
            mmY = drawY;
        
        // In kids mode each move event vibrates for 100 ms unless the cbKidsVib preference is
        // true.
        if (Kids){
            boolean cbKidsVib = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("cbKidsVib", false);
            if(!cbKidsVib)v.vibrate(100);
        }

	}

	/**
	 * Finishes the stroke. Paths are closed to the last point and the stroke is drawn for its
	 * mode. Commands are saved, then the paths are cleared for the next touch.
	 */
	private void touch_up() {
		
		if (MirrorV == true){
			if (mX < width/2){
        		mMirrorVPath.lineTo(width - mX, mY);
        		mMirrorVPathDraw.lineTo(width - mmX, mmY);
        	}else{
        		mMirrorVPath.lineTo((width/2 - (mX - width/2)), mY);
            	mMirrorVPathDraw.lineTo((width/2) - ((mmX) - width/2), mmY);
        	}
        }
		mPathDraw.lineTo(mmX, mmY);
		
        mPath.lineTo(mX, mY);
        mPath.addPathPoints(new float[] { mX, mY });
    	
    	// A warped stroke is not drawn here, but its commands are still saved below.
    	if (Warp == true){
    		// warped strokes are not drawn
    	}else if(Text){
    			PathMeasure pm = new PathMeasure();
    			pm.setPath(mPath, false);
    			// Text needs a path longer than 1 pixel; a shorter one is discarded and the method
    			// returns early without saving a command or playing a kids sound.
    			if (pm.getLength() > 1) {
					mTxtPaint = new Paint(mPaint);
					// A txtType other than FILL or STROKE keeps the brush's own style.
					if(txtType.equalsIgnoreCase("FILL"))mTxtPaint.setStyle(Paint.Style.FILL);
					if(txtType.equalsIgnoreCase("STROKE"))mTxtPaint.setStyle(Paint.Style.STROKE);
			    	mTxtPaint.setTextAlign(Paint.Align.LEFT);
			    	mTxtPaint.setTypeface(mFace);
			    	// The size spreads the text along the path: length 600 with 10 characters and
			    	// tsize 50 gives t = 60 and size 120 - 2 + 50 - 50 = 118.
			    	float t = (float) txt.length();
			    	t = pm.getLength() / t;
			    	mTxtPaint.setTextSize((t*2) - 2 + (float) tsize - 50f );
					mCanvas.drawTextOnPath(txt, mPath, 0, 0, mTxtPaint);
    			}
    			else{
    				mPath.reset();mPathDraw.reset();
    				return;
    			}
      }else if(Neon){
    	  // The halo is drawn before the core so the thin white line sits on top.
    	  mCanvas.drawPath(mPath, mPaint);
          mCanvas.drawPath(mPath, neonPaint);
          if (MirrorV == true){
          	mCanvas.drawPath(mMirrorVPath, mPaint);
          	mCanvas.drawPath(mMirrorVPath, neonPaint);
          }
          if (MirrorH == true){
          	mCanvas.drawPath(mMirrorHPath, mPaint);
          	mCanvas.drawPath(mMirrorHPath, neonPaint);
          }
      }else if(!RAINBOW){
          	mCanvas.drawPath(mPath, mPaint);
          	if (MirrorV == true){
              	mCanvas.drawPath(mMirrorVPath, mPaint);
              }
              if (MirrorH == true){
              	mCanvas.drawPath(mMirrorHPath, mPaint);
              }
          }
    	
    	// Plain rainbow segments are already drawn, so only their holder is stored; a neon rainbow
    	// stroke is saved as ordinary commands.
    	if(RAINBOW){
    		if(!Neon){
    		cm.addCommand(rainbowDrawingPath);
    		}else{
	    		saveUndo();
	    	}
    		if (MirrorV == true){
    			cm.addCommand(rainbowDrawingPathM);
    		}
    	}
        else{
        	saveUndo();
        }
    	
    	

        mPath.reset();
        mPathDraw.reset();

        if (MirrorV == true){
        	mMirrorVPath.reset();
        
        	mMirrorVPathDraw.reset();
                        
        }
        if (MirrorH == true){
          	mMirrorHPath.reset();
        }    	
    
    if (Kids){
        boolean cbKidsSound = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("cbKidsSound", false);
        // Sounds play unless the cbKidsSound preference is true; mpF still advances when they are
        // off.
        if(!cbKidsSound){
        	Thread t = new Thread(){
        	    public void run(){
		    		try {
		    			switch (mpF){
		    			case 1:mp1.start();break;
		    			case 2:mp2.start();break;
		    			case 3:mp3.start();break;
		    			case 4:mp4.start();break;
		    			case 5:mp5.start();break;
		    			}
		    		} catch (Exception e) {
		    		}
        	    }
        	};
        	t.start();
		}
        mpF++;
        if (mpF > 5)mpF = 1;
    }

	}
	
    /**
     * x and drawX come from the same event values. The source rectangle is clipped to the base
     * bitmap before each action is routed to its handler. Any exception, such as an empty
     * mBitmaps, is swallowed, and the event is still claimed so later move and up events arrive.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float drawX = event.getX();
        float y = event.getY();
        float drawY = event.getY();
    	try{
	        int bitmapWidth = mBitmaps.get(0).getWidth();
	        int bitmapHeight = mBitmaps.get(0).getHeight();  
			if (mRectSrc.left < 0) {
		          mRectSrc.left = 0;
		       }
		       if (mRectSrc.right > bitmapWidth) {
		          mRectSrc.right = bitmapWidth;
		       }
		       if (mRectSrc.top < 0) {
		          mRectSrc.top = 0;
		       }
		       if (mRectSrc.bottom > bitmapHeight) {
		          mRectSrc.bottom = bitmapHeight;
		       }
	        
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	touch_start(x, y, drawX, drawY);
	            	invalidate();
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	touch_move(x, y, drawX, drawY);
	            	invalidate();
	                break;
	            case MotionEvent.ACTION_UP:
	            	touch_up();
	            	invalidate();
	            	break;
	        }
    	}catch(Exception e){}
        return true;
    }



	/**
	 * Observer hook: recomputes the rectangles and redraws whenever the observed object notifies.
	 */
	@Override
	public void update(Observable observable, Object data) {
		setZoomPosition();
    	invalidate();
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    super.onLayout(changed, left, top, right, bottom);
	    calculateAspectQuotient();
	}
	 
	private void calculateAspectQuotient() {
	    
	}
	

}
