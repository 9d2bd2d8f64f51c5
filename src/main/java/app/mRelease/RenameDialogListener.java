/*
 * Rename handler for one bookmark. It sets the title from the edit text, closes the context view,
 * and reloads the current tab only when that tab shows a local page.
 */
package app.mRelease;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameDialogListener implements DialogInterface.OnClickListener {
    private final EditText editText;
    private final Bookmark target;

    RenameDialogListener(Bookmark bookmark, EditText textView) {
        this.target = bookmark;
        this.editText = textView;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // The typed text becomes the title as it is, empty text included.
        this.target.title = this.editText.getText().toString();
        BrowserViews.contextView.dismiss();
        // Same check as the other bookmark handlers: a WebView must exist and its URL must be a
        // local page before the tab reloads.
        if (BrowserSettings.tabManager.getCurrentWebView() != null && StartPageBuilder.isLocalPageUrl(BrowserSettings.tabManager.getCurrentWebView().getUrl())) {
            BrowserSettings.tabManager.reloadCurrent();
        }
    }
}
