/*
 * Records where a tab press started and gives the tab a slight pressed look.
 */
package sui.mRelease.myViews;

import android.view.MotionEvent;
import android.view.View;

class TabPressTouchListener implements View.OnTouchListener {

	final TabView tabView;
	
	TabPressTouchListener(TabView tabView) {
		this.tabView=tabView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			// Raw screen x and view-local x are stored for TabItemClickListener to read on the
			// following click.
			tabView.dragStartX=event.getRawX();
			tabView.dragX=event.getX();
			for(Object l:tabView.listeners) {
			}
			float baseHeight = v.getHeight();
			float scale = 0.95f;
			// Scaling around the center loses (1-0.95)*height; a 100-pixel tab moves down 2.5
			// pixels, keeping its top edge in place.
			float offset = (baseHeight * (1 - scale)) / 2f;
			v.setScaleY(scale);
			v.setTranslationY(offset);
			return false;
		} else if(event.getAction()!=MotionEvent.ACTION_MOVE){
			v.setScaleY(1f);
			v.setTranslationY(.0f);
		} else if(event.getAction()==MotionEvent.ACTION_UP){
			tabView.dragStartX=event.getRawX();
			tabView.dragX=event.getX();
		}
		// Returning false leaves the click to the view's OnClickListener.
		return false;
	}
	
}
