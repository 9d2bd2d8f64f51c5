package app.mRelease;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {
    ToolbarClickListener() {
    }

    public void onClick(View v) {
        if (v == AppState.tabsActionButton) {
            AppState.hideActionCover();
            VideoFullscreenManager.contextView.dismiss();
        } else if (v == VideoFullscreenManager.actionButton) {
            AppState.handleActionButton();
        } else if (v == VideoFullscreenManager.backButton) {
            BrowserSettings.tabManager.stopLoading();
            VideoFullscreenManager.contextView.dismiss();
        } else if (v == VideoFullscreenManager.homeButton) {
            BrowserSettings.tabManager.goHome();
            VideoFullscreenManager.contextView.dismiss();
            VideoFullscreenManager.tabView.updateTabBackground(1, true);
        } else if (v == VideoFullscreenManager.forwardButton) {
            BrowserSettings.tabManager.resumeLoading();
            VideoFullscreenManager.contextView.dismiss();
        } else if (v == VideoFullscreenManager.menuButton) {
            BrowserSettings.accumulateDarkenTime();
            BrowserUtils.showMainMenu(v);
        } else if (v == VideoFullscreenManager.rotationButton) {
            BrowserUtils.toggleOrientation();
        } else if (v == VideoFullscreenManager.pageOptionsButton) {
            BrowserUtils.showPageMenu(VideoFullscreenManager.pageOptionsButton, false, VideoFullscreenManager.pageOptionsButton.getLeft(), 0);
        } else if (v == VideoFullscreenManager.overflowButton) {
            BrowserUtils.showOptionsMenu(v);
        }
    }
}
