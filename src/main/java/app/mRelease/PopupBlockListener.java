/*
 * Block button for a held popup: the reply message is sent back to its target unchanged.
 */
package app.mRelease;

import android.content.DialogInterface;
import android.os.Message;

class PopupBlockListener implements DialogInterface.OnClickListener {
    final BrowserChromeClient owner;
    private final Message resultMsg;


    PopupBlockListener(final BrowserChromeClient browserChromeClient, final Message reply) {
        this.owner = browserChromeClient;
        this.resultMsg = reply;
    }

    @Override
    public void onClick(final DialogInterface d, final int which) {
        // No WebView is attached to the transport, so the page's window request gets no new
        // window.
        this.resultMsg.sendToTarget();
    }

}
