/*
 * Keeps the tab bar, URL bar, progress display and menus in step with tab events from the tab
 * manager. Each callback reads the BrowserSettings and BrowserViews statics, pauses web views that
 * leave the front and resumes the one that is shown. The callbacks share tabManager.currentTab,
 * which marks a tab opened for an external request. That mark is cleared when a tab is removed,
 * when the tab gains a second window, or when the tab stops being current while idle. Long presses
 * arrive through onHitTest, which chooses a menu by hit type and hands links to HitTestHandler.
 */
package app.mRelease;

import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import sui.mRelease.myViews.ZoomWebView;
import sui.mRelease.dualpager.TouchLockPager;

/**
 * Holds no state of its own; everything it touches lives in BrowserSettings or BrowserViews.
 */
class MainTabObserver implements TabObserver {

    MainTabObserver() {
    }

    @Override
    public void onTabRemoved(int index) {
        BrowserViews.contextView.dismiss();
        BrowserViews.tabView.removeTab(index);
        BrowserSettings.tabManager.getCurrentTab();
        // If the tab opened for an external request is no longer in the list, the task goes to the
        // back. The reference is cleared either way.
        if (BrowserSettings.tabManager.currentTab != null) {
            if (BrowserSettings.tabManager.indexOfTab(BrowserSettings.tabManager.currentTab) < 0) {
                // Passing true moves the task to the back even when this activity is not the root
                // of its task.
                BrowserSettings.activity.moveTaskToBack(true);
            }
            BrowserSettings.tabManager.currentTab = null;
        } else {
            BrowserUtils.log("outside=  null");
        }
        // The count is passed as a String, because setText with a bare int would be read as a
        // string resource id.
        BrowserViews.tabCountView.setText(new StringBuilder(String.valueOf(BrowserSettings.tabManager.getTabCount())).toString());
    }

    @Override
    public void onTabScrolled(int fromIndex, int toIndex, float progress) {
        BrowserViews.tabView.setSwitchProgress(fromIndex, toIndex, progress);
    }

    @Override
    public void onProgressChanged(TabController tab, ZoomWebView webView) {
        // Every tab's badge is updated, but the shared progress display changes only for the
        // current tab, so loads in the background do not move it.
        int progress = BrowserUtils.getTabProgress(webView);
        BrowserViews.tabView.setTabBadge(BrowserSettings.tabManager.indexOfTab(tab), progress);
        if (tab == BrowserSettings.tabManager.getCurrentTab()) {
            BrowserUtils.updateProgress(progress);
        }
    }

    @Override
    public void onHitTest(TabController tab, ZoomWebView webView, float x, float y, WebView.HitTestResult result) {
        // Only long presses on the current tab's view are handled. The press is marked as handled
        // before the type is dispatched, even for types that do nothing.
        if (webView == BrowserSettings.tabManager.getCurrentWebView() && result != null) {
            BrowserSettings.pageTouchHandler.cancelled = true;
            int type = result.getType();
            String url = result.getExtra();
            int targetX = (int) x;
            int targetY = (int) y;
            switch (type) {
                case WebView.HitTestResult.UNKNOWN_TYPE:
                    // For an unknown hit type, the page menu opens only when emulateShift returns
                    // false; otherwise nothing more happens here.
                    if (!webView.emulateShift()) {
                        BrowserUtils.showPageMenu(webView, false, targetX, targetY);
                        return;
                    }
                    return;
                case WebView.HitTestResult.ANCHOR_TYPE:
                case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    String imageSrc = result.getExtra();
                    // A link's href arrives later, in HitTestHandler, as message 102. The image
                    // source is passed along for type 8.
                    webView.requestFocusNodeHref(new HitTestHandler(this, webView, targetX, targetY, type, imageSrc).obtainMessage(102, 0, 0, null));
                    return;
                case WebView.HitTestResult.PHONE_TYPE:
                    BrowserUtils.showPhoneMenu(webView, targetX, targetY, url);
                    return;
                case WebView.HitTestResult.GEO_TYPE:
                    BrowserUtils.showMapMenu(webView, targetX, targetY, url);
                    return;
                case WebView.HitTestResult.EMAIL_TYPE:
                    BrowserUtils.showEmailMenu(webView, targetX, targetY, url);
                    return;
                case WebView.HitTestResult.IMAGE_TYPE:
                    // The image menu is shown only for URLs that start with "http", which covers
                    // https too.
                    if (url != null && url.startsWith("http")) {
                        BrowserUtils.showImageMenu(webView, targetX, targetY, url);
                        return;
                    }
                    return;
                // Hit types not listed above, such as editable text, get no menu but remain marked
                // as handled.
                default:
                    return;
            }
        }
    }

    @Override
    public void onUrlChanged(TabController controller, ZoomWebView view, String url) {
        // A floating menu with id 3 is closed on a URL change in any tab, before the check for the
        // front view below.
        if (BrowserViews.contextView.getFloatingMenuId() == 3) {
            BrowserViews.contextView.dismiss();
        }
        if (view == BrowserSettings.tabManager.getCurrentWebView()) {
            // Only the front view writes to the URL bar, so loads in background tabs leave it
            // unchanged.
            BrowserUtils.updateUrlBar(view, url, false);
        }
    }

    @Override
    public void onActiveWebViewChanged(TabController tab, ZoomWebView oldWebView, ZoomWebView newWebView) {
        // Once the tab has more than one window, the pending external tab is cleared.
        if (tab.getTabCount() > 1) {
            if (BrowserSettings.tabManager.currentTab != null) {
                BrowserSettings.tabManager.currentTab = null;
            }
        }
        BrowserViews.contextView.dismiss();
        // The old view is paused only when it is non-null and no longer the tab's current view, so
        // a call that keeps the same view does not pause it.
        if (!(oldWebView == null || oldWebView == tab.getCurrentWebView())) {
            oldWebView.pauseWebView("onTabActiveWebViewChanged");
        }
        // The new view is resumed only in the front tab; a background tab's new view is left as it
        // is.
        if (BrowserSettings.tabManager.getCurrentTab() == tab && newWebView != null) {
            newWebView.resumeWebView("onTabActiveWebViewChanged");
            newWebView.setFocusable(true);
            // Focus is posted to run after this callback returns.
            newWebView.post(new FocusRunnable(this, newWebView));
        }
        if (tab == BrowserSettings.tabManager.getCurrentTab()) {
            // A null new view shows progress 0 instead of being passed to getTabProgress.
            int progress = newWebView == null ? 0 : BrowserUtils.getTabProgress(newWebView);
            BrowserUtils.updateProgress(progress);
            BrowserUtils.refreshUrlBar(newWebView);
        }
        // The back and forward buttons are refreshed on every call, including calls for background
        // tabs.
        BrowserUtils.updateNavigationButtons();
    }

    @Override
    public void onWebViewScrolled(TabController parent, ZoomWebView parentView, ZoomWebView child, int percentage) {
        // Does nothing outside multi-window mode.
        if (BrowserSettings.multiWindowMode) {
            int idx = BrowserSettings.tabManager.indexOfTab(parent);
            // Alpha is 1.0 at 0 or 100, 0.5 at 50, and 0.75 at 25 or 75.
            float alpha = (Math.abs((((float) percentage) - 50.0f) / 50.0f) / 2.0f) + 0.5f;
            // The tab bar is updated only on multiples of 5. Past halfway it shows the child's
            // title.
            if (percentage % 5 == 0) {
                if (percentage > 50) {
                    BrowserViews.tabView.setTabTitle(idx, BrowserUtils.getTabTitle(child));
                    BrowserViews.tabView.setTabAlpha(idx, alpha);
                } else {
                    BrowserViews.tabView.setTabTitle(idx, BrowserUtils.getTabTitle(parentView));
                    BrowserViews.tabView.setTabAlpha(idx, alpha);
                }
            }
        }
    }

    @Override
    public void onTabAdded(boolean visible) {
        BrowserViews.tabView.addTab(visible);
        BrowserViews.tabCountView.setText(new StringBuilder(String.valueOf(BrowserSettings.tabManager.getTabCount())).toString());
        if (!visible) {
            // The toast appears only when the new tab is not shown, placed in the bottom-right
            // corner with zero offsets.
            Toast t = Toast.makeText(BrowserSettings.activity, BrowserSettings.activity.getResources().getString(R.string.t_new_tab_opened_in_background), Toast.LENGTH_SHORT);
            t.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            t.show();
        }
    }

    @Override
    public void onTitleChanged(TabController parent, ZoomWebView parentView) {
        if (!BrowserSettings.multiWindowMode) {
            BrowserViews.tabView.setTabTitle(BrowserSettings.tabManager.indexOfTab(parent), BrowserUtils.getTabTitle(parentView));
        } else if (parentView != null) {
            // In multi-window mode, the title is set only when this pager can scroll and the next
            // page, if there is one, can scroll too.
            if (((TouchLockPager) parentView.getParent()).canScroll()) {
                int currentIdx = parent.indexOfWebView(parentView);
                // For the last page there is no next page to check, so the title is set. Example:
                // with 2 pages and currentIdx 1, a count of 2 is not greater than 2, so the else
                // branch sets the title.
                if (parent.getTabCount() > currentIdx + 1) {
                    if (parent.getTab(currentIdx + 1).canScroll()) {
                        BrowserViews.tabView.setTabTitle(BrowserSettings.tabManager.indexOfTab(parent), BrowserUtils.getTabTitle(parentView));
                    }
                } else {
                    BrowserViews.tabView.setTabTitle(BrowserSettings.tabManager.indexOfTab(parent), BrowserUtils.getTabTitle(parentView));
                }
            }
        } else {
            BrowserViews.tabView.setTabTitle(BrowserSettings.tabManager.indexOfTab(parent), BrowserUtils.getTabTitle(parentView));
        }
    }

    @Override
    public void onCurrentTabChanged(boolean idle) {
        if (BrowserViews.contextView.getFloatingMenuId() == 3) {
            BrowserViews.contextView.dismiss();
        }
        // The index and tab are read once and used for the whole loop that follows.
        int active = BrowserSettings.tabManager.getCurrentIndex();
        TabController tab = BrowserSettings.tabManager.getCurrentTab();
        BrowserViews.tabView.setActiveTab(active, idle);
        // Only the current tab's active view is activated and focused.
        // Every other tab's view is deactivated.
        for (TabController t : BrowserSettings.tabManager.tabs) {
            ZoomWebView w = t.getCurrentWebView();
            if (w != null) {
                if (t == tab) {
                    w.resumeWebView("onActiveIndexChanged -> Active");
                    w.setFocusable(true);
                    w.requestFocus(View.FOCUS_DOWN);
                } else {
                    w.pauseWebView("onActiveIndexChanged -> InActive");
                }
            }
        }
        ZoomWebView view = BrowserSettings.tabManager.getCurrentWebView();
        BrowserUtils.updateProgress(BrowserUtils.getTabProgress(view));
        BrowserUtils.refreshUrlBar(view);
        // While the pager is idle, the external tab reference is kept only while it is the current tab.
        if (tab != BrowserSettings.tabManager.currentTab && idle) {
            BrowserSettings.tabManager.currentTab = null;
        }
        // Runs after the currentTab check, on every call, whether or not the pager is idle.
        BrowserUtils.updateNavigationButtons();
    }
}
