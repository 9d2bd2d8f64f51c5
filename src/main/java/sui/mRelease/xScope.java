/*
 * At process start, records the start time, sets the VM heap utilization target and prepares the
 * WebView cookie store, dropping expired cookies.
 */
package sui.mRelease;

import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import dalvik.system.VMRuntime;

public class xScope extends Application {
	 
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	public static int resumedCount = 0;
	
 	 
	@Override
	public void onCreate() {
  		Helper.startMillis = System.currentTimeMillis();
 		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
 		// Created before CookieManager is used, so that the sync manager exists for the cookie
 		// store.
 		CookieSyncManager.createInstance(this);
 		//remove expired cookies
 		CookieManager.getInstance().removeExpiredCookie();
 		Helper.log("app started");
	}


}
