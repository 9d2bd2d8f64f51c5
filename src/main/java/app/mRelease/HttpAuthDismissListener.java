/*
 * Runs when the HTTP login dialog is cancelled, for example with the back key, and cancels the
 * auth request like the cancel button.
 */
package app.mRelease;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

class HttpAuthDismissListener implements DialogInterface.OnCancelListener {
    private final HttpAuthHandler handler;

    HttpAuthDismissListener(HttpAuthHandler authHandler) {
        this.handler = authHandler;
    }

    public void onCancel(DialogInterface dialog) {
        this.handler.cancel();
    }
}
