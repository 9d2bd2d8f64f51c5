/*
 * Handles navigation events for one tab's ZoomWebView and reports URL, title and progress changes
 * to its TabController. Page start resets cookie syncing and attaches a picture listener. Page
 * finish marks the view rendered, may inject the darkening script once per view, fetches the
 * favicon, sets up a thumbnail for bookmarked pages and records the visit outside incognito. When
 * ad blocking is on, image requests whose URLs look like ad hosts are answered from a bundled
 * asset. A link navigation may switch to a neighbouring tab, reload the page, load in place or be
 * handed to the parent.
 */
package app.mRelease;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sui.mRelease.myViews.ZoomWebView;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * WebViewClient subclass for handling page navigation.
 */
class BrowserWebViewClient extends WebViewClient {

	/**
	 * Controller notified on every start, finish and navigation, and used to look up neighbouring
	 * tabs.
	 */
	private final TabController tabs;
	/**
	 * The view this client belongs to; several overrides pass it to the superclass instead of the
	 * callback's view argument.
	 */
	private final ZoomWebView webView;

	/**
	 * Construct a new WebViewClient instance.
	 */
	BrowserWebViewClient(final TabController tabController, final ZoomWebView zoomWebView) {
		this.tabs = tabController;
		this.webView = zoomWebView;
	}

	@Override
	public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
		BrowserUtils.log("doUpdateVisitedHistory");
		super.doUpdateVisitedHistory(this.webView, url, isReload);
	}

	@Override
	public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
		BrowserUtils.log("onFormResubmission");
		super.onFormResubmission(this.webView, dontResend, resend);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(this.webView, url);
	}

	/**
	 * Marks the view rendered, notifies the tab, and records thumbnails and history.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		// A view still unrendered at finish gets the current renderedStamp, in case no progress
		// report stamped it earlier.
		if (!((ZoomWebView) view).isRendered())
			((ZoomWebView) view).setRendered(BrowserSettings.renderedStamp);
		if (BrowserSettings.darkenEnabled) {
			boolean http = false;
			if (url != null)
				if (url.startsWith("file://"))
					http = false;
				else
					http = true;

			// Setting darkenApplied stops the fallback page's own finish from loading it again, so
			// it loads once per view.
			if (http && !((ZoomWebView) view).darkenApplied) {
				view.loadUrl(BrowserSettings.darkenScript);
				((ZoomWebView) view).darkenApplied = true;
			}
		}
		BrowserUtils.log(view.copyBackForwardList().getSize() + "onPageFinished:" + url);
		this.tabs.notifyProgressChanged(this.webView);
		this.tabs.notifyUrlChanged(this.webView, url);
		BrowserUtils.log("Finished:progress=" + view.getProgress());
		BrowserUtils.getFavicon(url, true);
		// Only bookmarked pages get a one-shot FirstPictureListener, which saves a thumbnail on
		// the next drawn picture.
		if (BookmarkManager.getInstance(BrowserSettings.activity).isBookmarked(url)) {
			final WebView.PictureListener fpl = new FirstPictureListener(this, url);
			view.setPictureListener(fpl);
		}
		final String title = view.getTitle();
		// A visit is recorded only outside incognito and only when the page has a non-empty title,
		// stamped with the current time in milliseconds.
		if (!BrowserSettings.incognito && !TextUtils.isEmpty(title)) {
			BookmarkManager.getInstance(BrowserSettings.activity).addVisit(title, url, new Date().getTime());
		}
		if (BrowserSettings.adBlocking) {
		}
	}

	/**
	 * Begin a page load: resets cookie syncing and notifies the tab.
	 */
	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		// Resetting sync puts off the pending cookie flush while the new page loads;
		// onProgressChanged syncs again at 100.
		CookieSyncManager.getInstance().resetSync();
		BrowserUtils.log(view.copyBackForwardList().getSize() + "onPageStarted:" + url + ", title=" + view.getTitle() +
				", progress=" + view.getProgress());
		this.tabs.notifyProgressChanged(this.webView);
		this.tabs.notifyTitleChanged(this.webView);
		this.tabs.notifyUrlChanged(this.webView, url);
		// A picture listener is attached at every start; on bookmarked pages, onPageFinished later
		// replaces it with a FirstPictureListener.
		WebViewListeners.attachPictureListener((ZoomWebView) view, this.tabs);
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode,
			final String description, final String failingUrl) {
		BrowserUtils.log("onReceivedError");
		super.onReceivedError(this.webView, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler,
			final String host, final String realm) {
		BrowserUtils.log("onReceivedHttpAuthRequest");
		String username = null;
		String password = null;

		// Stored credentials are consulted only when the handler allows their reuse and a view
		// exists.
		final boolean reuseHttpAuthUsernamePassword = handler
				.useHttpAuthUsernamePassword();

		if (reuseHttpAuthUsernamePassword && view != null) {
			final String[] credentials = view.getHttpAuthUsernamePassword(host,
					realm);
			// Only a username and password pair is accepted; any other shape falls through to the
			// dialog.
			if (credentials != null && credentials.length == 2) {
				username = credentials[0];
				password = credentials[1];
			}
		}

		if (username != null && password != null) {
			handler.proceed(username, password);
		} else {
			// Without both values, the auth dialog is shown for this host and realm.
			BrowserUtils.showHttpAuthDialog(handler, host, realm, null, null, null,
					0);
		}
	}

	@Override
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
			final SslError error) {
		BrowserUtils.log("onReceivedSslError");
		super.onReceivedSslError(this.webView, handler, error);
	}

	@Override
	public void onUnhandledKeyEvent(final WebView view, final KeyEvent event) {
		BrowserUtils.log("onUnhandledKeyEvent");
		super.onUnhandledKeyEvent(this.webView, event);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
		WebResourceResponse response = null;

		if (BrowserSettings.adBlocking) {
			boolean isImage = false;
			// Only type 2 from getFileTypeFromName sets isImage; every other type skips the ad
			// check.
			final int urlType = BrowserUtils.getFileTypeFromName(url);
			switch (urlType) {
			case 2:
				isImage = true;
				break;
			default:
				isImage = false;
			}
			if (isImage) {
				// The pattern needs a dot, equals sign, slash, question mark or pipe right before
				// an ad keyword; for example, a URL containing /ads/banner.png matches through
				// "/ads".
				final Pattern p = Pattern
						.compile("[.|=|\\/|?](2mdn|sponsor|ads|mads|adsonar|ad|advertising|viewad|doubleclick|adtechus|atwola|googlesyndication)",
								Pattern.CASE_INSENSITIVE);
				if (p.matcher(url).find()) {
					try {
						// A match is answered with the bundled adblocked.png stream and counted in
						// blockedCount, so WebView uses this response instead of fetching the URL.
						response = new WebResourceResponse("text/javascript", "UTF-8", BrowserSettings.activity
								.getAssets().open("adblocked.png"));
						BrowserSettings.blockedCount++;
						BrowserUtils.log("*******blocked: " + url);
						return response;
					} catch (final IOException ex) {
						BrowserUtils.log("blocked Error");
					}
				}
			}
		}
		response = super.shouldInterceptRequest(view, url);
		return response;
	}

	@Override
	public boolean shouldOverrideKeyEvent(final WebView view, final KeyEvent event) {
		BrowserUtils.log("shouldOverrideKeyEvent");
		return super.shouldOverrideKeyEvent(this.webView, event);
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url)
{
		BrowserUtils.log("should-0:" + url);
		if (url != null) {
			BrowserUtils.log("should-1:" + url);
			// Position of this view among the controller's tabs; the neighbour checks need idx
			// above 0, or below the last index.
			final int idx = this.tabs.indexOfWebView((ZoomWebView) view);
			// If the target equals an adjacent tab's URL, that tab is selected instead of loading;
			// with idx 2 and tab 1 showing the URL, tab 1 is selected when backOnRedirect is on.
			if (BrowserSettings.backOnRedirect && idx > 0 &&
					url.equals(this.tabs.getWebViewAt(idx - 1).getUrl())) {
				this.tabs.selectTab(idx - 1);
				return true;
			} else if (BrowserSettings.forwardOnRedirect &&
					idx < this.tabs.getTabCount() - 1 &&
					url.equals(this.tabs.getWebViewAt(idx + 1).getUrl())) {
				this.tabs.selectTab(idx + 1);
				return true;
			}
		}
		BrowserUtils.log("shouldOverrideUrlLoading:" + url);

		// Special URLs that BrowserUtils handles stop here, and WebView loads nothing.
		if (BrowserUtils.handleSpecialUrl(url)) {
			return true;
		}

		// The tab is told about the new URL before the code decides how to load it.
		this.tabs.notifyUrlChanged(this.webView, url);
		// about: URLs and bundled webkit asset URLs return false, so WebView loads them itself.
		if (url.startsWith("about")) {
			BrowserUtils.log("redirected to: " + url);
			return false;
		} else if (url.startsWith("file:///android_asset/webkit/")) {
			BrowserUtils.log("requesting file... redirected to: " + url);
			return false;
		} else if (url != null &&
				(url.equals(view.getOriginalUrl()) || url
						.equals(view.getUrl()))) {
			// Navigating to the page already shown, by original or current URL, reloads it
			// instead.
			BrowserUtils.log("same url, reload");
			view.reload();
			return true;
		} else if (view == this.tabs.getCurrentWebView()) {
			// Milliseconds since the last touch-up on this view; the limit of 20000 is twenty
			// seconds.
			final long diff = System.currentTimeMillis() - ((ZoomWebView) view).getLastTouchUpTime();
			if (diff > 20000) {
				// No recent touch: treat the navigation as an automatic redirect
				BrowserUtils.log("Not recently touched. Treat is as an automatic redirected to: " + url);
				view.loadUrl(url);
				return true;
			} else {
				// A navigation within twenty seconds of a touch goes to loadInParent, and the
				// pending touch is cancelled.
				this.tabs.loadInParent(this.webView, url);
				this.webView.cancelTouch();
				return true;
			}
		} else {
			// Views outside the current tab load the URL in place.
			BrowserUtils.log("redirected to: " + url);
			view.loadUrl(url);
			return true;
		}

	}
}
