/*
 * Handles a tap on a context row by reading the RowItem stored as the row's tag.
 */
package sui.mRelease.myViews;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.mRelease.BrowserViews;

class ContextItemClickListener implements AdapterView.OnItemClickListener {
	
	final ContextView contextView;

	ContextItemClickListener(ContextView contextView) {
		this.contextView=contextView;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long i) {
		RowItem item =(RowItem)view.getTag();
		// For rows with a switch, the tap toggles the switch instead of notifying listeners.
		if(item.hasSwitch){
			BrowserViews.getSwitch((LinearLayout)view).performClick();
		} else {
			// Every registered ItemListener receives the tap.
			for(ItemListener l:contextView.listeners)
				l.onRowClick(view, item);
		}
	}
}
