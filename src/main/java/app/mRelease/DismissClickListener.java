package app.mRelease;

import android.content.DialogInterface;

/**
 * Click listener that just lets the dialog close.
 */
class DismissClickListener implements DialogInterface.OnClickListener {

    /**
     * Constructor.
     */
    DismissClickListener(MenuActionListener owner) {}

    /**
     * Does nothing.
     *
     * @param dialog - the dialog that was clicked.
     * @param which  - the button that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
