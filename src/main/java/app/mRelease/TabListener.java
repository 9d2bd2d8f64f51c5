/*
 * Callbacks that a TabController's listeners receive about pager scrolling and selection, web view
 * scrolling and progress, URL and title changes, hit tests and vanish progress.
 */
package app.mRelease;

import android.webkit.WebView;

import sui.mRelease.dualpager.SplitViewPager;
import sui.mRelease.myViews.ZoomWebView;

public interface TabListener {
    void onPagerScrollStateChanged(TabController tabcontroller, SplitViewPager splitviewpager);
    void onPagerPageSelected(TabController tabcontroller, SplitViewPager splitviewpager);
    void onScrollEnded(TabController tabcontroller, ZoomWebView zoomwebview);
    void onProgressChanged(TabController tabcontroller, ZoomWebView zoomwebview);
    /**
     * TabPageChangeListener passes the pager's WebView, the WebView of the tab before it, and its
     * scroll progress value as the int.
     */
    void onWebViewScrolled(TabController tabcontroller, ZoomWebView zoomwebview1, ZoomWebView zoomwebview2, int i);
    void onActiveWebViewChanged(TabController tabcontroller, ZoomWebView zoomwebview1, ZoomWebView zoomwebview2);
    void onVanishProgress(TabController tabcontroller, int i);
    void onUrlChanged(TabController tabcontroller, ZoomWebView zoomwebview, String s);
    void onHitTest(TabController tabcontroller, ZoomWebView zoomwebview, float f, float f1, WebView.HitTestResult hittestresult);
    void onTitleChanged(TabController tabcontroller, ZoomWebView zoomwebview);
}
