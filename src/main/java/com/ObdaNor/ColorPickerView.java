/*
 * Holds the colour as alpha plus hue, saturation and value, and makes an ARGB int from them only
 * in getColor. onMeasure picks a height from the width, and onSizeChanged lays out the three panel
 * rectangles. onDraw paints them from the HSV state, and onTouchEvent maps a finger position back
 * to HSV. A gesture stays with the panel it started in. Each touch step, and setColor with
 * callback true, reports the new colour to the listener.
 */
package com.ObdaNor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour picker: a saturation/value square for the current hue, a hue bar on its right and,
 * when shown, an alpha bar below it. Touching any of them changes the colour.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * These record which panel the current gesture began in. NONE means the gesture is ignored.
     */
    private static final int NONE = 0, SAT_VAL = 1, HUE = 2, ALPHA = 3;

    /**
     * Sizes in pixels, fixed once from the screen density: 8 dp around everything, a 30 dp hue
     * bar, a 20 dp alpha bar and 10 dp gaps.
     */
    private final float mDensity;
    private final float mDrawingOffset;
    private final float mHueWidth;
    private final float mAlphaHeight;
    private final float mSpacing;

    /**
     * The start state is opaque black, because value 0 gives black whatever the hue. Hue 360 puts
     * the hue tracker at the top of the bar.
     */
    private int mAlpha = 0xff;
    private float mHue = 360f;
    private float mSat = 0f;
    private float mVal = 0f;
    private boolean mShowAlpha = false;
    private int mSliderTrackerColor = 0xff1c1c1c;
    private int mBorderColor = 0xff6e6e6e;
    private int mTracking = NONE;
    private OnColorChangedListener mListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mSatValRect = new RectF();
    private final RectF mHueRect = new RectF();
    private final RectF mAlphaRect = new RectF();

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mDrawingOffset = 8 * mDensity;
        mHueWidth = 30 * mDensity;
        mAlphaHeight = 20 * mDensity;
        mSpacing = 10 * mDensity;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * mDensity);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(mAlpha, new float[] { mHue, mSat, mVal });
    }

    /**
     * The listener is told only when callback is true, so code that reacts to the listener can
     * pass false.
     */
    public void setColor(int color, boolean callback) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mAlpha = Color.alpha(color);
        mHue = hsv[0];
        mSat = hsv[1];
        mVal = hsv[2];
        if (callback && mListener != null) {
            mListener.onColorChanged(getColor());
        }
        invalidate();
    }

    public void setAlphaSliderVisible(boolean visible) {
        // Layout is requested only on a real change, because the alpha bar alters the measured
        // height and the panel rectangles.
        if (mShowAlpha != visible) {
            mShowAlpha = visible;
            requestLayout();
            invalidate();
        }
    }

    public void setSliderTrackerColor(int color) {
        mSliderTrackerColor = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    /** The space kept free around the panels, so that the trackers fit. */
    public float getDrawingOffset() {
        return mDrawingOffset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is the width less the hue bar and its gap, plus the alpha bar and its gap
        // when shown. At density 1, a width of 300 gives 260 without alpha and 290 with it.
        // Without alpha the square is then 244 by 244.
        float extra = mShowAlpha ? mSpacing + mAlphaHeight : 0;
        int height = Math.round(width - mHueWidth - mSpacing + extra);
        // An EXACTLY or AT_MOST height caps the result. onSizeChanged then narrows the square to
        // keep it square.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float left = mDrawingOffset, top = mDrawingOffset;
        float bottom = h - mDrawingOffset - (mShowAlpha ? mSpacing + mAlphaHeight : 0);
        float right = w - mDrawingOffset;
        mHueRect.set(right - mHueWidth, top, right, bottom);
        // The right edge is the nearer of the gap before the hue bar and the edge that makes the
        // panel as wide as it is tall. This keeps it square when the height is capped.
        mSatValRect.set(left, top, Math.min(mHueRect.left - mSpacing, left + bottom - top), bottom);
        // The alpha bar spans the full width under both panels. It is laid out even when hidden,
        // but drawing and touch check mShowAlpha first.
        mAlphaRect.set(left, h - mDrawingOffset - mAlphaHeight, right, h - mDrawingOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF r = mSatValRect;
        int hueColor = Color.HSVToColor(new float[] { mHue, 1f, 1f });
        mPaint.setStyle(Paint.Style.FILL);
        // Two layers make the square: white to the pure hue across, then transparent to black
        // downwards over it. So x gives saturation and y gives value, falling from the top.
        mPaint.setShader(new LinearGradient(r.left, 0, r.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
        canvas.drawRect(r, mPaint);
        mPaint.setShader(new LinearGradient(0, r.top, 0, r.bottom, 0x00000000, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(r, mPaint);
        drawBorder(canvas, r);
        // The marker is black on the pale, bright top-left part of the square and white elsewhere,
        // so it stays visible.
        mLinePaint.setColor(mVal > 0.5f && mSat < 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(r.left + mSat * r.width(), r.top + (1 - mVal) * r.height(), 5 * mDensity, mLinePaint);

        r = mHueRect;
        // Seven stops run from hue 360 down to 0 in 60-degree steps. So the bar reads 360 at the
        // top and 0 at the bottom, as the tracker and touch code expect.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[] { 360f - i * 60f, 1f, 1f });
        }
        mPaint.setShader(new LinearGradient(0, r.top, 0, r.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(r, mPaint);
        drawBorder(canvas, r);
        // This is the inverse of the touch mapping: hue 180 sits halfway down the bar.
        drawTracker(canvas, r.left, r.top + (360f - mHue) / 360f * r.height(), r.right, true);

        if (mShowAlpha) {
            r = mAlphaRect;
            // The bar fades from the current colour fully transparent at the left to fully opaque
            // at the right. It sits over a grey fill so the fade shows.
            int color = getColor() | 0xff000000;
            mPaint.setShader(null);
            mPaint.setColor(0xffcccccc);
            canvas.drawRect(r, mPaint);
            mPaint.setShader(new LinearGradient(r.left, 0, r.right, 0, color & 0x00ffffff, color, Shader.TileMode.CLAMP));
            canvas.drawRect(r, mPaint);
            drawBorder(canvas, r);
            // Here from and to are the bar's top and bottom, and pos is an x. Alpha 255 puts the
            // tracker at the right edge.
            drawTracker(canvas, r.top, r.left + mAlpha / 255f * r.width(), r.bottom, false);
        }
        mPaint.setShader(null);
    }

    private void drawBorder(Canvas canvas, RectF r) {
        mLinePaint.setColor(mBorderColor);
        canvas.drawRect(r, mLinePaint);
    }

    /** A small bar across a slider at pos, from "from" to "to" (x's for the hue bar, y's for alpha). */
    private void drawTracker(Canvas canvas, float from, float pos, float to, boolean horizontal) {
        // The tracker is 4 dp thick and reaches 2 dp past the slider on both sides.
        float half = 2 * mDensity;
        mPaint.setShader(null);
        mPaint.setColor(mSliderTrackerColor);
        if (horizontal) {
            canvas.drawRect(from - half, pos - half, to + half, pos + half, mPaint);
        } else {
            canvas.drawRect(pos - half, from - half, pos + half, to + half, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        // Only the down event chooses the panel. Later moves keep updating that panel even outside
        // its rectangle, and clamp holds the values at its edges.
        if (action == MotionEvent.ACTION_DOWN) {
            mTracking = mSatValRect.contains(x, y) ? SAT_VAL : mHueRect.contains(x, y) ? HUE
                    : mShowAlpha && mAlphaRect.contains(x, y) ? ALPHA : NONE;
        }
        switch (mTracking) {
        case SAT_VAL:
            // A touch a quarter of the way across and three quarters down gives saturation 0.25
            // and value 0.25.
            mSat = clamp((x - mSatValRect.left) / mSatValRect.width());
            mVal = 1f - clamp((y - mSatValRect.top) / mSatValRect.height());
            break;
        case HUE:
            // A touch a quarter of the way down gives 360 - 90 = 270.
            mHue = 360f - 360f * clamp((y - mHueRect.top) / mHueRect.height());
            break;
        case ALPHA:
            mAlpha = Math.round(255 * clamp((x - mAlphaRect.left) / mAlphaRect.width()));
            break;
        default:
            // Returning false on a down outside the panels means the rest of that gesture is not
            // delivered here.
            return false;
        }
        // The gesture is ended only after the position is applied, so the lift point still counts.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTracking = NONE;
        }
        if (mListener != null) {
            mListener.onColorChanged(getColor());
        }
        invalidate();
        return true;
    }

    /**
     * Keeps a fraction in 0..1 when the finger goes past a panel's edge.
     */
    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
