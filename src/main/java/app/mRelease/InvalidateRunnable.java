package app.mRelease;

import android.os.Build;

/**
 * Runs refreshLayout after being posted. Before Jelly Bean it also invalidates the current web
 * view.
 */
class InvalidateRunnable implements Runnable {
	final TabController owner;
	private final String url;

	InvalidateRunnable(TabController o, final String s) {
		owner = o;
		url = s;
	}

	@Override
	public void run() {
		owner.refreshLayout(url);
		if (owner.getCurrentWebView() != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			owner.getCurrentWebView().invalidate();
		}
	}
}
