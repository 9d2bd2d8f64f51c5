package app.mRelease;

import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;

import sui.mRelease.myViews.ZoomWebView;
import sui.mRelease.dualpager.TouchLockPager;

class TabEventListener implements TabObserver {

    TabEventListener() {
    }

    @Override
    public void onTabSelected(int selected) {
        MainLayoutViews.floatingMenu.hide();
        MainLayoutViews.tabBar.selectTab(selected);
        BrowserSettings.tabs.getCurrentTab();
        // If the tab opened for an external request is no longer in the list, the task goes to the
        // back. The reference is cleared either way.
        if (BrowserSettings.tabs.externalTab != null) {
            if (BrowserSettings.tabs.indexOf(BrowserSettings.tabs.externalTab) < 0) {
                BrowserSettings.activity.moveTaskToBack(true);
            }
            BrowserSettings.tabs.externalTab = null;
        } else {
            BrowserUtils.log("outside=  null");
        }
        MainLayoutViews.tabCountText.setText(new StringBuilder(String.valueOf(BrowserSettings.tabs.getTabCount())).toString());
    }

    @Override
    public void onTabScrolled(int fromIndex, int toIndex, float progress) {
        MainLayoutViews.tabBar.scrollBetween(fromIndex, toIndex, progress);
    }

    @Override
    public void onPageStarted(TabController tab, ZoomWebView webView) {
        int progress = BrowserUtils.getTabProgress(webView);
        MainLayoutViews.tabBar.setTabProgress(BrowserSettings.tabs.indexOf(tab), progress);
        if (tab == BrowserSettings.tabs.getCurrentTab()) {
            BrowserUtils.updateProgress(progress);
        }
    }

    @Override
    public void onHitTest(TabController tab, ZoomWebView webView, float x, float y, WebView.HitTestResult result) {
        // Only long presses on the current tab's view are handled. The press is marked as handled
        // before the type is dispatched, even for types that do nothing.
        if (webView == BrowserSettings.tabs.getCurrentWebView() && result != null) {
            BrowserSettings.gestureHandler.longPressHandled = true;
            int type = result.getType();
            String url = result.getExtra();
            int targetX = (int) x;
            int targetY = (int) y;
            // The types are WebView.HitTestResult constants: 0 unknown, 1 anchor, 2 phone, 3 geo,
            // 4 email, 5 image, 7 src anchor, 8 src image anchor.
            switch (type) {
                case 0:
                    if (!webView.consumesLongPress()) {
                        BrowserUtils.showPageMenu(webView, false, targetX, targetY);
                        return;
                    }
                    return;
                case 1:
                case 7:
                case 8:
                    String imageSrc = result.getExtra();
                    // A link's href arrives later, in HitTestHandler, as message 102. The image
                    // source is passed along for type 8.
                    webView.requestFocusNodeHref(new HitTestHandler(this, webView, targetX, targetY, type, imageSrc).obtainMessage(102, 0, 0, null));
                    return;
                case 2:
                    BrowserUtils.showPhoneMenu(webView, targetX, targetY, url);
                    return;
                case 3:
                    BrowserUtils.showMapMenu(webView, targetX, targetY, url);
                    return;
                case 4:
                    BrowserUtils.showEmailMenu(webView, targetX, targetY, url);
                    return;
                case 5:
                    // The image menu is shown only for URLs that start with "http", which covers
                    // https too.
                    if (url != null && url.startsWith("http")) {
                        BrowserUtils.showImageMenu(webView, targetX, targetY, url);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onUrlOpened(TabController controller, ZoomWebView view, String url) {
        if (MainLayoutViews.floatingMenu.getFloatingMenuId() == 3) {
            MainLayoutViews.floatingMenu.hide();
        }
        if (view == BrowserSettings.tabs.getCurrentWebView()) {
            BrowserUtils.updateUrlBar(view, url, false);
        }
    }

    @Override
    public void onChildWindowCreated(TabController parent, ZoomWebView parentView, ZoomWebView child) {
        // Once the tab has more than one window, the pending external tab is cleared.
        if (parent.getWindowCount() > 1) {
            if (BrowserSettings.tabs.externalTab != null) {
                BrowserSettings.tabs.externalTab = null;
            }
        }
        MainLayoutViews.floatingMenu.hide();
        if (!(parentView == null || parentView == parent.getActiveWebView())) {
            parentView.deactivate("onTabActiveWebViewChanged");
        }
        if (BrowserSettings.tabs.getCurrentTab() == parent && child != null) {
            child.activate("onTabActiveWebViewChanged");
            child.setFocusable(true);
            // Focus is posted to run after this callback returns.
            child.post(new FocusRunnable(this, child));
        }
        if (parent == BrowserSettings.tabs.getCurrentTab()) {
            int progress = child == null ? 0 : BrowserUtils.getTabProgress(child);
            BrowserUtils.updateProgress(progress);
            BrowserUtils.refreshUrlBar(child);
        }
        BrowserUtils.updateNavigationButtons();
    }

    @Override
    public void onWindowChanged(TabController parent, ZoomWebView parentView, ZoomWebView child, int percentage) {
        if (BrowserSettings.multiWindowMode) {
            int idx = BrowserSettings.tabs.indexOf(parent);
            // Alpha is 1.0 at 0 or 100, 0.5 at 50, and 0.75 at 25 or 75.
            float alpha = (Math.abs((((float) percentage) - 50.0f) / 50.0f) / 2.0f) + 0.5f;
            // The tab bar is updated only on multiples of 5. Past halfway it shows the child's
            // title.
            if (percentage % 5 == 0) {
                if (percentage > 50) {
                    MainLayoutViews.tabBar.setTabTitle(idx, BrowserUtils.getTabTitle(child));
                    MainLayoutViews.tabBar.setTabAlpha(idx, alpha);
                } else {
                    MainLayoutViews.tabBar.setTabTitle(idx, BrowserUtils.getTabTitle(parentView));
                    MainLayoutViews.tabBar.setTabAlpha(idx, alpha);
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        MainLayoutViews.tabBar.addTab(visible);
        MainLayoutViews.tabCountText.setText(new StringBuilder(String.valueOf(BrowserSettings.tabs.getTabCount())).toString());
        if (!visible) {
            Toast t = Toast.makeText(BrowserSettings.activity, BrowserSettings.activity.getResources().getString(R.string.t_new_tab_opened_in_background), 0);
            // 85 is Gravity.BOTTOM | Gravity.RIGHT. The 0 passed above is Toast.LENGTH_SHORT.
            t.setGravity(85, 0, 0);
            t.show();
        }
    }

    @Override
    public void onPageFinished(TabController parent, ZoomWebView parentView) {
        if (!BrowserSettings.multiWindowMode) {
            MainLayoutViews.tabBar.setTabTitle(BrowserSettings.tabs.indexOf(parent), BrowserUtils.getTabTitle(parentView));
        } else if (parentView != null) {
            // In multi-window mode, the title is set only when this pager can scroll and the next
            // page, if there is one, can scroll too.
            if (((TouchLockPager) parentView.getParent()).canScroll()) {
                int currentIdx = parent.indexOf(parentView);
                if (parent.getPageCount() > currentIdx + 1) {
                    if (parent.getPage(currentIdx + 1).canScroll()) {
                        MainLayoutViews.tabBar.setTabTitle(BrowserSettings.tabs.indexOf(parent), BrowserUtils.getTabTitle(parentView));
                    }
                } else {
                    MainLayoutViews.tabBar.setTabTitle(BrowserSettings.tabs.indexOf(parent), BrowserUtils.getTabTitle(parentView));
                }
            }
        } else {
            MainLayoutViews.tabBar.setTabTitle(BrowserSettings.tabs.indexOf(parent), BrowserUtils.getTabTitle(parentView));
        }
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
        if (MainLayoutViews.floatingMenu.getFloatingMenuId() == 3) {
            MainLayoutViews.floatingMenu.hide();
        }
        int active = BrowserSettings.tabs.getActiveIndex();
        TabController tab = BrowserSettings.tabs.getCurrentTab();
        MainLayoutViews.tabBar.setActiveTab(active, fullscreen);
        // Only the current tab's active view is activated and focused. 130 is View.FOCUS_DOWN.
        // Every other tab's view is deactivated.
        for (TabController t : (ArrayList<TabController>) BrowserSettings.tabs.tabList) {
            ZoomWebView w = t.getActiveWebView();
            if (w != null) {
                if (t == tab) {
                    w.activate("onActiveIndexChanged -> Active");
                    w.setFocusable(true);
                    w.requestFocus(130);
                } else {
                    w.deactivate("onActiveIndexChanged -> InActive");
                }
            }
        }
        ZoomWebView view = BrowserSettings.tabs.getCurrentWebView();
        BrowserUtils.updateProgress(BrowserUtils.getTabProgress(view));
        BrowserUtils.refreshUrlBar(view);
        // In fullscreen, the external tab reference is kept only while it is the current tab.
        if (tab != BrowserSettings.tabs.externalTab && fullscreen) {
            BrowserSettings.tabs.externalTab = null;
        }
        BrowserUtils.updateNavigationButtons();
    }
}
