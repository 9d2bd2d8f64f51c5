/*
 * Calls AppState.onAnimationFinished on both end and cancel, so a cancelled visibility animation
 * is handled the same way as one that ran to the end.
 */
package app.mRelease;

import android.animation.Animator;

class VisibilityAnimatorListener implements Animator.AnimatorListener {
	private final boolean visible;

	VisibilityAnimatorListener(boolean argVisible) {
		visible = argVisible;
	}

	@Override
	public void onAnimationCancel(Animator a) {
		AppState.onAnimationFinished();
	}

	@Override
	public void onAnimationEnd(Animator a) {
		AppState.onAnimationFinished();
	}

	@Override
	public void onAnimationRepeat(Animator a) {
	}

	@Override
	public void onAnimationStart(Animator a) {
	}
}
