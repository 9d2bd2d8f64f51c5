/*
 * Callbacks a listener implements to hear about row clicks, long clicks and check changes.
 */
package sui.mRelease.myViews;

import android.view.View;

public interface ItemListener {
    public boolean onRowLongClick(View v, RowItem target);

    public void onRowClick(View v, RowItem target);

    public void onItemChecked(View v, int position, boolean checked);
}
