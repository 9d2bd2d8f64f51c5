/*
 * Handles the download button of the dialog that DownloadHandler builds. It keeps the URL, user
 * agent, Content-Disposition, MIME type and length captured when the dialog was built, and hands
 * them unchanged to the main activity's startDownload.
 */
package app.mRelease;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    private final String url;
    private final String userAgent;
    private final String contentDisposition;
    private final String mimetype;
    private final long contentLength;
    final DownloadHandler downloadHandler;

    DownloadConfirmListener(DownloadHandler downloadHandler, String url,
	    String userAgent, String contentDisposition, String mimetype, long contentLength) {
	this.downloadHandler = downloadHandler;
	this.url = url;
	this.userAgent = userAgent;
	this.contentDisposition = contentDisposition;
	this.mimetype = mimetype;
	this.contentLength = contentLength;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	((Main) BrowserSettings.activity).startDownload(this.url,
		this.userAgent, this.contentDisposition, this.mimetype,
		this.contentLength);
	// After the download is handed off, the same back step as on cancel runs: when the current
	// WebView reports a null URL, the current tab goes back.
	if (BrowserSettings.tabManager.getCurrentWebView() != null) {
	    if (BrowserSettings.tabManager.getCurrentWebView().getUrl() == null) {
		BrowserSettings.tabManager.getCurrentTab().goBack();
	    }
	}
    }
}
