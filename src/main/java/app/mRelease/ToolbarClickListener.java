/*
 * One click handler shared by the toolbar buttons, which tells them apart by comparing the clicked
 * view with the static button fields in AppState and BrowserViews. A button only reacts if it is
 * the same instance stored there. Any other view falls through and nothing happens.
 */
package app.mRelease;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {
    ToolbarClickListener() {
    }

    public void onClick(View v) {
        if (v == AppState.tabsActionButton) {
            AppState.hideActionCover();
            // Navigation and tab actions also dismiss the context view so it does not stay over
            // the new page.
            BrowserViews.contextView.dismiss();
        } else if (v == BrowserViews.actionButton) {
            AppState.handleActionButton();
        } else if (v == BrowserViews.backButton) {
            BrowserSettings.tabManager.goBack();
            BrowserViews.contextView.dismiss();
        } else if (v == BrowserViews.homeButton) {
            BrowserSettings.tabManager.goHome();
            BrowserViews.contextView.dismiss();
            // Runs after goHome, once the navigation has been requested.
            BrowserViews.tabView.updateTabBackground(1, true);
        } else if (v == BrowserViews.forwardButton) {
            BrowserSettings.tabManager.goForward();
            BrowserViews.contextView.dismiss();
        } else if (v == BrowserViews.menuButton) {
            BrowserSettings.accumulateDarkenTime();
            BrowserUtils.showMainMenu(v);
        } else if (v == BrowserViews.rotationButton) {
            BrowserUtils.toggleOrientation();
        } else if (v == BrowserViews.pageOptionsButton) {
            // The page menu is anchored at the button's left edge with a vertical offset of 0.
            BrowserUtils.showPageMenu(BrowserViews.pageOptionsButton, false, BrowserViews.pageOptionsButton.getLeft(), 0);
        } else if (v == BrowserViews.overflowButton) {
            BrowserUtils.showOptionsMenu(v);
        }
    }
}
