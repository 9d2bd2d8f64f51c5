package sui.mRelease.myViews;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that never consumes anything, leaving every event to the view's normal handling.
 */
class TabTouchListener implements View.OnTouchListener {
	
	final TabView tabView;

	TabTouchListener(TabView tabView) {
		this.tabView=tabView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
