/*
 * Cancel button of the HTTP login dialog, which cancels the pending auth request so the page stops
 * waiting for credentials.
 */
package app.mRelease;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

class HttpAuthCancelListener implements DialogInterface.OnClickListener {
    private final HttpAuthHandler handler;

    HttpAuthCancelListener(HttpAuthHandler authHandler) {
        this.handler = authHandler;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        this.handler.cancel();
    }
}
