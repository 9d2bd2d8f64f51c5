package sui.mRelease.myViews;

import android.view.View;

/**
 * Broadcasts a tap on the tab view's secondary action to every TabListener.
 */
class TabSecondaryClickListener implements View.OnClickListener {
	
	final TabView tabView;

	TabSecondaryClickListener(TabView tabView) {
		this.tabView=tabView;
	}

	@Override
	public void onClick(View v) {
		for(Object l:tabView.listeners)
			((TabListener) l).onSecondaryAction();
	}
    	
}
