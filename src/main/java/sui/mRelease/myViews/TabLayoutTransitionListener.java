/*
 * Turns off the tab frame's layout animation once a transition ends, so later layout changes
 * happen without animation.
 */
package sui.mRelease.myViews;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

class TabLayoutTransitionListener implements LayoutTransition.TransitionListener {

	final TabView tabView;
	
	TabLayoutTransitionListener(TabView tabView) {
		this.tabView=tabView;
	}

	@Override
	public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
		// Clearing the frame's transition here is what stops the next change from animating until
		// another one is set.
		tabView.tabFrame.setLayoutTransition(null);
		// Added once per new tab, so each removes itself when done.
		transition.removeTransitionListener(this);
	}

	@Override
	public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
	}
	
}
