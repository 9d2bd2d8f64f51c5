package sui.mRelease.myViews;

import android.webkit.WebView;

/**
 * Receives events from ZoomWebView: scrolling settled, a long press with its position and hit
 * result, and rendering finished.
 */
public interface WebViewListener {
	void onScrollEnded(ZoomWebView webView);
	void onLongPress(ZoomWebView webView,float x,float y,WebView.HitTestResult htr);
	void onRendered(ZoomWebView webView);
}
