package app.mRelease;

import android.content.DialogInterface;

/**
 * Creates a cancel click listener instance to manage user option cancel.
 */
class CancelClickListener implements DialogInterface.OnClickListener {

    /**
     * Constructor.
     */
    CancelClickListener(MenuActionListener owner) {}

    /**
     * Does nothing!
     *
     * @param dialog - the dialog that was clicked.
     * @param which  - the button that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
