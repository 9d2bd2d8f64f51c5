/*
 * Dialog click listener that launches a prepared intent for a download. If no activity can handle
 * the intent, it starts a download of the same URL through Main instead, using the stored user
 * agent, content disposition, MIME type and length.
 */
package app.mRelease;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class IntentClickListener implements DialogInterface.OnClickListener {
    final DownloadHandler owner;
    private final Intent intent;
    private final String mimetype;
    private final String url;
    private final String contentDisposition;
    private final String userAgent;
    private final long contentLength;


    IntentClickListener(final DownloadHandler downloadHandler, final Intent theintent, final String mimetype, final String theurl, final String userAgent, final String contentDisposition, final long contentLength) {
        this.owner = downloadHandler;
        this.intent = theintent;
        this.mimetype = mimetype;
        this.url = theurl;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.contentLength = contentLength;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            // startActivity throws ActivityNotFoundException when nothing can handle the intent;
            // that case is caught below.
            BrowserSettings.activity.startActivity(this.intent);
            // After the launch, if the current view has no URL, the current tab goes back to its
            // previous page.
            if (BrowserSettings.tabManager.getCurrentWebView() != null && BrowserSettings.tabManager.getCurrentWebView().getUrl() == null) {
                BrowserSettings.tabManager.getCurrentTab().goBack();
            }
        } catch (final ActivityNotFoundException activityNotFoundException) {
            // No app can handle the intent, so download it instead
            BrowserUtils.log("activity not found for " + this.mimetype + " over " + Uri.parse(this.url).getScheme());
            ((Main) BrowserSettings.activity).startDownload(this.url, this.userAgent, this.contentDisposition, this.mimetype, this.contentLength);
        }
    }
}
