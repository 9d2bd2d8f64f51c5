/*
 * Removes ContextView's background drawable when a watched animation ends, so a background shown
 * during the animation does not stay; start and repeat do nothing.
 */
package sui.mRelease.myViews;

import android.view.animation.Animation;

class BackgroundResetListener implements Animation.AnimationListener {
    final ContextView contextView;

    BackgroundResetListener(ContextView contextView) {
        this.contextView = contextView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        contextView.setBackgroundDrawable(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
