/*
 * Download handler that passes a fixed installer package address to the activity's startDownload,
 * with three null arguments and 0L, then closes the dialog.
 */
package app.mRelease;

import android.content.DialogInterface;

class FlashInstallListener implements DialogInterface.OnClickListener {
    FlashInstallListener() {
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        ((Main) BrowserSettings.activity).startDownload("http://download.macromedia.com/pub/flashplayer/installers/archive/android/11.1.115.17/install_flash_player_ics.apk", null, null, null, 0L);
        dialog.dismiss();
    }
}
