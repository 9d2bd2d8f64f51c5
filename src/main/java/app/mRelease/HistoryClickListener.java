/*
 * Loads the tapped history entry's URL, removes that entry and every entry before it from history,
 * then rebuilds the list adapter and schedules a layout refresh.
 */
package app.mRelease;

import android.view.View;
import android.widget.AdapterView;

class HistoryClickListener implements AdapterView.OnItemClickListener {
	final TabController owner;

	HistoryClickListener(TabController o) {
		owner = o;
	}

	@Override
	public void onItemClick(final AdapterView adapterView, final View view, final int index, long id) {
		owner.loadUrl(((Bookmark)owner.history.get(index)).url);
		for (int i = index; i >= 0; i--)
		{
			owner.history.remove(i);
		}
		owner.updateHistoryAdapter();
		owner.scheduleUpdate("listViewClick");
	}
}
