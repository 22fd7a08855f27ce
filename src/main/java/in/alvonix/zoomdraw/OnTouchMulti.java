/*
 * Turns a stream of MotionEvents into per-event gesture flags (down, up, single or double tap,
 * one-finger scroll, multi-finger move) while tracking every active pointer by id. The caller
 * feeds each event to processEvent and then reads the flags, which are cleared at the start of
 * every call, so they describe only the latest event. Tap detection compares elapsed times against
 * the thresholds given to setTimes, and init resets the timing state. Tap positions come from a
 * two-slot ring of first-finger down points.
 */
package in.alvonix.zoomdraw;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class OnTouchMulti implements TouchInterface {

	/**
	 * Live pointers in first-seen order; cleared on the first finger down and on cancel.
	 */
	private List<Pointer> mPoints = new ArrayList<Pointer>();
	private long mTimeForClick, mTimeForDoubleClick;
	private long mTimeOfLastClick, mTimeOfFirstPointerDown;
	private boolean mIsScroll, mIsDoubleClick, mIsClick,
			mIsMove, mIsDown, mIsUp;
	/**
	 * True from the first finger down until a second finger arrives or the finger lifts; gates
	 * both tap detection and scroll.
	 */
	private boolean isOneFingerOnly;

	// Store last two click co-ordinates
	private Pointer mLastTwoClickPointers[] = { new Pointer(0, 0, 0),
			new Pointer(0, 0, 0) };
	/**
	 * Slot holding the newest first-finger down point; flips between 0 and 1 on each ACTION_DOWN,
	 * starting at 1 so the first gesture uses slot 0.
	 */
	private int mLastTwoClickPointersOffset = 1;
	
	/**
	 * Drops the pointer whose id belongs to the event's action index, the finger that lifted.
	 */
	private void remove(MotionEvent ev) {
		for (int i = mPoints.size() - 1; i >= 0; i--) {
			Pointer currPointer = mPoints.get(i);
			if (currPointer.id == ev.getPointerId(ev.getActionIndex())) {
				mPoints.remove(i);
				break;
			}
		}
	}

	/**
	 * Updates known pointers by id and appends unseen ones, so a pointer keeps its list position
	 * while it stays down.
	 */
	private void update(MotionEvent ev) {
		for (int p = 0; p < ev.getPointerCount(); p++) {
			int id = ev.getPointerId(p);
			boolean isNewOne = true;
			float x = ev.getX(p);
			float y = ev.getY(p);
			for (Pointer currPointer : mPoints) {
				if (currPointer.id == id) {
					isNewOne = false;
					currPointer.update(x, y);
					break;
				}
			}
			if (isNewOne) {
				mPoints.add(new Pointer(x, y, id));
			}
		}
	}

	@Override
	public void setTimes(long timeForClick, long timeForDoubleClick) {
		this.mTimeForClick = timeForClick;
		this.mTimeForDoubleClick = timeForDoubleClick;
	}

	@Override
	public void init() {
		mTimeOfLastClick = 0;
		mTimeOfFirstPointerDown = 0;
		mIsScroll = mIsDoubleClick = mIsClick = mIsUp = mIsDown = mIsMove = false;
		isOneFingerOnly = false;
	}

	@Override
	public void processEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Masking strips the pointer index bits so multi-touch down and up actions match their
		// cases.
		int actionCompat = action & MotionEvent.ACTION_MASK;
		mIsScroll = false;
		mIsDoubleClick = false;
		mIsUp = false;
		mIsDown = false;
		mIsClick = false;
		mIsMove = false;
		switch (actionCompat) {
		case MotionEvent.ACTION_DOWN:
			mIsDown = true;
			isOneFingerOnly = true;
			mPoints.clear();
			update(ev);
			mTimeOfFirstPointerDown = System.currentTimeMillis();
			// Flipping the ring keeps the previous tap's point in the other slot for double-tap
			// reporting.
			mLastTwoClickPointersOffset = 1 - mLastTwoClickPointersOffset;
			mLastTwoClickPointers[mLastTwoClickPointersOffset].set(mPoints
					.get(0));
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			update(ev);
			// A second finger disqualifies the gesture as a tap and breaks any pending double tap.
			mTimeOfLastClick = 0;
			mTimeOfFirstPointerDown = 0;
			isOneFingerOnly = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTimeOfLastClick = 0;
			mTimeOfFirstPointerDown = 0;
			mPoints.clear();
			break;
		case MotionEvent.ACTION_UP:
			if (isOneFingerOnly) {
				// A tap needs the finger lifted within timeForClick of going down; it becomes a
				// double tap when the previous tap ended within timeForDoubleClick. With both at
				// 300 ms, down at 0, up at 120, down at 250 and up at 330 give a click, then a
				// double click; mTimeOfLastClick is zeroed so a third tap starts a new pair.
				if (System.currentTimeMillis() - mTimeOfFirstPointerDown <= mTimeForClick) {
					if (mTimeOfLastClick > 0
							&& System.currentTimeMillis() - mTimeOfLastClick <= mTimeForDoubleClick) {
						mIsDoubleClick = true;
						mTimeOfLastClick = 0;
					} else {
						mTimeOfLastClick = System.currentTimeMillis();
						mIsClick = true;
					}
				}
			}
			remove(ev);
			mTimeOfFirstPointerDown = 0;
			isOneFingerOnly = false;
			mIsUp = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			remove(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			update(ev);
			// After a second finger has touched, even a lone remaining finger reports move, not
			// scroll, until the next ACTION_DOWN.
			if (isOneFingerOnly) {
				mIsScroll = true;
			} else {
				if(mPoints.size() > 0) {
					mIsMove = true;
				}
			}
			break;

		}
	}

	@Override
	public boolean isDoubleClick() {
		return mIsDoubleClick;
	}

	@Override
	public boolean isSingleClick() {
		return mIsClick;
	}

	@Override
	public boolean isScroll() {
		return mIsScroll;
	}

	@Override
	public boolean isMove() {
		return mIsMove;
	}

	@Override
	public boolean isDown() {
		return mIsDown;
	}

	@Override
	public boolean isUp() {
		return mIsUp;
	}

	@Override
	public boolean isMultitouch() {
		return mPoints.size() > 1;
	}

	@Override
	public Pointer getClickPoint() {
		Pointer pt = null;
		// Click and scroll report the newest down point; a double click reports the older slot,
		// the first tap of the pair. Other events return null.
		if (mIsClick || mIsScroll) {
			pt = mLastTwoClickPointers[mLastTwoClickPointersOffset];
		} else if (mIsDoubleClick) {
			pt = mLastTwoClickPointers[1 - mLastTwoClickPointersOffset];
		}
		return pt;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<Pointer> getAllPoints() {
		return this.mPoints;
	}
}
