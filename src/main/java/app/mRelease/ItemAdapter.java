/*
 * Adapts a list of Bookmark entries to list rows, and the tab controller fills each row.
 */
package app.mRelease;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

class ItemAdapter extends ArrayAdapter {
    final TabController controller;
    private ArrayList items;

    public ItemAdapter(TabController controller, Context context, int i, ArrayList arrayList) {
        super(context, i, arrayList);
        this.controller = controller;
        this.items = arrayList;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        // A recycled row is reused as is; otherwise BrowserViews.createListItem builds one, and
        // either must be a LinearLayout for the cast below.
        if (view == null) {
            view2 = BrowserViews.createListItem();
        } else {
            view2 = view;
        }
        // Every element of items must be a Bookmark, or this cast throws.
        this.controller.bindHistoryItem((Bookmark) this.items.get(i), (LinearLayout) view2);
        return view2;
    }
}
