package app.mRelease;

import android.webkit.WebView;

import sui.mRelease.myViews.WebViewListener;
import sui.mRelease.myViews.ZoomWebView;

class WebViewEventListener implements WebViewListener {
	final TabController owner;

	WebViewEventListener(TabController o) {
		owner = o;
	}

	@Override
	public void onScrollEnded(final ZoomWebView sender) {
		for (int i = 0; i < owner.listeners.size(); i++)
		{
			((TabListener)owner.listeners.get(i)).onScrollEnded(owner, sender);
		}
		owner.scheduleUpdate("onScrollStopped");
	}

	@Override
	public void onLongPress(final ZoomWebView sender, float xPos, float yPos, WebView.HitTestResult hitTest) {
		for (int i = 0; i < owner.listeners.size(); i++)
		{
			((TabListener)owner.listeners.get(i)).onHitTest(owner, sender, xPos, yPos, hitTest);
		}
	}

	@Override
	public void onRendered(ZoomWebView webView) {
		final long end = System.currentTimeMillis();
		if (BrowserSettings.darkenEnabled && webView.darkenApplied == false && (webView.getUrl() == null || webView.getUrl().startsWith("file://") == false))
		{
			webView.loadUrl(BrowserSettings.darkenScript);
			webView.darkenApplied = true;
		}
		// With delayRender, only the first render is delayed by renderDelay. The loaded flag sends
		// later renders straight to handleRendered.
		if (BrowserSettings.delayRender && webView.loaded == false)
		{
			webView.loaded = true;
			webView.postDelayed(new DelayedRenderRunnable(this, webView), BrowserSettings.renderDelay);
		}
		else
		{
			owner.handleRendered(webView);
		}
	}
}
