/*
 * Keeps a listener and a web view until the posted delay runs, then passes that same web view on
 * through owner.owner.
 */
package app.mRelease;

import sui.mRelease.myViews.ZoomWebView;

/**
 * Runs handleRendered through the listener's owner once the delay posted on the web view has
 * passed.
 */
class DelayedRenderRunnable implements Runnable {
	final WebViewEventListener owner;
	private final ZoomWebView webView;

	DelayedRenderRunnable(WebViewEventListener o, final ZoomWebView w) {
		owner = o;
		webView = w;
	}

	@Override
	public void run() {
		owner.owner.handleRendered(webView);
	}
}
