/*
 * Frame container that swallows all touches while a lock counter is above zero. Each
 * setLocked(true) adds a hold, each setLocked(false) releases one, and reset drops every hold at
 * once; while any hold is held, both interception and onTouchEvent report the touch as handled.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class LockEventView extends FrameLayout {
	private boolean locked;
	private int lockCount;

	public LockEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.getLockCount() > 0 || super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While any lock is held touches are taken from the children and consumed above.
		return this.getLockCount() > 0 || super.onInterceptTouchEvent(event);
	}
	
	private synchronized void lock() {
		lockCount++;
	}
	
	private synchronized void unlock() {
		// Extra unlocks are clamped so the count never goes negative, and a single later lock
		// still blocks input.
		lockCount--;
		if (lockCount < 0)
			lockCount = 0;
	}
	
	private synchronized int getLockCount() {
		return lockCount;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
		if (this.locked)
			lock();
		else
			unlock();
	}
	
	public final void reset() {
		lockCount = 0;
		locked = false;
	}

}
