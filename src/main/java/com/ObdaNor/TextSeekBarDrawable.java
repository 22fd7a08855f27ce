/*
 * The seek bar sets the level from 0 to 10000 by its progress, and onLevelChange repaints on each
 * change. draw paints the track, then a filled part proportional to the level, then the label
 * centred vertically. Alpha and the colour filter act only on the filled part.
 */
package com.ObdaNor;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A seek bar's progress drawable: the track, its filled part up to the progress, and a label
 * drawn on the left or the right side of the bar.
 */
public class TextSeekBarDrawable extends Drawable {

    private final String mText;
    private final boolean mLabelOnRight;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextSeekBarDrawable(Resources res, int textResId, boolean labelOnRight) {
        mText = res.getString(textResId);
        mLabelOnRight = labelOnRight;
        mTrackPaint.setColor(0xFF404040);
        mFillPaint.setColor(0xFF33B5E5);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextSize(14 * res.getDisplayMetrics().density);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.drawRect(b, mTrackPaint);
        // Level 2500 on a 400-pixel bar fills 100 pixels from the left.
        canvas.drawRect(b.left, b.top, b.left + b.width() * getLevel() / 10000f, b.bottom, mFillPaint);
        float width = mTextPaint.measureText(mText);
        // The label sits 4 pixels in from whichever end labelOnRight picks.
        float x = mLabelOnRight ? b.right - width - 4 : b.left + 4;
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the text's middle meets the bar's middle.
        float y = b.exactCenterY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
        canvas.drawText(mText, x, y, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mFillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mFillPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT, because the filled part can be given an alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
