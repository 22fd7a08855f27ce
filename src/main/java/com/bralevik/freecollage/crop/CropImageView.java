/*
 * Shows a decoded image fitted inside the view and lets the user drag a rectangular crop box over
 * it, then writes the chosen region of the image to a file as PNG. init decodes the input file,
 * applies the current rotation and flip, scales the result to fit the view and centers a default
 * crop box. setRotate and setFlip change that transform and call init again, so the view must
 * already be laid out for any of them to succeed. Touch events resize the box around its center or
 * move it inside the drawn image, and onDraw rebuilds the box edges from its center and half
 * sizes. save maps the last drawn box back onto a freshly decoded, transformed copy of the source
 * and writes it to the output path given to init.
 */
package com.bralevik.freecollage.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ObdaNor.R;
import com.tordatia.freecollage.common.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CropImageView extends ImageView {

	/**
	 * In full mode no crop box is drawn, touches are ignored and save writes the whole transformed
	 * image.
	 */
	public static final int MODE_FULL = 1;
	public static final int MODE_CROP = 2;

	/**
	 * Used both as the touch tolerance around each box edge and as the minimum half width of the
	 * box.
	 */
	static int DEP = 30;
	/**
	 * Indexed by the flip indexes: 0 keeps an axis, 1 mirrors it through a scale of -1.
	 */
	static final float FLIP_VALUES[] = { 1.0f, -1.0f };

	public static int _RIGHT_ = 1;
	public static int _LEFT_ = 2;
	public static int _HORIZONTAL_ = 1;
	public static int _VERTICAL_ = 2;

	int m_nMode;
	/**
	 * Counts quarter turns clockwise, kept in 0..3 by the modular updates in setRotate.
	 */
	int m_nRotateDegree;
	int m_nFlipHorizontalIdx;
	int m_nFlipVerticalIdx;

	Bitmap bitmap;

	float m_nViewWidth;
	float m_nViewHeight;

	Bitmap heightMarkBitmap, widthMarkBitmap;

	/**
	 * Bounds of the fitted bitmap in view coordinates; all crop box clamping is against these.
	 */
	float m_fImageLeft, m_fImageTop, m_fImageRight, m_fImageBottom;
	/**
	 * The crop box is stored as a center plus half sizes; the left, top, right and bottom fields
	 * are derived from them.
	 */
	float m_fCropCenterX, m_fCropCenterY;
	float m_fCropLeft, m_fCropTop, m_fCropRight, m_fCropBottom;
	float m_fMinCropWidthHalf, m_fMinCropHeightHalf, m_fCropWidthHalf,
			m_fCropHeightHalf;
	float m_fScaleWidth, m_fScaleHeight;
	public float X_ASPECT = 3.5f;
	public float Y_ASPECT = 5f;
	int m_nHalfWidth_mark;
	int m_nHalfHeight_mark;

	/**
	 * Last touch position, updated after each handled move so every delta is measured from the
	 * previous event.
	 */
	float oldx, oldy;
	float dx = 0, dy = 0;
	boolean isLeftEdge, isRightEdge, isTopEdge, isBottomEdge, bMove;

	private String m_strInFilePath;
	private String m_strOutFilePath;

	Context appContext;
	Paint cropPaint;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_nMode = MODE_CROP;
		m_nRotateDegree = 0;
		m_nFlipHorizontalIdx = 0;
		m_nFlipVerticalIdx = 0;
		bitmap = null;
		m_nViewWidth = 0;
		m_nViewHeight = 0;
		m_fImageLeft = 0;
		m_fImageTop = 0;
		m_fImageRight = 0;
		m_fImageBottom = 0;
		m_fScaleWidth = 0;
		m_fScaleHeight = 0;
		m_nHalfWidth_mark = 0;
		m_nHalfHeight_mark = 0;
		dx = 0;
		dy = 0;
		bMove = false;

	}

	/**
	 * Adding 3 instead of subtracting 1 keeps the value non-negative, so 0 turned left becomes 3.
	 * Any other orientation value leaves the angle unchanged but still reloads the image.
	 */
	public void setRotate(Context context, int argOrientation) {
		if (argOrientation == _RIGHT_) {
			m_nRotateDegree = (m_nRotateDegree + 1) % 4;
		} else if (argOrientation == _LEFT_) {
			m_nRotateDegree = (m_nRotateDegree + 4 - 1) % 4;
		}

		init(context, m_strInFilePath, m_strOutFilePath);
	}

	/**
	 * Toggles the chosen axis between 0 and 1 and rebuilds the image and crop box, which resets
	 * any crop the user had set.
	 */
	public void setFlip(Context context, int argOrientation) {
		if (argOrientation == _HORIZONTAL_) {
			m_nFlipHorizontalIdx = (m_nFlipHorizontalIdx + 1) % 2;
		} else if (argOrientation == _VERTICAL_) {
			m_nFlipVerticalIdx = (m_nFlipVerticalIdx + 1) % 2;
		}

		init(context, m_strInFilePath, m_strOutFilePath);
	}

	public void setMode(int nMode) {
		m_nMode = nMode;
	}

	public int getMode() {
		return m_nMode;
	}

	/**
	 * Returns false when the bitmap cannot be decoded or the view has no size yet, leaving the
	 * previous transform state in place for the next call.
	 */
	public boolean init(Context context, String strInFilePath,
			String strOutFilePath) {
		m_strInFilePath = strInFilePath;
		m_strOutFilePath = strOutFilePath;
		// Frees the previous bitmap before decoding again, since rotate and flip reload the file
		// on every change.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		m_nViewWidth = this.getWidth();
		m_nViewHeight = this.getHeight();
		appContext = context;
		bitmap = Utils.getSafeDecodeBitmap(m_strInFilePath, 1000, context);

		if (bitmap == null || m_nViewWidth <= 0 || bitmap.getWidth() <= 0
				|| m_nViewHeight <= 0 || bitmap.getHeight() <= 0) {
			return false;
		}

		if (bitmap != null) {
			// Rotation is applied before the flip, so the flip axes refer to the already rotated
			// image.
			Matrix _matrix = new Matrix();
			_matrix.postRotate(m_nRotateDegree * 90);
			_matrix.postScale(FLIP_VALUES[m_nFlipHorizontalIdx],
					FLIP_VALUES[m_nFlipVerticalIdx]);

			Bitmap _bitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), _matrix, true);
			// createBitmap can hand back the same object when the matrix changes nothing, so
			// recycling it there would free the bitmap about to be used.
			if (!_bitmap.equals(bitmap)) {
				bitmap.recycle();
			}

			bitmap = null;
			bitmap = _bitmap;

			m_fCropCenterX = m_nViewWidth / 2;
			m_fCropCenterY = m_nViewHeight / 2;

			m_fMinCropWidthHalf = DEP;
			// The minimum height follows the current aspect, 30 * 5 / 3.5 = about 42.9 with the
			// initial values.
			m_fMinCropHeightHalf = m_fMinCropWidthHalf * Y_ASPECT / X_ASPECT;

			// Fits the image inside the view. For a 1000x800 view and a 600x400 image, 1.25 is not
			// greater than 1.5, so the width is used: scaled 1000x666.7 with top at 66.7.
			if (m_nViewWidth / m_nViewHeight > (float) bitmap.getWidth()
					/ bitmap.getHeight()) { // height is the basis
				m_fScaleHeight = m_nViewHeight;
				m_fScaleWidth = (float) bitmap.getWidth() / bitmap.getHeight()
						* m_fScaleHeight;
				m_fImageLeft = (m_nViewWidth - m_fScaleWidth) / 2;
				m_fImageTop = 0;
				m_fImageRight = (m_nViewWidth + m_fScaleWidth) / 2;
				m_fImageBottom = m_nViewHeight;
			} else { // width is the basis
				m_fScaleWidth = m_nViewWidth;
				m_fScaleHeight = (float) bitmap.getHeight() / bitmap.getWidth()
						* m_fScaleWidth;
				m_fImageLeft = 0;
				m_fImageTop = (m_nViewHeight - m_fScaleHeight) / 2;
				m_fImageRight = m_nViewWidth;
				m_fImageBottom = (m_nViewHeight + m_fScaleHeight) / 2;
			}

			// Picks the largest box of the current aspect that fits the scaled image. With the
			// 1000x666.7 example, 1000 * 5 / 3.5 = 1428.6 is not below 666.7, so the half height
			// is 333.3 and the half width 333.3 * 3.5 / 5 = 233.3.
			if (m_fScaleWidth * Y_ASPECT / X_ASPECT < m_fScaleHeight) {
				m_fCropWidthHalf = m_fScaleWidth / 2;
				m_fCropHeightHalf = m_fCropWidthHalf * Y_ASPECT / X_ASPECT;
			} else {
				m_fCropHeightHalf = m_fScaleHeight / 2;
				m_fCropWidthHalf = m_fCropHeightHalf * X_ASPECT / Y_ASPECT;
			}

			// The displayed bitmap is resized to the fitted size once, so onDraw can draw it
			// without scaling; the sizes are truncated to whole pixels.
			_bitmap = Bitmap.createScaledBitmap(bitmap, (int) m_fScaleWidth,
					(int) m_fScaleHeight, true);
			if (!_bitmap.equals(bitmap)) {
				bitmap.recycle();
			}
			bitmap = _bitmap;

			_bitmap = null;

			m_fCropLeft = m_fCropCenterX - m_fCropWidthHalf;
			m_fCropRight = m_fCropCenterX + m_fCropWidthHalf;
			m_fCropTop = m_fCropCenterY - m_fCropHeightHalf;
			m_fCropBottom = m_fCropCenterY + m_fCropHeightHalf;

			// The edge handles are decoded on every init; their half sizes center each handle on
			// an edge midpoint.
			heightMarkBitmap = BitmapFactory.decodeResource(getContext()
					.getResources(), R.drawable.camera_crop_height);
			widthMarkBitmap = BitmapFactory.decodeResource(getContext()
					.getResources(), R.drawable.camera_crop_width);
			m_nHalfWidth_mark = widthMarkBitmap.getWidth() / 2;
			m_nHalfHeight_mark = heightMarkBitmap.getHeight() / 2;

			cropPaint = new Paint();
			cropPaint.setColor(Color.MAGENTA);
			cropPaint.setStrokeWidth(3);

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Nothing is drawn until init has succeeded, since it sets the bitmap and view size.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (bitmap != null && m_nViewWidth > 0 && m_nViewHeight > 0) {
			canvas.drawBitmap(bitmap, m_fImageLeft, m_fImageTop, null);
			if (m_nMode == MODE_CROP) {
				// Edge fields are recomputed from the center and half sizes on each draw, so touch
				// hit tests and save use the box as last drawn.
				m_fCropLeft = m_fCropCenterX - m_fCropWidthHalf;
				m_fCropRight = m_fCropCenterX + m_fCropWidthHalf;
				m_fCropTop = m_fCropCenterY - m_fCropHeightHalf;
				m_fCropBottom = m_fCropCenterY + m_fCropHeightHalf;

				canvas.drawLine(m_fCropLeft, m_fCropTop, m_fCropRight,
						m_fCropTop, cropPaint);
				canvas.drawLine(m_fCropRight, m_fCropTop, m_fCropRight,
						m_fCropBottom, cropPaint);
				canvas.drawLine(m_fCropLeft, m_fCropTop, m_fCropLeft,
						m_fCropBottom, cropPaint);
				canvas.drawLine(m_fCropLeft, m_fCropBottom, m_fCropRight,
						m_fCropBottom, cropPaint);

				canvas.drawBitmap(heightMarkBitmap,
						(m_fCropRight + m_fCropLeft) / 2 - m_nHalfWidth_mark,
						m_fCropTop - m_nHalfHeight_mark, null);
				canvas.drawBitmap(heightMarkBitmap,
						(m_fCropRight + m_fCropLeft) / 2 - m_nHalfWidth_mark,
						m_fCropBottom - m_nHalfHeight_mark, null);
				canvas.drawBitmap(widthMarkBitmap, m_fCropLeft
						- m_nHalfWidth_mark, (m_fCropBottom + m_fCropTop) / 2
						- m_nHalfHeight_mark, null);
				canvas.drawBitmap(widthMarkBitmap, m_fCropRight
						- m_nHalfWidth_mark, (m_fCropBottom + m_fCropTop) / 2
						- m_nHalfHeight_mark, null);
			}
		}
	}

	/**
	 * Returning true for a down event keeps the following move and up events coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_nMode == MODE_FULL) {
			return false;
		}

		float x = event.getX();
		float y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			oldx = x;
			oldy = y;

			// Left is tested before right, and top before bottom, so a box narrower than twice the
			// tolerance grabs its left or top edge; a corner touch sets one horizontal and one
			// vertical flag and both sizes change.
			if (x > m_fCropLeft - DEP && x < m_fCropLeft + DEP) {
				isLeftEdge = true;
			} else if (x > m_fCropRight - DEP && x < m_fCropRight + DEP) {
				isRightEdge = true;
			}

			if (y > m_fCropTop - DEP && y < m_fCropTop + DEP) {
				isTopEdge = true;
			} else if (y > m_fCropBottom - DEP && y < m_fCropBottom + DEP) {
				isBottomEdge = true;
			}

			// Dragging the box needs a touch inside the box shrunk by the tolerance on every side;
			// touches elsewhere set no flag and later moves do nothing.
			if (isLeftEdge || isRightEdge || isTopEdge || isBottomEdge) {
				bMove = false;
			} else if (x > m_fCropLeft + DEP && x < m_fCropRight - DEP
					&& y > m_fCropTop + DEP && y < m_fCropBottom - DEP) {
				bMove = true;
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (isLeftEdge) {
				float deltaLeft;
				// Shrinking cuts the half width by the whole finger delta, so both sides move
				// inward by that amount. Hitting the minimum returns at once, skipping the other
				// edges and the move for this event.
				if (x > oldx) { // drag to right: shrink the width
								// around the center
					deltaLeft = x - oldx;
					if (m_fCropWidthHalf - deltaLeft < m_fMinCropWidthHalf) {
						m_fCropWidthHalf = m_fMinCropWidthHalf;
						updateAspect();
						invalidate();
						oldx = x;
						oldy = y;
						return true;
					} else {
						m_fCropWidthHalf = m_fCropWidthHalf - deltaLeft;
						updateAspect();
						invalidate();
					}
				} else { // drag to left: grow the width,
							// clamped to the image
					deltaLeft = oldx - x;
					// Each side grows by its own delta, clamped to the image. With deltaLeft 50
					// and deltaRight clamped to 10, the half width grows 30 and the center moves
					// left 20, so the left edge moves 50 and the right 10.
					if (m_fCropCenterX - m_fCropWidthHalf - deltaLeft < m_fImageLeft) {
						deltaLeft = m_fCropCenterX - m_fCropWidthHalf
								- m_fImageLeft;
					}

					float deltaRight = deltaLeft;

					if (m_fCropCenterX + m_fCropWidthHalf + deltaRight > m_fImageRight) {
						deltaRight = m_fImageRight
								- (m_fCropCenterX + m_fCropWidthHalf);
					}

					m_fCropWidthHalf = m_fCropWidthHalf + (deltaLeft + deltaRight)
							/ 2;
					m_fCropCenterX = m_fCropCenterX - (deltaLeft - deltaRight) / 2;
					updateAspect();
					invalidate();
				}
			}

			// Mirrors the left edge logic with the directions swapped.
			if (isRightEdge) {
				float deltaRight;
				if (x < oldx) { // drag to left: shrink the width
								// around the center
					deltaRight = oldx - x;
					if (m_fCropWidthHalf - deltaRight < m_fMinCropWidthHalf) {
						m_fCropWidthHalf = m_fMinCropWidthHalf;
						updateAspect();
						invalidate();
						oldx = x;
						oldy = y;
						return true;
					} else {
						m_fCropWidthHalf = m_fCropWidthHalf - deltaRight;
						updateAspect();
						invalidate();
					}
				} else { // drag to right: grow the width,
							// clamped to the image
					deltaRight = x - oldx;
					if (m_fCropCenterX + m_fCropWidthHalf + deltaRight > m_fImageRight) {
						deltaRight = m_fImageRight
								- (m_fCropCenterX + m_fCropWidthHalf);
					}

					float deltaLeft = deltaRight;

					if (m_fCropCenterX - m_fCropWidthHalf - deltaLeft < m_fImageLeft) {
						deltaLeft = m_fCropCenterX - m_fCropWidthHalf
								- m_fImageLeft;
					}

					m_fCropWidthHalf = m_fCropWidthHalf + (deltaLeft + deltaRight)
							/ 2;
					m_fCropCenterX = m_fCropCenterX - (deltaLeft - deltaRight) / 2;
					updateAspect();
					invalidate();
				}
			}

			// Same scheme as the width, applied to the half height and the vertical center.
			if (isTopEdge) {
				float deltaTop;
				if (y > oldy) { // drag to bottom: shrink the height
								// around the center
					deltaTop = y - oldy;
					if (m_fCropHeightHalf - deltaTop < m_fMinCropHeightHalf) {
						m_fCropHeightHalf = m_fMinCropHeightHalf;
						updateAspect();
						invalidate();
						oldx = x;
						oldy = y;
						return true;
					} else {
						m_fCropHeightHalf = m_fCropHeightHalf - deltaTop;
						updateAspect();
						invalidate();
					}
				} else { // drag to top: grow the height,
							// clamped to the image
					deltaTop = oldy - y;
					if (m_fCropCenterY - m_fCropHeightHalf - deltaTop < m_fImageTop) {
						deltaTop = m_fCropCenterY - m_fCropHeightHalf
								- m_fImageTop;
					}

					float deltaBottom = deltaTop;

					if (m_fCropCenterY + m_fCropHeightHalf + deltaTop > m_fImageBottom) {
						deltaBottom = m_fImageBottom
								- (m_fCropCenterY + m_fCropHeightHalf);
					}

					m_fCropHeightHalf = m_fCropHeightHalf
							+ (deltaTop + deltaBottom) / 2;
					m_fCropCenterY = m_fCropCenterY - (deltaTop - deltaBottom)
							/ 2;
					updateAspect();
					invalidate();
				}
			}

			if (isBottomEdge) {
				float deltaBottom;
				if (y < oldy) { // drag to top: shrink the height
								// around the center
					deltaBottom = oldy - y;
					if (m_fCropHeightHalf - deltaBottom < m_fMinCropHeightHalf) {
						m_fCropHeightHalf = m_fMinCropHeightHalf;
						updateAspect();
						invalidate();
						oldx = x;
						oldy = y;
						return true;
					} else {
						m_fCropHeightHalf = m_fCropHeightHalf - deltaBottom;
						updateAspect();
						invalidate();
					}
				} else { // drag to bottom: grow the height,
							// clamped to the image
					deltaBottom = y - oldy;
					if (m_fCropCenterY + m_fCropHeightHalf + deltaBottom > m_fImageBottom) {
						deltaBottom = m_fImageBottom
								- (m_fCropCenterY + m_fCropHeightHalf);
					}

					float deltaTop = deltaBottom;

					if (m_fCropCenterY - m_fCropHeightHalf - deltaTop < m_fImageTop) {
						deltaTop = m_fCropCenterY - m_fCropHeightHalf
								- m_fImageTop;
					}

					m_fCropHeightHalf = m_fCropHeightHalf
							+ (deltaTop + deltaBottom) / 2;
					m_fCropCenterY = m_fCropCenterY - (deltaTop - deltaBottom)
							/ 2;
					updateAspect();
					invalidate();
				}
			}

			// dx and dy are positive when the finger moves left or up; each is clamped so the box
			// edge stops at the image edge, then subtracted from the center.
			if (bMove) {
				dx = oldx - x;
				dy = oldy - y;
				if (dx > 0) {
					if (m_fCropCenterX - m_fCropWidthHalf - dx < m_fImageLeft)
						dx = m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft;
				} else {
					if (m_fCropCenterX + m_fCropWidthHalf - dx > m_fImageRight)
						dx = m_fCropCenterX + m_fCropWidthHalf - m_fImageRight;
				}
				if (dy > 0) {
					if (m_fCropCenterY - m_fCropHeightHalf - dy < m_fImageTop)
						dy = m_fCropCenterY - m_fCropHeightHalf - m_fImageTop;
				} else {
					if (m_fCropCenterY + m_fCropHeightHalf - dy > m_fImageBottom)
						dy = m_fCropCenterY + m_fCropHeightHalf
								- m_fImageBottom;
				}

				m_fCropCenterX = m_fCropCenterX - dx;
				m_fCropCenterY = m_fCropCenterY - dy;
			}
			invalidate();
			oldx = x;
			oldy = y;
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Up and cancel clear all flags; they are set only on a down event, so a new gesture
			// starts clean.
			bMove = false;
			isLeftEdge = isRightEdge = isTopEdge = isBottomEdge = false;
			return true;
		}

		// Other actions, such as extra pointers, are not handled.
		return false;
	}

	public boolean save() {
		// Converts the box from view coordinates to scaled bitmap coordinates by removing the
		// image offset, then clamps them to the scaled size.
		int _nLeft = (int) (m_fCropLeft - m_fImageLeft);
		int _nTop = (int) (m_fCropTop - m_fImageTop);
		int _nRight = (int) (m_fCropRight - m_fImageLeft);
		int _nBottom = (int) (m_fCropBottom - m_fImageTop);

		if (_nLeft < 0) {
			_nLeft = 0;
		}

		if (_nTop < 0) {
			_nTop = 0;
		}

		if (_nRight > m_fScaleWidth) {
			_nRight = (int) m_fScaleWidth;
		}

		if (_nBottom > m_fScaleHeight) {
			_nBottom = (int) m_fScaleHeight;
		}

		float _fWid = _nRight - _nLeft;
		float _fHei = _nBottom - _nTop;

		// An empty or outside box returns false before any file is decoded or written.
		if (_fWid <= 0 || _fHei <= 0 || _nLeft >= m_fScaleWidth
				|| _nTop >= m_fScaleHeight) {
			return false;
		}

		if (_nRight > 0 && _nBottom > 0) {
			boolean isResize = false;
			try {
				// The source is decoded and transformed again the same way as in init, so scaled
				// coordinates can be mapped onto this larger copy by proportion.
				Bitmap _bitmap = Utils.getSafeDecodeBitmap(m_strInFilePath,
						1000, appContext);
				Bitmap _finalBmp;
				if (m_nRotateDegree != 0 || m_nFlipHorizontalIdx != 0
						|| m_nFlipVerticalIdx != 0) {
					Matrix _matrix = new Matrix();
					_matrix.postRotate(m_nRotateDegree * 90);
					_matrix.postScale(FLIP_VALUES[m_nFlipHorizontalIdx],
							FLIP_VALUES[m_nFlipVerticalIdx]);

					_finalBmp = Bitmap.createBitmap(_bitmap, 0, 0,
							_bitmap.getWidth(), _bitmap.getHeight(), _matrix,
							true);
					if (!_bitmap.equals(_finalBmp)) {
						_bitmap.recycle();
					}
				} else {
					_finalBmp = _bitmap;
				}

				float _fOriginalWidth = _finalBmp.getWidth();
				float _fOriginalHeight = _finalBmp.getHeight();
				// Scales back to the decoded size: with a scaled width of 1000 and a decoded width
				// of 600, a left of 300 maps to 180.
				float _fLastX = (float) _nLeft * _fOriginalWidth / m_fScaleWidth;
				float _fLastY = (float) _nTop * _fOriginalHeight / m_fScaleHeight;
				float _fLastW = _fWid * _fOriginalWidth / m_fScaleWidth;
				float _fLastH = _fHei * _fOriginalHeight / m_fScaleHeight;
				Bitmap tmp;
				if (m_nMode == MODE_FULL) {
					tmp = _finalBmp;
				} else {
					tmp = Bitmap.createBitmap(_finalBmp, (int) _fLastX,
							(int) _fLastY, (int) _fLastW, (int) _fLastH);
				}
				byte[] byteArray = bitmapToByteArray(tmp);
				// The output file is created or overwritten at the path stored by the last init.
				File file = new File(m_strOutFilePath);
				Log.e("cropview", file.getAbsolutePath());
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(byteArray);
					fos.flush();
				} finally {
					fos.close();
				}

				// A subregion covering the whole bitmap can come back as the same object, so the
				// source is recycled only when it differs.
				if (!_finalBmp.equals(tmp)) {
					_finalBmp.recycle();
				}
				tmp.recycle();
				// Any exception while decoding, cropping or writing leaves this false, so the
				// caller sees only failure.
				isResize = true;
			} catch (Exception e) {
			}

			return isResize;
		}

		return false;

	}

	/**
	 * PNG is lossless, so the quality argument has no effect on the output bytes.
	 */
	public byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}

	/**
	 * Stores the current box half sizes as the aspect, so the next init builds its default box and
	 * minimum height in the proportions of the last box.
	 */
	private void updateAspect() {
		X_ASPECT = m_fCropWidthHalf;
		Y_ASPECT = m_fCropHeightHalf;
	}

}
