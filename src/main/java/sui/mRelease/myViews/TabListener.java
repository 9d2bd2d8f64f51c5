/*
 * Callbacks that TabView's click listeners send to observers.
 */
package sui.mRelease.myViews;

public interface TabListener {
	void onPrimaryAction();
	/**
	 * pos is the tab's index in the tab list; startX is the raw screen x where the press began.
	 */
	void onTabMoved(int pos, float startX);
	void onSecondaryAction();
}
