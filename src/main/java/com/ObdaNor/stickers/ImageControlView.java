/*
 * Shows a sticker bitmap that the user can move, rotate and resize on top of a ZoomDrawView, then
 * commit or discard. The view is a transparent square whose side is the diagonal of the scaled
 * image plus 24 px. Around the image it draws a circle with two rotation handles, four corner
 * scale markers, a close cross and a save tick. Release events are handled directly in
 * onTouchEvent; other events go through a GestureDetector to onDown, which picks the mode, and
 * onScroll, which applies it by changing rotation, scale ratios or RelativeLayout margins. A
 * Handler fades the controls after idle time, and a touch brings them back.
 */
package com.ObdaNor.stickers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ObdaNor.R;

import in.alvonix.zoomdraw.ZoomDrawView;

public class ImageControlView extends View implements
		GestureDetector.OnGestureListener {

	/**
	 * Receives every touch event except ACTION_UP and calls back onDown and onScroll on this view.
	 */
	private GestureDetector _gestureDetector;

	/**
	 * QUITE means no gesture is active; onDown picks one of the other three modes, and every
	 * ACTION_UP returns to QUITE.
	 */
	private enum State {
		QUITE, SCALING, ROTATING, MOVING
	}
	/**
	 * Records which rotation handle was grabbed; BOTTOM makes setDegrees add 180 so the image's
	 * top stays opposite the finger.
	 */
	private enum RotateMarker {
		TOP, BOTTOM
	}
	private enum Corner {
		LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
	}

	/**
	 * When true, onTouchEvent returns false at once, so this view takes no part in touch handling.
	 */
	private boolean STOPPED = false;

	private static final boolean DUPLICATE_SMALL_CIRCLE = true;

	// colors
	private static final int BIG_CIRCLE_COLOR = Color.argb(192, 143, 211, 111);
	private static final int SMALL_CIRCLE_COLOR = Color
			.argb(192, 139, 105, 105);
	private static final int SCALE_MARKERS_COLOR = Color.argb(192, 144, 176,
			204);
	private static final int SCALE_MARKERS_KEEP_ASPECT_COLOR = Color.argb(192,
			120, 133, 13);
	private static final int CLOSE_BUTTON_COLOR = Color.argb(192, 255, 0, 0);
	private static final int SAVE_BUTTON_COLOR = Color.argb(192, 0, 255, 0);

	/**
	 * Side length of the close and save buttons. It is static and each constructor overwrites it,
	 * so all instances share the value from the last one built.
	 */
	private static int CLOSE_BUTTON_SIZE = 42;

	private State _currentState = State.QUITE;
	private RotateMarker _activeRotateMarker;
	private Corner _activeScalingMarker;
	/**
	 * Position, in view coordinates, of the corner opposite the grabbed scale marker when scaling
	 * began; the view is shifted so that this corner stays put on screen.
	 */
	private PointF _freezedCorner;

	/**
	 * Rebuilt on each drawImage call; it maps bitmap pixels to view coordinates for the current
	 * rotation and scale.
	 */
	public Matrix transform;

	/**
	 * Transparent square that sets the view's base size; it stays null until setBitmap or
	 * loadImageFromDrawable runs, and drawing and touch handling are skipped until then.
	 */
	private Bitmap _backgroundBitmap;
	private Bitmap _imageBitmap;

	private Paint _circlePaint;
	private Paint _smallCirclePaint;
	private Paint _scalingMakersPaint;
	private Paint _symmetricScalingMarkerPaint;
	private Paint _closeButtonPaint;
	private Paint _saveButtonPaint;
	private Paint _paint = new Paint();

	private int _marginLeftDelta;
	private int _marginTopDelta;

	/**
	 * Committed background scale. The raw counterpart holds the factor of the scaling gesture in
	 * progress, and the effective size uses their product. ACTION_UP multiplies the raw value into
	 * the committed one and resets raw to 1.
	 */
	private float _scalingRatio = 1;
	/**
	 * Committed horizontal and vertical image scale; the raw pair below follows the same commit
	 * rule as the background ratios.
	 */
	private float _ratioX = 1;
	private float _ratioY = 1;

	private float _rawScalingRatio = 1;
	private float _rawRatioX = 1;
	private float _rawRatioY = 1;

	/**
	 * Drag distance along the image's own axes, with the sign flipped where needed so that moving
	 * away from the grabbed corner is positive.
	 */
	private float _deltaX = 0;
	private float _deltaY = 0;

	private double _degrees = 0; // angle of image, measured from up, and
									// clockwise
	private double _canonicalDegrees = 90; // angle of image, measured from
											// right, and counter clockwise

	private int _circleRadius;

	/**
	 * Last touch position in view coordinates, set in onDown and on each onScroll; hit tests and
	 * setDegrees read it.
	 */
	private float _tappedX;
	private float _tappedY;

	/**
	 * Must be a ZoomDrawView, since it is cast to that type wherever it is used.
	 */
	private View _mainView;

	private int _markerSize = 10; // half the side of each scale marker,
									// in pixels
	private int _smallCircleRadius = 12;
	/**
	 * Committed margins of this view inside its RelativeLayout parent; drags set the margins to
	 * these values plus a delta and fold the delta in on release.
	 */
	private int _initialMarginLeft = 50;
	private int _initialMarginTop = 200;

	private OnClickListener mListener;
	private Context mContext;
	/**
	 * Runs the fade timer and the one-step alpha changes on the thread that created the view.
	 */
	private Handler _handler = new Handler();
	private ControlsFader _controlsFader = new ControlsFader();
	/**
	 * Set once the fader has started fading; onDown uses it to decide whether to brighten the
	 * controls again.
	 */
	private boolean _controlsHided = false;
	/**
	 * Milliseconds of idle time after a release, or after construction, before the controls fade.
	 */
	private int _timeoutHideControls = 2500;

	/**
	 * All sizes follow screen density: at 480 dpi _markerSize is 48, the small circle radius is 48
	 * and CLOSE_BUTTON_SIZE is 78. The view adds itself to ImageControlList, which deleteControl
	 * undoes, and it starts the first fade timer.
	 */
	public ImageControlView(Context context, AttributeSet attrs,
			View.OnClickListener listener, View view) {
		super(context, attrs);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);

		wm.getDefaultDisplay().getMetrics(dm);
		_markerSize = dm.densityDpi / 10;
		_smallCircleRadius = _markerSize;
		CLOSE_BUTTON_SIZE = _markerSize + 30;

		_mainView = view;
		((ZoomDrawView) _mainView).ImageControlList.add(this);
		mListener = listener;
		mContext = context;
		_gestureDetector = new GestureDetector(this);

		createPaints();
		_handler.postDelayed(_controlsFader, _timeoutHideControls);
	}

	/**
	 * Fades by posting one runnable per alpha step, 1 ms apart. From alpha 192 it posts 192 steps
	 * at startTime+1 through startTime+192, each lowering alpha by 1, so the controls disappear in
	 * about 192 ms.
	 */
	private void fadeControls() {
		final int alpha = _scalingMakersPaint.getAlpha();
		long startTime = SystemClock.uptimeMillis();

		for (int i = alpha; i > 0; i--) {
			_handler.postAtTime(new Runnable() {

				@Override
				public void run() {
					changeScalingMarkersAlphaByValue(-1);
				}
			}, startTime + (alpha - i + 1));
		}

	}

	/**
	 * Every paint is set to the markers paint's alpha plus value, so all six paints end up with
	 * the same alpha whatever they held before.
	 */
	private void changeScalingMarkersAlphaByValue(int value) {
		int alpha = _scalingMakersPaint.getAlpha();
		_scalingMakersPaint.setAlpha(alpha + value);
		_smallCirclePaint.setAlpha(alpha + value);
		_symmetricScalingMarkerPaint.setAlpha(alpha + value);
		_circlePaint.setAlpha(alpha + value);
		_closeButtonPaint.setAlpha(alpha + value);
		_saveButtonPaint.setAlpha(alpha + value);
		invalidate();
	}

	/**
	 * Sets all control paints to fully transparent in a single step, without the stepped fade.
	 */
	private void hideControls() {
		_scalingMakersPaint.setAlpha(0);
		_smallCirclePaint.setAlpha(0);
		_symmetricScalingMarkerPaint.setAlpha(0);
		_circlePaint.setAlpha(0);
		_closeButtonPaint.setAlpha(0);
		_saveButtonPaint.setAlpha(0);
		invalidate();
	}

	/**
	 * Mirror of fadeControls: posts one +1 step per millisecond from the current alpha up to 192.
	 * onDown cancels pending callbacks first, so fade steps still queued cannot undo the
	 * brightening.
	 */
	private void brightenControls() {
		final int alpha = _scalingMakersPaint.getAlpha();
		long startTime = SystemClock.uptimeMillis();

		for (int i = alpha; i < 192; i++) {
			_handler.postAtTime(new Runnable() {

				@Override
				public void run() {
					changeScalingMarkersAlphaByValue(1);
				}
			}, startTime + (i - alpha + 1));
		}

	}

	/**
	 * Fades only when no gesture is active and the controls are not already hidden; setting the
	 * flag first keeps a second run from starting another fade.
	 */
	class ControlsFader implements Runnable {

		@Override
		public void run() {
			if (_currentState == State.QUITE && !_controlsHided) {
				_controlsHided = true;
				fadeControls();
			}
		}

	}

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
		_smallCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	private void createScalingMarkersPaint() {
		_scalingMakersPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_scalingMakersPaint.setColor(SCALE_MARKERS_COLOR);
		_scalingMakersPaint.setStyle(Paint.Style.FILL);
	}

	private void createSymmetricScalingMarkerPaint() {
		_symmetricScalingMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_symmetricScalingMarkerPaint.setColor(SCALE_MARKERS_KEEP_ASPECT_COLOR);
		_symmetricScalingMarkerPaint.setStyle(Paint.Style.FILL);
	}

	private void createCirclePaint() {
		_circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_circlePaint.setColor(BIG_CIRCLE_COLOR);
		_circlePaint.setStyle(Paint.Style.STROKE);
		_circlePaint.setStrokeWidth(5);
	}

	private void createCloseButtonPaint() {
		_closeButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_closeButtonPaint.setColor(CLOSE_BUTTON_COLOR);
		_closeButtonPaint.setStyle(Paint.Style.STROKE);
		_closeButtonPaint.setStrokeWidth(4);
		_closeButtonPaint.setStrokeCap(Paint.Cap.BUTT);
	}

	private void createSaveButtonPaint() {
		_saveButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_saveButtonPaint.setColor(SAVE_BUTTON_COLOR);
		_saveButtonPaint.setStyle(Paint.Style.STROKE);
		_saveButtonPaint.setStrokeWidth(7);
		_saveButtonPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * The circle radius is half the bitmap diagonal, computed with integer halves: a 200x100 image
	 * gives sqrt(100²+50²) = 111, so the background becomes 246x246.
	 */
	public void loadImageFromDrawable(int drawableId) {
		Resources resources = getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableId);
		_circleRadius = (int) Math.sqrt(Math.pow(bitmap.getWidth() / 2, 2)
				+ Math.pow(bitmap.getHeight() / 2, 2));
		_imageBitmap = bitmap;
		createBackgroundBitmap();
		invalidate();
	}

	/**
	 * Same sizing as loadImageFromDrawable for a bitmap supplied by the caller; one of the two
	 * must run before the view can draw or take touches.
	 */
	public void setBitmap(Bitmap bitmap) {
		_circleRadius = (int) Math.sqrt(Math.pow(bitmap.getWidth() / 2, 2)
				+ Math.pow(bitmap.getHeight() / 2, 2));
		_imageBitmap = bitmap;
		createBackgroundBitmap();
		invalidate();
	}

	public Bitmap getBitmap() {
		return _imageBitmap;
	}

	/**
	 * The extra 24 px leave 12 px on each side of the circle, enough room for the 24 px handle hit
	 * squares.
	 */
	private void createBackgroundBitmap() {
		_backgroundBitmap = Bitmap.createBitmap(getCircleDiameter() + 24,
				getCircleDiameter() + 24, Bitmap.Config.ARGB_8888);

		_backgroundBitmap.eraseColor(Color.TRANSPARENT);
	}

	private int getBackgroundCenterX() {
		return _backgroundBitmap.getWidth() / 2;
	}

	private int getBackgroundCenterY() {
		return _backgroundBitmap.getHeight() / 2;
	}

	/**
	 * Current side length of the view, including any scaling gesture in progress; measuring,
	 * layout and button placement all use it.
	 */
	private float getScaledBackgroundSize() {
		return _backgroundBitmap.getWidth() * _scalingRatio * _rawScalingRatio;
	}

	private float getBackgroundSize() {
		return _backgroundBitmap.getWidth();
	}

	private float getBackgroundSizeBeforeScaling() {
		return _backgroundBitmap.getWidth() * _scalingRatio;
	}

	private float getScaledImageWidth() {
		return _imageBitmap.getWidth() * _ratioX * _rawRatioX;
	}

	private float getScaledImageHeight() {
		return _imageBitmap.getHeight() * _ratioY * _rawRatioY;
	}

	private float getImageWidthBeforeScaling() {
		return _imageBitmap.getWidth() * _ratioX;
	}

	private float getImageHeightBeforeScaling() {
		return _imageBitmap.getHeight() * _ratioY;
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
	 * The angle is counterclockwise from the right, as in _canonicalDegrees. The radius is half
	 * the scaled image diagonal and the centre is the scaled background centre, and y is flipped
	 * because screen y grows downward. For example, 90 degrees gives (cx, cy - r), the top of the
	 * circle, and 270 gives (cx, cy + r).
	 */
	private Point getSmallCirclePosition(double angle) {
		double radians = Math.toRadians(angle);
		int newRadius = (int) Math.sqrt(Math.pow(getScaledImageWidth() / 2, 2)
				+ Math.pow(getScaledImageHeight() / 2, 2));

		double x = newRadius * Math.cos(radians) + getBackgroundCenterX()
				* _scalingRatio * _rawScalingRatio;
		double y = Math.abs(newRadius * Math.sin(radians) - getBackgroundCenterY()
				* _scalingRatio * _rawScalingRatio);
		Point point = new Point((int) x, (int) y);

		return point;
	}

	/**
	 * Hit square of 24x24 around a handle, independent of the drawn radius; callers widen it
	 * further.
	 */
	private Rect getSmallCircleRect(double angle) {
		Point pos = getSmallCirclePosition(angle);
		return new Rect(pos.x - 12, pos.y - 12, pos.x + 12, pos.y + 12);
	}

	

	/**
	 * Measures the angle from the background centre to the touch, with deltaY taken as positive
	 * upward. The clockwise-from-up angle is atan(dx/dy), plus 180 below the centre: a touch due
	 * right gives atan(+inf) = 90, and dx = dy = -10 gives 45 + 180 = 225. The canonical angle is
	 * atan(dy/dx), plus 180 left of the centre. Results can leave 0 to 360, which the trigonometry
	 * callers accept.
	 */
	private void setDegrees() {

		double x0 = (_backgroundBitmap.getWidth() / 2) * _scalingRatio;
		double y0 = (_backgroundBitmap.getHeight() / 2)
				* _scalingRatio;

		double deltaX = _tappedX - x0;
		double deltaY = y0 - _tappedY;

		double tg = deltaX / deltaY;
		double angrad = Math.atan(tg);

		if (deltaY >= 0)
			_degrees = Math.toDegrees(angrad);
		else
			_degrees = Math.toDegrees(angrad) + 180;

		if (_activeRotateMarker == RotateMarker.BOTTOM) {
			_degrees += 180;
		}

		angrad = Math.atan(deltaY / deltaX);
		if (deltaX >= 0)
			_canonicalDegrees = Math.toDegrees(angrad);
		else
			_canonicalDegrees = Math.toDegrees(angrad) + 180;

		if (_activeRotateMarker == RotateMarker.BOTTOM) {
			_canonicalDegrees += 180;
		}

	}

	/**
	 * Both handle squares are widened by 10 px on each side. If both contain the tap, BOTTOM wins
	 * because it is assigned last.
	 */
	private boolean isTappedOnCircle() {
		int addition = 10;
		boolean tappedOnTopCircle = getBoundingBox(
				getSmallCircleRect(_canonicalDegrees), addition).contains(
				(int) _tappedX, (int) _tappedY);

		if (tappedOnTopCircle) {
			_activeRotateMarker = RotateMarker.TOP;
		}

		boolean tappedOnBottomCircle = getBoundingBox(
				getSmallCircleRect(_canonicalDegrees + 180), addition).contains(
				(int) _tappedX, (int) _tappedY);

		if (tappedOnBottomCircle) {
			_activeRotateMarker = RotateMarker.BOTTOM;
		}

		return tappedOnTopCircle || tappedOnBottomCircle;
	}

	private boolean isTappedOnCloseButton(int tapAreaX, int tapAreaY) {
		return getRectCloseButton().contains(tapAreaX, tapAreaY);
	}

	private boolean isTappedOnSaveButton(int tapAreaX, int tapAreaY) {
		return getRectSaveButton().contains(tapAreaX, tapAreaY);
	}

	/**
	 * Removes every pending fade or alpha step before detaching. Any exception, such as a parent
	 * that is missing or not a RelativeLayout, is swallowed; if removeView throws, the
	 * ImageControlList removal that follows does not run.
	 */
	public void deleteControl() {
		_handler.removeCallbacksAndMessages(null);
		try {
			RelativeLayout relativeLayout = (RelativeLayout) getParent();
			relativeLayout.removeView(this);
			((ZoomDrawView) _mainView).ImageControlList.remove(this);

		} catch (Exception e) {
			
		}
	}

	/**
	 * Top-left of the scaled image when centred in the scaled background: a 246 background with a
	 * 200x100 image gives (23, 73).
	 */
	private PointF getImageInitialPosition() {
		float x = (getScaledBackgroundSize() - getScaledImageWidth()) / 2;
		float y = (getScaledBackgroundSize() - getScaledImageHeight()) / 2;

		return new PointF(x, y);
	}


	/**
	 * A positive addition grows the rectangle on all four sides and a negative one shrinks it.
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
	 * Maps an unscaled bitmap corner through the same matrix steps as drawImage, so the markers
	 * follow the drawn image. With 200x100, ratios of 1 and 0 degrees, RIGHT_BOTTOM (200,100) plus
	 * offset (23,73) gives (223,173).
	 */
	private PointF getImageCornerPosition(Corner corner) {
		float[] points = { 0, 0 };

		if (corner == Corner.LEFT_BOTTOM || corner == Corner.RIGHT_BOTTOM) {
			points[1] += getImageHeight();
		}

		if (corner == Corner.RIGHT_BOTTOM || corner == Corner.RIGHT_TOP) {
			points[0] += getImageWidth();
		}

		Matrix matrix = new Matrix();
		matrix.preTranslate(getImageInitialPosition().x,
				getImageInitialPosition().y);
		matrix.preRotate((float) _degrees, getScaledImageWidth() / 2,
				getScaledImageHeight() / 2);
		matrix.preScale(_ratioX * _rawRatioX, _ratioY * _rawRatioY);

		matrix.mapPoints(points);

		return new PointF(points[0], points[1]);
	}

	private RectF getScaleMarkerRect(PointF point) {
		return new RectF(point.x - _markerSize, point.y - _markerSize, point.x
				+ _markerSize, point.y + _markerSize);
	}

	/**
	 * Markers are checked in a fixed order and the first hit sets _activeScalingMarker; each hit
	 * area is the marker square widened by 10 px.
	 */
	private boolean isTappedOnScaleMarker() {
		boolean tapped = true;
		int addition = 10;

		RectF left_top = getBoundingBox(
				getScaleMarkerRect(getImageCornerPosition(Corner.LEFT_TOP)),
				addition);
		RectF left_bottom = getBoundingBox(
				getScaleMarkerRect(getImageCornerPosition(Corner.LEFT_BOTTOM)),
				addition);
		RectF right_top = getBoundingBox(
				getScaleMarkerRect(getImageCornerPosition(Corner.RIGHT_TOP)),
				addition);
		RectF right_bottom = getBoundingBox(
				getScaleMarkerRect(getImageCornerPosition(Corner.RIGHT_BOTTOM)),
				addition);

		if (left_top.contains(_tappedX, _tappedY)) {
			_activeScalingMarker = Corner.LEFT_TOP;
		} else if (left_bottom.contains(_tappedX, _tappedY)) {
			_activeScalingMarker = Corner.LEFT_BOTTOM;
		} else if (right_top.contains(_tappedX, _tappedY)) {
			_activeScalingMarker = Corner.RIGHT_TOP;
		} else if (right_bottom.contains(_tappedX, _tappedY)) {
			_activeScalingMarker = Corner.RIGHT_BOTTOM;
		} else {
			tapped = false;
		}

		return tapped;
	}
	/**
	 * Builds the drawImage transform in the ZoomDrawView's coordinates: the view's left and top
	 * plus the image offset, minus the parent's getScreenX/getScreenY. It hands the bitmap and
	 * matrix to setBgSticker. If building the matrix throws, setBgSticker still receives the
	 * partly built matrix.
	 */
	public void burnImage() {
		Matrix tr=new Matrix();
		
		try
		{
		tr.preTranslate(
				getLeft() + getImageInitialPosition().x
				- ((ZoomDrawView) _mainView).getScreenX(),
				getTop()
				+ getImageInitialPosition().y
				- ((ZoomDrawView) _mainView)
				.getScreenY());
		tr.preRotate((float) _degrees,
				getScaledImageWidth() / 2,
				getScaledImageHeight() / 2);
		tr.preScale(_ratioX * _rawRatioX, _ratioY * _rawRatioY);
		}
		catch(Exception e)
		{	
		}
			((ZoomDrawView) _mainView)
			.setBgSticker(
					_imageBitmap,tr);
	}
	/**
	 * ACTION_UP is handled here and never reaches the GestureDetector; every other action is
	 * delegated to it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {

		if (STOPPED) {
			return false;
		}

		boolean isHandled = false;

		if (_backgroundBitmap == null) {
			return false;
		}

		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

			// Delete button
			if (isTappedOnCloseButton((int) motionEvent.getX(),
					(int) motionEvent.getY())) {
				// A button acts only if both the release point and the last tracked touch point
				// lie inside it, so a drag that merely ends over a button does nothing.
				if (isTappedOnCloseButton((int) _tappedX, (int) _tappedY)) {
					deleteControl();
				}
			}

			// Save button
			if (isTappedOnSaveButton((int) motionEvent.getX(),
					(int) motionEvent.getY())) {
				if (isTappedOnSaveButton((int) _tappedX, (int) _tappedY)) {
					
					// The matrix is built and made final at release time, so the dialog callback
					// uses the placement as it was at that moment.
					final Matrix tr=new Matrix();
					tr.preTranslate(
							getLeft() + getImageInitialPosition().x
							- ((ZoomDrawView) _mainView).getScreenX(),
							getTop()
							+ getImageInitialPosition().y
							- ((ZoomDrawView) _mainView)
							.getScreenY());
					tr.preRotate((float) _degrees,
							getScaledImageWidth() / 2,
							getScaledImageHeight() / 2);
					tr.preScale(_ratioX * _rawRatioX, _ratioY * _rawRatioY);
					
					// When the ZoomDrawView's EFFECT flag is set, the user must confirm before the
					// sticker is committed; Cancel leaves the control in place.
					if(((ZoomDrawView) _mainView).EFFECT)
					{
				        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				        builder.setTitle(R.string.StickerBurnTitleEffect);
				      
				        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {
				                   
				           ((ZoomDrawView) _mainView)
							.setBgSticker(
									_imageBitmap,tr);
							deleteControl();
				            }
				        });
				        builder.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {

				            }
				        });
				        builder.setMessage(R.string.StickerBurnMessage);
				        AlertDialog alert = builder.create();
				        alert.show();	
					}
					else
					{
						((ZoomDrawView) _mainView)
							.setBgSticker(
									_imageBitmap,tr);
							deleteControl();
					}
				}
			}

			// Ends a scale: the margins move by the freezed corner's drift so it stays where it
			// started, and the raw ratios are multiplied into the committed ones and reset to 1.
			if (_currentState == State.SCALING) {
				float deltaToFreezedCornerX = _freezedCorner.x
						- getCurrentPositionOfFreezedCorner().x;
				float deltaToFreezedCornerY = _freezedCorner.y
						- getCurrentPositionOfFreezedCorner().y;

				_initialMarginLeft += deltaToFreezedCornerX;
				_initialMarginTop += deltaToFreezedCornerY;

				_scalingRatio *= _rawScalingRatio;
				_ratioX *= _rawRatioX;
				_ratioY *= _rawRatioY;

				_rawScalingRatio = 1;
				_rawRatioX = 1;
				_rawRatioY = 1;			

				
			} else if (_currentState == State.MOVING) {

				_initialMarginLeft += _marginLeftDelta;
				_initialMarginTop += _marginTopDelta;
			}

			
			_currentState = State.QUITE;
			isHandled = true;

			// Removing first keeps a single fader pending, so the idle timeout restarts from this
			// release.
			_handler.removeCallbacks(_controlsFader);
			_handler.postDelayed(_controlsFader, _timeoutHideControls);

			_marginLeftDelta = 0;
			_marginTopDelta = 0;
		} else {
			// For ACTION_DOWN this returns onDown's result, and returning false there means the
			// view receives no further events of that gesture.
			isHandled = _gestureDetector.onTouchEvent(motionEvent);
		}

		return isHandled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw order sets stacking: the image is drawn over the background, and the circle,
		// markers and buttons over the image.
		if (_backgroundBitmap != null) {
			drawBackground(canvas);
			drawImage(canvas);
			drawCircle(canvas);
			drawScaleMarkers(canvas);
			drawCloseButton(canvas);
			drawSaveButton(canvas);
		}
	}

	private void drawBackground(Canvas canvas) {
		Rect src = new Rect(0, 0, (int) getScaledBackgroundSize(),
				(int) getScaledBackgroundSize());
		// Source and destination are the same square, so the bitmap is drawn at 1:1 with no
		// scaling.
		Rect des = src;
		
		canvas.drawBitmap(_backgroundBitmap, src, des, _paint);
	}

	private void drawImage(Canvas canvas) {
		
		// The pre-operations run in reverse order on each point: scale the bitmap first, then
		// rotate about the scaled image centre, then translate to the centred position.
		// getImageCornerPosition, burnImage and the save path repeat these steps and must stay in
		// sync.
		transform = new Matrix();
		transform.preTranslate(getImageInitialPosition().x,
				getImageInitialPosition().y);
		transform.preRotate((float) _degrees, getScaledImageWidth() / 2,
				getScaledImageHeight() / 2);
		transform.preScale(_ratioX * _rawRatioX, _ratioY * _rawRatioY);		
		
		canvas.drawBitmap(_imageBitmap, transform, null);
	}

	/**
	 * The circle passes through the scaled image corners; the handles sit on it at the canonical
	 * angle and directly opposite.
	 */
	private void drawCircle(Canvas canvas) {
		int newRadius = (int) Math.sqrt(Math.pow(getScaledImageWidth() / 2, 2)
				+ Math.pow(getScaledImageHeight() / 2, 2));

		canvas.drawCircle(
				getBackgroundCenterX() * _scalingRatio * _rawScalingRatio,
				getBackgroundCenterY() * _scalingRatio * _rawScalingRatio,
				newRadius, _circlePaint);

		Point pointOriginal = getSmallCirclePosition(_canonicalDegrees);
		Point pointDuplicate = getSmallCirclePosition(_canonicalDegrees + 180);
		canvas.drawCircle(pointOriginal.x, pointOriginal.y, _smallCircleRadius,
				_smallCirclePaint);
		if (DUPLICATE_SMALL_CIRCLE) {
			canvas.drawCircle(pointDuplicate.x, pointDuplicate.y,
					_smallCircleRadius, _smallCirclePaint);
		}

	}

	private void drawScaleMarkers(Canvas canvas) {
		RectF left_top = getScaleMarkerRect(getImageCornerPosition(Corner.LEFT_TOP));
		RectF left_bottom = getScaleMarkerRect(getImageCornerPosition(Corner.LEFT_BOTTOM));
		RectF right_top = getScaleMarkerRect(getImageCornerPosition(Corner.RIGHT_TOP));
		RectF right_bottom = getScaleMarkerRect(getImageCornerPosition(Corner.RIGHT_BOTTOM));

		canvas.drawRect(left_top, _scalingMakersPaint);
		canvas.drawRect(left_bottom, _scalingMakersPaint);
		canvas.drawRect(right_top, _scalingMakersPaint);
		// The right-bottom marker uses its own colour because dragging it keeps the aspect ratio
		// in onScroll.
		canvas.drawRect(right_bottom, _symmetricScalingMarkerPaint);

	}

	private void drawCloseButton(Canvas canvas) {
		int addition = -2; // in order to make a small space between paint area
							// and the bounding box
		Rect closeButtonRect = getBoundingBox(getRectCloseButton(), addition);

		canvas.drawLine(closeButtonRect.left, closeButtonRect.top,
				closeButtonRect.right, closeButtonRect.bottom, _closeButtonPaint);
		canvas.drawLine(closeButtonRect.right, closeButtonRect.top,
				closeButtonRect.left, closeButtonRect.bottom, _closeButtonPaint);
	}

	private void drawSaveButton(Canvas canvas) {
		int addition = -2; // in order to make a small space between paint area
							// and the bounding box
		Rect saveButtonRect = getBoundingBox(getRectSaveButton(), addition);

		// Draws a tick: a short stroke from the left edge, halfway down, to the bottom, then a
		// long stroke from the top-right corner to that same bottom point. With CLOSE_BUTTON_SIZE
		// 78, the offset of 39 is half the unshrunk size.
		canvas.drawLine(saveButtonRect.left, saveButtonRect.top
				+ CLOSE_BUTTON_SIZE / 2, saveButtonRect.right
				- CLOSE_BUTTON_SIZE / 2, saveButtonRect.bottom, _saveButtonPaint);
		canvas.drawLine(saveButtonRect.right, saveButtonRect.top,
				saveButtonRect.left + CLOSE_BUTTON_SIZE / 2,
				saveButtonRect.bottom, _saveButtonPaint);
	}

	/**
	 * Square in the view's top-right corner; the 0.5f rounds the float size. A 246 view with size
	 * 78 gives left 168, right 246, top 0, bottom 78.
	 */
	private Rect getRectCloseButton() {
		int x = (int) (getScaledBackgroundSize() - CLOSE_BUTTON_SIZE + 0.5f);

		int top = 0;
		int bottom = CLOSE_BUTTON_SIZE;
		int left = x;
		int right = x + CLOSE_BUTTON_SIZE;

		return new Rect(left, top, right, bottom);
	}

	/**
	 * Square in the bottom-right corner; with the same numbers it spans 168 to 246 on both axes.
	 */
	private Rect getRectSaveButton() {
		int x = (int) (getScaledBackgroundSize() - CLOSE_BUTTON_SIZE + 0.5f);

		int top = (int) (getScaledBackgroundSize() - CLOSE_BUTTON_SIZE + 0.5f);
		int bottom = top + CLOSE_BUTTON_SIZE;
		int left = x;
		int right = x + CLOSE_BUTTON_SIZE;

		return new Rect(left, top, right, bottom);
	}

	/**
	 * Screen-coordinate centre of the background, used as the pivot for un-rotating raw drag
	 * points.
	 */
	private int getRawCenterX() {
		int[] locations = new int[2];
		getLocationOnScreen(locations);
		return (int) (locations[0] + getBackgroundCenterX() * _scalingRatio * _rawScalingRatio);
	}

	private int getRawCenterY() {
		int[] locations = new int[2];
		getLocationOnScreen(locations);
		return (int) (locations[1] + getBackgroundCenterY() * _scalingRatio * _rawScalingRatio);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		boolean isHandled = false;

		_tappedX = event.getX();
		_tappedY = event.getY();

		if (_controlsHided) {
			_controlsHided = false;
			_handler.removeCallbacksAndMessages(null);
			brightenControls();			
		}

		if (isTappedOnCircle()) {
			_currentState = State.ROTATING;
			isHandled = true;
		} else if (isTappedOnScaleMarker()) {
			_currentState = State.SCALING;
			// Snapshot of the corner opposite the grabbed marker; onScroll and the release use its
			// drift to shift the margins.
			_freezedCorner = getCurrentPositionOfFreezedCorner();
			isHandled = true;
		} else if (_tappedX < getScaledBackgroundSize()
				&& _tappedY < getScaledBackgroundSize()) {
			_currentState = State.MOVING;
			isHandled = true;
		}

		return isHandled;
	}

	/**
	 * Flings are not used; returning false leaves them unhandled.
	 */
	@Override
	public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent,
			float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	/**
	 * Ignores the parent's measure specs and always takes a square of the current scaled
	 * background size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) getScaledBackgroundSize(),
				(int) getScaledBackgroundSize());
	}

	@Override
	public boolean onScroll(MotionEvent from, MotionEvent to, float vX,
			float vY) {
		// GestureDetector passes the gesture's initial down event as from. All deltas are
		// therefore totals since the gesture began, which is why they are applied to committed
		// values rather than accumulated.
		_tappedX = to.getX();
		_tappedY = to.getY();

		if (_currentState == State.SCALING) {
			calculateDeltas(from.getRawX(), from.getRawY(), to.getRawX(),
					to.getRawY());
			// Raw ratios relative to the committed size: a 200 px wide image dragged 50 px outward
			// gives 250/200 = 1.25.
			_rawRatioX = (getImageWidthBeforeScaling() + _deltaX)
					/ getImageWidthBeforeScaling();
			_rawRatioY = (getImageHeightBeforeScaling() + _deltaY)
					/ getImageHeightBeforeScaling();

			if (_activeScalingMarker == Corner.RIGHT_BOTTOM) {
				// For a 200x100 image with deltas of 50 and 10, the ratios 1.25 and 1.1 both
				// become 1.1, so the aspect ratio is kept.
				float symmetricRatio = Math.min(_rawRatioX, _rawRatioY);
				_rawRatioX = symmetricRatio;
				_rawRatioY = symmetricRatio;
			}

			int newRadius = (int) Math.sqrt(Math.pow(getScaledImageWidth() / 2,
					2) + Math.pow(getScaledImageHeight() / 2, 2));

			// Keeps the background at the scaled diagonal plus 24. A 220x110 image gives r = 122
			// and a size of 268, so against a committed 246 the raw scaling ratio is about 1.089.
			float newBackgroundSize = 24 + 2 * newRadius;

			_rawScalingRatio = newBackgroundSize / getBackgroundSizeBeforeScaling();

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

			float deltaToFreezedCornerX = _freezedCorner.x
					- getCurrentPositionOfFreezedCorner().x;
			float deltaToFreezedCornerY = _freezedCorner.y
					- getCurrentPositionOfFreezedCorner().y;

			// Shifts the view by how far the opposite corner drifted, so that corner stays fixed
			// on screen while the view grows or shrinks.
			lp.leftMargin = (int) (_initialMarginLeft + deltaToFreezedCornerX);
			lp.topMargin = (int) (_initialMarginTop + deltaToFreezedCornerY);

			lp.width = (int) getScaledBackgroundSize();
			lp.height = (int) getScaledBackgroundSize();

			setLayoutParams(lp);

		} else if (_currentState == State.ROTATING) {
			setDegrees();

		} else if (_currentState == State.MOVING) {

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
			// Raw screen coordinates are used because the view moves under the finger, which would
			// make view-relative coordinates drift.
			_marginLeftDelta = (int) to.getRawX() - (int) from.getRawX();
			_marginTopDelta = (int) to.getRawY() - (int) from.getRawY();

			lp.leftMargin = _initialMarginLeft + _marginLeftDelta;
			lp.topMargin = _initialMarginTop + _marginTopDelta;

			setLayoutParams(lp);
			requestLayout();

		}

		invalidate();
		return true;
	}

	/**
	 * Returns the corner diagonally opposite the active marker, or (0,0) if no marker has been
	 * set.
	 */
	private PointF getCurrentPositionOfFreezedCorner() {
		if (_activeScalingMarker == Corner.LEFT_TOP) {
			return getImageCornerPosition(Corner.RIGHT_BOTTOM);
		} else if (_activeScalingMarker == Corner.LEFT_BOTTOM) {
			return getImageCornerPosition(Corner.RIGHT_TOP);
		} else if (_activeScalingMarker == Corner.RIGHT_TOP) {
			return getImageCornerPosition(Corner.LEFT_BOTTOM);
		} else if (_activeScalingMarker == Corner.RIGHT_BOTTOM) {
			return getImageCornerPosition(Corner.LEFT_TOP);
		}

		return new PointF(0, 0);
	}

	/**
	 * Rotating both points by minus the image angle expresses the drag along the image's own axes.
	 * The sign flips then make an outward drag positive: at 0 degrees, dragging LEFT_TOP by
	 * (-30,-20) yields (30,20), which grows the image.
	 */
	private void calculateDeltas(float fromX, float fromY, float toX, float toY) {
		float[] start = { fromX, fromY };
		float[] end = { toX, toY };

		Matrix matrix = new Matrix();
		matrix.preRotate((float) (-1 * _degrees), getRawCenterX(),
				getRawCenterY());

		matrix.mapPoints(start);
		matrix.mapPoints(end);

		_deltaX = end[0] - start[0];
		_deltaY = end[1] - start[1];

		if (_activeScalingMarker == Corner.LEFT_TOP) {
			_deltaX *= -1;
			_deltaY *= -1;

		} else if (_activeScalingMarker == Corner.LEFT_BOTTOM) {
			_deltaX *= -1;
		} else if (_activeScalingMarker == Corner.RIGHT_BOTTOM) {
			// do nothing
		} else if (_activeScalingMarker == Corner.RIGHT_TOP) {
			_deltaY *= -1;
		}

	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	/**
	 * Taps are not handled here; returning false leaves them unconsumed, and buttons act on
	 * ACTION_UP in onTouchEvent.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}
}
