package app.mRelease;

import android.app.AlertDialog;
import android.view.View;

class SoftInputFocusListener implements View.OnFocusChangeListener {
    private final AlertDialog dialog;

    SoftInputFocusListener(AlertDialog dl) {
        this.dialog = dl;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.dialog.getWindow().setSoftInputMode(5);
        }
    }
}
