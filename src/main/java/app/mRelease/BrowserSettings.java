/*
 * Keeps the browser's settings in static fields shared across the app. It saves part of them to a
 * private preferences file and pushes them into WebViews and the browser's views. loadSettings and
 * saveSettings read and write the same keys, and resetSettings clears the file, reloads the
 * defaults and reapplies everything through applyAllSettings. applySettingsTo sets up one WebView,
 * while the apply* methods walk the web views of every tab group in tabManager to update views
 * that are already open. Darken mode also keeps a running total of the time spent darkened, added
 * up on save and when darken is switched off.
 */
package app.mRelease;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.CacheManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import sui.mRelease.myViews.ZoomWebView;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Holds browser settings.
 */
public class BrowserSettings {
	/**
	 * All state is static. activity must be set before loading, saving, resetting or
	 * getQuotaManager, since each of these reaches preferences or QuotaManager through it.
	 */
	public static Activity activity = null;
	public static boolean installFlashReminded = false;

	/**
	 * Page template text that setDarken reads from an asset: the dark template while darkenEnabled
	 * is set, the plain one otherwise.
	 */
	public static StringBuffer pageTemplate = null;
	public static int maxBookmarks = 100;
	public static int pageTextZoom = 100;

	public static boolean longPressMenu = false;
	public static boolean tabsLocked = false;
	public static String searchLabel = "URL";
	public static boolean recoverIfKilled = true;
	public static boolean screenAlwaysOn = false;
	public static boolean autoHideUI = true;
	public static String backButtonLongClick = "exit";
	public static String menuButtonClick = "show page options";
	public static String menuButtonLongClick = "overflow";
	public static String tabsButtonClick = "show tab options";
	public static String pageOptionsAction = "show page options";
	public static String startPage = "";
	public static String homepageUrl = "";
	public static String lastDirectory = "/sdcard/";
	public static String downloadDirectory = "/sdcard/xScope/downloads";
	public static String styleFavoriteList = "thumbnail";
	public static String sortFavoriteList = "created";
	public static String styleHistory = "date";
	public static String fileSort = "name";
	public static boolean fileSortDescending = false;

	public static String pageUserAgent = "android";
	public static boolean swipeNavFromOnlyEdges = false;
	public static boolean enablePinZoom = true;
	public static boolean enableDoubleTapTop = true;
	public static boolean enablePinSwitchTabs = true;
	public static boolean loadsPageInOverviewMode = false;
	/**
	 * Any value that is not above zero, such as the default -1, means no initial scale;
	 * applySettingsTo and applyZoom call setInitialScale only when it is above zero.
	 */
	public static int initialScaleInPercent = -1;
	public static boolean showScrollBars = false;

	public static boolean adBlocking = false;
	public static boolean flash = true;
	public static boolean flashAuto = false;
	public static boolean loadsImagesAutomatically = true;
	public static boolean javaScriptEnabled = true;
	public static boolean geolocationEnabled = true;

	public static boolean incognito = false;
	public static boolean darkenEnabled = false;
	/**
	 * Opaque black in ARGB, painted behind a WebView by applySettingsTo only while darkenEnabled
	 * is set.
	 */
	public static int darkenBackgroundColor = 0xff000000;
	public static String darkenCss = "* {border-color: rgba(230,230,230, 0.2) !important; background: black ! important; color: #555555 !important } :link, :link * { color: #888888 !important } :visited, :visited * { color: #777777 !important } ";
	/**
	 * A javascript: URL that adds the same style rules as darkenCss to the loaded page. It uses
	 * document.createStyleSheet where the document has it, and otherwise appends a stylesheet link
	 * whose href is a data:text/css URL.
	 */
	public static String darkenScript = "javascript:(function(){"
		+ "var newSS, styles='* {border-color: rgba(230,230,230, 0.2) !important; background: black ! important; color:  #555555 !important } :link, :link * { color: #888888 !important } :visited, :visited * { color: #777777 !important }';"
		+ " if(document.createStyleSheet) { document.createStyleSheet(\"javascript:'\"+styles+\"'\"); } else { newSS=document.createElement('link'); newSS.rel='stylesheet'; newSS.href='data:text/css,'+escape(styles); document.getElementsByTagName(\"head\")[0].appendChild(newSS); } "
		+ "})();";

	public static int defaultZoomPercent = 100;
	public static long blockedCount = 0L;
	public static boolean showTabs = true;
	public static boolean showControlBar = false;
	/**
	 * Passed as it stands to BrowserUtils.setScreenOrientation, and saved under the key
	 * orientation with 4 as the default.
	 */
	public static int orientation = 4;

	public static String appCachePath;
	public static String geolocationDatabasePath;
	public static String defaultTextEncoding = "";
	public static int minimumFontSize = 8;
	public static int minimumLogicalFontSize = 8;
	public static int defaultFontSize = 16;
	public static int defaultFixedFontSize = 13;
	public static boolean navDump = false;
	public static WebSettings.ZoomDensity defaultZoom = WebSettings.ZoomDensity.MEDIUM;
	public static boolean saveFormData = true;
	public static boolean savePassword = true;
	public static boolean wideViewport = true;
	public static boolean appCacheEnabled = true;
	public static boolean databaseEnabled = true;
	public static String databasePath;
	public static boolean domStorageEnabled = true;
	public static boolean builtInZoomControls = true;
	public static boolean smoothScroll = false;
	public static int zoomStep = 1;
	public static WebSettings.RenderPriority renderPriority = WebSettings.RenderPriority.NORMAL;
	public static int cacheMode = WebSettings.LOAD_DEFAULT;
	public static boolean cacheDisabled = false;
	public static int tabLimit = 8;
	public static int historyLimit = 5;
	public static boolean darkenAnimating = false;
	public static int scrollFadeDelay = 600;

	/**
	 * Built lazily by the first getQuotaManager call and kept for the rest of the process.
	 */
	private static QuotaManager quotaManager = null;
	public static boolean incognitoWarning = false;
	public static boolean useWallpaper = true;
	public static boolean saveSessionOnExit = false;
	public static int maxRecentEntries = 8;
	public static boolean keepTabsOnRestart = true;
	public static String defaultSortMode = "default";
	public static boolean animateTabs = true;
	public static boolean sharePageUrl = false;
	public static boolean smoothTabSwitch = true;
	public static boolean bottomBarSnap = true;
	public static boolean enableTabSwipe = true;
	public static boolean enableLinkPreview = true;
	public static boolean showLoadingProgress = true;
	public static boolean restoreScrollPosition = true;
	public static boolean showPageTitle = true;
	public static boolean pluginsBlocked = false;
	public static boolean cropThumbnail = false;
	public static long lastSyncTime = 0L;
	public static long autoHideDelay = 5000L;
	public static DisplayMetrics displayMetrics = null;
	public static boolean useLegacyMode = false;
	public static boolean layoutInverted = false;
	public static boolean enableSwipeNav = true;
	public static boolean fullscreenEnabled = true;
	public static PageTouchHandler pageTouchHandler = null;
	public static TabManager tabManager = null;
	public static File downloadFile = null;
	public static boolean fullscreenActive = false;
	public static boolean animateBars = true;
	public static boolean lockedOrientation = false;
	public static boolean lightTouchEnabled = false;
	public static boolean hardwareAccelerated = true;
	public static boolean actionBarEnabled = true;
	public static int maxTabs = 10;
	public static long renderedStamp = 0L;
	public static boolean delayRender = false;
	public static long renderDelay = 0L;
	public static boolean layerDisabled = false;
	public static boolean backOnRedirect = true;
	public static boolean forwardOnRedirect = true;
	public static boolean flashEnabled = true;
	public static boolean multiWindowMode = false;
	public static boolean premium = false;
	public static long adLimit = 100;

	/**
	 * Wipes the stored preferences, saves bookmarks and recent entries, reloads settings so each
	 * field takes its loadSettings default, and pushes those values to the views. activity,
	 * tabManager and the BrowserViews views must already exist, since applyAllSettings reaches
	 * them.
	 */
	public static void resetSettings(){
		SharedPreferences prefs = activity
				.getSharedPreferences("xScope", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// clear drops every key in the file and commit writes before returning, so the
		// loadSettings call below finds no keys and falls back to each default.
		edit.clear();
		edit.commit();
		BookmarkManager bm = BookmarkManager.getInstance(activity);
		bm.saveRecent();
		bm.saveBookmarks();
		loadSettings();
		applyAllSettings();
		BrowserUtils.showErrorToast(activity
				.getString(R.string.setting_reset_to_default));
	}
	// Apply settings taken from preferences.
	public static void applySettingsTo(WebView view) {
		// Sets up one WebView from the current static fields. Scroll bars fade and overlay the
		// content instead of taking layout width.
		view.setScrollbarFadingEnabled(true);
		view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		view.setMapTrackballToArrowKeys(false);
		view.setVerticalScrollBarEnabled(showScrollBars);
		view.setHorizontalScrollBarEnabled(showScrollBars);
		if (darkenEnabled) {
			view.setBackgroundColor(darkenBackgroundColor);
		}
		WebSettings settings = view.getSettings();
		settings.setRenderPriority(renderPriority);
		settings.setCacheMode(cacheMode);
		// setDisplayZoomControls exists from API 11, so older devices skip it; on newer ones the
		// built-in zoom stays on with the on-screen buttons hidden.
		if (Build.VERSION.SDK_INT > 10) {
			settings.setDisplayZoomControls(false);
		}
		// An agent of android passes null, which gives the WebView its default agent; any other
		// value, such as desktop, sends the fixed desktop agent string.
		settings.setUserAgentString(STRING_ANDROID.equals(pageUserAgent) ? null
				: "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_5_7; en-us) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Safari/530.17");
		settings.setUseWideViewPort(true);

		settings.setLoadsImagesAutomatically(loadsImagesAutomatically);
		settings.setJavaScriptEnabled(javaScriptEnabled);
		// Nested choice: flash with flashAuto gives ON, flash without flashAuto gives ON_DEMAND,
		// and no flash gives OFF. applyPluginStates uses the same mapping for open views.
		settings.setPluginState(flash ? flashAuto ? WebSettings.PluginState.ON
				: WebSettings.PluginState.ON_DEMAND
				: WebSettings.PluginState.OFF);
		settings.setJavaScriptCanOpenWindowsAutomatically(javaScriptCanOpenWindows);
		settings.setDefaultTextEncodingName(defaultTextEncoding);
		settings.setMinimumFontSize(minimumFontSize);
		settings.setMinimumLogicalFontSize(minimumLogicalFontSize);
		settings.setDefaultFontSize(defaultFontSize);
		settings.setDefaultFixedFontSize(defaultFixedFontSize);
		settings.setNavDump(navDump);
		settings.setTextZoom(pageTextZoom);

		settings.setDefaultZoom(defaultZoom);
		settings.setLightTouchEnabled(lightTouchEnabled);
		settings.setSaveFormData(saveFormData);
		settings.setSavePassword(savePassword);
		settings.setLoadWithOverviewMode(loadsPageInOverviewMode);
		settings.setNeedInitialFocus(false);
		settings.setSupportMultipleWindows(true);
		settings.setAppCacheEnabled(appCacheEnabled);
		settings.setDatabaseEnabled(databaseEnabled);
		settings.setDomStorageEnabled(domStorageEnabled);
		settings.setGeolocationEnabled(geolocationEnabled);

		settings.setAppCachePath(appCachePath);
		settings.setDatabasePath(databasePath);
		settings.setGeolocationDatabasePath(geolocationDatabasePath);

		settings.setBuiltInZoomControls(builtInZoomControls);

		if (initialScaleInPercent > 0) {
			view.setInitialScale(initialScaleInPercent);
		}
		// The private-browsing setter is looked up by reflection, and getDeclaredMethod finds it
		// only if the runtime class of settings declares it itself. Because this block runs last,
		// any failure only prints the stack trace and leaves every setting made above in place.
		try {
			Class[] arg = new Class[] { boolean.class };
			Method m = settings.getClass().getDeclaredMethod(
					"setPrivateBrowsingEnabled", arg);
			m.setAccessible(true);
			m.invoke(settings, new Boolean(incognito));
			BrowserUtils.log("privateBrowsing = " + incognito);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switching on opens a timed interval from now. Switching off first adds the open interval to
	 * darkenTime and then closes it by zeroing the start time.
	 */
	public static void setDarken(boolean darken) {
		if (darken) {
			markDarkenStart();
		
			// darkenAnimating is set on API 11 and above and cleared below it.
			if (Build.VERSION.SDK_INT < 11) {
				darkenAnimating = false;
			} else {
				darkenAnimating = true;
			}
		} else {
			accumulateDarkenTime();
			darkenStartTime = 0L;
			darkenAnimating = false;
		}
		// Assigned after accumulateDarkenTime, which counts only while darken is still on.
		darkenEnabled = darken;
		// The asset is read on every call, even when the mode does not change, as happens when
		// applyAllSettings calls setDarken(darkenEnabled).
		pageTemplate = BrowserUtils.readAssetText(darkenEnabled ? 
				"template_dark.html" 
			:	"template.html"
		);
	}

	/**
	 * The pageUserAgent value that selects the WebView's own agent instead of the desktop string.
	 */
	private static final String STRING_ANDROID = "android";
	public static boolean javaScriptCanOpenWindows = true;

	/**
	 * Builds the QuotaManager on the first call from activity and the current appCachePath. Later
	 * calls return that same instance even if appCachePath has changed since, so both must be set
	 * before the first call.
	 */
	public static QuotaManager getQuotaManager() {
		if (quotaManager == null) {
			quotaManager = new QuotaManager(activity, new StatFsStorageInfo(
					appCachePath), new AppCacheDbSize(appCachePath));
		}
		return quotaManager;
	}

	public static boolean showHome = false;

	// Companion function of loadSettings()
	public static void saveSettings() {
		// Adds the open dark interval to darkenTime before it is written, so the saved total runs
		// up to this save; the interval restarts from now and stays open.
		accumulateDarkenTime();

		SharedPreferences prefs = activity
				.getSharedPreferences("xScope", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		// Each key must match the key loadSettings reads. Several keys differ from their field
		// names, such as pageUserAgent2, autoHideStatusBar2, autoHideUI2 and useWallpaperII, and
		// renaming one here makes loadSettings fall back to its default.
		edit.putInt("pageTextZoom", pageTextZoom);
		edit.putBoolean("geolocationEnabled", geolocationEnabled);
		edit.putBoolean("loadsImagesAutomatically",
				loadsImagesAutomatically);
		edit.putBoolean("darkenEnabled", darkenEnabled);
		edit.putBoolean("incognito", incognito);

		edit.putBoolean("flash", flash);
		edit.putBoolean("flashAuto", flashAuto);
		edit.putBoolean("loadsPageInOverviewMode", loadsPageInOverviewMode);
		edit.putBoolean("adBlocking", adBlocking);
		// Any stored value other than android selects the desktop agent in applySettingsTo and
		// applyUserAgent.
		edit.putString("pageUserAgent2", pageUserAgent);
		edit.putLong("blockedCount", blockedCount);
		edit.putLong("darkenTime", darkenTime);

		edit.putBoolean("recoverIfKilled", recoverIfKilled);
		edit.putBoolean("screenAlwaysOn", screenAlwaysOn);
		edit.putBoolean("autoHideStatusBar2", autoHideStatusBar);
		edit.putBoolean("autoHideUI2", autoHideUI);

		edit.putString("homepageUrl", homepageUrl);
		edit.putString("lastDirectory", lastDirectory);
		edit.putString("styleFavoriteList", styleFavoriteList);
		edit.putString("sortFavoriteList", sortFavoriteList);
		edit.putString("fileSort", fileSort);
		edit.putBoolean("fileSortDescending", fileSortDescending);
		edit.putString("styleHistory", styleHistory);
		
		edit.putBoolean("showControlBar", showControlBar);
		edit.putBoolean("showTabs", showTabs);

		edit.putBoolean("useWallpaperII", useWallpaper);
		
		edit.putString("backButtonLongClick", backButtonLongClick);
		edit.putBoolean("showCleanUpOptionsOnExit", showCleanUpOptionsOnExit);
		edit.putString("linkLongClick", linkLongClick);
		edit.putString("volumesClick", volumesClick);
		edit.putString("menuButtonClick", menuButtonClick);
		edit.putString("menuButtonLongClick", menuButtonLongClick); 
		edit.putBoolean("swipeNavFromOnlyEdges", swipeNavFromOnlyEdges);
		edit.putBoolean("enablePinZoom", enablePinZoom);
		edit.putBoolean("enableDoubleTapTop", enableDoubleTapTop);
		edit.putBoolean("enablePinSwitchTabs", enablePinSwitchTabs);
		edit.putInt("initialScaleInPercent", initialScaleInPercent);
		edit.putBoolean("showScrollBars", showScrollBars);
		edit.putBoolean("showHome", showHome);
		edit.putBoolean("showToggle", showToggle);
		edit.putBoolean("showRotation", showRotation);
		edit.putBoolean("showPageOptions", showPageOptions);
		edit.putBoolean("showBack", showBack);
		edit.putBoolean("showForward", showForward);
		edit.putInt("orientation", orientation);
		edit.putBoolean("installFlashReminded", installFlashReminded);
		
		// commit writes synchronously on the calling thread before returning.
		edit.commit();
	}

	public static boolean autoHideStatusBar = true;
	/**
	 * Total milliseconds spent with darken on, added to by accumulateDarkenTime and saved under
	 * darkenTime.
	 */
	public static long darkenTime = 0L;
	/**
	 * Reads each saved setting into its field, using the given default when the key is absent.
	 * activity and displayMetrics must be set first. getScreenDiagonal runs for several defaults
	 * on every call, even when the key exists, because Java evaluates the arguments before
	 * getBoolean or getString runs.
	 */
	public static void loadSettings() {
		SharedPreferences prefs = activity
				.getSharedPreferences("xScope", Context.MODE_PRIVATE);
		pageTextZoom = prefs.getInt("pageTextZoom", 100);
		geolocationEnabled = prefs.getBoolean("geolocationEnabled", true);
		loadsImagesAutomatically = prefs.getBoolean(
				"loadsImagesAutomatically", true);
		darkenEnabled = prefs.getBoolean("darkenEnabled", false);
		incognito = prefs.getBoolean("incognito", false);

		flash = prefs.getBoolean("flash", true);
		flashAuto = prefs.getBoolean("flashAuto", false);
		// Above 11 inches of diagonal, a missing key gives overview mode and the desktop agent; at
		// 11 or below it gives neither. The auto-hide defaults below test for less than 11, so a
		// diagonal of exactly 11 gets the small-screen page defaults but no auto-hide.
		loadsPageInOverviewMode = prefs.getBoolean("loadsPageInOverviewMode",
				BrowserSettings.getScreenDiagonal() > 11);
		adBlocking = prefs.getBoolean("adBlocking", false);
		pageUserAgent = prefs.getString("pageUserAgent2", 
				BrowserSettings.getScreenDiagonal() > 11 ? "desktop" : "android");
		blockedCount = prefs.getLong("blockedCount", 0L);
		darkenTime = prefs.getLong("darkenTime", 0L);

		recoverIfKilled = prefs.getBoolean("recoverIfKilled", true);
		screenAlwaysOn = prefs.getBoolean("screenAlwaysOn", false);
		autoHideStatusBar = prefs.getBoolean("autoHideStatusBar2",
				BrowserSettings.getScreenDiagonal() < 11);
		autoHideUI = prefs.getBoolean("autoHideUI2",
				BrowserSettings.getScreenDiagonal() < 11);

		homepageUrl = prefs.getString("homepageUrl", "");
		lastDirectory = prefs.getString("lastDirectory", "/sdcard/");
		styleFavoriteList = prefs
				.getString("styleFavoriteList", "thumbnail");
		sortFavoriteList = prefs.getString("sortFavoriteList", "created");
		fileSort = prefs.getString("fileSort", "name");
		fileSortDescending = prefs.getBoolean("fileSortDescending", false);
		styleHistory = prefs.getString("styleHistory", "date");
		
		// The absent-key defaults for showControlBar (true) and useWallpaper (false) differ from
		// their field initializers, so both values change on the first loadSettings even when the
		// file is empty.
		showControlBar = prefs.getBoolean("showControlBar", true);
		showTabs = prefs.getBoolean("showTabs", true);
		
		useWallpaper = prefs.getBoolean("useWallpaperII", false);
		
		backButtonLongClick = prefs.getString("backButtonLongClick", "exit");
		showCleanUpOptionsOnExit = prefs.getBoolean("showCleanUpOptionsOnExit", true);
		linkLongClick = prefs.getString("linkLongClick", "show options");
		volumesClick = prefs.getString("volumesClick", "default");
		menuButtonClick = prefs.getString("menuButtonClick", "show page options");
		menuButtonLongClick = prefs.getString("menuButtonLongClick", "overflow"); 
		swipeNavFromOnlyEdges = prefs.getBoolean("swipeNavFromOnlyEdges", false);
		enablePinZoom = prefs.getBoolean("enablePinZoom", true);
		enablePinSwitchTabs = prefs.getBoolean("enablePinSwitchTabs", true);
		enableDoubleTapTop = prefs.getBoolean("enableDoubleTapTop", true);
		
		initialScaleInPercent = prefs.getInt("initialScaleInPercent", -1);
		showScrollBars = prefs.getBoolean("showScrollBars", false);
		showHome = prefs.getBoolean("showHome", true);
		showToggle = prefs.getBoolean("showToggle", false);
		showRotation = prefs.getBoolean("showRotation", false);
		showPageOptions = prefs.getBoolean("showPageOptions", true);
		showBack = prefs.getBoolean("showBack", false);
		showForward = prefs.getBoolean("showForward", false);

		orientation = prefs.getInt("orientation", 4);
		installFlashReminded = prefs.getBoolean("installFlashReminded", false);
		
	}

	// Screen diagonal in inches.
	public static double getScreenDiagonal() {
		// Each side in inches is its pixel count divided by that axis's dots per inch, in float
		// arithmetic because xdpi and ydpi are floats. Example: 720 x 1280 pixels at 320 dpi gives
		// 2.25 and 4.0 inches, and sqrt(5.0625 + 16) is about 4.59. displayMetrics must be set
		// first, or this throws NullPointerException.
		return Math.sqrt(Math.pow(
				BrowserSettings.displayMetrics.widthPixels
						/ BrowserSettings.displayMetrics.xdpi, 2)
				+ Math.pow(BrowserSettings.displayMetrics.heightPixels
						/ BrowserSettings.displayMetrics.ydpi, 2));
	}

	/**
	 * Start of the open darkened interval in epoch milliseconds; 0 means no interval is open, and
	 * accumulateDarkenTime then adds nothing.
	 */
	private static long darkenStartTime = 0L;
	/**
	 * Opens a new interval from now and replaces any open one without adding it to darkenTime.
	 */
	public static void markDarkenStart() {
		darkenStartTime = System.currentTimeMillis();
	}
	/**
	 * Adds the open interval to darkenTime and restarts it from now, so repeated calls never count
	 * the same span twice. Example: with a start of 10000 and a call at 13000 while darken is on,
	 * darkenTime grows by 3000 and the start becomes about 13000. Nothing happens when no interval
	 * is open or darkenEnabled is false.
	 */
	public static void accumulateDarkenTime() {
		if (darkenStartTime != 0L) {
			if (darkenEnabled) {
				darkenTime += System.currentTimeMillis() - darkenStartTime;
				darkenStartTime = System.currentTimeMillis();
			}
		}
	}
	
	// Saves the settings and the bookmarks.
	public static void saveAndRefresh() {
		saveSettings();
		BookmarkManager.getInstance(activity).saveBookmarks();
	}

	/**
	 * Needs tabManager and the BrowserViews views to exist. setDarken re-marks the timer
	 * and reloads the template for the loaded state.
	 */
	public static void applyAllSettings() {
		BrowserSettings.updateBarVisibility();
		BrowserUtils.setScreenOrientation(BrowserSettings.orientation);
		applyPluginStates();
		applyUserAgent();
		applyTextZoom();
		onSettingsChanged();
		setDarken(darkenEnabled);
		applyKeepScreenOn();
		applyImageLoading();
		disableCacheIfNeeded();
	}

	/**
	 * maskView keeps the screen awake while it is shown and screenAlwaysOn is set.
	 */
	public static void applyKeepScreenOn() {
		BrowserViews.maskView.setKeepScreenOn(screenAlwaysOn);
	}
	
	/**
	 * Pushes bar and button visibility, control bar height, background and orientation from the
	 * static fields to BrowserViews; those views and activity must already exist.
	 */
	public static void updateBarVisibility() {
		BrowserUtils.updateNavigationButtons();
		BrowserViews.tabView.setVisibility(showTabs ? View.VISIBLE : View.GONE);
		BrowserViews.controlBar.setVisibility(showControlBar ? View.VISIBLE : View.GONE);
		// The home-as-up layout is hidden only when both the tab bar and the control bar are shown.
		BrowserViews.homeAsUpLayout.setVisibility(showTabs && showControlBar ? View.GONE : View.VISIBLE);
		
		// Use the filler icon's height for the control bar
		int btnHeight = ThemeResources.fillerIcon.getIntrinsicHeight();
		LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) 
				BrowserViews.controlBar.getLayoutParams();
		// getIntrinsicHeight returns -1 for a drawable with no intrinsic size, and the control bar
		// then keeps its current height.
		if (btnHeight > 0) {
			clp.height = btnHeight;
		}
		if (!showControlBar) {}

		// With useWallpaper set, the main layout shows the system wallpaper drawable; otherwise
		// its background is cleared to null.
		if (useWallpaper) {
			Drawable wallpaper = activity.getWallpaper();
			BrowserViews.mainLayout.setBackgroundDrawable(wallpaper);
		} else {
			BrowserViews.mainLayout.setBackgroundDrawable(null);
		}
		BrowserViews.backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
		BrowserViews.homeButton.setVisibility(showHome ? View.VISIBLE : View.GONE);
		BrowserViews.forwardButton.setVisibility(showForward ? View.VISIBLE : View.GONE);
		BrowserViews.menuButton.setVisibility(showToggle ? View.VISIBLE : View.GONE);
		BrowserViews.rotationButton.setVisibility(showRotation ? View.VISIBLE : View.GONE);
		BrowserViews.pageOptionsButton.setVisibility(showPageOptions ? View.VISIBLE : View.GONE);
		BrowserUtils.setScreenOrientation(orientation);
	}

	/**
	 * Does nothing unless cacheDisabled is set, and never turns the cache back on. The static
	 * CacheManager method is reached by reflection and invoked with a null receiver because it is
	 * static; any Throwable, including a missing method, is only logged.
	 */
	public static void disableCacheIfNeeded() {
		if (cacheDisabled) {
			try {
				java.lang.reflect.Method clearSessionHttpCacheMethod = CacheManager.class
						.getDeclaredMethod("setCacheDisabled", Boolean.TYPE);
				clearSessionHttpCacheMethod.setAccessible(true);
				clearSessionHttpCacheMethod.invoke(null, true);
			} catch (Throwable t) {
				BrowserUtils.log("setCacheDisabled failure" + t.toString());
			}
		}
	}

	/**
	 * Pushes the plugin state to each web view that is already open; tabManager must be set. Tab
	 * groups and their web views are walked from the last index down, and null entries are
	 * skipped. The other apply* methods below walk the views the same way.
	 */
	public static void applyPluginStates() {
		for (int i = tabManager.getTabCount() - 1; i >= 0; i--) {
			final TabController t = tabManager.getTab(i);
			if (t == null) {
				continue;
			}
			for (int k = t.getTabCount() - 1; k >= 0; k--) {
				ZoomWebView tab = t.getWebViewAt(k);
				if (tab == null)
					continue;
				tab.getSettings().setPluginState(
						flash ? flashAuto ? WebSettings.PluginState.ON
								: WebSettings.PluginState.ON_DEMAND
								: WebSettings.PluginState.OFF);
			}
		}
	}

	public static void applyImageLoading() {
		for (int i = tabManager.getTabCount() - 1; i >= 0; i--) {
			final TabController t = tabManager.getTab(i);
			if (t == null) {
				continue;
			}
			for (int k = t.getTabCount() - 1; k >= 0; k--) {
				ZoomWebView tab = t.getWebViewAt(k);
				if (tab == null)
					continue;
				WebSettings s = tab.getSettings();
				s.setLoadsImagesAutomatically(loadsImagesAutomatically);
				if (tab.getUrl() != null && tab.getUrl().startsWith("file")) {
					s.setLoadsImagesAutomatically(true);
				}
			}
		}
	}

	/**
	 * Same agent rule as applySettingsTo, applied to views that are already open.
	 */
	public static void applyUserAgent() {
		for (int i = tabManager.getTabCount() - 1; i >= 0; i--) {
			final TabController t = tabManager.getTab(i);
			if (t == null) {
				continue;
			}
			for (int k = t.getTabCount() - 1; k >= 0; k--) {
				ZoomWebView tab = t.getWebViewAt(k);
				if (tab == null)
					continue;
				WebSettings s = tab.getSettings();
				if (STRING_ANDROID.equals(pageUserAgent)) {
					s.setUserAgentString(null); 
				} else {
					s.setUserAgentString("Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_5_7; en-us) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Safari/530.17"); // desktop
				}
			}
		}
	}
	
	/**
	 * Shows or hides both scroll bars on each open view to match showScrollBars.
	 */
	public static void applyScrollBars() {
		for (int i = tabManager.getTabCount() - 1; i >= 0; i--) {
			final TabController t = tabManager.getTab(i);
			if (t == null) {
				continue;
			}
			for (int k = t.getTabCount() - 1; k >= 0; k--) {
				ZoomWebView tab = t.getWebViewAt(k);
				if (tab == null)
					continue;
				tab.setVerticalScrollBarEnabled(showScrollBars);
				tab.setHorizontalScrollBarEnabled(showScrollBars);				
			}
		}
	}

	/**
	 * Overview mode is set on each view whether it is on or off, but an initialScaleInPercent that
	 * is not above zero leaves each view's current scale as it was.
	 */
	public static void applyZoom() {
		for (int i = tabManager.getTabCount() - 1; i >= 0; i--) {
			final TabController t = tabManager.getTab(i);
			if (t == null) {
				continue;
			}
			for (int k = t.getTabCount() - 1; k >= 0; k--) {
				ZoomWebView tab = t.getWebViewAt(k);
				if (tab == null)
					continue;
				WebSettings s = tab.getSettings();
				
				s.setLoadWithOverviewMode(loadsPageInOverviewMode);
				if (initialScaleInPercent > 0) {
					tab.setInitialScale(initialScaleInPercent);
				}
			}
		}
	}

	/**
	 * Text zoom is a percentage: 100 draws text at normal size and a pageTextZoom of 150 draws it
	 * one and a half times as large on each open view.
	 */
	public static void applyTextZoom() {
		for (int i = tabManager.getTabCount() - 1; i >= 0; i--) {
			final TabController t = tabManager.getTab(i);
			if (t == null) {
				continue;
			}
			for (int k = t.getTabCount() - 1; k >= 0; k--) {
				ZoomWebView tab = t.getWebViewAt(k);
				if (tab == null)
					continue;
				WebSettings s = tab.getSettings();
				
				s.setTextZoom(pageTextZoom);
			}
		}
	}

	/**
	 * saveSettings does not write showTabIcons. The fields from linkLongClick down are saved and
	 * loaded under keys that match their names.
	 */
	public static boolean showTabIcons = false;
	public static String linkLongClick = "show options";
	public static String volumesClick = "default";
	public static boolean showCleanUpOptionsOnExit = true;
	public static boolean showToggle = false;
	public static boolean showRotation = false;
	public static boolean showPageOptions = true;
	public static boolean showBack = false;
	public static boolean showForward = false;

	public static void onSettingsChanged() {

	}
}
