/*
 * A LinearLayout that watches each gesture passing through it for a mostly vertical fling. A
 * downward fling is reported to its swipe listeners as onOpen and an upward one as onClose.
 * Detection runs in both onInterceptTouchEvent and onTouchEvent, each with its own
 * VelocityTracker. Events are never consumed here, so children and the normal dispatch behave as
 * usual. downX, downY and swipeHandled are shared by both paths, and each ACTION_DOWN resets them.
 */
package sui.mRelease.myViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MyLinearLayout extends LinearLayout {
	private VelocityTracker interceptTracker = VelocityTracker.obtain();
	private VelocityTracker touchTracker = VelocityTracker.obtain();
	private float downX;
	private float downY;
	/**
	 * Used until the first ACTION_DOWN reads the scaled slop from ViewConfiguration.
	 */
	private float touchSlop = 20;
	/**
	 * Set once a swipe fires, so a gesture reports at most one open or close even though both
	 * touch paths run the check.
	 */
	private boolean swipeHandled = false;
	private ArrayList<ToggleCallback> swipeListeners = new ArrayList<ToggleCallback>();

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void handleSwipe(MotionEvent ev, VelocityTracker tracker) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			tracker.clear();
			downX = ev.getX();
			downY = ev.getY();
			touchSlop = ViewConfiguration.get(getContext())
					.getScaledTouchSlop();
			swipeHandled = false;
		}
		tracker.addMovement(ev);
		float x_dif = ev.getX() - downX;
		float y_dif = ev.getY() - downY;
		// A swipe needs more than 1.2 times the slop and more vertical than horizontal travel.
		// With a slop of 24 px, a drag of 30 px down and 10 px sideways qualifies, since 30 > 28.8
		// and 30 > 10.
		if (!swipeHandled && y_dif > touchSlop * 1.2f && y_dif > Math.abs(x_dif)) {
			// A unit of 1 gives velocity in pixels per millisecond, capped at 20000. If the fling
			// is not faster downward than sideways, nothing fires and later moves check again.
			tracker.computeCurrentVelocity(1, 20000);
			if (tracker.getYVelocity() > Math.abs(tracker.getXVelocity())) {
				for (ToggleCallback cb : swipeListeners) {
					cb.onOpen();
				}
				swipeHandled = true;
			}
		}
		if (!swipeHandled && y_dif < -touchSlop * 1.2f
				&& y_dif < -Math.abs(x_dif)) {
			tracker.computeCurrentVelocity(1, 20000);
			if (tracker.getYVelocity() < -Math.abs(tracker.getXVelocity())) {
				for (ToggleCallback cb : swipeListeners) {
					cb.onClose();
				}
				swipeHandled = true;
			}
		}
	}

	public void addSwipeListener(ToggleCallback cb) {
		if (!swipeListeners.contains(cb)) {
			swipeListeners.add(cb);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		handleSwipe(ev, interceptTracker);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleSwipe(ev, touchTracker);
		return super.onTouchEvent(ev);
	}
}
