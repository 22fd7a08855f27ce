/*
 * Draws a column of strings with a highlighted band across its middle and turns it with vertical
 * drags, writing the centred index straight into the adapter's current field. Touch events pass
 * drag distances to turn, which converts them into whole-row steps and keeps the remainder in
 * scroll. onDraw shifts every row by that remainder, so the text follows the finger between steps.
 * Lifting the finger drops the remainder, so the centred row snaps into the band.
 */
package com.ObdaNor.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of strings: a drag up or down turns it a row at a time; the row at the centre is the
 * adapter's current value.
 */
public class WheelView extends View
{
	/**
	 * Sets the default measured height and, with one extra row above and below, how many rows
	 * onDraw tries to draw.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private StringWheelAdapter adapter;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private float lastY;
	private float scroll = 0; // the part of the drag not yet turned into whole rows, in px

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Forty dp in pixels; at density 2 a row is 80 px tall.
		itemHeight = (int) (40 * density);
		paint.setTextSize(20 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(StringWheelAdapter adapter)
	{
		this.adapter = adapter;
		scroll = 0;
		invalidate();
	}

	public StringWheelAdapter getAdapter()
	{
		return adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Asks for five rows' height, which resolveSize lets the parent's spec cap or override.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(VISIBLE_ITEMS * itemHeight, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Without an adapter the touch is not consumed, so parents can handle it.
		if (adapter == null)
			return false;
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up makes lastY - y positive, which turn treats as moving toward
			// later items.
			turn(lastY - event.getY());
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			turn(lastY - event.getY());
			// Dropping the remainder on release or cancel snaps the nearest row back to the
			// centre.
			scroll = 0;
			invalidate();
			break;
		}
		return true;
	}

	// a drag up (dy > 0) brings the later items to the centre
	private void turn(float dy)
	{
		scroll += dy;
		// With 80 px rows, current 3 of 10 and scroll 0, a 50 px drag gives round(0.625) = 1, so
		// current becomes 4 and scroll becomes 50 - 80 = -30.
		int current = Math.max(0, Math.min(adapter.items.length - 1, adapter.current + Math.round(scroll / itemHeight)));
		scroll -= (current - adapter.current) * itemHeight;
		// At either end the index is clamped, so scroll would keep growing; this clamp limits the
		// overshoot to half a row.
		scroll = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scroll));
		adapter.current = current;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cy = getHeight() / 2f;
		canvas.drawColor(0xFFEEEEEE);
		paint.setColor(0xFFB3E5FC);
		canvas.drawRect(0, cy - itemHeight / 2f, getWidth(), cy + itemHeight / 2f, paint);
		if (adapter == null)
			return;
		// Shifts the baseline so the text is centred vertically on each row's middle.
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++)
		{
			int index = adapter.current + i;
			if (index < 0 || index >= adapter.items.length)
				continue;
			paint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
			// Subtracting scroll moves rows up as the drag goes up, matching turn's sign.
			canvas.drawText(adapter.items[index], getWidth() / 2f, cy + i * itemHeight - scroll + baseline, paint);
		}
	}
}
