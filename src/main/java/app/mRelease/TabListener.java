package app.mRelease;

import android.webkit.WebView;

import sui.mRelease.dualpager.SplitViewPager;
import sui.mRelease.myViews.ZoomWebView;

/**
 * Callbacks a TabController sends to its registered listeners. Each one receives the sending
 * controller first.
 */
public interface TabListener {
    void onPagerReady(TabController tabcontroller, SplitViewPager splitviewpager);
    void onPagerStateChanged(TabController tabcontroller, SplitViewPager splitviewpager);
    void onTabChanged(TabController tabcontroller, ZoomWebView zoomwebview);
    void onTabClosed(TabController tabcontroller, ZoomWebView zoomwebview);
    /**
     * The int is scroll progress, page index times 100 plus the offset percent, as
     * TabPageChangeListener computes it.
     */
    void onTabMoved(TabController tabcontroller, ZoomWebView zoomwebview1, ZoomWebView zoomwebview2, int i);
    void onTabReplaced(TabController tabcontroller, ZoomWebView zoomwebview1, ZoomWebView zoomwebview2);
    void onTabSelected(TabController tabcontroller, int i);
    void onUrlChanged(TabController tabcontroller, ZoomWebView zoomwebview, String s);
    void onHitTest(TabController tabcontroller, ZoomWebView zoomwebview, float f, float f1, WebView.HitTestResult hittestresult);
    void onWebViewCreated(TabController tabcontroller, ZoomWebView zoomwebview);
}
