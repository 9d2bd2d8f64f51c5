/*
 * Focus handler for a field in an alert dialog: when the field gains focus, the dialog window
 * keeps the soft keyboard shown.
 */
package app.mRelease;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

class SoftInputFocusListener implements View.OnFocusChangeListener {
    private final AlertDialog dialog;

    SoftInputFocusListener(AlertDialog dl) {
        this.dialog = dl;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus changes nothing, so the keyboard mode set earlier stays in place.
        if (hasFocus) {
            this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
