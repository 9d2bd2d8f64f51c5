/*
 * Runs on the UI side of archive extraction and turns worker messages into progress dialog
 * updates: 0 updates the text, 1 closes the dialog, shows a toast and reloads the tab, 2 only
 * closes it.
 */
package app.mRelease;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ExtractProgressHandler extends Handler {
    ExtractProgressHandler() {
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Concatenating with "" turns a null obj into the text "null" instead of failing.
                BrowserUtils.progressDialog.setMessage("" + ((String) msg.obj));
                break;
            case 1:
                BrowserUtils.progressDialog.cancel();
                Toast.makeText(BrowserSettings.activity, "Zip extracted successfully", Toast.LENGTH_SHORT).show();
                BrowserSettings.tabManager.reloadCurrent();
                break;
            case 2:
                BrowserUtils.progressDialog.cancel();
                break;
        }
        super.handleMessage(msg);
    }
}
