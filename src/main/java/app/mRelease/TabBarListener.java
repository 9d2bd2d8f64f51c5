package app.mRelease;

import sui.mRelease.myViews.TabListener;

class TabBarListener implements TabListener {

    TabBarListener() {
    }

    /**
     * Opens a new tab in the foreground, then loads the start page.
     */
    @Override
    public void onPrimaryAction() {
        BrowserSettings.tabs.newTab(true);
        BrowserSettings.tabs.openStartPage();
    }

    @Override
    public void onTabMoved(int tabIndex, float x) {
        BrowserUtils.log("onTabClicked=" + tabIndex + "rawX = " + x);
        // Tapping the active tab shows the page menu at x if the control bar is already up.
        // Otherwise the cover is split at x.
        if (tabIndex == BrowserSettings.tabs.getActiveIndex()) {
            if (BrowserSettings.controlBarShown) {
                BrowserUtils.showPageMenu(null, false, (int) x, 0);
            } else {
                BrowserUtils.log("transitionToControl bar");
                AppState.showActionCover(x, BrowserSettings.tabs.getCurrentWebView(), false);
            }
        } else {
            BrowserUtils.log("switch tab");
            BrowserSettings.tabs.switchTo(tabIndex);
        }
    }

    @Override
    public void onSecondaryAction() {
        if (BrowserSettings.tabs.getCurrentTab() != null) {
            BrowserUtils.log("tab close clicked");
            // The last remaining tab is closed by index. Any other tab goes through the tab's own
            // close(30F).
            if (MainLayoutViews.tabBar.getTabSize() == 1) {
                BrowserSettings.tabs.closeTab(0);
            } else {
                BrowserSettings.tabs.getCurrentTab().close(30F);
            }
        }
    }
}
