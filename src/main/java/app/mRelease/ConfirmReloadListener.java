/*
 * Confirm handler for one bookmark: calls setBookmark(false, true) on it, closes the context view,
 * and reloads the tab only when it shows a local page.
 */
package app.mRelease;

import android.content.DialogInterface;

class ConfirmReloadListener implements DialogInterface.OnClickListener {
    private final Bookmark target;

    ConfirmReloadListener(Bookmark bookmark) {
        this.target = bookmark;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        this.target.setBookmark(false, true);
        BrowserViews.contextView.dismiss();
        // The null check guards tabs with no WebView; other pages are left as they are.
        if (BrowserSettings.tabManager.getCurrentWebView() != null && StartPageBuilder.isLocalPageUrl(BrowserSettings.tabManager.getCurrentWebView().getUrl())) {
            BrowserSettings.tabManager.reloadCurrent();
        }
    }
}
