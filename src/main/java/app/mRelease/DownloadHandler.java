/*
 * Decides, for each download a WebView reports, whether to start it at once or ask the user first.
 * URLs that don't start with http are ignored. A three-button dialog is shown when the extension
 * type or the Content-Disposition calls for it and an activity other than this one resolves
 * ACTION_VIEW for the URL. Its buttons hand the request to DownloadConfirmListener,
 * DownloadCancelListener or IntentClickListener. Otherwise the download starts through the main
 * activity, followed by the same go-back step the two listeners repeat.
 */
package app.mRelease;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * DownloadListener for WebViews.
 */
class DownloadHandler implements DownloadListener {
    @Override
    public void onDownloadStart(String url, String userAgent,
	    String contentDisposition, String mimetype, long contentLength) {
	boolean dialogShown = false;

	// only http(s) urls are handled
	if (url == null || !url.startsWith("http")) {
	    return;
	}

	String filename = "";
	if (url != null) {
	    int index = url.lastIndexOf('.');
	    if (index > 0) {
		filename = url.substring(index + 1).toLowerCase();
	    }
	}

	// The viewing path is tried when the extension type is 3 or 4, or when Content-Disposition is
	// absent or doesn't start with attachment, case ignored; an attachment of any other type is
	// downloaded directly.
	if (BrowserUtils.getFileTypeFromExtension(filename) == 3
		|| BrowserUtils.getFileTypeFromExtension(filename) == 4
		|| contentDisposition == null
		|| !contentDisposition.regionMatches(true, 0, "attachment", 0,
			10)) {

	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setDataAndType(Uri.parse(url), mimetype);
	    ResolveInfo info = BrowserSettings.activity.getPackageManager()
		    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

	    // No resolved activity, or a match on this very activity, leaves dialogShown false, so the
	    // download starts without asking.
	    if (info != null) {
		ComponentName myName = BrowserSettings.activity
			.getComponentName();
		if (!myName.getPackageName().equals(
			info.activityInfo.packageName)
			|| !myName.getClassName().equals(info.activityInfo.name)) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(
			    BrowserSettings.activity);
		    builder.setTitle(BrowserSettings.activity
			    .getString(R.string.download_choose_action));
		    if (url != null) {
			builder.setMessage(url);
		    }
		    builder.setPositiveButton(R.string.download,
			    new DownloadConfirmListener(this, url, userAgent,
				    contentDisposition, mimetype, contentLength));
		    builder.setNegativeButton(R.string.cancel,
			    new DownloadCancelListener(this));
		    builder.setNeutralButton(R.string.download_open,
			    new IntentClickListener(this, intent, mimetype,url, userAgent, contentDisposition, contentLength));

		    AlertDialog dialog = builder.create();
		    dialog.show();

		    // The buttons are fetched only after show, and each gets an icon drawn above its
		    // label.
		    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
			    .setCompoundDrawablesWithIntrinsicBounds(0,
				    R.drawable.menu_downloads, 0, 0);
		    dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
			    .setCompoundDrawablesWithIntrinsicBounds(0,
				    R.drawable.menu_cancel, 0, 0);
		    dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
			    .setCompoundDrawablesWithIntrinsicBounds(0,
				    R.drawable.menu_open, 0, 0);
		    dialogShown = true;
		}
	    }
	}
	// Reached when no dialog was shown; this runs the same steps as
	// DownloadConfirmListener.onClick.
	if (!dialogShown) {
	    ((Main) BrowserSettings.activity).startDownload(url, userAgent,
		    contentDisposition, mimetype, contentLength);
	    if (BrowserSettings.tabManager.getCurrentWebView() != null) {
		if (BrowserSettings.tabManager.getCurrentWebView().getUrl() == null) {
		    BrowserSettings.tabManager.getCurrentTab().goBack();
		}
	    }
	}

    }
}
