/*
 * Links page touch events to TabController: every gesture state change schedules a layout refresh
 * tagged with both state names, bookmark changes are ignored, and both swipe handlers return
 * false.
 */
package app.mRelease;

class ModeChangeListener implements PageTouchListener {
	final TabController owner;

	ModeChangeListener(TabController o) {
		owner = o;
	}

	@Override
	public void onGestureStateChanged(final GestureState oldState, final GestureState newState) {
		owner.scheduleUpdate("onModeChanged:" + oldState.name() + "->" + newState.name());
	}

	@Override
	public void onBookmarkChanged(final Bookmark bm) {
	}

	@Override
	public boolean onSwipeUp() {
		return false;
	}

	@Override
	public boolean onSwipeDown() {
		return false;
	}
}
