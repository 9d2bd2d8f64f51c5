/*
 * Handles a long press on a context row and reports whether anything consumed it.
 */
package sui.mRelease.myViews;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.mRelease.BrowserViews;

class ContextItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final ContextView contextView;

	ContextItemLongClickListener(ContextView contextView) {
		this.contextView=contextView;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean ret=false;
		RowItem item =(RowItem)view.getTag();
		// Rows with a switch always toggle it and count as consumed.
		if(item.hasSwitch){
			BrowserViews.getSwitch((LinearLayout)view).performClick();
			ret=true;
		} else {
			// The non-short-circuit |= calls every listener even after one has returned true.
			for(ItemListener l:contextView.listeners)
				ret|=l.onRowLongClick(view, item);
		}
		return ret;
	}
}
