package app.mRelease;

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
        // 130 is View.FOCUS_DOWN.
        child.requestFocus(130);
    }
}
