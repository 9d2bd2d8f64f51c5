package app.mRelease;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {
    ToolbarClickListener() {
    }

    public void onClick(View v) {
        if (v == AppState.dismissButton) {
            AppState.dismissAll();
            VideoFullscreenManager.contextView.hide();
        } else if (v == VideoFullscreenManager.forwardButton) {
            AppState.toggleFullscreen();
        } else if (v == VideoFullscreenManager.stopButton) {
            BrowserSettings.tabManager.stopLoading();
            VideoFullscreenManager.contextView.hide();
        } else if (v == VideoFullscreenManager.reloadButton) {
            BrowserSettings.tabManager.goHome();
            VideoFullscreenManager.contextView.hide();
            VideoFullscreenManager.tabView.setTabSelected(1, true);
        } else if (v == VideoFullscreenManager.homeButton) {
            BrowserSettings.tabManager.resumeLoading();
            VideoFullscreenManager.contextView.hide();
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
