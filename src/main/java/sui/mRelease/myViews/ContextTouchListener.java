/*
 * Closes the context view on any touch-down while it has children.
 */
package sui.mRelease.myViews;

import android.view.MotionEvent;
import android.view.View;

class ContextTouchListener implements View.OnTouchListener {

	final ContextView contextView;

	ContextTouchListener(ContextView contextView) {
		this.contextView=contextView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (contextView.getChildCount()>0&&event.getAction()==MotionEvent.ACTION_DOWN)
			contextView.dismiss();
		
		// Returning false lets the touch keep flowing to other handlers.
		return false;
	}
	
}
