/*
 * Handles the "yes" button of the plugin dialog: plugins are turned on with automatic mode, the
 * states are applied, and the current tab reloads.
 */
package app.mRelease;

import android.content.DialogInterface;

class ApplyYesListener implements DialogInterface.OnClickListener {
    ApplyYesListener() {
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        BrowserSettings.flashAuto = true;
        BrowserSettings.flash = true;
        BrowserSettings.applyPluginStates();
        dialog.dismiss();
        BrowserSettings.tabManager.reloadCurrent();
    }
}
