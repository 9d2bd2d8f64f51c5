/*
 * Application subclass whose onCreate runs once per process before any activity, so cookie state
 * is prepared before pages load.
 */
package app.mRelease;

import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class xScope extends Application {

	public static int sessionCount=0;


	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {

		// Set up cookie syncing and drop expired cookies.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeExpiredCookie();
		BrowserUtils.log("app started");
	}
}
