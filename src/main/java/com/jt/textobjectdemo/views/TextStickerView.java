/*
 * Implements a sticker view that draws one or more lines of text, or a rendered text bitmap,
 * inside a rounded frame with four corner controls, and lets the user drag, scale and rotate it. A
 * text dialog supplies the content. Its dismiss listener sizes the view, loads the control icons
 * and turns drawing on. Each touch goes first to a pinch-scale detector and a double-tap detector.
 * onTouchEvent then sorts the press by region: the body drags, two corners scale and rotate, and
 * the other two open an edit, remove and merge menu. The host activity supplies the parent layout,
 * tracks the current sticker and receives merged bitmaps.
 */
package com.jt.textobjectdemo.views;

import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.min;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.ObdaNor.R;
import com.ObdaNor.first;

@SuppressLint("DrawAllocation")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TextStickerView extends RelativeLayout implements View.OnTouchListener{
    //sticker type
    public static final int STICKER_IMAGE = 0;
    public static final int STICKER_NONE = -1;
    public static final int STICKER_TEXT = 1;

    //screen size
    int screenWidth = 100;
    int screenHeight = 100;

    //isActive or isResponse
    boolean _isActive = true;
    boolean _isResponse = true;

    //sticker bitmap
    Bitmap bsticker;
    Bitmap bcontrol;
    Bitmap bdelete;
    Bitmap bEdit;
    /**
     * Uses the default screenWidth of 100, giving min(100, 100*50/480) = 10; the three-argument
     * constructor recomputes it from the real width. Touch tests and corner icons divide it by
     * mscale so the controls keep the same on-screen size while the view is scaled.
     */
    int controlSize = min(100, screenWidth * 50/ 480);

    //attribute
    private String mStrFont = null;

    //sticker size
    public int myWidth;
    public int myHeight;

    //gesture detector
    GestureDetector mDetector = null;

    //for touch events
    private float mFirstX = 0.0f;
    private float mFirstY = 0.0f;
    private float mPrevMoveX = 0.0f;
    private float mPrevMoveY = 0.0f;
    /**
     * Inset of the frame and text from the view edges, derived from width the same way: 100*25/480
     * = 5 by default, 720*25/480 = 37 for a 720-pixel screen.
     */
    int margin = screenWidth * 25 / 480;
    /**
     * Current uniform scale. The pinch listener, both corner handlers and the image import write
     * it, and it is kept equal to getScaleX()/getScaleY().
     */
    private float mscale = 1.0f;
    private float mRotationDegrees = 0.0f;

    //text attributes
    String text = null;
    int textColor = Color.WHITE;
    /**
     * Holds one of the TOUCH_* codes chosen on ACTION_DOWN; ACTION_MOVE and ACTION_UP dispatch on
     * it until the next press.
     */
    private int touchIn = 0;
    Typeface typeface = Typeface.create("System", Typeface.BOLD);
    Paint.Align mAlign = Paint.Align.CENTER;
    private Paint textPaint;

    private RelativeLayout mLayoutParent = null;

    //final values
    final int TOUCH_TEXT = 0;
    final int TOUCH_ROTATE_RIGHT_BOTTOM = 1;
    final int TOUCH_ROTATE_LEFT_TOP = 2;
    final int TOUCH_REMOVE = 3;
    final int TOUCH_EDIT = 4;

    /**
     * Set when a second finger goes down, so drag and corner rotation stop while the scale
     * detector handles the pinch; cleared on the next down and on up.
     */
    boolean mMultiTouchOn = false;
    DlgTextFontColor m_dlgText = null;
    /**
     * Assigned in onDraw and read by the merge menu callbacks, so merging relies on the view
     * having been drawn at least once.
     */
    private TextStickerView thisObject;

    private ScaleGestureDetector mScaleDetector;
    private float fInitialTop = 0;
    private float fLeft = 0;
    private float fFullHeight = 0;

    private first mActivityParent;

    //constructor
    public TextStickerView(Context ctx){
        super(ctx);
        // The context must be an instance of the host activity class, or this cast throws; the
        // parent layout is taken from it.
        mActivityParent = (first)ctx;
        mLayoutParent = mActivityParent.mLayoutSticker;
        mScaleDetector = new ScaleGestureDetector(ctx, new ScaleListener());
    }

    //constructor
    @SuppressLint("DrawAllocation")
    public TextStickerView(Context ctx, int _screenwidth, int _screenheight) {
        super(ctx);
        mActivityParent = (first)ctx;
        mLayoutParent = mActivityParent.mLayoutSticker;

        screenWidth = _screenwidth;
        screenHeight = _screenheight;

        // Same formulas as the field initializers, now using the real screen width. The
        // one-argument constructor keeps the 100-pixel defaults and does not open the dialog.
        controlSize = min(100, screenWidth* 50/ 480);
        margin = screenWidth * 25 / 480;

        // Opens the text dialog at once. The view stays blank and unsized until the dialog is
        // dismissed with a result.
        showDlgImportAsText(ctx);
        mScaleDetector = new ScaleGestureDetector(ctx, new ScaleListener());
    }

    public void setParentView(RelativeLayout _parentView){
        mLayoutParent = _parentView;
    }

    public String getText(){
        return this.text;
    }

    public int getTextColor(){
        return this.textColor;
    }

    public boolean isActive(){
        return this._isActive;
    }

    /**
     * Converts the finger's offset from the press point, in the view's own scaled and rotated
     * coordinates, into parent coordinates. It multiplies by mscale, then rotates by the current
     * angle. For example, at 90° with scale 1, a 10-pixel move along local x becomes cc*10 - ss*0
     * = 0 and ss*10 = 10, so 10 pixels down in the parent. mPrevMoveX/Y are not advanced here, so
     * this relies on the touch coordinates staying relative to the view as it moves.
     */
    void moveTo(float px, float py){
        float xx = (px-mPrevMoveX)*mscale;
        float yy = (py-mPrevMoveY)*mscale;
        float cc = (float)cos(getRotation()*PI/180);
        float ss = (float)sin(getRotation()*PI/180);
        mFirstX += cc*xx-ss*yy;
        mFirstY += ss*xx+cc*yy;
        setX(mFirstX);
        setY(mFirstY);
    }

    protected void onDraw(Canvas canvas){
        // The reference is kept for the merge callbacks.
        thisObject = this;

        super.onDraw(canvas);
        Paint paint = new Paint();
        float ww = getWidth();
        float hh = getHeight();

        // The translucent fill marks the active sticker. Merge clears _isActive before drawing so
        // that neither this fill nor the controls reach the bitmap.
        if (_isActive){
            Paint paint1 = new Paint();
            paint1.setColor(0x55FFFFFF);
            paint1.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(new RectF(margin, margin, ww - margin, hh - margin), 5.0f, 5.0f, paint1);
        }

        if(bsticker != null) {
            canvas.drawBitmap(bsticker, null, new RectF(margin, margin, ww - margin, hh - margin), paint);
        }

        if ((text != null) && (text.length() != 0)) {
            String[] arrTextLines = text.split("\n");
            int nLineCnt = arrTextLines.length;
            // Splits the inner height evenly per line, and the font size is 60% of a slot. With hh
            // 250, margin 25 and two lines: slot 100, size 60, first baseline 2*250/4 - 12 = 113
            // (margin/2 is integer division), then each next baseline is 70 lower.
            fFullHeight = (float)(getHeight() - margin*2) / nLineCnt;
            float txtSize = 0.6f * fFullHeight;
            paint.setTypeface(typeface);
            paint.setTextSize(txtSize);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setTextAlign(mAlign);
            paint.setColor(textColor);

            fInitialTop = 2.0f*hh/(nLineCnt+2) - margin/2;
            fLeft = 0;
            // The x anchor matches the paint alignment: the centre for CENTER, 20% of the width
            // for LEFT, 80% for RIGHT.
            if(mAlign == Paint.Align.CENTER){
                fLeft = ww/2;
            }else if (mAlign == Paint.Align.LEFT){
                fLeft = 0.2f*ww;
            }else if(mAlign == Paint.Align.RIGHT){
                fLeft = 0.8f*ww;
            }

            for(int i = 0; i < nLineCnt; i++){
                canvas.drawText(arrTextLines[i], fLeft, fInitialTop+i*fFullHeight*0.7f, paint);
            }
            textPaint = new Paint(paint);
        }
        paint.setAlpha(255);

        if (_isActive) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke width is divided by the scale so the outline stays about 3 pixels on
            // screen however the view is scaled.
            paint.setStrokeWidth(3.0f/mscale);
            canvas.drawRoundRect(new RectF(margin, margin, ww - margin, hh - margin), 5.0f, 5.0f, paint);

            // Control icons go at the top-left and bottom-right corners (scale and rotate) and the
            // top-right and bottom-left corners (edit menu). Their rectangles match the hit tests
            // in onTouchEvent.
            canvas.drawBitmap(bcontrol, null, new RectF(ww - controlSize/mscale, hh - controlSize/mscale, ww, hh), paint);
            canvas.drawBitmap(bcontrol, null, new RectF(0.0f, 0.0f, controlSize/mscale, controlSize/mscale), paint);
            canvas.drawBitmap(bEdit, null, new RectF(ww - controlSize/mscale, 0.0f, ww, controlSize/mscale), paint);
            canvas.drawBitmap(bEdit, null, new RectF(0.0f, hh - controlSize/mscale, controlSize/mscale, hh), paint);
        }
    }

    public boolean onTouch(View v, MotionEvent event){
        // As a listener this hands the event to the base View handling and skips this class's
        // onTouchEvent override.
        return super.onTouchEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // When responses are off, the event is not consumed, so it passes to views underneath.
        if(!_isResponse) return false;
        // Both detectors see every event before the manual handling below, so a pinch scales the
        // view and a double tap reopens the text dialog.
        mScaleDetector.onTouchEvent(event);
        if (mDetector != null) mDetector.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();

        switch(event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_POINTER_DOWN: {
                mMultiTouchOn = true;
                break;
            }
            // Only one sticker is active at a time: all are reset, then this one is activated and
            // made current.
            case MotionEvent.ACTION_DOWN: {
                //deactive other stickers
                mActivityParent.resetAllStickerActive();

                //check touch in
                if((event.getX()< controlSize/mscale && event.getY() < controlSize/mscale)){ //rotate& zoom
                    // The corners are tested in this order and the first match wins, so in a view
                    // narrower or shorter than two control sizes, the top-left zone takes
                    // overlapping touches.
                    touchIn = TOUCH_ROTATE_LEFT_TOP;
                }else if(event.getX() > getWidth()-controlSize/mscale && event.getY() > getHeight()-controlSize/mscale)  {  //rotate
                    touchIn = TOUCH_ROTATE_RIGHT_BOTTOM;
                }else if(event.getX() > getWidth()-controlSize/mscale && event.getY() < controlSize/mscale){  //edit
                    touchIn = TOUCH_EDIT;
                }else if(event.getX() < controlSize/mscale && event.getY() > getHeight()-controlSize/mscale)  {  //edit
                    touchIn = TOUCH_EDIT;
                }else {
                    touchIn = TOUCH_TEXT;
                }

                // Records the view position and the finger's local point. moveTo and both corner
                // handlers measure from these until the next press.
                mFirstX = getX();
                mFirstY = getY();
                mPrevMoveX = x;
                mPrevMoveY = y;
                setActive(true);
                mActivityParent.currentStickerImageView = this;
                mMultiTouchOn = false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // After a pinch, release does nothing. A plain body tap also does nothing on
                // release, since the drag was applied on each move.
                if(mMultiTouchOn){
                }else if(touchIn == TOUCH_TEXT) {
                }else if(touchIn == TOUCH_ROTATE_RIGHT_BOTTOM) {
                    scaleAndRotateToByRightBottom(x, y);
                }else if(touchIn == TOUCH_ROTATE_LEFT_TOP) {
                    scaleAndRotateToByLeftTop(x, y);
                }else if(touchIn == TOUCH_EDIT) {
                    // The menu opens only if the finger is released inside the same kind of edit
                    // corner, so dragging off the icon cancels it. Both corners show the same
                    // three choices.
                    if (event.getX() < controlSize / mscale && event.getY() > getHeight() - controlSize / mscale) {
                        String[] items = {"Edit Text", "Remove", "Merge Text"};
                        AlertDialog.Builder dlg = new AlertDialog.Builder(mActivityParent);
                        dlg.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    mActivityParent.currentStickerImageView = TextStickerView.this;
                                    showDlgImportAsText(mActivityParent);
                                } else if (which == 1) {
                                    mLayoutParent.removeView(TextStickerView.this);
                                } else if (which == 2) {
                                    if (text != null) text.split("\n");
                                    // Renders the unscaled, unrotated view into a myWidth by
                                    // myHeight bitmap with the active styling turned off, then
                                    // restores it.
                                    Bitmap b = Bitmap.createBitmap(myWidth, myHeight, Bitmap.Config.ARGB_8888);
                                    Canvas c = new Canvas(b);
                                    thisObject._isActive = false;
                                    thisObject.draw(c);
                                    thisObject._isActive = true;

                                    Matrix transform = new Matrix();
                                    int[] l = new int[2];
                                    thisObject.getLocationOnScreen(l);
                                    float xPoint = l[0];
                                    float yPoint = l[1];

                                    // The on-screen position becomes relative to the draw view by
                                    // subtracting that view's screen origin.
                                    xPoint -= (float)mActivityParent.getDrawView().getScreenX();
                                    yPoint -= (float)mActivityParent.getDrawView().getScreenY();

                                    // Because the later calls are pre-concatenated, a bitmap point
                                    // is scaled by mscale first, then rotated by the view angle,
                                    // then translated to the sticker's position. This places the
                                    // bitmap where the sticker appeared, and the sticker is then
                                    // removed.
                                    transform.postTranslate(xPoint, yPoint);
                                    transform.preRotate(thisObject.getRotation());
                                    transform.preScale(thisObject.mscale, thisObject.mscale);

                                    mActivityParent.getDrawView().setBgSticker(b, transform);
                                    mLayoutParent.removeView(TextStickerView.this);
                                }
                            }
                        });
                        dlg.show();
                    } else if (event.getX() > getWidth() - controlSize / mscale && event.getY() < controlSize / mscale) {
                        // Same menu and merge steps as the bottom-left corner.
                        String[] items = {"Edit Text", "Remove", "Merge Text"};
                        AlertDialog.Builder dlg = new AlertDialog.Builder(mActivityParent);
                        dlg.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    mActivityParent.currentStickerImageView = TextStickerView.this;
                                    showDlgImportAsText(mActivityParent);
                                } else if (which == 1) {
                                    mLayoutParent.removeView(TextStickerView.this);
                                } else if (which == 2) {
                                    if (text != null) text.split("\n");
                                    Bitmap b = Bitmap.createBitmap(myWidth, myHeight, Bitmap.Config.ARGB_8888);
                                    Canvas c = new Canvas(b);
                                    thisObject._isActive = false;
                                    thisObject.draw(c);
                                    thisObject._isActive = true;

                                    Matrix transform = new Matrix();
                                    int[] l = new int[2];
                                    thisObject.getLocationOnScreen(l);
                                    float xPoint = l[0];
                                    float yPoint = l[1];

                                    xPoint -= (float)mActivityParent.getDrawView().getScreenX();
                                    yPoint -= (float)mActivityParent.getDrawView().getScreenY();

                                    transform.postTranslate(xPoint, yPoint);
                                    transform.preRotate(thisObject.getRotation());
                                    transform.preScale(thisObject.mscale, thisObject.mscale);

                                    mActivityParent.getDrawView().setBgSticker(b, transform);
                                    mLayoutParent.removeView(TextStickerView.this);
                                }
                            }
                        });
                        dlg.show();
                    }
                }
                mMultiTouchOn = false;
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                if(mMultiTouchOn){
                }else if(touchIn == TOUCH_TEXT) {
                    // Only one branch runs per move. The edit corners have no move behaviour.
                    moveTo(x, y);
                }else if(touchIn == TOUCH_ROTATE_RIGHT_BOTTOM) {
                    scaleAndRotateToByRightBottom(x, y);
                }else if(touchIn == TOUCH_ROTATE_LEFT_TOP) {
                    scaleAndRotateToByLeftTop(x, y);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Scales the stored size uniformly so it fits within the current laid-out size. For example, a
     * 400x300 layout with a stored 800x400 gives rule min(0.5, 0.75) = 0.5, so 400x200. It then
     * applies that size as new layout params without the centring rule.
     */
    void resetSize(){
        float rule = min((float)getWidth()/myWidth, (float)getHeight()/myHeight);
        myWidth = (int)(myWidth*rule);
        myHeight = (int)(myHeight*rule);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth, myHeight);
        this.setLayoutParams(params);
    }

    /**
     * Clears all user transforms: scale 1, rotation 0, and the position set back to the layout's
     * left and top.
     */
    public void resetView(){
        mscale = 1.0f;
        mFirstX = getLeft();
        mFirstY = getTop();
        setScaleX(mscale);
        setScaleY(mscale);
        setX(mFirstX);
        setY(mFirstY);
        setRotation(0);
    }

    /**
     * The scale is the ratio of the finger's distance from the view centre now to its distance at
     * the press, times the current scale. The rotation adds the change in the finger's angle about
     * the view's local origin, its top-left corner. For example, a press at (100,0) and a finger
     * at (100,100) add 45°. A press exactly at the centre gives distance 0, and the update is
     * skipped so there is no division by zero.
     */
    void scaleAndRotateToByRightBottom(float px, float py){
        float cpx = myWidth/2;
        float cpy = myHeight/2;
        double anglePrev = atan2(mPrevMoveY, mPrevMoveX);
        double angle = atan2(py, px);

        float distancePrev = (float)sqrt((mPrevMoveX - cpx) * (mPrevMoveX - cpx) + (mPrevMoveY - cpy) * (mPrevMoveY - cpy));
        float distance = (float)sqrt((px - cpx) * (px - cpx) + (py - cpy) * (py - cpy));
        if (distancePrev != 0) {
            mscale = distance * getScaleX() / distancePrev;
            setScaleX(mscale);
            setScaleY(mscale);
            Log.e("Rotation", "anglePrev : " + anglePrev + ", angle : " + angle + ", rotation=" + getRotation());
            setRotation((float)(getRotation() + 180*(angle-anglePrev)/PI));
            invalidate();
        }
    }

    /**
     * Mirrors the bottom-right handler but measures angles about the bottom-right corner (myWidth,
     * myHeight), the corner opposite the one being dragged. The scale still uses the distance from
     * the centre.
     */
    void scaleAndRotateToByLeftTop(float px, float py){
        float cpx = myWidth/2;
        float cpy = myHeight/2;
        double anglePrev = atan2(myHeight-mPrevMoveY, myWidth-mPrevMoveX);
        double angle = atan2(myHeight-py, myWidth-px);

        float distancePrev = (float)sqrt((mPrevMoveX - cpx) * (mPrevMoveX - cpx) + (mPrevMoveY - cpy) * (mPrevMoveY - cpy));
        float distance = (float)sqrt((px - cpx) * (px - cpx) + (py - cpy) * (py - cpy));
        if (distancePrev != 0) {
            mscale = distance * getScaleX() / distancePrev;
            setScaleX(mscale);
            setScaleY(mscale);
            setRotation((float)(getRotation() + 180*(angle-anglePrev)/PI));
            invalidate();
        }
    }

    /**
     * Applies only the centre-distance scale ratio and leaves the rotation unchanged.
     */
    void scaleAndRotateToWithMultiTouch(float px, float py) {
        float cpx = myWidth / 2;
        float cpy = myHeight / 2;
        atan2(mPrevMoveY, mPrevMoveX);
        atan2(py, px);

        float distancePrev = (float) sqrt((mPrevMoveX - cpx) * (mPrevMoveX - cpx) + (mPrevMoveY - cpy) * (mPrevMoveY - cpy));
        float distance = (float) sqrt((px - cpx) * (px - cpx) + (py - cpy) * (py - cpy));
        if (distancePrev != 0) {
            mscale = distance * getScaleX() / distancePrev;
            setScaleX(mscale);
            setScaleY(mscale);
            invalidate();
        }
    }

    public void setActive(boolean isActive){
        this._isActive = isActive;
        if (this._isActive) {
            // Activation raises this sticker above its siblings so its controls receive touches
            // first.
            mLayoutParent.bringChildToFront(this);
        }
        this.invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public void setFont(String strFont){
        mStrFont = strFont;

        if(mStrFont == null || mStrFont.length() == 0){
            typeface = Typeface.create("System", Typeface.BOLD);
        }else{
            // A non-empty name is loaded as a font asset. A null or empty name falls back to a
            // bold system typeface.
            typeface = Typeface.createFromAsset(getContext().getAssets(), strFont);
        }

        // Re-running setText recomputes the size for the new typeface. This needs text to be
        // non-null, since setText splits it.
        this.setText(this.text);
    }

    /**
     * Maps a Paint.Align ordinal; any value other than the CENTER or RIGHT ordinal becomes LEFT.
     */
    public void setAlign(int nAlign){
        if(nAlign == Paint.Align.CENTER.ordinal())
            this.mAlign = Paint.Align.CENTER;
        else if(nAlign == Paint.Align.RIGHT.ordinal())
            this.mAlign = Paint.Align.RIGHT;
        else
            this.mAlign = Paint.Align.LEFT;
    }

    public void setIsResponse(boolean isRespon){
        this._isResponse = isRespon;
        if(!this._isResponse){
            // A sticker that ignores touches also loses its highlight and controls.
            setActive(false);
        }
    }

    public void setText(String txt){
        text = txt;
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        // Measures at a fixed 100-pixel size to get a width-to-height ratio. The longest line is
        // chosen by character count, not by measured width.
        paint.setTextSize(100.0f);

        //get max line width
        String[] arrTextLines = text.split("\n");
        // A text made only of newlines splits into an empty array; it is treated as one empty line
        // so the index below is valid.
        if (arrTextLines.length == 0) arrTextLines = new String[] { "" };
        int nMaxLenIdx = 0;
        for(int i = 0; i < arrTextLines.length; i++){
            if(arrTextLines[i].length() > arrTextLines[nMaxLenIdx].length()){
                nMaxLenIdx = i;
            }
        }
        float _fMaxLineWidth = paint.measureText(arrTextLines[nMaxLenIdx]);

        // Scales the 100-pixel measurement to fit the screen. With a 480x800 screen, margin 25 and
        // a longest line of 240 pixels: rr = min(2, 8) = 2, width 480+50 = 530, and height 200 per
        // line plus 50.
        float rr = min(screenWidth/_fMaxLineWidth, screenHeight/100.0f);
        myWidth = ((int)(_fMaxLineWidth*rr)) + margin*2;
        myHeight = ((int)(100.0f*rr))*arrTextLines.length + margin*2;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth, myHeight);
        // Centring in the parent resets the placement, so the recorded position is refreshed from
        // the layout too.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(params);
        mFirstX = getLeft();
        mFirstY = getTop();

        this.invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public void setTextColor(int txtColor){
        textColor = txtColor;
        this.invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    //set attribute
    public void showDlgImportAsText(final Context context){
        // One dialog is reused across edits, and each call replaces its dismiss listener, so only
        // the latest one runs.
        if( m_dlgText == null )
            m_dlgText = new DlgTextFontColor(context);
        m_dlgText.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DlgTextFontColor _dlg = (DlgTextFontColor)dialog;
                // A dismissal without a result changes nothing. An empty title removes the sticker
                // entirely.
                if(!_dlg.m_bResult) return;
                if(_dlg.m_strTitle.length() == 0){
                    mLayoutParent.removeView(TextStickerView.this);
                }else{
                    // The control icons must be loaded before the view is drawn active, because
                    // onDraw draws bcontrol and bEdit without a null check.
                    bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
                    bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
                    bEdit = BitmapFactory.decodeResource(getResources(), R.drawable.image_edit_button);

                    // A layout subclass skips onDraw by default; this turns drawing on so the text
                    // and controls appear.
                    setWillNotDraw(false);
                    setAlign(_dlg.m_nAlign);
                    setText(_dlg.m_strTitle);
                    setTextColor(_dlg.mColor);
                    setFont(_dlg.m_strFont);
                    // Replaces the typeface chosen by setFont with the dialog's own typeface
                    // object. The size setFont computed is kept.
                    typeface = _dlg.m_typeface;

                    // The gesture detector is created only after the first successful dialog, so
                    // double-tap editing works only once the sticker has content.
                    mDetector= new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
                        @Override
                        public boolean onDoubleTap(MotionEvent event) {
                            mActivityParent.currentStickerImageView = TextStickerView.this;
                            showDlgImportAsText(context);
                            return super.onDoubleTap(event);
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent event) {
                            return super.onSingleTapConfirmed(event);
                        }
                    });
                }
            }
        });
        m_dlgText.show();
    }

    public void showDlgImportAsImage(final Context context){
        if( m_dlgText == null )
            m_dlgText = new DlgTextFontColor(context);
        m_dlgText.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DlgTextFontColor _dlg = (DlgTextFontColor)dialog;
                if(!_dlg.m_bResult) return;

                // The dialog result is rendered into a bitmap each time, but only the first import
                // stores and sizes it; later dismissals leave the sticker unchanged.
                Bitmap bm = getFontTextBitmap(context, _dlg.m_strTitle, _dlg.m_strFont, _dlg.mColor, context);
                if(bsticker == null){
                    bsticker = bm;
                    bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
                    bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
                    bEdit = BitmapFactory.decodeResource(getResources(), R.drawable.image_edit_button);

                    float bWidth = bsticker.getWidth();
                    float bHeight = bsticker.getHeight();
                    // Fits the bitmap within the screen and then shrinks it by 1.5. For example, a
                    // 405x163 bitmap on a 480x800 screen gives min(1.185, 4.9)/1.5 ≈ 0.79. The
                    // view then starts at half scale.
                    float bRule = min(screenWidth/bWidth, screenHeight/bHeight);
                    bRule /= 1.5f;
                    myWidth = (int)(bWidth*bRule) + margin*2;
                    myHeight = (int)(bHeight*bRule) + margin*2;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth, myHeight);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    setLayoutParams(params);
                    mscale = 0.5f;

                    setWillNotDraw(false);
                    mFirstX = getLeft();
                    mFirstY = getTop();
                    setScaleX(mscale);
                    setScaleY(mscale);
                }
            }
        });
        m_dlgText.show();
    }

    /**
     * The context must be an Activity, because the display width comes from its window manager.
     * strText and strFont must be non-null; an empty font name keeps the default typeface.
     */
    public static Bitmap getFontTextBitmap(Context context, String strText, String strFont, int nColor, Context fontContext) {
        Paint mPaint = new Paint();
        String[] arrTextLines = strText.split("\n");
        if (arrTextLines.length == 0) arrTextLines = new String[] { "" };
        int len = arrTextLines.length;

        if(!strFont.equals("")){
            mPaint.setTypeface(Typeface.createFromAsset(fontContext.getAssets(), strFont));
        }
        mPaint.setColor(nColor);

        Display display = (((Activity)context).getWindowManager()).getDefaultDisplay();
        // The letter height is one sixth of the display width, so 80 pixels on a 480-pixel
        // display.
        float _fHeightLetter = display.getWidth()/6.0f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(_fHeightLetter);

        //get max line width
        int nMaxLenIdx = 0;
        for(int i = 0; i < len; i++){
            if(arrTextLines[i].length() > arrTextLines[nMaxLenIdx].length()){
                nMaxLenIdx = i;
            }
        }
        float _fMaxLineWidth = mPaint.measureText(arrTextLines[nMaxLenIdx]);
        Log.e("needman", "MaxLineWidth = " + String.valueOf(_fMaxLineWidth));


        // The bitmap is the longest line's width plus 5 pixels, with (80 + 3) pixels of height per
        // line. Each centred baseline sits at 80*0.8 = 64 plus 80 per following line.
        int nWidth = ((int)_fMaxLineWidth) + 5;
        int hHeight = (int)((_fHeightLetter + 3)*len);
        Bitmap bm = Bitmap.createBitmap(nWidth, hHeight, Bitmap.Config.ARGB_8888);

        Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        Canvas canvas = new Canvas(bm);
        for(int i = 0; i < len; i++) {
            canvas.drawText(arrTextLines[i], (rect.left + rect.right) * 0.5f, _fHeightLetter * 0.8f + i * _fHeightLetter, mPaint);
        }
        return bm;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies the running scale by the pinch factor for this step, so successive steps
            // compound. For example, 1.0 × 1.1 × 1.1 gives 1.21.
            mscale *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mscale = Math.max(0.1f, Math.min(mscale, 10.0f));

            setScaleX(mscale);
            setScaleY(mscale);

            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }
}
