/*
 * Run from a post on ContextView, it casts that view's context to an Activity and queues a
 * RemoveViewRunnable on the UI thread to remove the target.
 */
package sui.mRelease.myViews;

import android.app.Activity;
import android.view.View;

class PostRemoveRunnable implements Runnable {
    final RemoveAnimationListener owner;
    private final View target;

    PostRemoveRunnable(RemoveAnimationListener owner, View target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void run() {
        ((Activity) owner.contextView.getContext()).runOnUiThread(new RemoveViewRunnable(this, target));
    }
}
