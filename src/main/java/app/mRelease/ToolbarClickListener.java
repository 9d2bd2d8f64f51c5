package app.mRelease;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {
    ToolbarClickListener() {
    }

    public void onClick(View v) {
        if (v == AppState.tabsActionButton) {
            AppState.hideActionCover();
            VideoFullscreenManager.contextView.dismiss();
        } else if (v == VideoFullscreenManager.forwardButton) {
            AppState.handleActionButton();
        } else if (v == VideoFullscreenManager.stopButton) {
            BrowserSettings.tabManager.goBack();
            VideoFullscreenManager.contextView.dismiss();
        } else if (v == VideoFullscreenManager.reloadButton) {
            BrowserSettings.tabManager.goHome();
            VideoFullscreenManager.contextView.dismiss();
            VideoFullscreenManager.tabView.updateTabBackground(1, true);
        } else if (v == VideoFullscreenManager.homeButton) {
            BrowserSettings.tabManager.goForward();
            VideoFullscreenManager.contextView.dismiss();
        } else if (v == VideoFullscreenManager.menuButton) {
            BrowserSettings.accumulateDarkenTime();
            BrowserUtils.showMainMenu(v);
        } else if (v == VideoFullscreenManager.tabsButton) {
            BrowserUtils.toggleOrientation();
        } else if (v == VideoFullscreenManager.bookmarksButton) {
            BrowserUtils.showPageMenu(VideoFullscreenManager.bookmarksButton, false, VideoFullscreenManager.bookmarksButton.getLeft(), 0);
        } else if (v == VideoFullscreenManager.closeButton) {
            BrowserUtils.showOptionsMenu(v);
        }
    }
}
