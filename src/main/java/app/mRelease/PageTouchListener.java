/*
 * Callbacks a listener receives for vertical swipes, bookmark changes and gesture state changes.
 */
package app.mRelease;

public interface PageTouchListener {
	boolean onSwipeUp();
	boolean onSwipeDown();
	void onBookmarkChanged(Bookmark bookmark);
	void onGestureStateChanged(GestureState oldState, GestureState newState);
}
