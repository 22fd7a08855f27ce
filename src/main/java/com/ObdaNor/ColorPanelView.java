/*
 * Draws a colour sample as a stroke across a white box with a one-pixel frame. Each setter stores
 * its value and invalidates, so onDraw repaints with the new colour, border or width.
 */
package com.ObdaNor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A swatch of a colour: a framed white panel with a line across it drawn in the colour,
 * as thick as the pen size.
 */
public class ColorPanelView extends View {

    private int mColor = 0xff000000;
    private int mBorderColor = 0xff6e6e6e;
    private int mLineSize = 1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPanelView(Context context) {
        this(context, null);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    public void setLineSize(int size) {
        mLineSize = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBorderColor);
        canvas.drawRect(0, 0, w, h, mPaint);
        mPaint.setColor(0xffffffff);
        // This fill is inset one pixel on each side, so the border colour shows only as a
        // one-pixel frame.
        canvas.drawRect(1, 1, w - 1, h - 1, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mLineSize);
        mPaint.setColor(mColor);
        // Half the stroke plus two pixels, because a ROUND cap reaches half the width past each
        // end. A 10-pixel line starts at x = 7, and its cap reaches x = 2.
        float half = mLineSize / 2f + 2;
        canvas.save();
        // The clip keeps a stroke thicker than the panel off the frame. save and restore undo the
        // clip afterwards.
        canvas.clipRect(1, 1, w - 1, h - 1);
        canvas.drawLine(half, h / 2f, w - half, h / 2f, mPaint);
        canvas.restore();
    }
}
