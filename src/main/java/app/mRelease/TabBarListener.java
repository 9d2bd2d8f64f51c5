package app.mRelease;

import sui.mRelease.myViews.TabListener;

class TabBarListener implements TabListener {

    TabBarListener() {
    }

    /**
     * Opens a new tab in the foreground, then loads the start page. At the tab limit the current
     * page stays.
     */
    @Override
    public void onPrimaryAction() {
        if (BrowserSettings.tabManager.newTab(true) != null) {
            BrowserSettings.tabManager.goHome();
        }
    }

    @Override
    public void onTabMoved(int tabIndex, float x) {
        BrowserUtils.log("onTabClicked=" + tabIndex + "rawX = " + x);
        // Tapping the active tab shows the page menu at x if the control bar is already up.
        // Otherwise the cover is split at x.
        if (tabIndex == BrowserSettings.tabManager.getCurrentIndex()) {
            if (BrowserSettings.showControlBar) {
                BrowserUtils.showPageMenu(null, false, (int) x, 0);
            } else {
                BrowserUtils.log("transitionToControl bar");
                AppState.showActionCover(x, BrowserSettings.tabManager.getCurrentWebView(), false);
            }
        } else {
            BrowserUtils.log("switch tab");
            BrowserSettings.tabManager.selectTab(tabIndex);
        }
    }

    @Override
    public void onSecondaryAction() {
        if (BrowserSettings.tabManager.getCurrentTab() != null) {
            BrowserUtils.log("tab close clicked");
            // The last remaining tab is closed by index. Any other tab goes through the tab's own
            // animateSwipe(30F).
            if (BrowserViews.tabView.getTabSize() == 1) {
                BrowserSettings.tabManager.closeTabAt(0);
            } else {
                BrowserSettings.tabManager.getCurrentTab().animateSwipe(30F);
            }
        }
    }
}
