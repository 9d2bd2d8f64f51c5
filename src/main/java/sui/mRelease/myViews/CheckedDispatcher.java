/*
 * Forwards each check event unchanged to every ItemListener in ContextView's listeners collection,
 * in its iteration order.
 */
package sui.mRelease.myViews;

import android.view.View;

class CheckedDispatcher implements CheckListener {
    final ContextView contextView;

    CheckedDispatcher(ContextView contextView) {
        this.contextView = contextView;
    }

    @Override
    public void onItemChecked(View v, int row, boolean checked) {
        for (ItemListener listener : contextView.listeners) {
            listener.onItemChecked(v, row, checked);
        }
    }
}
