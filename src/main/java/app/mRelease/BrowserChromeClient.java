/*
 * Handles chrome-level WebView events for one tab's ZoomWebView: video placeholders, console
 * output, popup windows, storage quotas, geolocation prompts, fullscreen views, progress and
 * titles. Each instance keeps its TabController and view, and reports progress and title changes
 * back to that controller. Decisions about windows, posters and prompts check global state in
 * BrowserSettings and BrowserViews, chiefly whether this view or tab is the current one. A popup
 * request that is not a user gesture waits in an Allow/Block dialog, and the dialog's listeners
 * later complete the reply message.
 */
package app.mRelease;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import sui.mRelease.myViews.ZoomWebView;

/**
 * WebChromeClient subclass to handle browser window features.
 */
class BrowserChromeClient extends BaseChromeClient {

    /**
     * Controller that receives progress and title changes, and is compared with the current tab
     * before any window is opened.
     */
    private final TabController tabs;
    /**
     * The view this client was created for; notifications pass it rather than the callback's view
     * argument.
     */
    private final ZoomWebView webView;


    /**
     * Construct a BrowserChromeClient.
     */
    BrowserChromeClient(final TabController tabController, final ZoomWebView zoomWebView) {
        this.tabs = tabController;
        this.webView = zoomWebView;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        BrowserUtils.log("getDefaultVideoPoster");
        // Only the view in the current tab gets the app's poster bitmap; background tabs fall back
        // to the platform default.
        if (this.webView == BrowserSettings.tabManager.getCurrentWebView()) {
            return BrowserViews.getPosterBitmap();
        } else {
            return super.getDefaultVideoPoster();
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        BrowserUtils.log("getVideoLoadingProgressView");
        // As with the poster, the custom loading view is offered only to the current tab's view.
        if (this.webView == BrowserSettings.tabManager.getCurrentWebView()) {
            return BrowserViews.getLoadingView();
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    @Override
    public void getVisitedHistory(final ValueCallback<String[]> callback) {
        BrowserUtils.log("getVisitedHistory");
        super.getVisitedHistory(callback);
    }

    @Override
    public void onCloseWindow(final WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        BrowserUtils.log("Console: " + consoleMessage.message() + " " + consoleMessage.sourceId() + ":" +
                consoleMessage.lineNumber());
        // Every level reaches the same return: true marks the message as handled, so WebView does
        // not log it again itself.
        switch (consoleMessage.messageLevel()) {
            case WARNING:
            case ERROR:
            case TIP:
            case LOG:
            case DEBUG:
            default:
                return true;
        }
    }

    @Override
    public boolean onCreateWindow(final WebView view, final boolean isDialog,
            final boolean isUserGesture, final android.os.Message resultMsg) {
        // Stays false unless a window is opened or the request is held by a dialog; false tells
        // WebView that no window will be created.
        boolean ret = false;
        // Only the current tab may open new windows
        if (this.tabs == BrowserSettings.tabManager.getCurrentTab()) {
            // The limit leaves two slots spare: with maxTabs 10, the dialog shows once 8 tabs
            // are open, and false is returned.
            if (BrowserSettings.tabManager.getTabCount() >= BrowserSettings.maxTabs - 2) {
                // Window limit reached: inform the user
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BrowserSettings.activity);
                alertDialogBuilder.setTitle(R.string.too_many_windows_dialog_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.too_many_windows_dialog_message)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else if (isUserGesture) {
                // A user-initiated request is completed at once through the shared transport
                // helper.
                WebViewListeners.handleWebViewTransport(isDialog, resultMsg);
                ret = true;
            } else {
                // Would have opened a popup, inform the user
                final PopupAllowListener allowListener = new PopupAllowListener(this, isDialog, resultMsg);
                final PopupBlockListener blockListener = new PopupBlockListener(this, resultMsg);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BrowserSettings.activity);
                final AlertDialog dialog = alertDialogBuilder
                        .setTitle(R.string.attention)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.popup_window_attempt)
                        .setPositiveButton(R.string.allow, allowListener)
                        .setNegativeButton(R.string.block, blockListener)
                        .setCancelable(false).create();
                dialog.show();
                // True here because one of the dialog listeners will send the reply message later.
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onExceededDatabaseQuota(final String url, final String databaseIdentifier,
            final long currentQuota, final long estimatedSize,
            final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
        BrowserUtils.log("onExceededDatabaseQuota");
        // The quota decision is delegated to the shared quota manager, which gets the updater so
        // it can report the new quota.
        BrowserSettings.getQuotaManager().updateDatabaseQuota(url,
                databaseIdentifier, currentQuota, estimatedSize,
                totalUsedQuota, quotaUpdater);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if (BrowserViews.geolocationPrompt != null) {
            BrowserViews.geolocationPrompt.hide();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The prompt is inflated from its stub on first use, and only while geolocation is
        // enabled; once inflated, it is kept and reused.
        if (BrowserViews.geolocationPrompt == null && BrowserSettings.geolocationEnabled) {
            BrowserViews.geolocationPrompt =
                    (GeolocationPermissionsPrompt) BrowserViews.geolocationStub.inflate();
        }
        if (BrowserViews.geolocationPrompt == null) {
            // With no prompt available, the origin is denied, and the false retain flag keeps the
            // answer from being remembered.
            callback.invoke(origin, false, false);
            return;
        }
        BrowserViews.geolocationPrompt.show(origin, callback);
    }

    @Override
    public void onHideCustomView() {
        BrowserUtils.log("onHideCustomView");
        BrowserViews.hideAnyFullscreen();
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        // The first progress report with a content height above zero stamps the view with the
        // current renderedStamp; later reports leave the stamp alone.
        if (view.getContentHeight() > 0 && !((ZoomWebView) view).isRendered()) {
            ((ZoomWebView) view).setRendered(BrowserSettings.renderedStamp);
        }
        this.tabs.notifyProgressChanged(this.webView);

        if (newProgress == 100) {
            // At full progress, cookies are flushed to storage so the finished page's cookies
            // persist.
            CookieSyncManager.getInstance().sync();
        }

        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReachedMaxAppCacheSize(final long requiredStorage,
            final long quota, final WebStorage.QuotaUpdater quotaUpdater) {
        BrowserUtils.log("onReachedMaxAppCacheSize");
        BrowserSettings.getQuotaManager().updateAppCacheQuota(requiredStorage, quota, quotaUpdater);
    }

    @Override
    public void onReceivedIcon(final WebView view, final Bitmap icon) {
        BrowserUtils.log("onReceivedIcon");
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(final WebView view, final String title) {
        BrowserUtils.log("onReceivedTitle:" + title);
        ((ZoomWebView) view).setTitle(title);
        // The title is set on the view first, so the controller sees the new value when it is
        // notified.
        this.tabs.notifyTitleChanged(this.webView);

        super.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedTouchIconUrl(final WebView view, final String url,
            final boolean precomposed) {
        BrowserUtils.log("onReceivedTouchIconUrl");
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onRequestFocus(final WebView view) {
        BrowserUtils.log("onRequestFocus");
        super.onRequestFocus(view);
    }

    @Override
    public void onShowCustomView(final View view, final int requestedOrientation, final WebChromeClient.CustomViewCallback callback) {
        BrowserUtils.log("onShowCustomView:3");
        // Unlike the two-argument overload, this one passes the requested orientation to the
        // fullscreen helper and skips the superclass call.
        BrowserViews.showFullscreenView(view, callback, requestedOrientation);
    }

    @Override
    public void onShowCustomView(final View view, final WebChromeClient.CustomViewCallback callback) {
        BrowserUtils.log("onShowCustomView:2");
        // The app's custom view handling runs first, then the default superclass behaviour.
        BrowserViews.showCustomView(view, callback);
        super.onShowCustomView(view, callback);
    }
}
