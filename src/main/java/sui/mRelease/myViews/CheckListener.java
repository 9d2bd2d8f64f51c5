/*
 * Callback reporting an item's view, position and new checked state.
 */
package sui.mRelease.myViews;

import android.view.View;

public interface CheckListener {
    public void onItemChecked(View v, int position, boolean checked);
}
