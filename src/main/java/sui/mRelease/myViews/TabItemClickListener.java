/*
 * Decides whether a tap on a tab closes it or reports a tab move, using the press position that
 * TabPressTouchListener recorded.
 */
package sui.mRelease.myViews;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.mRelease.BrowserSettings;

class TabItemClickListener implements View.OnClickListener {

	final TabView tabView;
	private final LinearLayout container;
	private final LinearLayout tab;
	private final ImageView closeButton;
	
	TabItemClickListener(TabView tabView,LinearLayout container, ImageView closeButton, LinearLayout tab) {
		this.tabView=tabView;
		this.container=container;
		this.closeButton=closeButton;
		this.tab=tab;
	}

	@Override
	public void onClick(View v) {
		// The threshold is 20*densityDpi/320 pixels, using integer division: at 480 dpi that is
		// 30, so with a width of 300 a tap at x=280 (20 from the edge) closes the tab.
		if(container.getWidth()-(int)tabView.dragX<20*BrowserSettings.displayMetrics.densityDpi/320){
			closeButton.performClick();
		} else {
			// Reports the tab's index in tabView.tabs and the raw x where the press began.
			for(Object l:tabView.listeners)
				((TabListener)l).onTabMoved(tabView.tabs.indexOf(tab),tabView.dragStartX);
		}
	}
	
}
