/*
 * Handles the cancel button of the download dialog: nothing is downloaded, and a current WebView
 * whose URL is null makes the current tab go back.
 */
package app.mRelease;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener {
    final DownloadHandler downloadHandler;

    DownloadCancelListener(DownloadHandler downloadHandler) {
	this.downloadHandler = downloadHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	if (BrowserSettings.tabManager.getCurrentWebView() != null) {
	    if (BrowserSettings.tabManager.getCurrentWebView().getUrl() == null) {
		BrowserSettings.tabManager.getCurrentTab().goBack();
	    }
	}
    }

}
