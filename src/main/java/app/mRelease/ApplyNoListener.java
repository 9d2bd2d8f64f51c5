/*
 * Handles the "no" button of the plugin dialog: plugins stay on with automatic mode off, the
 * states are applied, and the current tab reloads.
 */
package app.mRelease;

import android.content.DialogInterface;

class ApplyNoListener implements DialogInterface.OnClickListener {
    ApplyNoListener() {
    }

    public void onClick(DialogInterface dialog, int which) {
        BrowserSettings.flashAuto = false;
        BrowserSettings.flash = true;
        // Applied before the reload so the reloaded page already gets the new plugin state.
        BrowserSettings.applyPluginStates();
        dialog.dismiss();
        BrowserSettings.tabManager.reloadCurrent();
    }
}
