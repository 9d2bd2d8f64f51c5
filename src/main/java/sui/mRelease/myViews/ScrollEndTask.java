package sui.mRelease.myViews;

import app.mRelease.BrowserUtils;

/**
 * Runs once scrolling has paused for the delay set in ZoomWebView, then notifies listeners that
 * scrolling ended.
 */
class ScrollEndTask implements Runnable {
	
	final ZoomWebView webView;

	ScrollEndTask(ZoomWebView webView) {
		this.webView=webView;
	}

	@Override
	public void run() {
		BrowserUtils.log(":--------------------Ended");
    	for(Object l:webView.listeners) {
    		// scrolling is set to false as each listener is notified.
    		webView.scrolling=false;
    		((WebViewListener)l).onScrollEnded(webView);
    	}
	}

}
