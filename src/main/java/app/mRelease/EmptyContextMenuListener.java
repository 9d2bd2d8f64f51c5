/*
 * Context menu listener that adds no items to the menu it is given.
 */
package app.mRelease;

import android.view.ContextMenu;
import android.view.View;

class EmptyContextMenuListener implements View.OnCreateContextMenuListener {
    EmptyContextMenuListener() {
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
    }
}
