/*
 * Contract for the gesture tracker: set tap thresholds with setTimes, reset with init, pass each
 * MotionEvent to processEvent, then query that event's flags, tap point and active pointers.
 */
package in.alvonix.zoomdraw;

import android.view.MotionEvent;

import java.util.List;

public interface TouchInterface {

	public abstract void setTimes(long timeForClick, long timeForDoubleClick);

	public abstract void init();

	public abstract void processEvent(final MotionEvent ev);

	public abstract boolean isDoubleClick();

	public abstract boolean isSingleClick();

	public abstract boolean isScroll();

	public abstract boolean isMove();

	public abstract boolean isDown();

	public abstract boolean isUp();

	public abstract boolean isMultitouch();

	public abstract Pointer getClickPoint();
	
	public List<Pointer> getAllPoints();

}
