/*
 * Callbacks sent to each registered observer: TabManager reports added, removed and selected tabs,
 * and TabPageListener reports selection and swipe progress. The other methods take a TabController
 * and web view for page-level events.
 */
package app.mRelease;

import android.webkit.WebView;

import sui.mRelease.myViews.ZoomWebView;

public interface TabObserver {
	
	void onTabRemoved(int position);

	void onTabScrolled(int position, int i, float positionOffset);


	void onProgressChanged(TabController tabController, ZoomWebView mWebView);

	void onHitTest(TabController tab, ZoomWebView webview, float x,float y,WebView.HitTestResult r);

	void onUrlChanged(TabController tabController, ZoomWebView webView, String url);

	void onActiveWebViewChanged(TabController tabController, ZoomWebView oldWebView,
			ZoomWebView newWebView);

	void onWebViewScrolled(TabController tabController, ZoomWebView oldWebview, ZoomWebView newWebview, int mode);

	void onTabAdded(boolean select);

	/**
	 * The idle flag carries the pager's canScroll result at the time of the call.
	 */
	void onCurrentTabChanged(boolean idle);

	void onTitleChanged(TabController tabController, ZoomWebView current);


}
