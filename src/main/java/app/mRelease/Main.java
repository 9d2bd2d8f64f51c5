/*
 * Main browser activity: it points static helpers at itself, loads settings and views in onCreate,
 * and defers both saved-state restoration and intent handling to onResume, where restored tabs are
 * built before the intent is handled. It saves open tabs into the instance-state bundle in a key
 * layout that restoreTabs reads back, maps hardware keys to UI actions chosen by settings, starts
 * downloads through DownloadManager and keeps one pending file-chooser callback. WebView timers
 * are paused in onPause and resumed in onResume a matching number of times through pauseCounter.
 */
package app.mRelease;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Collections;

import sui.mRelease.myViews.ColorSelectListener;
import sui.mRelease.myViews.ZoomWebView;

public class Main extends Activity{



	/**
	 * Saved state from onCreate or onRestoreInstanceState, held until onResume restores tabs from
	 * it and clears it.
	 */
	private Bundle        pendingState = null;
	/**
	 * Launch or new intent held for the next onResume; cleared there, so later resumes pass null
	 * to handleIntent.
	 */
	private Intent        pendingIntent = null;
	/**
	 * Last known orientation, compared in onConfigurationChanged to notice a rotation.
	 */
	private int orientation = 0;

	/**
	 * DownloadItem entries enqueued in this process; startDownload checks their names to skip
	 * duplicates.
	 */
	ArrayList downloads = new ArrayList();
	BroadcastReceiver downloadCompleteReceiver = new DownloadCompleteReceiver(this);
	BroadcastReceiver  downloadClickReceiver   = new DownloadClickReceiver(this);
	ColorSelectListener colorSelectListener = new ColorPickListener(this);



	/**
	 * Opens one tab, passing true to newTab, and loads the home page in it; callers run it only
	 * when no tab exists.
	 */
	private void initSession() {
		BrowserSettings.tabManager.newTab(true);
		BrowserSettings.tabManager.goHome();
	}

	/**
	 * A null intent, MAIN or a relaunch from history only makes sure one tab exists. VIEW, NFC and
	 * search actions open their URL in a new tab (an NFC tag's URL is the intent data, as for
	 * VIEW). Other actions do nothing.
	 */
	private void handleIntent(Intent intent) {
		if (intent!= null)  BrowserUtils.log(intent.toString());
		if (intent == null) {
			BrowserUtils.log("intent is null");
			if (BrowserSettings.tabManager.tabs.size() == 0) initSession();
			initOnce();
		} else {
			String action = intent.getAction();
			int flags = intent.getFlags();
			// A relaunch from the recents list goes to this branch whatever action it first
			// carried, so an old VIEW intent does not open its URL again.
			if (Intent.ACTION_MAIN.equals(action) || (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
				BrowserUtils.log("intent from MAIN");
				if (BrowserSettings.tabManager.tabs.size() == 0) initSession();
				initOnce();
			} else if (Intent.ACTION_VIEW.equals(action)
					|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
					|| Intent.ACTION_SEARCH.equals(action)
					|| MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(action)
					|| Intent.ACTION_WEB_SEARCH.equals(action)) {

				String url = "";
				if (Intent.ACTION_VIEW.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
					Uri uri = intent.getData();
					if (uri != null) {
						url = uri.toString();
					}
				} else if (Intent.ACTION_SEARCH.equals(action)
						|| MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(action)
						|| Intent.ACTION_WEB_SEARCH.equals(action)) {
					url = intent.getStringExtra(SearchManager.QUERY);
				}

				// A search without a query extra counts as empty.
				url = url == null ? "" : url.trim();
				BrowserUtils.log("intent url=" + url);

				// An empty URL or query opens nothing and only makes sure one tab exists.
				if (TextUtils.isEmpty(url)) {
					if (BrowserSettings.tabManager.tabs.size() == 0) initSession();
				} else {
					final TabController tab = BrowserSettings.tabManager.newTab(true);
					if (tab != null) {
						tab.loadUrl(BrowserUtils.toUrlOrSearch(url));
						// When launched with FLAG_ACTIVITY_NEW_TASK the new tab loads but is not
						// made current.
						boolean setAsCurrent = (flags & Intent.FLAG_ACTIVITY_NEW_TASK) == 0;
						// Each check compares an extra with this app's package; when the extras or
						// the key are absent the call throws, the catch swallows it and
						// setAsCurrent keeps its value. Example: a "caller" extra equal to
						// getPackageName() leaves the tab in the background.
						try {
							if (intent.getExtras().get("com.android.browser.application_id").toString().equals(getPackageName())) {
								setAsCurrent = false;
							}
						} catch (Exception e) {}
						try {
							if (intent.getExtras().get("caller").toString().equals(getPackageName())) {
								setAsCurrent = false;
							}
						} catch (Exception e) {}

						// When the new tab is not to be shown, currentTab is set to null rather
						// than left as it was.
						if (setAsCurrent) BrowserSettings.tabManager.currentTab = tab;
						else BrowserSettings.tabManager.currentTab = null;

						if (url.startsWith("https://settings.adobe.com"))
							BrowserUtils.showFlashModeDialog();
					}
				}

				initOnce();
			}
		}
	}

	/**
	 * Reads the keys written by onSaveInstanceState, at most tabLimit tabs. For each tab,
	 * entries 0..bvSize-2 become history and the last entry is loaded. Example: bvSize=3 with
	 * url_0=A, url_1=B, url_2=C gives history [B, A] and loads C.
	 */
	private void restoreTabs (Bundle instanceState) {

		// Does nothing unless recoverIfKilled, the same setting under which onSaveInstanceState
		// writes the keys.
		if (BrowserSettings.recoverIfKilled) {
			int tabSize  = instanceState.getInt("tabSize");
			int selected = instanceState.getInt("selectedTabIndex");

			BrowserUtils.log("tabSize="+tabSize);
			BrowserUtils.log("selected="+selected);
			for (int ti=0; ti<tabSize; ti++) {
				// Tabs past tabLimit are dropped.
				if (ti >= BrowserSettings.tabLimit) break;
				int bvSize = instanceState.getInt("bvSize" + ti);
				BrowserUtils.log(ti+"---bvSize="+bvSize);

				// Only the tab at the saved selected index gets true; a null tab, or bvSize 0,
				// leaves nothing loaded.
				TabController tab = BrowserSettings.tabManager.newTab( ti == selected);
				if (tab != null && bvSize>=1) {

					if (bvSize == 1) {
						tab.loadUrl(instanceState.getString("url"+ti+"_0"));
					} else {
						ArrayList<Bookmark> urls = new ArrayList<>();
						BookmarkManager.getInstance(this);
						for (int bvi = 0; bvi < bvSize - 1; bvi++) {
							urls.add(new Bookmark(instanceState.getString("title"+ti+"_"+bvi),
									instanceState.getString("url"+ti+"_"+bvi),
									System.currentTimeMillis(),
									System.currentTimeMillis(),
									100,
									true,
									12345));
						}
						// Saved entries run oldest first, so reversing puts the newest history
						// entry first before addHistory.
						Collections.reverse(urls);

						tab.addHistory(urls,true);
						tab.loadUrl(instanceState.getString("url"+ti+"_"+(bvSize-1)));
					}
				}
			}
			// Selection happens after all tabs exist, by the saved index.
			BrowserSettings.tabManager.selectTab(selected);
		}
	}

	/**
	 * Shows the Flash reminder at most once: the flag is set and saved before the dialog, so later
	 * launches skip it.
	 */
	private void initOnce() {
		if (!BrowserSettings.installFlashReminded) {
			BrowserSettings.installFlashReminded  = true;

			BrowserSettings.saveSettings();
			if ( !BrowserUtils.hasFlashPlayer())
				BrowserUtils.showFlashInstallDialog();

		}
	}


	 /**
	  * Only one chooser can be pending; a call while filePathCallback is set is ignored until
	  * onActivityResult clears it. An empty fileType asks for any type.
	  */
	 public void openFileChooser(ValueCallback<Uri> callback, String fileType) {
		if (filePathCallback == null) {
			filePathCallback = callback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			if (TextUtils.isEmpty(fileType)) intent.setType("*/*");
			else intent.setType(fileType);
			// request code 4: file chooser
			startActivityForResult(Intent.createChooser(intent,getString(R.string.choose_upload)), 4);
		}
	 }

	 public void startDownload ( String url, String useragent, String contentDisposition, String mimetype, long contentLength ) {
		  Uri uri = Uri.parse(url);
		  // Title and file name come from the same guess, so the notification title is the file
		  // name.
		  String title= URLUtil.guessFileName(url, contentDisposition, mimetype);

		  String fileName =  URLUtil.guessFileName(url, contentDisposition, mimetype);

		  // A file name already enqueued in this process returns without starting anything or
		  // showing a toast.
		  for (int i=0; i< downloads.size(); i++) {
			  DownloadItem item = (DownloadItem) downloads.get(i);
			  if (item.name.equals(fileName)) return;
		  }

		 DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			try {
				// Creates the public Downloads folder first, since the request writes the file
				// there by name.
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
				request.setAllowedOverRoaming(false);
				request.setTitle(title);
				// The cookies for this URL are forwarded so a download behind a login uses the
				// same session.
				String cookies = CookieManager.getInstance().getCookie(url);
				if (cookies != null) {
					BrowserUtils.log("cookies are added later");
					request.addRequestHeader("Cookie", cookies);
				} else {
					BrowserUtils.log("no cookies added");
				}
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
				long id = downloadManager.enqueue(request);
				DownloadItem item = new DownloadItem(id, fileName);
				BrowserUtils.log("added download, id=" + id);
				downloads.add(item);

				BrowserUtils.showErrorToast(BrowserSettings.activity.getString(R.string.t_download_started));
				BrowserUtils.setFullscreen(false);
			} catch (Exception e) {
				BrowserUtils.showErrorToast("Download failed :(");
			}
     }

	/**
	 * Pending upload callback from openFileChooser; non-null while a chooser is open.
	 */
	private ValueCallback filePathCallback;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		BrowserUtils.log("onActivityResult");
		switch (requestCode) {
			case 4: { // file chooser
				if (filePathCallback != null) {
					// A cancelled chooser or missing data delivers null, which still completes the
					// WebView's request; clearing the field lets the next chooser open.
					Uri result = data == null || resultCode != RESULT_OK ? null
							: data.getData();
					filePathCallback.onReceiveValue(result);
					filePathCallback = null;
				}
				break;
			}
			case 5887755 : { // back from "clear default" (app details screen): reload the current page
				BrowserSettings.tabManager.reloadCurrent();
				break;
			}
		}
	}



	@Override
 	 public void onConfigurationChanged(Configuration myConfig) {
		super.onConfigurationChanged(myConfig);
		// On a rotation both orientation radio buttons are unchecked.
		if (orientation != myConfig.orientation) {
			BrowserUtils.noop();
			(( RadioButton)  findViewById(R.id.radioLandscape)).setChecked(false);
			( ( RadioButton)  findViewById(R.id.radioPortrait)).setChecked(false);
		}
		orientation = myConfig.orientation;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restoration and intent handling wait for onResume, when settings and views exist.
		pendingState = savedInstanceState;
		pendingIntent = getIntent();

		// Static helpers get this activity before settings, theme and views are loaded.
		BrowserSettings.activity = this;
		MainViews.activity = this;
		BrowserUtils.activity = this;
		BrowserSettings.displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(BrowserSettings.displayMetrics);
		BrowserSettings.loadSettings();
		ThemeResources.loadTheme("chrome3");

		BrowserUtils.log("onCreate");
		// Below API 11 hardware acceleration and the action bar are turned off and the title bar
		// removed; from 11 on the window flag follows the setting.
		if (Build.VERSION.SDK_INT < 11) {
			BrowserSettings.hardwareAccelerated = false;
			BrowserSettings.actionBarEnabled = false;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else if (Build.VERSION.SDK_INT > 10) {
			if (BrowserSettings.hardwareAccelerated)
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// The action bar is only kept with hardware acceleration.
		if (!BrowserSettings.hardwareAccelerated) BrowserSettings.actionBarEnabled = false;
		if (Build.VERSION.SDK_INT > 10) {
			// holoTheme selects the light Holo theme, otherwise dark Holo; the action bar is
			// hidden either way.
			if (ThemeResources.holoTheme)
				setTheme(android.R.style.Theme_Holo_Light);
			else
				setTheme(android.R.style.Theme_Holo);
			getActionBar().hide();
		}
		setContentView(R.layout.main);
		BrowserSettings.markDarkenStart();
		MainViews.initViews();
		AppState.init();


		BrowserSettings.applyAllSettings();

		// Both receivers stay registered for the activity's life and are removed in onDestroy.
		registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		registerReceiver(downloadClickReceiver,    new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));


		// Seeds the orientation for the first onConfigurationChanged comparison.
		orientation = getResources().getConfiguration().orientation;

	}


	@Override
	protected void onDestroy() {
		BrowserUtils.log("onDestroy");
		super.onDestroy();
		try {
			unregisterReceiver(downloadCompleteReceiver);
		} catch (Exception e) {};
		try {
			unregisterReceiver(downloadClickReceiver);
		} catch (Exception e) {};
		// Ends the whole process after the receivers are removed, so static state such as the tab
		// manager does not outlive the activity.
		android.os.Process.killProcess(android.os.Process.myPid());    //  exit
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		BrowserUtils.log("down");
		// Starting tracking on the first down event lets onKeyLongPress fire and lets onKeyUp see
		// isTracking; MENU and BACK then return true so the default handling is skipped.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BACK: {
				if (event.getRepeatCount() == 0) {
					event.startTracking();
				}
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_UP:
			// With volumesClick "default" this case falls through into the SEARCH case and then to
			// super.onKeyDown, so the volume keys keep their normal effect.
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				if (!BrowserSettings.volumesClick.equals("default")) {
					if (event.getRepeatCount() == 0) {
						event.startTracking();
					}
					break;
				}
			}
			// SEARCH starts tracking and also falls through to super.onKeyDown.
			case KeyEvent.KEYCODE_SEARCH: {
				if (event.getRepeatCount() == 0) {
					event.startTracking();
				}
			}

			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	/**
	 * Called after a tracked key is held; returning true marks the later key-up as canceled, which
	 * onKeyUp uses to skip the short-press action.
	 */
	@Override
     public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {

				BrowserUtils.log("long BACK");
				// A long BACK goes to handleBackKey instead of goBack.
				MainViews.handleBackKey();
				break;
			}
			case KeyEvent.KEYCODE_MENU: {
				// A long MENU follows menuButtonLongClick: "toggle ui" flips the UI, "overflow"
				// opens the options menu, any other value the page menu.
				if ("toggle ui".equals(BrowserSettings.menuButtonLongClick)) {
					if (AppState.isUIVisible()) {
						AppState.hideUI();
					} else {
						AppState.showUI(false);
					}
				} else if ("overflow".equals(BrowserSettings.menuButtonLongClick)) {
					BrowserUtils.showOptionsMenu(BrowserSettings.tabManager.getCurrentWebView());

				} else
					BrowserUtils.showPageMenu(BrowserSettings.tabManager.getCurrentWebView(), true, 0, 0);

				break;
			}

			case KeyEvent.KEYCODE_VOLUME_UP: {


					// Long volume presses pass true as the second argument to scrollWebView, short
					// presses in onKeyUp pass false; "switch tabs" maps up to the previous tab and
					// down to the next.
					if ("scroll".equals(BrowserSettings.volumesClick)) {
						MainViews.scrollWebView(true, true);
					} else if ("switch tabs".equals(BrowserSettings.volumesClick)) {
						MainViews.previousTab();
					}

				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				if ("scroll".equals(BrowserSettings.volumesClick)) {
					MainViews.scrollWebView(false, true);
				} else if ("switch tabs".equals(BrowserSettings.volumesClick)) {
					MainViews.nextTab();
				}

				break;
			}

			default: {
				result = super.onKeyLongPress(keyCode, event);
				break;
			}
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Only a tracked, uncanceled key-up counts as a short press; a canceled one was
				// already handled by onKeyLongPress.
				if (event.isTracking() ) {
					if (!event.isCanceled()) {
						BrowserUtils.log("up, normal");
						MainViews.goBack(true);
					} else {
						BrowserUtils.log("up, long BACK handled");

					}
				} else {
					BrowserUtils.log("up, not tracking");
				}
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_UP: {
				if (event.isTracking()) {
					if (!event.isCanceled()) {
						BrowserUtils.log("up, normal");
						if ("scroll".equals(BrowserSettings.volumesClick)) {
							MainViews.scrollWebView(true, false);
						} else if ("switch tabs".equals(BrowserSettings.volumesClick)) {
							MainViews.previousTab();
						}
					} else {
						BrowserUtils.log("up, long VOLUME handled");

					}
				} else {
					BrowserUtils.log("up, not tracking");
				}
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				if (event.isTracking()) {
					if (!event.isCanceled()) {
						BrowserUtils.log("up, normal");
						if ("scroll".equals(BrowserSettings.volumesClick)) {
							MainViews.scrollWebView(false, false);
						} else if ("switch tabs".equals(BrowserSettings.volumesClick)) {
							MainViews.nextTab();
						}
					} else {
						BrowserUtils.log("up, long VOLUME handled");

					}
				} else {
					BrowserUtils.log("up, not tracking");
				}
				break;
			}
			case KeyEvent.KEYCODE_SEARCH: {
				if (BrowserViews.contextView.isListShown()) AppState.toggleUI();
				else AppState.toggleUI();
				if (event.isTracking()) {
					if (event.isCanceled()) {
						BrowserUtils.log("up, long VOLUME handled");

					}
				} else {
					BrowserUtils.log("up, not tracking");
				}
				// SEARCH also goes on to the default key-up handling.
				result = super.onKeyUp(keyCode, event);
				break;
			}
			case KeyEvent.KEYCODE_MENU: {
				if (event.isTracking()) {
					if (!event.isCanceled()) {
						// A short MENU follows menuButtonClick with the same three outcomes as the
						// long press.
						if ("toggle ui".equals(BrowserSettings.menuButtonClick)) {
							if (AppState.isUIVisible()) {
								AppState.hideUI();
							} else {
								AppState.showUI(false);
							}
						} else if ("overflow".equals(BrowserSettings.menuButtonClick)) {
							BrowserUtils.showOptionsMenu(BrowserSettings.tabManager.getCurrentWebView());
						} else {
							BrowserUtils.showPageMenu(BrowserSettings.tabManager.getCurrentWebView(), true, 0, 0);
						}
					} else {
						BrowserUtils.log("up, long MENU handled");

					}
				} else {
					BrowserUtils.log("up, not tracking");
				}
				break;
			}
			default: {
				result = super.onKeyUp(keyCode, event);
				break;
			}
		}
		return result;
	}


	@Override
	public void onLowMemory() {
		BrowserUtils.log("low memory on xScope");
		super.onLowMemory();
	}

	@Override
	public void onNewIntent(Intent intent) {

		BrowserUtils.log("onNewIntent: "+intent.getAction());

		super.onNewIntent(intent);
	    // The new intent is handled in onResume, which follows onNewIntent.
	    pendingIntent = intent;
	}

	/**
	 * Counts pauseTimers calls not yet matched by resumeTimers.
	 */
	private int pauseCounter = 0;
	@Override
	protected void onPause() {
		BrowserUtils.log("onPause, counter="+pauseCounter);
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
		if  (BrowserSettings.tabManager != null) {
			// With no current WebView the timers are paused through the first tab that has one;
			// pauseTimers acts on all WebViews in the process, so one call per pause is enough.
			if (BrowserSettings.tabManager.getCurrentWebView() == null) {
				for (TabController tab : BrowserSettings.tabManager.tabs) {
					if (tab.getWebViews().size() > 0) {
						tab.getWebViews().get(0).pauseTimers();
						pauseCounter++;
						BrowserUtils.log("pauseCounter="+pauseCounter+", afterPauseTimers");
						break; // only one pause
					}
				}
			} else {
				// The current WebView itself is paused as well as the shared timers.
				BrowserSettings.tabManager.getCurrentWebView().pauseWebView("main-onPause");
				BrowserSettings.tabManager.getCurrentWebView().pauseTimers();
				pauseCounter++;
				BrowserUtils.log("pauseCounter="+pauseCounter+", afterPauseTimers");
			}
		}
		// Settings and bookmarks are saved on each pause, as the process may be killed afterwards.
		BrowserSettings.saveSettings();
		BookmarkManager.getInstance(this).saveBookmarks();
	}

	@Override
    protected void onRestart() {
		BrowserUtils.log("onReStart");
		super.onRestart();
	}

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
		BrowserUtils.log("onRestoreInstanceState");

		// Replaces the state kept from onCreate when the bundle differs; onResume uses it.
		if (pendingState != savedInstanceState) {
			BrowserUtils.log("restore:");
			pendingState = savedInstanceState;
		}
	}

	@Override
	protected void onResume() {
		 BrowserUtils.log("onResume: pauseCounter="+pauseCounter);
		super.onResume();
		BrowserSettings.markDarkenStart();
		CookieSyncManager.getInstance().startSync();
		// Tabs are restored before the intent is handled, so a MAIN intent then finds tabs and
		// skips initSession, and an opened URL adds its tab after the restored ones.
		if (pendingState != null) {
			BrowserUtils.log("perform restoration from onresume");
			restoreTabs(pendingState);
			pendingState = null;
		}

		handleIntent(pendingIntent);
		pendingIntent = null;
		if  (BrowserSettings.tabManager != null) {
			if (BrowserSettings.tabManager.getCurrentWebView() != null) {
				// Each pending pause gets one resumeTimers call, bringing pauseCounter back to
				// zero.
				while (pauseCounter > 0) {
					BrowserSettings.tabManager.getCurrentWebView().resumeTimers();
					pauseCounter--;
				}
				BrowserSettings.tabManager.getCurrentWebView().resumeWebView("main-onResume");
			} else {
				for (TabController tab : BrowserSettings.tabManager.tabs) {
					if (tab.getWebViews().size() > 0) {
						while (pauseCounter > 0) {
							tab.getWebViews().get(0).resumeTimers();
							pauseCounter--;
						}
						break; // only one pause
					}
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle out)
	{
		BrowserUtils.log("onSaveInstanceState");

		// Tabs are walked from last to first and each from its active entry back to 0; entries
		// with an empty title or URL are skipped, other pages are kept only if the URL starts with
		// "http", and one local page is kept across all tabs, the first met on this walk.
		if (BrowserSettings.recoverIfKilled) {
			ArrayList<ArrayList<WebView>> filteredTabs = new ArrayList();
			int selected = BrowserSettings.tabManager.getCurrentIndex();
			// only one local page is kept across all tabs
			boolean start = true;
			for (int ti = BrowserSettings.tabManager.tabs.size() - 1; ti >= 0; ti--) {
				TabController tab = BrowserSettings.tabManager.tabs.get(ti);
				ArrayList<WebView> filteredWebViews = new ArrayList();
				for (int bvi = tab.getActiveIndex(); bvi >= 0; bvi--) {
					ZoomWebView webView0 = tab.getWebViewAt(bvi);
					if (TextUtils.isEmpty(webView0.getTitle())
							|| TextUtils.isEmpty(webView0.getUrl()))
						continue;
					if (!StartPageBuilder.isLocalPageUrl(webView0.getUrl())) {
						if (webView0.getUrl().startsWith("http"))
							filteredWebViews.add(webView0);
					} else {
						if (start) {
							filteredWebViews.add(webView0);
							start = false;
						}
						continue;
					}
				}
				// Tabs left with no entries are not saved.
				if (filteredWebViews.size()>0) filteredTabs.add(filteredWebViews);
			}
			out.putInt("tabSize",filteredTabs.size());

			// selected is the index among all tabs; when it is not below the number of saved tabs,
			// 0 is stored. Example: three tabs, current index 2, two saved gives 0.
			out.putInt("selectedTabIndex", selected < filteredTabs.size() ? selected : 0);
			// Writing both lists from their ends reverses the walk: tab 0 is the first kept tab
			// and entry 0 its oldest page, so entry bvSize-1 is the active page that restoreTabs
			// loads.
			for (int ti = filteredTabs.size() - 1; ti >= 0; ti--) {
				ArrayList<WebView> filteredWebViews = filteredTabs.get(ti);
				int ti2 = filteredTabs.size()-1 - ti;
				for (int bvi = filteredWebViews.size() - 1; bvi >= 0; bvi--) {
					int bvi2 = filteredWebViews.size()-1 - bvi;
					WebView webView0 = filteredWebViews.get(bvi);
					out.putString("title" + ti2 + "_" + bvi2, webView0.getTitle());
					out.putString("url" + ti2 + "_" + bvi2, webView0.getUrl());
				}
				out.putInt("bvSize" + ti2, filteredWebViews.size());
			}
		}
		super.onSaveInstanceState(out);
	}

	@Override
	protected void onStart() {
		BrowserUtils.log("onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		BrowserUtils.log("onStop");
		super.onStop();
	}


}
