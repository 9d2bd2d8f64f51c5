/*
 * Login button of the HTTP auth dialog. It reads the username and password from the two fields of
 * the dialog layout and saves them in the current WebView under this host and realm. It then
 * continues the request with them.
 */
package app.mRelease;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;

class HttpAuthLoginListener implements DialogInterface.OnClickListener {
    private final HttpAuthHandler handler;
    private final String host;
    private final String realm;
    private final View view;

    HttpAuthLoginListener(View layout, String loginHost, String loginRealm, HttpAuthHandler loginHandler) {
        this.view = layout;
        this.host = loginHost;
        this.realm = loginRealm;
        this.handler = loginHandler;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        String username = ((EditText) this.view.findViewById(R.id.username_edit)).getText().toString();
        String password = ((EditText) this.view.findViewById(R.id.password_edit)).getText().toString();
        WebView webview = BrowserSettings.tabManager.getCurrentWebView();
        // With no current WebView the credentials are not saved, but the request still proceeds.
        if (webview != null) {
            webview.setHttpAuthUsernamePassword(this.host, this.realm, username, password);
        }
        // proceed is always reached, empty fields included, so pressing this button never leaves
        // the request pending.
        this.handler.proceed(username, password);
    }
}
