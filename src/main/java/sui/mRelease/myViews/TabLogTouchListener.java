package sui.mRelease.myViews;

import android.view.MotionEvent;
import android.view.View;

import app.mRelease.BrowserUtils;

/**
 * Logs every touch event on the view it is attached to.
 */
class TabLogTouchListener implements View.OnTouchListener {

	final TabView tabView;
	
	TabLogTouchListener(TabView tabView) {
		this.tabView=tabView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		BrowserUtils.log(""+event);
		// Never consumes the event, so normal handling continues.
		return false;
	}
    
}
