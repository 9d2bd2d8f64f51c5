/*
 * Waits for the first picture a ZoomWebView draws, marks the view rendered if it isn't yet, and
 * then unregisters itself, so later pictures reach no listener.
 */
package app.mRelease;

import android.graphics.Picture;
import android.webkit.WebView;

import sui.mRelease.myViews.ZoomWebView;

class RenderPictureListener implements WebView.PictureListener {

    private final ZoomWebView webView;

    RenderPictureListener(final ZoomWebView webView) {
	this.webView = webView;
    }

    @Override
    public void onNewPicture(final WebView view, final Picture picture) {
	if (!((ZoomWebView) view).isRendered()) {
	    ((ZoomWebView) view).setRendered(0);
	}
	this.webView.setPictureListener(null);
    }
}
