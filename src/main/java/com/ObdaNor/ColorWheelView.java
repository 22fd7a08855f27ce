/*
 * Draws a ring shaded with a sweep gradient through COLORS, around a disc whose paint colour is
 * the current colour, so getColor reads it straight from that paint. Touching the ring sets the
 * colour found at the touch angle and tells the colour listener. A press that starts and ends
 * inside the disc goes to the centre listener instead.
 */
package com.ObdaNor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue wheel: a ring of colours around a centre disc showing the chosen colour. Touching the
 * ring picks the colour under the finger; pushing the centre reports it as done.
 */
public class ColorWheelView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public interface OnCenterPushedListener {
        void onCenterPushed();
    }

    private static final int[] COLORS = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
            0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRingWidth;
    private boolean mTrackingCenter;
    private OnColorChangedListener mColorListener;
    private OnCenterPushedListener mCenterListener;

    public ColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingWidth = 32 * context.getResources().getDisplayMetrics().density;
        // The gradient is centred on 0,0, which onDraw makes the view's centre by translating the
        // canvas.
        mRingPaint.setShader(new SweepGradient(0, 0, COLORS, null));
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);
        mCenterPaint.setColor(Color.BLACK);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mColorListener = listener;
    }

    public void setOnCenterPushedListener(OnCenterPushedListener listener) {
        mCenterListener = listener;
    }

    public void setColor(int color, boolean callback) {
        mCenterPaint.setColor(color);
        if (callback && mColorListener != null) {
            mColorListener.onColorChanged(color);
        }
        invalidate();
    }

    public int getColor() {
        return mCenterPaint.getColor();
    }

    private float outerRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float centerRadius() {
        // The disc stops 8 pixels short of the ring's inner edge.
        return outerRadius() - mRingWidth - 8;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The view is square when the height is unspecified. Otherwise it is limited by the given
        // height, and the radii use the smaller side.
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w
                : Math.min(w, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        // A stroke is centred on its radius, so drawing it half a ring-width in keeps the ring's
        // outer edge at outerRadius.
        canvas.drawCircle(0, 0, outerRadius() - mRingWidth / 2, mRingPaint);
        canvas.drawCircle(0, 0, centerRadius(), mCenterPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - getWidth() / 2f;
        float y = event.getY() - getHeight() / 2f;
        // Coordinates are taken from the centre so that hypot and atan2 measure from there.
        boolean inCenter = Math.hypot(x, y) <= centerRadius();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A down on the ring falls through to the move case, so the colour changes at once. A
            // down in the disc only starts centre tracking.
            mTrackingCenter = inCenter;
            if (inCenter) {
                break;
            }
        case MotionEvent.ACTION_MOVE:
            // A gesture that began in the disc never changes the colour, even if it slides onto
            // the ring.
            if (!mTrackingCenter) {
                // With y pointing down, atan2 gives -pi..pi clockwise from the right. Adding 1 to
                // negatives maps it into 0..1, so straight up gives -0.25, which becomes 0.75.
                float unit = (float) (Math.atan2(y, x) / (2 * Math.PI));
                setColor(interpColor(unit < 0 ? unit + 1 : unit), true);
            }
            break;
        case MotionEvent.ACTION_UP:
            // The centre counts as pushed only if the press started inside the disc and is still
            // inside when lifted.
            if (mTrackingCenter && inCenter && mCenterListener != null) {
                mCenterListener.onCenterPushed();
            }
            mTrackingCenter = false;
            break;
        default:
            break;
        }
        return true;
    }

    /** The ring's colour at unit (0..1 of a turn from the right, clockwise as the gradient runs). */
    private static int interpColor(float unit) {
        // Spreads the fraction over the six gaps between seven stops. Unit 0.5 gives p = 3, i = 3
        // and f = 0, exactly the fourth stop. The min keeps unit 1 in the last gap with f = 1,
        // instead of indexing past the array.
        float p = unit * (COLORS.length - 1);
        int i = Math.min((int) p, COLORS.length - 2);
        float f = p - i;
        int c0 = COLORS[i], c1 = COLORS[i + 1];
        return Color.argb(255, ave(Color.red(c0), Color.red(c1), f),
                ave(Color.green(c0), Color.green(c1), f), ave(Color.blue(c0), Color.blue(c1), f));
    }

    private static int ave(int s, int d, float p) {
        // Blends linearly from s towards d by p, with rounding.
        return s + Math.round(p * (d - s));
    }
}
