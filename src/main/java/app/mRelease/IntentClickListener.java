package app.mRelease;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog button handler that hands an intent to another app and, when no app accepts it, downloads
 * the URL in the browser instead.
 */
class IntentClickListener implements DialogInterface.OnClickListener {
    final DownloadHandler owner;
    private final Intent intent;
    private final String label;
    private final String url;
    private final String mimeType;
    private final String referrer;
    private final long size;


    IntentClickListener(final DownloadHandler downloadHandler, final Intent theintent, final String thelabel, final String theurl, final String therefer, final String themimetype, final long thesize) {
        this.owner = downloadHandler;
        this.intent = theintent;
        this.label = thelabel;
        this.url = theurl;
        this.referrer = therefer;
        this.mimeType = themimetype;
        this.size = thesize;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            BrowserSettings.activity.startActivity(this.intent);
            // If the current view has no URL after the hand-off, its tab steps back.
            if (BrowserSettings.tabManager.getCurrentWebView() != null && BrowserSettings.tabManager.getCurrentWebView().getUrl() == null) {
                BrowserSettings.tabManager.getCurrentTab().goBack();
            }
        } catch (final ActivityNotFoundException activityNotFoundException) {
            // No app can handle the intent, so download it instead
            BrowserUtils.log("activity not found for " + this.label + " over " + Uri.parse(this.url).getScheme());
            ((Main) BrowserSettings.activity).startDownload(this.url, this.referrer, this.mimeType, this.label, this.size);
        }
    }
}
