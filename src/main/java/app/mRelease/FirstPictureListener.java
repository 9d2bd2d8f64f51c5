/*
 * One-shot listener set for bookmarked pages: on the first new picture it stamps a
 * still-unrendered view with 0, detaches itself, then saves a thumbnail under the URL it was
 * created with.
 */
package app.mRelease;

import android.graphics.Picture;
import android.webkit.WebView;

import sui.mRelease.myViews.ZoomWebView;

class FirstPictureListener implements WebView.PictureListener {
    final BrowserWebViewClient owner;
    private final String url;


    FirstPictureListener(final BrowserWebViewClient browserWebViewClient, final String thisurl) {
        this.owner = browserWebViewClient;
        this.url = thisurl;
    }

    @Override
    public void onNewPicture(final WebView view, final Picture picture) {
        if (!((ZoomWebView) view).isRendered()) {
            ((ZoomWebView) view).setRendered(0L);
        }
        // Detaching before the save keeps later pictures from saving more thumbnails.
        view.setPictureListener(null);
        BrowserUtils.saveThumbnail((ZoomWebView) view, this.url);
    }
}
