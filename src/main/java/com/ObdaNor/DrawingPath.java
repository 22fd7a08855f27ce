/*
 * Holds one stroke of the drawing and paints it on a canvas through draw, which CommandManager
 * calls for each entry on its undo stack. Flags choose how it is drawn, checked in this order:
 * bitmap stamps at stored positions, a list of nested strokes, a four-path shape, text along the
 * path, a plain path, or a list of rainbow line segments. Every field is public and set directly
 * by callers, and undo has no effect of its own.
 */
package com.ObdaNor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import in.alvonix.zoomdraw.ZoomDrawView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * This class is responsible for drawing an individual path on our canvas with a specific colour and stroke size.
 */

public class DrawingPath implements ICanvasCommand, Serializable {

    private static final long  serialVersionUID = 8389975549034466259L;
    public SerializablePath    path             = new SerializablePath();
    public Paint2              paint            = new Paint2();
    public Boolean             isTxt            = false;
    public String              txt              = new String();
    public Boolean             isRainbow        = false;
    public Boolean             isZBrushArray    = false;
    public Boolean             isZBrush         = false;
    public Bitmap              cbBrush;
    public Boolean             isCB             = false;
    public Path                mStartPath       = new Path();
    public Path                mCurPath         = new Path();
    public Path                mPath1           = new Path();
    public Path                mPath2           = new Path();
    public List<ZoomDrawView.Vector2> mPositions;
    /**
     * These are endpoints used when this object is an element of another DrawingPath's
     * arrayofRainbows; they are drawn with this object's paint.
     */
    public float               x1, x2, y1, y2;
    public ArrayList<DrawingPath> arrayofRainbows;
    public ArrayList<DrawingPath> arrayofZBrushes;

    /**
     * Adds only the Serializable marker to Paint and declares no fields of its own.
     */
    public static class Paint2 extends Paint implements Serializable {

        private static final long serialVersionUID = 2820419804517378143L;

    }

    public DrawingPath () {}

    /**
     * Appends to mPositions, which only setBrush creates, so setBrush must be called first.
     */
    public void setVector ( List<ZoomDrawView.Vector2> pos ) {
        for (ZoomDrawView.Vector2 vector2 : pos) {
            mPositions.add(vector2);
        }
    }

    /**
     * Replaces the brush and starts an empty position list with room for 10000 entries, dropping
     * any earlier positions.
     */
    public void setBrush ( Bitmap newBrush ) {
        cbBrush = newBrush;
        mPositions = new ArrayList<ZoomDrawView.Vector2>(10000);
    }

    @Override
    public void draw ( Canvas canvas ) {
        // isCB wins over every other flag. The bitmap is stamped with its top-left corner at each
        // stored position, and the method returns.
        if (isCB) {
            for (ZoomDrawView.Vector2 pos : mPositions) {
                canvas.drawBitmap(cbBrush, pos.x, pos.y, null);
            }
            return;
        }

        if (isZBrushArray) {
            // Each element goes through its own draw call, so its own flags decide how it is
            // painted.
            for (int i = 0; i < arrayofZBrushes.size(); i++) {
                DrawingPath dp = arrayofZBrushes.get(i);
                dp.draw(canvas);
            }
        }
        else if (isZBrush) {

            // The current path is filled, then the style switches to STROKE for the three
            // outlines, and the paint is left in STROKE afterwards.
            paint.setStyle(Paint.Style.FILL);

            canvas.drawPath(mCurPath, paint);

            paint.setStyle(Paint.Style.STROKE);

            canvas.drawPath(mStartPath, paint);
            canvas.drawPath(mPath1, paint);
            canvas.drawPath(mPath2, paint);
        }
        else if (isTxt) {
            canvas.drawTextOnPath(txt, path, 0, 0, paint);
        }
        else if (isRainbow == false) {
            canvas.drawPath(path, paint);
        }
        else {
            // Rainbow elements are drawn as straight lines, each with its own paint; this object's
            // path and paint are not used.
            for (int i = 0; i < arrayofRainbows.size(); i++) {
                DrawingPath dp = arrayofRainbows.get(i);
                canvas.drawLine(dp.x1, dp.y1, dp.x2, dp.y2, dp.paint);
            }
        }
    }

    @Override
    public void undo () {

    }
}
