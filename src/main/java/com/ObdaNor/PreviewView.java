/*
 * Each setter puts one property on the single Paint and invalidates, so onDraw shows all of them
 * combined. The stroke starts black and 12 pixels wide, with round joins and caps. The sample path
 * is built in onSizeChanged to fit the view, so it stays empty until the view has a size.
 */
package com.ObdaNor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows how a brush effect looks: a sample wavy stroke drawn with one Paint, which takes the
 * effect screens' mask filter, shader, shadow layer, colour and size.
 */
public class PreviewView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Path mPath = new Path();

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
    }

    public void setFilter(MaskFilter filter) {
        mPaint.setMaskFilter(filter);
        invalidate();
    }

    public void setShader(Shader shader) {
        mPaint.setShader(shader);
        invalidate();
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        mPaint.setShadowLayer(radius, dx, dy, color);
        invalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setSize(int size) {
        mPaint.setStrokeWidth(size);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A quarter of the shorter side is kept as margin, so the curve starts and ends that far
        // in from the left and right edges.
        float margin = Math.min(w, h) / 4f;
        mPath.reset();
        mPath.moveTo(margin, h / 2f);
        // The control points pull the curve up in the first third and down in the last, giving an
        // S-shaped wave. A 400 by 200 view runs from (50,100) to (350,100), with controls at about
        // (133,50) and (267,150).
        mPath.cubicTo(w / 3f, margin, w * 2 / 3f, h - margin, w - margin, h / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }
}
