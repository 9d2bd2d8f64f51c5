/*
 * Reacts to the bars' swipe toggle: opening leaves fullscreen, and closing enters fullscreen only
 * when autoHideStatusBar is on.
 */
package app.mRelease;

import sui.mRelease.myViews.ToggleCallback;

class ViewEventListener implements ToggleCallback {

	@Override
	public void onOpen() {
		BrowserUtils.setFullscreen(false);
	}

	@Override
	public void onClose() {
		if(BrowserSettings.autoHideStatusBar){
			BrowserUtils.setFullscreen(true);
		}
	}


}
