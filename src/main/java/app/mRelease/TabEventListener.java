/*
 * Forwards title, hit-test, URL, active-view, scroll and progress events from a tab to every
 * observer in the owner's windowListeners, in list order and with unchanged arguments. Pager
 * selection, pager scroll-state and scroll-end events are ignored. Vanish progress is handled
 * here: the tab's entry fades as progress rises, and the tab closes at 100.
 */
package app.mRelease;

import android.webkit.WebView;

import java.util.ArrayList;

import sui.mRelease.dualpager.SplitViewPager;
import sui.mRelease.myViews.TabView;
import sui.mRelease.myViews.ZoomWebView;

/**
 * Relays per-tab events to the manager's observers.
 */
class TabEventListener implements TabListener {

	final TabManager owner;

	TabEventListener(TabManager tabManager) {
		owner=tabManager;
	}

	@Override
	public void onVanishProgress(TabController tab,int percent) {

		// At 100 the tab is closed. Below that, alpha is 1 - percent/100 (40 gives 0.6), applied
		// at the tab's index in owner.tabs.
		if(percent==100){

			owner.closeTab(tab);
		}else{
			BrowserViews.tabView.setTabAlphaByKey(owner.tabs.indexOf(tab),1f-percent/100f,TabView.newKey);
		}

	}

	@Override
	public void onPagerScrollStateChanged(TabController tab, SplitViewPager pager) {
	}

	@Override
	public void onTitleChanged(TabController tab,ZoomWebView webView) {
		for(TabObserver o :(ArrayList<TabObserver>) owner.windowListeners){o.onTitleChanged(tab,webView);}
	}

	@Override
	public void onHitTest(TabController tab,ZoomWebView webview, float x,float y,WebView.HitTestResult r) {
		for(TabObserver o :(ArrayList<TabObserver>) owner.windowListeners){o.onHitTest(tab,webview, x, y, r);}
	}

	@Override
	public void onUrlChanged(TabController tab,ZoomWebView webview, String url) {
		for(TabObserver o :(ArrayList<TabObserver>) owner.windowListeners){o.onUrlChanged(tab,webview,url);}
	}

	@Override
	public void onActiveWebViewChanged(TabController tab,ZoomWebView oldWebView, ZoomWebView newWebView) {
		for(TabObserver o :(ArrayList<TabObserver>) owner.windowListeners){o.onActiveWebViewChanged(tab,oldWebView,newWebView);}
	}

	@Override
	public void onWebViewScrolled(TabController tab,ZoomWebView oldWebview, ZoomWebView newWebview, int mode) {
		for(TabObserver o :(ArrayList<TabObserver>) owner.windowListeners){o.onWebViewScrolled(tab,oldWebview,newWebview,mode);}
	}

	@Override
	public void onScrollEnded(TabController tab, ZoomWebView nextView) {
		
	}

	@Override
	public void onPagerPageSelected(TabController tab, SplitViewPager pager) {
		
	}

	@Override
	public void onProgressChanged(TabController tab,ZoomWebView webView) {
		for(TabObserver o :(ArrayList<TabObserver>) owner.windowListeners){o.onProgressChanged(tab,webView);}
	}

	

}
