/*
 * Dialog handler that opens a fixed forum attachment page in a tab, then closes the dialog.
 */
package app.mRelease;

import android.content.DialogInterface;

class ForumLinkListener implements DialogInterface.OnClickListener {
    ForumLinkListener() {
    }

    public void onClick(DialogInterface dialog, int which) {
        BrowserSettings.tabManager.loadUrlInTab("http://forum.xda-developers.com/attachment.php?attachmentid=1285184&d=1346042382");
        dialog.dismiss();
    }
}
