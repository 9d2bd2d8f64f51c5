/*
 * Wires a ZoomWebView to this browser's handlers and opens WebView transports in new tabs.
 * attachWebViewListeners installs a download handler, an empty context menu listener and client
 * objects built around the tab controller; attachPictureListener adds a one-shot listener for the
 * first render. handleWebViewTransport takes the transport out of a message, gives it to a new tab
 * and sends the message back.
 */
package app.mRelease;

import android.os.Message;
import android.webkit.WebView;

import sui.mRelease.myViews.ZoomWebView;

public final class WebViewListeners {
    public static void attachPictureListener(ZoomWebView zoomWebView, TabController tabController) {
        // The listener removes itself after the first picture, so it must be attached again for
        // each render it should see.
        zoomWebView.setPictureListener(new RenderPictureListener(zoomWebView));
    }

    public static void attachWebViewListeners(ZoomWebView zoomWebView, TabController tabController) {
        BrowserUtils.log("setWebViewClientAndChromeAndContextMenuListener");
        // A fresh handler object is created for each WebView on every call.
        zoomWebView.setDownloadListener(new DownloadHandler());
        zoomWebView.setOnCreateContextMenuListener(new EmptyContextMenuListener());
        zoomWebView.setWebViewClient(new BrowserWebViewClient(tabController, zoomWebView));
        zoomWebView.setWebChromeClient(new BrowserChromeClient(tabController, zoomWebView));
    }

    /**
     * Both branches create the tab with newTab(true) and open the transport in it. Any exception,
     * such as message.obj not being a WebViewTransport, is printed, and the message is then not
     * sent.
     */
    static void handleWebViewTransport(boolean isDialog, Message message) {
        try {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
            if (isDialog) {
                BrowserSettings.tabManager.newTab(true).openNewTab(transport);
            } else {
                BrowserSettings.tabManager.newTab(true).openNewTab(transport);
            }
            // Sending the message hands the transport, now attached to the new tab's WebView, back
            // to the WebView that asked for it.
            message.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
