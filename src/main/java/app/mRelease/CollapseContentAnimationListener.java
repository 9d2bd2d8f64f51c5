/*
 * Animation listener for the content collapse: it pauses the current web view while the animation
 * runs and resumes it when the animation ends, leaving barsLayout with zero margins.
 */
package app.mRelease;

import android.view.animation.Animation;
import android.widget.LinearLayout;

import sui.mRelease.myViews.ZoomWebView;

/**
 * Begin and end on the current web view share one key string, and each call rechecks for null
 * since no view may be current. At the end, margins and animation are cleared so the tab bar keeps
 * its final position.
 */
class CollapseContentAnimationListener implements Animation.AnimationListener {
	@Override
	public void onAnimationEnd(Animation a) {
		if (BrowserSettings.tabManager.getCurrentWebView() != null) {
			ZoomWebView view = BrowserSettings.tabManager.getCurrentWebView();
			view.resumeWebView("getCollapseContentAnimation");
		}
		// barsLayout must sit inside a LinearLayout, because its params are cast to
		// LinearLayout.LayoutParams; any other parent throws a ClassCastException here.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) BrowserViews.barsLayout.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		BrowserViews.barsLayout.setLayoutParams(lp);
		// mainLayout is invalidated so that it redraws with the tab bar in its new position.
		BrowserViews.mainLayout.invalidate();
		BrowserViews.barsLayout.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation a) {
	}

	@Override
	public void onAnimationStart(Animation a) {
		if (BrowserSettings.tabManager.getCurrentWebView() != null) {
			ZoomWebView view = BrowserSettings.tabManager.getCurrentWebView();
			view.pauseWebView("getCollapseContentAnimation");
		}
	}
}
