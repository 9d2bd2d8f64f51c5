/*
 * Runs on the UI side of zipping and maps worker messages to the progress dialog: 0 updates the
 * text and 2 closes it. 1 closes it, shows a toast and refreshes the view so the new archive
 * appears.
 */
package app.mRelease;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.net.URLEncoder;

class ZipProgressHandler extends Handler {
    private final File file;

    ZipProgressHandler(File f) {
        this.file = f;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Concatenating with "" turns a null obj into "null" instead of failing.
                BrowserUtils.progressDialog.setMessage("" + ((String) msg.obj));
                break;
            case 1:
                BrowserUtils.progressDialog.cancel();
                Toast.makeText(BrowserSettings.activity, "Zip successfully", Toast.LENGTH_SHORT).show();
                // If the listing being shown is the zipped folder itself, the parent's listing is
                // opened instead, because the zip sits next to the folder. For example, zipping
                // "/sdcard/docs" while viewing it opens "/sdcard", where docs.zip now is.
                if (BrowserSettings.lastDirectory != null && BrowserSettings.lastDirectory.equals(this.file.getPath())
                        && this.file.getParentFile() != null) {
                    BrowserSettings.tabManager.loadUrlInTab("file:///data/data/sui.mRelease/files/index.html?args=5&params=" + URLEncoder.encode(this.file.getParentFile().getPath()));
                } else {
                    BrowserSettings.tabManager.reloadCurrent();
                }
                break;
            case 2:
                BrowserUtils.progressDialog.cancel();
                break;
        }
        super.handleMessage(msg);
    }
}
