/*
 * Shows a bitmap on a transparent square view with an enclosing circle, two rotate handles, four
 * corner scale markers and three buttons, and lets touch move, rotate, scale, save, close or burn
 * it into the host ZoomDrawView. Events other than release go through a GestureDetector: onDown
 * picks a state from where the finger lands, onScroll changes the angle, the in-progress ratios or
 * the layout margins, and the release branch of onTouchEvent commits them and handles the buttons.
 * Drawing and hit testing rebuild the same scale-rotate-translate matrix from the angle and
 * ratios, so markers sit on the drawn corners. A Handler fades the controls after an idle timeout
 * and brightens them on the next touch. A bitmap must be set before the view is measured, since
 * measuring reads the background bitmap.
 */
package com.BrileLix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ObdaNor.R;

import in.alvonix.zoomdraw.ZoomDrawView;

public class TextControlView extends View implements GestureDetector.OnGestureListener {

	/**
	 * Every control colour uses alpha 192; fading steps the paints down from this, and brightening
	 * steps them back up to exactly 192.
	 */
	private static final int BIG_CIRCLE_COLOR = Color.argb(192, 143, 211, 111);
	private static final int SMALL_CIRCLE_COLOR = Color.argb(192, 69, 105, 139);
	private static final int SCALE_MARKERS_COLOR = Color.argb(192, 144, 176, 204);	
	private static final int SCALE_MARKERS_KEEP_ASPECT_COLOR = Color.argb(192, 120, 133, 13);
	private static final int CLOSE_BUTTON_COLOR = Color.argb(192, 255, 0, 0);

	private static final int SAVE_BUTTON_COLOR = Color.argb(192, 0, 255, 0);

	/**
	 * When true, the second rotate handle, opposite the first, is drawn; hit testing checks both
	 * handles either way.
	 */
	private static final boolean DUPLICATE_SMALL_CIRCLE = true;
	
	/**
	 * Side in pixels of the square hit area shared by the close, save and burn buttons.
	 */
	private static final int CLOSE_BUTTON_SIZE = 42;
	
	/**
	 * Set by onDown from where the gesture starts and reset to QUITE on release; the fader only
	 * fades while it is QUITE.
	 */
	private State _currentState = State.QUITE;
	private Paint _paint = new Paint(); 
	private Paint _smallCirclePaint;	
	private Paint _scalingMakersPaint;
	private Paint _symmetricScalingMarkerPaint;
	private Paint _circlePaint;
	private Paint _closeButtonPaint;

	private Paint _saveButtonPaint;
	
	private Bitmap _imageBitmap;
	private Bitmap _backgroundBitmap;
	/**
	 * Finger position in view coordinates from the last down or scroll; a button acts on release
	 * only if this position is also inside it.
	 */
	private float _tappedX;
	private float _tappedY;
	/**
	 * Scaled-image corner opposite the dragged marker, captured when scaling starts; the margins
	 * are shifted so this corner stays put while the view grows or shrinks.
	 */
	private PointF _freezedCorner;
	/**
	 * Half the diagonal of the unscaled bitmap, so the bitmap fits inside the circle at any angle.
	 */
	private int _circleRadius;
	/**
	 * Margin offset of the current move drag, added to the committed margins on release.
	 */
	private int _marginLeftDelta;
	private int _marginTopDelta;
	/**
	 * Matrix last used by drawImage to place the bitmap in view coordinates.
	 */
	public Matrix transform;
	
	/**
	 * Committed scale of the background square; the raw value is the extra scale of the drag in
	 * progress, which release multiplies in before resetting it to 1.
	 */
	private float _scalingRatio = 1f;
	/**
	 * Committed horizontal and vertical bitmap scales; each is multiplied by its raw counterpart
	 * while a scale drag runs.
	 */
	private float _ratioX = 1f;
	private float _ratioY = 1f;	
	
	private float _rawScalingRatio = 1f;
	private float _rawRatioX = 1f;
	private float _rawRatioY = 1f;	

	/**
	 * Finger motion of a scale drag along the image's unrotated axes, signed so that dragging
	 * outward is positive.
	 */
	private float _deltaX = 0f;
	private float _deltaY = 0f;
	
	/**
	 * Bitmap rotation in screen degrees, clockwise from up, as Matrix.preRotate expects.
	 */
	private double _degrees = 0d;
	/**
	 * Top handle angle counter-clockwise from the positive x axis with y pointing up; 90 puts the
	 * handle straight above the centre, matching a _degrees of 0.
	 */
	private double _canonicalDegrees = 90d;
	
	/**
	 * Half the side of each square scale marker, giving 20 by 20 pixel markers.
	 */
	private int _markerSize = 10;
	
	/**
	 * Committed layout margins; drags set the margins to these plus an offset, and release adds
	 * the offset in.
	 */
	private int _initialMarginLeft = 50;
	private int _initialMarginTop = 200;
	
	private Handler _handler = new Handler();
	private ControlsFader _controlsFader = new ControlsFader();
	
	/**
	 * True once the fader has run; the next down brightens the controls and clears it.
	 */
	private boolean _controlsHided = false;
	private int _timeoutHideControls = 2500;		
	
	/**
	 * Marker hit by the last down that landed on one; it decides the frozen corner and the signs
	 * of the deltas.
	 */
	private Corner _activeScalingMarker;
	private RotateMarker _activeRotateMarker;
	
	private GestureDetector _gestureDetector;	
	private View.OnClickListener mListener;
	private OnEditTextControlListener mListenerEditText;
	private View _mainView;
	private Context mContext;
	/**
	 * Static, so each new instance replaces the value seen by every instance.
	 */
	public static TextObject mTextObject;
	
	
	/**
	 * Registers itself in the host's TextControlList, which needs view to be a ZoomDrawView, and
	 * starts the timer that fades the controls if they are left untouched.
	 */
	public TextControlView(Context context, AttributeSet attrs, View.OnClickListener l, TextObject to, OnEditTextControlListener lEditText, View view) {

		super(context, attrs);
		_mainView = view;
		((ZoomDrawView) _mainView).TextControlList.add(this);
		mTextObject = to;
		mListenerEditText = lEditText;
		mListener = l;
		mContext = context;
		_gestureDetector = new GestureDetector(this);		
		createPaints();
		_handler.postDelayed(_controlsFader, _timeoutHideControls);
		
	}
	
	/**
	 * Posts one runnable per alpha step, each a millisecond after the previous one, every one
	 * lowering alpha by 1. Example: from 192, i = 192 runs at startTime + 1 and i = 1 at startTime
	 * + 192, when alpha reaches 0.
	 */
	private void fadeControls() {		
		
		int alpha = _scalingMakersPaint.getAlpha();
		final long startTime = SystemClock.uptimeMillis();		
		
		for(int i = alpha; i > 0; --i) {
			
			_handler.postAtTime(new Runnable() {					
				@Override
				public void run() {
					changeScalingMarkersAlphaByValue(-1);				
				}
			}, alpha-i+1 + startTime);
						
		}
		
	}	
	
	/**
	 * Takes the scaling marker paint's alpha as the reference and sets all six control paints to
	 * it plus value, so they stay in step, then redraws.
	 */
	private void changeScalingMarkersAlphaByValue(int value) {
		int alpha = _scalingMakersPaint.getAlpha();
		_scalingMakersPaint.setAlpha(alpha+value);
		_smallCirclePaint.setAlpha(alpha+value);
		_symmetricScalingMarkerPaint.setAlpha(alpha+value);
		_circlePaint.setAlpha(alpha+value);
		_closeButtonPaint.setAlpha(alpha+value);

		_saveButtonPaint.setAlpha(alpha+value);
		invalidate();
	}
	
	/**
	 * Mirror of fadeControls with one +1 step per millisecond up to 192, so a fade cut short by
	 * onDown brightens from where it stopped.
	 */
	private void brightenControls() {
		int alpha = _scalingMakersPaint.getAlpha();
		final long startTime = SystemClock.uptimeMillis();		
		
		for(int i = alpha; i < 192; ++i) {
			
			_handler.postAtTime(new Runnable() {					
				@Override
				public void run() {
					changeScalingMarkersAlphaByValue(1);				
				}
			}, i-alpha+1 + startTime);
						
		}
		
	}
	
	
	/**
	 * The paints must exist before the first fade, which the constructor schedules right after
	 * calling this.
	 */
	private void createPaints() {		
		createSmallCirclePaint();
		createScalingMarkersPaint();
		createSymmetricScalingMarkerPaint();
		createCirclePaint();
		createCloseButtonPaint();
		createSaveButtonPaint();
	}
	
	private void createSmallCirclePaint() {
		_smallCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_smallCirclePaint.setColor(SMALL_CIRCLE_COLOR);
		_smallCirclePaint.setStyle(Style.FILL_AND_STROKE);
	}	
	
	private void createScalingMarkersPaint() {
		_scalingMakersPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_scalingMakersPaint.setColor(SCALE_MARKERS_COLOR);
		_scalingMakersPaint.setStyle(Style.FILL);	
	}
	
	private void createSymmetricScalingMarkerPaint() {
		_symmetricScalingMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_symmetricScalingMarkerPaint.setColor(SCALE_MARKERS_KEEP_ASPECT_COLOR);
		_symmetricScalingMarkerPaint.setStyle(Style.FILL);	
	}	
	
	private void createCirclePaint() {
		_circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_circlePaint.setColor(BIG_CIRCLE_COLOR);
		_circlePaint.setStyle(Style.STROKE);
		_circlePaint.setStrokeWidth(5f);	
	}	
	
	private void createCloseButtonPaint() {
		_closeButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_closeButtonPaint.setColor(CLOSE_BUTTON_COLOR);
		_closeButtonPaint.setStyle(Style.STROKE);
		_closeButtonPaint.setStrokeWidth(4f);		
		_closeButtonPaint.setStrokeCap(Cap.BUTT);		
	}

	private void createSaveButtonPaint() {
		_saveButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_saveButtonPaint.setColor(SAVE_BUTTON_COLOR);
		_saveButtonPaint.setStyle(Style.STROKE);
		_saveButtonPaint.setStrokeWidth(6f);		
		_saveButtonPaint.setStrokeCap(Cap.ROUND);		
	}
	
	/**
	 * Decodes the resource and, like setBitmap, sizes the circle and background to it.
	 */
	public void loadImageFromDrawable(int drawableId) {		

		Resources res = getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, drawableId);
		
		// Uses integer halves of the sides: a 100 by 60 bitmap gives sqrt(50*50 + 30*30), about
		// 58.3, stored as 58.
		_circleRadius = (int) Math.sqrt(Math.pow(bitmap.getWidth()  / 2, 2) + Math.pow(bitmap.getHeight() / 2, 2));
		
		_imageBitmap = bitmap;		
		createBackgroundBitmap();
		invalidate();		
	}
	
	/**
	 * Replaces the bitmap and rebuilds the background from its half-diagonal; the committed ratios
	 * and angle are kept.
	 */
	public void setBitmap(Bitmap bitmap) {		

		_circleRadius = (int) Math.sqrt(Math.pow(bitmap.getWidth()  / 2, 2) + Math.pow(bitmap.getHeight() / 2, 2));
		
		_imageBitmap = bitmap;		
		createBackgroundBitmap();
		invalidate();	
		
	}
	
	public Bitmap getBitmap() {
		return this._imageBitmap;		
	}
	
	/**
	 * Transparent square whose side is the diameter plus 24, a 12 pixel border matching the 12
	 * pixel radius of the rotate handles so they fit inside. A radius of 58 gives a 140 pixel
	 * square.
	 */
	private void createBackgroundBitmap() {
		
		_backgroundBitmap = Bitmap.createBitmap(getCircleDiameter() + 24, getCircleDiameter() + 24, Config.ARGB_8888);
		_backgroundBitmap.eraseColor(Color.TRANSPARENT);		
	}	
	
	private int getBackgroundCenterX() {
		return _backgroundBitmap.getWidth()  / 2;
	}
	
	private int getBackgroundCenterY() {
		return _backgroundBitmap.getHeight() / 2;
	}		
	
	/**
	 * Current view side: the unscaled background times the committed and in-progress scales;
	 * onMeasure and the layout parameters use it.
	 */
	private float getScaledBackgroundSize() {
		return _backgroundBitmap.getWidth() * _scalingRatio * _rawScalingRatio;
	}
	
	private float getBackgroundSize() {
		return _backgroundBitmap.getWidth();
	}
	
	/**
	 * Committed size without the drag in progress; onScroll divides the new size by this to get
	 * the raw ratio.
	 */
	private float getBackgroundSizeBeforeScaling() {
		return _backgroundBitmap.getWidth() * _scalingRatio;
	}
	
	private float getScaledImageWidth() {
		return _imageBitmap.getWidth()  * _ratioX * _rawRatioX;
	}
	
	private float getScaledImageHeight() {
		return _imageBitmap.getHeight()  * _ratioY * _rawRatioY;
	}	
	
	private float getImageWidthBeforeScaling() {
		return _imageBitmap.getWidth()  * _ratioX;
	}
	
	private float getImageHeightBeforeScaling() {
		return _imageBitmap.getHeight()  * _ratioY;
	}
	
	private float getImageWidth() {
		return _imageBitmap.getWidth();
	}	
	
	private float getImageHeight() {
		return _imageBitmap.getHeight();
	}
	
	private int getCircleRadius() {
		return _circleRadius;	
	}
	
	private int getCircleDiameter() {
		return _circleRadius * 2;
	}		
	
	/**
	 * Point at the given canonical angle on the circle through the scaled bitmap's corners, in
	 * view coordinates, with y flipped about the centre. Example: radius 58, centre 70 and 90
	 * degrees give y = |58 - 70| = 12, so the top handle sits 12 pixels below the edge.
	 */
	private Point getSmallCirclePosition(double degrees) {
		double angrad = Math.toRadians(degrees);
		
		final int radius = (int) Math.sqrt(Math.pow(getScaledImageWidth()  / 2f, 2) + Math.pow(getScaledImageHeight() / 2f, 2));
		
		double cos = radius * Math.cos(angrad);
		double sin = radius * Math.sin(angrad);
		
		double x = cos + getBackgroundCenterX() * _scalingRatio * _rawScalingRatio;
		double y = Math.abs(sin - getBackgroundCenterY() * _scalingRatio * _rawScalingRatio);
				
		return new Point((int) x, (int) y);
	}	
	
	/**
	 * 24 by 24 box around a rotate handle, the size it is drawn at.
	 */
	private Rect getSmallCircleRect(double degrees) {
		Point position = getSmallCirclePosition(degrees);
		return new Rect(position.x - 12, position.y - 12, position.x + 12, position.y + 12);		
	}

	/**
	 * Turns the finger position into both angle conventions relative to the centre of the
	 * committed background. The first uses atan(dx/dy) to measure clockwise from up, adding 180
	 * below the centre; the second uses atan(dy/dx) counter-clockwise from the positive x axis,
	 * adding 180 left of the centre. A zero denominator gives an infinite tangent, which atan
	 * turns into plus or minus 90.
	 */
	private void setDegrees() {
		// The halving is done in integers before scaling; the raw ratio is left out because
		// release resets it to 1 after each scale drag.
		double x0 = _backgroundBitmap.getWidth() / 2 * _scalingRatio;
		double y0 = _backgroundBitmap.getHeight() / 2 * _scalingRatio;
		
		double deltaX = (double)_tappedX - x0;
		double deltaY = y0 - _tappedY;
		
		// Rotate 90 degrees to the right
		double tg = deltaX / deltaY;
		double angrad = Math.atan(tg);
		
		if(deltaY >= 0) {
			_degrees = Math.toDegrees(angrad);
		} else {
			_degrees = Math.toDegrees(angrad) + 180f;			
		}
		
		// The bottom handle points the opposite way, so adding 180 keeps the dragged handle under
		// the finger. Example: a finger straight right of centre gives dx > 0 and dy = 0, hence
		// _degrees 90 and _canonicalDegrees 0 for the top handle, or 270 and 180 for the bottom
		// one, whose handle is drawn at 180 + 180.
		if(_activeRotateMarker == RotateMarker.BOTTOM) {
			_degrees += 180f;
		}
		
		// Standard direction of Z axis (y axis inverted)
		tg = deltaY / deltaX;
		angrad = Math.atan(tg);
		
		if(deltaX >= 0) {
			_canonicalDegrees = Math.toDegrees(angrad);
		} else {
			_canonicalDegrees = Math.toDegrees(angrad) + 180f;			
		}
		
		if(_activeRotateMarker == RotateMarker.BOTTOM) {
			_canonicalDegrees += 180f;
		}
	}	
	
	/**
	 * The hit box is the handle box grown by 10 on each side, 44 pixels square. Both handles are
	 * tested, and if both contain the tap the bottom one wins since it is assigned last.
	 */
	private boolean isTappedOnCircle() {	
				
		final int BOUNDING_BOX_ADDITION = 10;
		
		boolean onTopRotateButton = getBoundingBox(getSmallCircleRect(_canonicalDegrees), BOUNDING_BOX_ADDITION).contains((int)_tappedX, (int)_tappedY);
		if(onTopRotateButton) {
			_activeRotateMarker = RotateMarker.TOP;
		}
		boolean onBottomRotateButton = getBoundingBox(getSmallCircleRect(_canonicalDegrees + 180d), BOUNDING_BOX_ADDITION).contains((int)_tappedX, (int)_tappedY);
		if(onBottomRotateButton) {
			_activeRotateMarker = RotateMarker.BOTTOM;
		}
		
		return onTopRotateButton || onBottomRotateButton;
	}
	
	private boolean isTappedOnCloseButton(int x, int y) {		
		return getRectCloseButton().contains(x, y);
	}

	private boolean isTappedOnSaveButton(int x, int y) {		
		return getRectSaveButton().contains(x, y);
	}
	
	private boolean isTappedOnBurnButton(int x, int y) {		
		return getRectBurnButton().contains(x, y);
	}
	
	/**
	 * Cancels every pending fade step and fader run, then detaches from the parent RelativeLayout
	 * and the host's list; any exception, for example with no parent, is ignored and ends the
	 * removal at that point.
	 */
	public void deleteControl() {
		_handler.removeCallbacksAndMessages(null);
		try {
			RelativeLayout layoutMain = ((RelativeLayout)this.getParent());
			layoutMain.removeView(this);
			((ZoomDrawView) _mainView).TextControlList.remove(this);
		} catch (Exception ignore) {
		}
	}	
	
	/**
	 * Top-left of the scaled, unrotated bitmap when centred in the scaled background.
	 */
	private PointF getImageInitialPosition() {
		float x,y;
		
		x = (getScaledBackgroundSize() - getScaledImageWidth()) / 2;
		y = (getScaledBackgroundSize() - getScaledImageHeight()) / 2;

		return new PointF(x,y);
	}
	
	/**
	 * Grows a rectangle by addition on every side; a negative addition shrinks it, as the button
	 * drawings use.
	 */
	private Rect getBoundingBox(Rect originalRect, int addition) {
		int top = originalRect.top - addition;
		int bottom = originalRect.bottom + addition;
		int left = originalRect.left - addition;
		int right = originalRect.right + addition;
		
		return new Rect(left, top, right, bottom);
	}
	
	private RectF getBoundingBox(RectF originalRect, int addition) {
		float top = originalRect.top - addition;
		float bottom = originalRect.bottom + addition;
		float left = originalRect.left - addition;
		float right = originalRect.right + addition;
		
		return new RectF(left, top, right, bottom);
	}	
	
	/**
	 * Maps a corner of the unscaled bitmap through the same matrix drawImage uses;
	 * pre-concatenation applies the last call first: scale, then rotate about the scaled bitmap's
	 * centre, then translate. Example: 100 by 60, ratios 1, angle 0, background 140 give an offset
	 * of (20, 40), so RIGHT_BOTTOM (100, 60) maps to (120, 100).
	 */
	private PointF getImageCornerPosition(Corner corner) {
		
		float[] points = { 0, 0 };
		
		if(corner == Corner.LEFT_BOTTOM || corner == Corner.RIGHT_BOTTOM) {
			points[1] += getImageHeight();
		}
		
		if(corner == Corner.RIGHT_BOTTOM || corner == Corner.RIGHT_TOP) {
			points[0] += getImageWidth();
		}		
				
		Matrix matrix = new Matrix();
		matrix.preTranslate(getImageInitialPosition().x, getImageInitialPosition().y);
		matrix.preRotate((float)_degrees, getScaledImageWidth() / 2f, getScaledImageHeight() / 2f);
		matrix.preScale(_ratioX * _rawRatioX, _ratioY * _rawRatioY);
		matrix.mapPoints(points);		
		
		return new PointF(points[0], points[1]);
	}
	
	private RectF getScaleMarkerRect(PointF position) {		
		
		RectF result = new RectF(position.x - _markerSize , position.y - _markerSize, position.x + _markerSize, position.y + _markerSize);
		return result;
	}	
	
	/**
	 * Tests the four markers in a fixed order with 10 pixels of slack, 40 pixels square; the first
	 * hit becomes the active marker.
	 */
	private boolean isTappedOnScaleMarker() {
		
		final int BOUNDING_BOX_ADDITION = 10;
		
		RectF rectLT = getBoundingBox(getScaleMarkerRect(getImageCornerPosition(Corner.LEFT_TOP)), BOUNDING_BOX_ADDITION);
		RectF rectLB = getBoundingBox(getScaleMarkerRect(getImageCornerPosition(Corner.LEFT_BOTTOM)), BOUNDING_BOX_ADDITION);
		RectF rectRT = getBoundingBox(getScaleMarkerRect(getImageCornerPosition(Corner.RIGHT_TOP)), BOUNDING_BOX_ADDITION);
		RectF rectRB = getBoundingBox(getScaleMarkerRect(getImageCornerPosition(Corner.RIGHT_BOTTOM)), BOUNDING_BOX_ADDITION);
		if(rectLT.contains(_tappedX, _tappedY)) {
			_activeScalingMarker = Corner.LEFT_TOP;
		} else if(rectLB.contains(_tappedX, _tappedY)) {
			_activeScalingMarker = Corner.LEFT_BOTTOM;
		} else if(rectRT.contains(_tappedX, _tappedY)) {
			_activeScalingMarker = Corner.RIGHT_TOP;
		} else if(rectRB.contains(_tappedX, _tappedY)) {
			_activeScalingMarker = Corner.RIGHT_BOTTOM;
			
		} else {
			return false;
		}
		
		return true;
	}

	/**
	 * Builds the drawing matrix offset by the view's position in its parent minus the host's
	 * screen offset, so the bitmap lands in host coordinates, and hands it to setBgSticker; the
	 * control itself stays.
	 */
	public void burnImage() {
	    Matrix transform = new Matrix();
        transform.preTranslate(getLeft() + getImageInitialPosition().x - ((ZoomDrawView)_mainView).getScreenX(), getTop() + getImageInitialPosition().y - ((ZoomDrawView)_mainView).getScreenY());
        transform.preRotate((float) _degrees, getScaledImageWidth() / 2f, getScaledImageHeight() / 2f);            
        transform.preScale(_ratioX * _rawRatioX, _ratioY * _rawRatioY);
        ((ZoomDrawView)_mainView).setBgSticker(_imageBitmap, transform);		
	}
	
	/**
	 * Release is handled here and never reaches the gesture detector; every other event goes to
	 * it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retVal = false;
		if(_backgroundBitmap == null) {			
			return false;			
		} else if (event.getAction() == MotionEvent.ACTION_UP){			
			
			// Each button acts only if both the release point and the last down or scroll point
			// fall inside it.
			if(isTappedOnCloseButton((int)event.getX(), (int)event.getY())) {
				if(isTappedOnCloseButton((int)_tappedX, (int)_tappedY)) {
				    deleteControl();
				}
			}

			if(isTappedOnSaveButton((int)event.getX(), (int)event.getY())) {
				if(isTappedOnSaveButton((int)_tappedX, (int)_tappedY)) {
		            // The listener gets this control before it removes itself.
		            mListenerEditText.editTextObject(this);
		            deleteControl();					
				}
			}			
			
			if(isTappedOnBurnButton((int)event.getX(), (int)event.getY())) {
                if(isTappedOnBurnButton((int)_tappedX, (int)_tappedY)) {
                    // Same matrix as burnImage, built now and captured by the dialog's OK handler.
                    final Matrix transform = new Matrix();
                    transform.preTranslate(getLeft() + getImageInitialPosition().x - ((ZoomDrawView)_mainView).getScreenX(), getTop() + getImageInitialPosition().y - ((ZoomDrawView)_mainView).getScreenY());
                    transform.preRotate((float) _degrees, getScaledImageWidth() / 2f, getScaledImageHeight() / 2f);            
                    transform.preScale(_ratioX * _rawRatioX, _ratioY * _rawRatioY);
                    // With the host's EFFECT flag set, burning waits for confirmation, and the
                    // control is removed only on OK; Cancel leaves it.
                    if (((ZoomDrawView) _mainView).EFFECT){
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(R.string.StickerBurnTitleEffect);                              
                        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    ((ZoomDrawView)_mainView).setBgSticker(_imageBitmap, transform);
                                    deleteControl(); 
                                }
                            });
                        builder.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {}
                            });
                        builder.setMessage(R.string.StickerBurnMessage);
                        AlertDialog alert = builder.create();
                        alert.show();                           
                    }
                    else {
                        ((ZoomDrawView)_mainView).setBgSticker(_imageBitmap, transform);
                        deleteControl();                            
                    }
                }
            }       
			
			// Commits a scale drag: the margins take the frozen corner's shift, and each raw ratio
			// is multiplied into its committed ratio and reset to 1, leaving the drawn size
			// unchanged. Example: _ratioX 1.0 with raw 1.2 becomes 1.2 with raw 1.
			if(_currentState == State.SCALING) {

				final float marginDeltaX = _freezedCorner.x - getCurrentPositionOfFreezedCorner().x;
				final float marginDeltaY = _freezedCorner.y - getCurrentPositionOfFreezedCorner().y;
				
				_initialMarginLeft += marginDeltaX;
				_initialMarginTop += marginDeltaY;
				
				_scalingRatio *= _rawScalingRatio;
				_ratioX *= _rawRatioX;
				_ratioY *= _rawRatioY;		
				
				_rawScalingRatio = 1f;
				_rawRatioX = 1f;
				_rawRatioY = 1f;
								
			} else if(_currentState == State.MOVING) {
				
				// Commits the offset from the last scroll of the move.
				_initialMarginLeft += _marginLeftDelta;
				_initialMarginTop += _marginTopDelta;				
			}
			
			_currentState = State.QUITE;				
			// Restarts the idle timer from this release.
			_handler.removeCallbacks(_controlsFader);
			_handler.postDelayed(_controlsFader, _timeoutHideControls);
			_marginLeftDelta = 0;
			_marginTopDelta = 0;
			retVal = true;
			
		}
		else {
			retVal = _gestureDetector.onTouchEvent(event);
		}
		return retVal;
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {		
		
		super.onDraw(canvas);
		
		// Nothing is drawn until a bitmap is set; later draws go on top, so the controls overlay
		// the image.
		if(_backgroundBitmap != null) {			
			
			drawBackground(canvas);
			drawImage(canvas);
			drawCircle(canvas);
			drawScaleMarkers(canvas);
			drawCloseButton(canvas);
			drawSaveButton(canvas);
			drawBurnButton(canvas);

		} 		
	}
	
	private void drawBackground(Canvas canvas) {		
		Rect srcRect = new Rect(0, 0, (int) getScaledBackgroundSize(), (int) getScaledBackgroundSize());	
		Rect dstRect = srcRect;
		canvas.drawBitmap(_backgroundBitmap, srcRect, dstRect, _paint);
	}
	
	/**
	 * Applies the same three steps as getImageCornerPosition, so the markers land on the drawn
	 * corners.
	 */
	private void drawImage(Canvas canvas) {
		transform = new Matrix();
		transform.preTranslate(getImageInitialPosition().x, getImageInitialPosition().y);
		transform.preRotate((float)_degrees, getScaledImageWidth() / 2f, getScaledImageHeight() / 2f);				
		transform.preScale(_ratioX * _rawRatioX, _ratioY * _rawRatioY);
		
		canvas.drawBitmap(_imageBitmap, transform, null);
	}
	
	/**
	 * Draws the circle through the scaled bitmap's corners, centred on the scaled background, with
	 * the rotate handles at the canonical angle and opposite it.
	 */
	private void drawCircle(Canvas canvas) {		
	
		final int radius = (int) Math.sqrt(Math.pow(getScaledImageWidth()  / 2f, 2) + Math.pow(getScaledImageHeight() / 2f, 2));		
		
		canvas.drawCircle(getBackgroundCenterX() * _scalingRatio * _rawScalingRatio, getBackgroundCenterY() * _scalingRatio * _rawScalingRatio, radius, _circlePaint);		
		Point pointOrig = getSmallCirclePosition(_canonicalDegrees);		
		Point pointDupl = getSmallCirclePosition(_canonicalDegrees + 180d);

		canvas.drawCircle(pointOrig.x, pointOrig.y, 12f, _smallCirclePaint);
		if(DUPLICATE_SMALL_CIRCLE) {
			canvas.drawCircle(pointDupl.x, pointDupl.y, 12f, _smallCirclePaint);				
		}
	}
	
	/**
	 * The bottom-right marker gets its own colour because dragging it keeps the aspect ratio.
	 */
	private void drawScaleMarkers(Canvas canvas) {
		RectF rectLT = getScaleMarkerRect(getImageCornerPosition(Corner.LEFT_TOP));
		RectF rectLB = getScaleMarkerRect(getImageCornerPosition(Corner.LEFT_BOTTOM));
		RectF rectRT = getScaleMarkerRect(getImageCornerPosition(Corner.RIGHT_TOP));
		RectF rectRB = getScaleMarkerRect(getImageCornerPosition(Corner.RIGHT_BOTTOM));
		
		canvas.drawRect(rectLT, _scalingMakersPaint);
		canvas.drawRect(rectLB, _scalingMakersPaint);
		canvas.drawRect(rectRT, _scalingMakersPaint);
		canvas.drawRect(rectRB, _symmetricScalingMarkerPaint);
	}	
	
	private void drawCloseButton(Canvas canvas) {		
		
		// Draws an X inset by 2 pixels within the close button's hit area.
		Rect rect = getBoundingBox(getRectCloseButton(), -2); 
		canvas.drawLine(rect.left, rect.top, rect.right, rect.bottom, _closeButtonPaint);
		canvas.drawLine(rect.right, rect.top, rect.left, rect.bottom, _closeButtonPaint);
	}

	private void drawSaveButton(Canvas canvas) {		
		
		// Draws the same X shape as the close button, in the save colour, at the top-left.
		Rect rect = getBoundingBox(getRectSaveButton(), -2); 
		canvas.drawLine(rect.left, rect.top, rect.right, rect.bottom, _saveButtonPaint);
		canvas.drawLine(rect.right, rect.top, rect.left, rect.bottom, _saveButtonPaint);

	}
	
	private void drawBurnButton(Canvas canvas) {
        // Draws two slanted strokes in the save colour inside the bottom-right hit area.
        Rect rect = getBoundingBox(getRectBurnButton(), -2); 
        canvas.drawLine(rect.left, rect.top+(CLOSE_BUTTON_SIZE/2), rect.right-(CLOSE_BUTTON_SIZE/2), rect.bottom, _saveButtonPaint);
        canvas.drawLine(rect.right, rect.top, rect.left+(CLOSE_BUTTON_SIZE/2), rect.bottom, _saveButtonPaint);		
	}
	
	
	private Rect getRectCloseButton() {
		// Top-right square; adding 0.5 before the cast rounds the scaled size to the nearest
		// pixel.
		int left = (int) (getScaledBackgroundSize() - CLOSE_BUTTON_SIZE + 0.5f);
		int top = 0;
		int right = left + CLOSE_BUTTON_SIZE;
		int bottom = top + CLOSE_BUTTON_SIZE; 

		return new Rect(left, top, right, bottom);
	}

	private Rect getRectSaveButton() {
		int left = 0;
		int top = 0;
		int right = left + CLOSE_BUTTON_SIZE;
		int bottom = top + CLOSE_BUTTON_SIZE; 

		return new Rect(left, top, right, bottom);
	}	

    /**
     * Bottom-right square, placed the same way on both axes.
     */
    private Rect getRectBurnButton() {
        int left = (int) (getScaledBackgroundSize() - CLOSE_BUTTON_SIZE + 0.5f);
        int top = (int) (getScaledBackgroundSize() - CLOSE_BUTTON_SIZE + 0.5f);
        int right = left + CLOSE_BUTTON_SIZE;
        int bottom = top + CLOSE_BUTTON_SIZE; 
    
        return new Rect(left, top, right, bottom);
    }    
	
	/**
	 * Screen x of the scaled background centre, the pivot for rotating raw touch coordinates in
	 * calculateDeltas.
	 */
	private int getRawCenterX() {
		int[] array = new int[2];
		this.getLocationOnScreen(array);
		return (int)(array[0] + getBackgroundCenterX() * _scalingRatio * _rawScalingRatio);
	}
	
	private int getRawCenterY() {
		int[] array = new int[2];
		this.getLocationOnScreen(array);
		return (int)(array[1] + getBackgroundCenterY() * _scalingRatio * _rawScalingRatio);
	}		
		
	/**
	 * Records the tap, wakes faded controls and picks a state: rotate handles first, then scale
	 * markers, then anywhere in the view moves it. Returning false leaves the state unchanged,
	 * and, as usual for Android views, the rest of that gesture is not delivered.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		
		boolean retVal = false;
		
		_tappedX = e.getX();
		_tappedY = e.getY();	
		
		if(_controlsHided) {
			_controlsHided = false;
			// Drops any pending fade steps first so they cannot work against the brightening.
			_handler.removeCallbacksAndMessages(null);
			brightenControls();
		}
		
		if(isTappedOnCircle()) {
			_currentState = State.ROTATING;
		} else if(isTappedOnScaleMarker()) {
			_currentState = State.SCALING;
			// Must follow isTappedOnScaleMarker, which sets the marker that picks the opposite
			// corner.
			_freezedCorner = getCurrentPositionOfFreezedCorner();
		} else if((_tappedX < getScaledBackgroundSize()) && (_tappedY < getScaledBackgroundSize())) {
			_currentState = State.MOVING;
		} else {
			return retVal;
		}
		
		retVal = true;				
		
		return retVal;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Ignores the parent's constraints and sizes the view to the scaled background square.
		this.setMeasuredDimension((int) getScaledBackgroundSize(), (int) getScaledBackgroundSize());
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		// e1 is the gesture's down event and e2 the current one; the state chosen by onDown
		// decides what changes before the redraw.
		_tappedX = e2.getX();
		_tappedY = e2.getY();
		
		if(_currentState == State.SCALING) {	
							
			calculateDeltas(e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY());

			// The raw ratio is the committed size plus the drag, over the committed size: width
			// 100 and deltaX 20 give 1.2.
			_rawRatioX = (getImageWidthBeforeScaling() + _deltaX) / getImageWidthBeforeScaling();
			_rawRatioY = (getImageHeightBeforeScaling() + _deltaY) / getImageHeightBeforeScaling();				
						
			if(_activeScalingMarker == Corner.RIGHT_BOTTOM) {
				// The bottom-right marker scales uniformly, using the smaller of the two ratios.
				_rawRatioX = _rawRatioY = Math.min(_rawRatioX, _rawRatioY);
			}

			// The new background side is the scaled half-diagonal doubled plus 24: 120 by 72 gives
			// radius 69 and side 162, so from a committed 140 the raw scale is about 1.157.
			final int radius = (int) Math.sqrt(Math.pow(getScaledImageWidth()  / 2f, 2) + Math.pow(getScaledImageHeight() / 2f, 2));
			final float backgroundSizeAfterScaling = radius * 2 + 24;				

			_rawScalingRatio = backgroundSizeAfterScaling / getBackgroundSizeBeforeScaling();				
			
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) getLayoutParams();			

			// Corner positions are relative to the view, so shifting the margins by how far the
			// frozen corner moved inside the view keeps it fixed on screen.
			final float marginDeltaX = _freezedCorner.x - getCurrentPositionOfFreezedCorner().x;
			final float marginDeltaY = _freezedCorner.y - getCurrentPositionOfFreezedCorner().y;
			
			lParams.leftMargin = (int) (_initialMarginLeft + marginDeltaX);			
			lParams.topMargin = (int) (_initialMarginTop + marginDeltaY);
			
			lParams.width = (int)getScaledBackgroundSize();
			lParams.height = (int)getScaledBackgroundSize();
			
			this.setLayoutParams(lParams);

		} else if(_currentState == State.ROTATING){
			setDegrees();			
		
		} else if(_currentState == State.MOVING){
			
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) getLayoutParams();
			
			// Raw screen coordinates are used because the view itself moves, which would shift
			// local coordinates under the finger.
			_marginLeftDelta = (int) e2.getRawX() - (int) e1.getRawX();
			_marginTopDelta = (int) e2.getRawY() - (int) e1.getRawY();			

			lParams.leftMargin = _initialMarginLeft + _marginLeftDelta;
			lParams.topMargin = _initialMarginTop + _marginTopDelta;
			
			this.setLayoutParams(lParams);
			this.requestLayout();
			
		}
		invalidate();	
						
		return true;
	}
	
	/**
	 * Returns the corner diagonal to the active marker, or (0, 0) if no marker has been hit.
	 */
	private PointF getCurrentPositionOfFreezedCorner() {
		
		PointF result = new PointF(0, 0);
		
		if(_activeScalingMarker == Corner.LEFT_TOP) {
			result = getImageCornerPosition(Corner.RIGHT_BOTTOM);			
		} else if(_activeScalingMarker == Corner.LEFT_BOTTOM) {
			result = getImageCornerPosition(Corner.RIGHT_TOP);			
		} else if(_activeScalingMarker == Corner.RIGHT_TOP) {
			result = getImageCornerPosition(Corner.LEFT_BOTTOM);			
		} else if(_activeScalingMarker == Corner.RIGHT_BOTTOM) {
			result = getImageCornerPosition(Corner.LEFT_TOP);			
		}
		
		return result;
		
	}
	
	/**
	 * Rotates both raw points by minus the angle about the screen-space centre, so their
	 * difference is finger motion along the image's own axes, then flips signs so outward motion
	 * from the active corner is positive. Example: dragging LEFT_TOP by (-10, -10) at angle 0
	 * gives deltas (10, 10), enlarging the image.
	 */
	private void calculateDeltas(float fromX, float fromY, float toX, float toY) {		

		float points1[] = new float[] { fromX, fromY };
		float points2[] = new float[] { toX, toY };
		
		Matrix m = new Matrix();
		m.preRotate((float) (-1d * _degrees), getRawCenterX(), getRawCenterY());
		m.mapPoints(points1);
		m.mapPoints(points2);
		
		_deltaX = points2[0] - points1[0];
		_deltaY = points2[1] - points1[1];
		
		if(_activeScalingMarker == Corner.LEFT_TOP) {
			_deltaX *= -1f;
			_deltaY *= -1f;
		} else if(_activeScalingMarker == Corner.LEFT_BOTTOM) {
			_deltaX *= -1f;							
		} else if(_activeScalingMarker == Corner.RIGHT_BOTTOM) {
							
		} else if(_activeScalingMarker == Corner.RIGHT_TOP) {	
			_deltaY *= -1f;							
		}
	
	}	
	
	@Override
	public void onShowPress(MotionEvent e) {		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Receives the control when its save button is released.
	 */
	public interface OnEditTextControlListener {
        public void editTextObject(TextControlView textControlView);
    }	
	
	/**
	 * Runs after the idle timeout and fades only while no gesture is active and the controls have
	 * not already been faded.
	 */
	class ControlsFader implements Runnable {

		@Override
		public void run() {
					                        
			if(_currentState == State.QUITE && !_controlsHided) {
				_controlsHided = true;
				fadeControls();		
			}                     
			
		}		
		
	}
	
	/**
	 * Bitmap corners, each carrying a scale marker.
	 */
	private enum Corner {
		LEFT_TOP,
		LEFT_BOTTOM,
		RIGHT_TOP,
		RIGHT_BOTTOM
	};
	
	/**
	 * Which rotate handle is being dragged; BOTTOM turns both angles by 180.
	 */
	private enum RotateMarker{
		TOP,
		BOTTOM		
	}
	
	private enum State {
		/**
		 * QUITE is the idle state between gestures.
		 */
		QUITE,
		SCALING,
		ROTATING,
		MOVING;
	}	
	
}
