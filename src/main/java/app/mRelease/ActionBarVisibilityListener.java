/*
 * On each global layout pass of the watched frame, checks the frame's parent for a visible child
 * whose toString contains ActionBarContainer, and stores the answer in the shared
 * BrowserViews.actionBarVisible flag.
 */
package app.mRelease;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

class ActionBarVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	private final FrameLayout layout;

	ActionBarVisibilityListener(FrameLayout parent){
		layout=parent;
	}
	
	// Records whether a visible ActionBarContainer sits among the parent's children.
	@Override
	public void onGlobalLayout() {
		boolean actionBarVisible=false;
		int childCount=((ViewGroup) layout.getParent()).getChildCount();
		for(int i=childCount-1;i>=0;i--){
			// The ternary can only switch the flag to true, so a single visible match among the
			// children is enough.
			actionBarVisible=(((ViewGroup) layout.getParent()).getChildAt(i).toString().contains("ActionBarContainer")
					&& ((ViewGroup) layout.getParent()).getChildAt(i).getVisibility()==View.VISIBLE
					?true:actionBarVisible);
		}
		BrowserViews.actionBarVisible=actionBarVisible;
	}
}
