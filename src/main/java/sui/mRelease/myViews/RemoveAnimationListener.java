/*
 * Tracks a removal animation: ContextView.dismissing is true while it runs, and on its end the
 * target's removal is posted to ContextView instead of being done inside the callback.
 */
package sui.mRelease.myViews;

import android.view.View;
import android.view.animation.Animation;

class RemoveAnimationListener implements Animation.AnimationListener {
    final ContextView contextView;
    private final View target;

    RemoveAnimationListener(ContextView contextView, View target) {

        this.contextView = contextView;
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        contextView.dismissing = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Cleared before the post, so dismissing is already false when the view is removed.
        contextView.dismissing = false;
        contextView.post(new PostRemoveRunnable(this, target));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
