/*
 * A ViewPager that ignores touch until setTouchEnabled(true) and tracks whether a finger is down.
 * Callers can ask through canScroll whether the pager is both idle and untouched. Enabling it
 * turns off touch on each ZoomWebView and ScrollStatePager found among its children, directly or
 * inside FrameLayouts. The scroll state is read from ViewPager's private field and falls back to
 * idle when that field cannot be read.
 */
package sui.mRelease.dualpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import app.mRelease.BrowserUtils;
import sui.mRelease.myViews.ZoomWebView;

public class TouchLockPager extends ViewPager {
	/**
	 * Starts false, so a new pager neither intercepts nor handles touch until it is enabled.
	 */
	private boolean touchEnabled = false;
	private boolean pressed = false;
	public TouchLockPager(Context context) {
		super(context);
	}

	private void disableTouch(View v) {
		if (v instanceof ZoomWebView) {
			((ZoomWebView) v).setTouchEnabled(false);
		} else if (v instanceof ScrollStatePager) {
			ScrollStatePager pager = (ScrollStatePager) v;
			pager.setTouchEnabled(false);
			for (int i = pager.getChildCount() - 1; i >= 0; i--) {
				disableTouch(pager.getChildAt(i));
			}
		}
		if (v instanceof FrameLayout) {
			FrameLayout frame = (FrameLayout) v;
			for (int j = frame.getChildCount() - 1; j >= 0; j--) {
				View child = frame.getChildAt(j);
				disableTouch(child);
			}
		}
	}

	// Reads ViewPager's private scroll state field via reflection
	private int getScrollState() {
		// This default is returned if the field is missing or inaccessible or any other exception
		// is thrown, and canScroll then depends on pressed alone.
		int status = ViewPager.SCROLL_STATE_IDLE;
		try {
			Field f = ViewPager.class.getDeclaredField("mScrollState");
			f.setAccessible(true);
			status = (Integer) f.get(this);
		} catch (Exception e) {
		}
		return status;
	}

	public boolean getTouchEnabled() {
		return touchEnabled;
	}

	public boolean isTouchDown() {
		return pressed;
	}

	/**
	 * True only when the pager is neither dragging nor settling and the last consumed gesture has
	 * ended. For example, a consumed DOWN sets pressed, so this stays false until an UP or CANCEL.
	 */
	public boolean canScroll() {
		return getScrollState() == ViewPager.SCROLL_STATE_IDLE && !pressed;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchEnabled) {
			BrowserUtils.log("onInterceptTouchEvent:" + ev);
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (touchEnabled) {
				boolean handled = super.onTouchEvent(ev);
				// pressed changes only when the superclass consumed the event. ACTION_MOVE leaves it
				// unchanged; ACTION_CANCEL ends the gesture as ACTION_UP does.
				if (handled) {
					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						pressed = true;
					} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
						pressed = false;
					}
				}
				return handled;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
		// Enabling makes this pager the one that handles gestures by switching off touch in nested
		// pagers and web views. Disabling leaves the children untouched.
		if (enabled) {
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View v = getChildAt(i);
				disableTouch(v);
			}
		}
	}

}
