/*
 * Runnable that moves focus to the given web view in the FOCUS_DOWN direction when it runs.
 */
package app.mRelease;

import android.view.View;

import sui.mRelease.myViews.ZoomWebView;

class FocusRunnable implements Runnable {
    final MainTabObserver owner;
    private final ZoomWebView child;

    FocusRunnable(MainTabObserver t, ZoomWebView view) {
        owner = t;
        child = view;
    }

    @Override
    public void run() {
        child.requestFocus(View.FOCUS_DOWN);
    }
}
