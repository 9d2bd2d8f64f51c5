/*
 * Animator listener that hides the action cover when its animation finishes, passing along the
 * focus choice fixed at construction.
 */
package app.mRelease;

import android.animation.Animator;

/**
 * Ended or cancelled, the split cover is hidden, and the URL field takes focus when asked.
 */
class CoverAnimatorListener implements Animator.AnimatorListener {
	private final boolean focus;

	CoverAnimatorListener(boolean focus) {
		this.focus = focus;
	}

	@Override
	public void onAnimationCancel(Animator a) {
		AppState.hideActionCoverWith(focus);
	}

	@Override
	public void onAnimationEnd(Animator a) {
		AppState.hideActionCoverWith(focus);
	}

	@Override
	public void onAnimationRepeat(Animator a) {
	}

	@Override
	public void onAnimationStart(Animator a) {
	}
}
