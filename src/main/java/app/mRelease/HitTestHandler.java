/*
 * Handler that acts on a hit-test reply for a web view. The touch point, hit type and extra come
 * from the constructor, and the message bundle carries the URL and an optional title. Depending on
 * the URL and the long-click setting, it shows a file menu, opens the link in a new tab, or shows
 * a link menu at the touch point.
 */
package app.mRelease;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import java.io.File;
import java.net.URLDecoder;

import sui.mRelease.myViews.ZoomWebView;

class HitTestHandler extends Handler {
    final MainTabObserver owner;
    private final ZoomWebView view;
    private final int hitType;
    private final String extra;
    private final int x;
    private final int y;

    HitTestHandler(MainTabObserver t, ZoomWebView view, int mx, int my, int type, String ext) {
        super();
        owner = t;
        this.view = view;
        x = mx;
        y = my;
        hitType = type;
        extra = ext;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages without a "url" entry are ignored.
        if (msg != null && msg.getData() != null && msg.getData().containsKey("url")) {
            try {
                String title;
                if (msg.getData().get("title") == null) {
                    title = "";
                } else {
                    title = (String) msg.getData().get("title");
                }
                String url = msg.getData().get("url").toString();
                // A local start-page URL with command id 5 gets a file menu for the decoded
                // parameter path. This check comes before the long-click setting is read.
                if (StartPageBuilder.isLocalPageUrl(url) && StartPageBuilder.parseCommandId(url) == 5) {
                    BrowserUtils.showFileMenu(view, x, y, new File(URLDecoder.decode(StartPageBuilder.parseParams(url))), BrowserSettings.downloadFile);
                } else if ("background".equals(BrowserSettings.linkLongClick)) {
                    TabController tc = BrowserSettings.tabManager.newTab(false);
                    if (tc != null) {
                        tc.loadUrl(url);
                    }
                } else if ("foreground".equals(BrowserSettings.linkLongClick)) {
                    TabController tc = BrowserSettings.tabManager.newTab(true);
                    if (tc != null) {
                        tc.loadUrl(url);
                    }
                } else if (hitType != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    BrowserUtils.showLinkMenu(view, x, y, url, title, null);
                } else {
                    BrowserUtils.showLinkMenu(view, x, y, url, title, extra);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
