/*
 * Runs TabController.refreshLayout when scheduleUpdate's posted message reaches the container's UI
 * thread; below Jelly Bean it also invalidates the current web view so it redraws.
 */
package app.mRelease;

import android.os.Build;

class InvalidateRunnable implements Runnable {
	final TabController owner;
	private final String reason;

	InvalidateRunnable(TabController o, final String s) {
		owner = o;
		reason = s;
	}

	@Override
	public void run() {
		owner.refreshLayout(reason);
		if (owner.getCurrentWebView() != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			owner.getCurrentWebView().invalidate();
		}
	}
}
