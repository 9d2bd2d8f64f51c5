/*
 * Reacts to page gestures and bookmark changes for the current tab. A swipe up first enters
 * fullscreen when status-bar auto-hide is on and the view is not fullscreen yet, and otherwise
 * hides the bars if UI auto-hide is on. A swipe down undoes this, showing the bars before leaving
 * fullscreen. Each swipe method returns whether it handled the gesture.
 */
package app.mRelease;

class BrowserNavigationListener implements PageTouchListener {

    BrowserNavigationListener() {
    }

    @Override
    public void onGestureStateChanged(GestureState oldState, GestureState newState) {
    }

    @Override
    public void onBookmarkChanged(Bookmark item) {
        // The URL bar is refreshed on every change. A thumbnail is saved only for a bookmark whose
        // URL exactly matches the current page.
        BrowserUtils.refreshUrlBar(BrowserSettings.tabManager.getCurrentWebView());
        if (item.isBookmark()) {
            if (BrowserSettings.tabManager.getCurrentWebView() != null && item.url.equals(BrowserSettings.tabManager.getCurrentWebView().getUrl())) {
                BrowserUtils.saveThumbnail(BrowserSettings.tabManager.getCurrentWebView(), item.url);
            }
        }
    }

    @Override
    public boolean onSwipeUp() {
        if (BrowserSettings.autoHideStatusBar && !BrowserUtils.isFullscreen()) {
            BrowserUtils.setFullscreen(true);
            return true;
        } else if (BrowserSettings.autoHideUI) {
            return AppState.hideUI();
        } else {
            return false;
        }
    }

    @Override
    public boolean onSwipeDown() {
        if (AppState.showUI(false)) {
            return true;
        }
        if (BrowserUtils.isFullscreen()) {
            BrowserUtils.setFullscreen(false);
            return true;
        }
        return false;
    }
}
