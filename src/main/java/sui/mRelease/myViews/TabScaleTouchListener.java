package sui.mRelease.myViews;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shrinks a pressed view to 90% and restores it when the gesture ends.
 */
class TabScaleTouchListener implements View.OnTouchListener {

	final TabView tabView;
	
	TabScaleTouchListener(TabView tabView) {
		this.tabView=tabView;
	}
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			v.setScaleX(0.9f);
			v.setScaleY(0.9f);
		} else if(event.getAction()!=MotionEvent.ACTION_MOVE){
			v.setScaleX(1f);
			v.setScaleY(1f);
		}
		// Never consumes the touch, so clicks still fire.
		return false;
	}
}
