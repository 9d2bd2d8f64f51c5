package app.mRelease;

import android.webkit.WebView;

import sui.mRelease.myViews.ZoomWebView;

/**
 * Callbacks fired by TabManager, TabPageListener and TabEventListener.
 */
public interface TabObserver {
	
	/**
	 * Receives the index of the tab just removed, not the new current index.
	 */
	void onTabSelected(int position);

	void onTabScrolled(int position, int i, float positionOffset);


	void onPageStarted(TabController tabController, ZoomWebView mWebView);

	void onHitTest(TabController tab, ZoomWebView webview, float x,float y,WebView.HitTestResult r);

	/**
	 * The third argument carries the URL passed to onUrlChanged.
	 */
	void onUrlOpened(TabController tabController, ZoomWebView webView, String title);

	void onChildWindowCreated(TabController tabController, ZoomWebView current,
			ZoomWebView clone);

	void onWindowChanged(TabController tabController, ZoomWebView oldWebview, ZoomWebView newWebview, int mode);

	void onVisibilityChanged(boolean select);

	/**
	 * Carries pager.canScroll(), or for selectTab, whether the target is the current item and the
	 * pager can scroll.
	 */
	void onFullscreenChanged(boolean idle);

	void onPageFinished(TabController tabController, ZoomWebView current);


}
