/*
 * Delayed half of setRendered: it calls setRendered(0) after the posted delay.
 */
package sui.mRelease.myViews;

class RenderTask implements Runnable {
	final ZoomWebView webView;
	
	RenderTask(ZoomWebView webView) {
		this.webView=webView;
	}

	@Override
	public void run() {
		webView.setRendered(0);
	}

}
