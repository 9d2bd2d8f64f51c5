/*
 * Forwards a page's file chooser requests to the activity held in BrowserSettings, cast to Main,
 * passing the accept type, or an empty string when the page gives none.
 */
package app.mRelease;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

// Relays file chooser requests to the main activity
public class BaseChromeClient extends WebChromeClient {

    protected BaseChromeClient() {
        super();
    }

    public void openFileChooser(final ValueCallback uploadFile) {
        ((Main) BrowserSettings.activity).openFileChooser(uploadFile, "");
    }

    public void openFileChooser(final ValueCallback uploadFile, final String acceptType) {
        ((Main) BrowserSettings.activity).openFileChooser(uploadFile, acceptType);
    }

    /**
     * The capture argument is dropped, so only the callback and the accept type reach Main.
     */
    public void openFileChooser(final ValueCallback uploadFile, final String acceptType,
            final String capture) {
        ((Main) BrowserSettings.activity).openFileChooser(uploadFile, acceptType);
    }
}
