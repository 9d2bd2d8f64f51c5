package sui.mRelease.myViews;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.mRelease.BrowserSettings;

class TabItemClickListener implements View.OnClickListener {

	final TabView tabView;
	private final LinearLayout container;
	private final LinearLayout row;
	private final ImageView icon;
	
	TabItemClickListener(TabView tabView,LinearLayout container, ImageView icon, LinearLayout row) {
		this.tabView=tabView;
		this.container=container;
		this.icon=icon;
		this.row=row;
	}

	@Override
	public void onClick(View v) {
		if(container.getWidth()-(int)tabView.dragX<20*BrowserSettings.displayMetrics.densityDpi/320){
			icon.performClick();
		} else {
			for(Object l:tabView.listeners)
				((TabListener)l).onTabMoved(tabView.tabs.indexOf(row),tabView.dragStartX);
		}
	}
	
}
