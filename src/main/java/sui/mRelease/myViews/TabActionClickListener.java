/*
 * Broadcasts a tap on the tab view's primary action to every TabListener.
 */
package sui.mRelease.myViews;

import android.view.View;

class TabActionClickListener implements View.OnClickListener {
	
	final TabView tabView;
	
	TabActionClickListener(TabView tabView) {
		this.tabView=tabView;
	}

	@Override
	public void onClick(View v) {
		for(Object l:tabView.listeners)
			((TabListener) l).onPrimaryAction();
	}
}
