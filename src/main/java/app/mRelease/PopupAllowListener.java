/*
 * Allow button for a held popup: completes the window request through the shared transport helper,
 * with the dialog flag the page first asked for.
 */
package app.mRelease;

import android.content.DialogInterface;
import android.os.Message;

class PopupAllowListener implements DialogInterface.OnClickListener {
    final BrowserChromeClient owner;
    private final boolean isDialog;
    private final Message resultMsg;


    PopupAllowListener(final BrowserChromeClient browserChromeClient, final boolean isDialog, final Message reply) {
        this.owner = browserChromeClient;
        this.isDialog = isDialog;
        this.resultMsg = reply;
    }

    @Override
    public void onClick(final DialogInterface d, final int which) {
        WebViewListeners.handleWebViewTransport(this.isDialog, this.resultMsg);
    }

}
