/*
 * A ViewPager whose own paging responds to touch only after setTouchEnabled(true). Until then both
 * touch hooks return false, so events pass it by. Enabling it also walks the child views and turns
 * off touch on each ZoomWebView and nested ScrollStatePager it reaches, directly or through
 * FrameLayouts, so that this pager alone takes the gesture.
 */
package sui.mRelease.dualpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.mRelease.BrowserUtils;
import sui.mRelease.myViews.ZoomWebView;

public class ScrollStatePager extends ViewPager {
	private int scrollState;
	private boolean touchEnabled;
	private boolean pressed;

	/**
	 * A nested ScrollStatePager is disabled and its children visited. The FrameLayout check is a
	 * separate if, so a view that matched an earlier branch is still searched when it is also a
	 * FrameLayout.
	 */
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

	public boolean getTouchEnabled() {
		return touchEnabled;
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
		if (touchEnabled) {
			boolean handled = super.onTouchEvent(ev);
			if (handled) {
				// getAction() is compared unmasked, so the pointer down and up events of a second
				// finger match neither branch.
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					pressed = true;
				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
					pressed = false;
				}
			}
			return handled;
		} else {
			return false;
		}
	}

	public void setScrollState(int scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * Disabling only clears the flag and leaves the children as they are.
	 */
	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
		if (enabled) {
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View v = getChildAt(i);
				disableTouch(v);
			}
		}
	}

	protected ScrollStatePager(Context context) {
		super(context);
	}
}
