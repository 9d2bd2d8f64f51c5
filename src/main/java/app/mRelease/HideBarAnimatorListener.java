/*
 * When a bar animation ends or is cancelled, hides the action cover and control bar and shows the
 * tab bar. It then records showTabs as true and showControlBar as false and reapplies them through
 * updateBarVisibility, which with this pair makes the home-as-up layout visible.
 */
package app.mRelease;

import android.animation.Animator;
import android.widget.LinearLayout;

class HideBarAnimatorListener implements Animator.AnimatorListener {
	@Override
	public void onAnimationCancel(Animator a) {
		AppState.actionCover.setVisibility(LinearLayout.INVISIBLE);
		BrowserViews.controlBar.setVisibility(LinearLayout.GONE);
		BrowserViews.tabView.setVisibility(LinearLayout.VISIBLE);
		BrowserSettings.showTabs = true;
		BrowserSettings.showControlBar = false;
		BrowserSettings.updateBarVisibility();
	}

	@Override
	public void onAnimationEnd(Animator a) {
		AppState.actionCover.setVisibility(LinearLayout.INVISIBLE);
		BrowserViews.controlBar.setVisibility(LinearLayout.GONE);
		BrowserViews.tabView.setVisibility(LinearLayout.VISIBLE);
		BrowserSettings.showTabs = true;
		BrowserSettings.showControlBar = false;
		BrowserSettings.updateBarVisibility();
	}

	@Override
	public void onAnimationRepeat(Animator a) {
	}

	@Override
	public void onAnimationStart(Animator a) {
	}
}
