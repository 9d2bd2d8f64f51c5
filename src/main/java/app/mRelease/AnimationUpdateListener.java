/*
 * Forwards each frame of a ValueAnimator to the tab controller as its vanish progress, so the
 * animator must produce Integer values or the cast throws.
 */
package app.mRelease;

import android.animation.ValueAnimator;

class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final TabController controller;

    AnimationUpdateListener(TabController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        this.controller.setVanishProgress(intValue);
    }
}
