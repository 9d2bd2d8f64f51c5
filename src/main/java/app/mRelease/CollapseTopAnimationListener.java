/*
 * Animation listener for the top collapse: it pauses the current web view at the start and resumes
 * it at the end, then sets barsLayout to GONE.
 */
package app.mRelease;

import android.view.View;
import android.view.animation.Animation;

/**
 * Tells the current web view when the top collapse animation starts and ends.
 */
class CollapseTopAnimationListener implements Animation.AnimationListener
	{
		@Override
		public void onAnimationEnd(Animation animation)
			{
				// The null check is repeated at each end because the current tab may have no web
				// view at that moment.
				if (BrowserSettings.tabManager.getCurrentWebView() != null)
					{
						BrowserSettings.tabManager.getCurrentWebView().resumeWebView("getCollapseTopAnimation");
					}
				
				// The tab bar is hidden only at the end, so it stays visible while it collapses.
				BrowserViews.barsLayout.setVisibility(View.GONE);
			}
		
		@Override
		public void onAnimationRepeat(Animation animation)
			{
			}

		@Override
		public void onAnimationStart(Animation animation)
			{
				if (BrowserSettings.tabManager.getCurrentWebView() != null)
					{
						BrowserSettings.tabManager.getCurrentWebView().pauseWebView("getCollapseTopAnimation");
					}
			}
	}
