/*
 * When an animation ends, this listener resets every margin of the shared bar layout to zero,
 * redraws the main layout and clears the content frame's animation; start and repeat events are
 * ignored.
 */
package app.mRelease;

import android.view.animation.Animation;
import android.widget.LinearLayout;

/*
 * Clears the tab bar margins once the animation ends.
 */
class AnimationEndListener implements Animation.AnimationListener {
	private final boolean runAfter;

	AnimationEndListener(boolean runAfter) {
		this.runAfter = runAfter;
	}

	public void onAnimationEnd(Animation animation) {

		// Only listeners built with runAfter true report the finished animation to AppState.
		if (runAfter) {
			AppState.onAnimationFinished();
		}

		LinearLayout.LayoutParams tb = (LinearLayout.LayoutParams) BrowserViews.barsLayout
				.getLayoutParams();
		tb.setMargins(0, 0, 0, 0);
		BrowserViews.barsLayout.setLayoutParams(tb);
		BrowserViews.mainLayout.invalidate();
		BrowserViews.contentFrame.clearAnimation();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
