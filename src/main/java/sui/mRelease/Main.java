/*
 * Hosts the browser's one activity. onCreate stores display metrics in Helper, has C build the
 * views and apply the saved theme, and prepares the cache and download folders; on a fresh start
 * it opens a tab for the launching intent, or the home page. Later intents arrive through
 * onNewIntent and become new tabs or requests. Key callbacks map Back, Menu, Search and volume
 * keys to actions chosen by MyBrowserSettings strings; they use event tracking so a short press
 * and a long press do not both act. Lifecycle callbacks pair WebView timer and cookie sync calls,
 * and onSaveInstanceState writes a trimmed set of tabs that restore rebuilds.
 */
package sui.mRelease;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class Main extends Activity {

	/**
	 * Request code matched in onActivityResult; returning from an activity started with it
	 * reprocesses and reloads the visible page.
	 */
	public static final int CLEAR_DEFAULT = 5887755;

	/**
	 * Set to this activity at the start of onCreate and read by the dialog listeners and singleton
	 * lookups; it is null until onCreate runs.
	 */
	public Context context;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		Helper.log("onCreate");
		super.onCreate(savedInstanceState);
		Helper.context = this;
		// Window features must be requested before any content view is set, so this precedes the
		// view building done through C.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Density and screen size go into Helper's static fields before the views are built, so
		// code called afterwards can read them.
		DisplayMetrics dm = new DisplayMetrics();
		Display d = this.getWindowManager().getDefaultDisplay();
		d.getMetrics(dm);
		Helper.densityDpi = dm.densityDpi;
		Helper.widthPixels = dm.widthPixels;
		Helper.heightPixels = dm.heightPixels;

		C c = C.getInstance(this);
		// Views and animations are created first; the theme from the settings is then applied to
		// them.
		c.initializeViewsAndAnimations();

		MyBrowserSettings mySettings = MyBrowserSettings.getInstance(this);
		c.applyTheme(mySettings.theme);

		// The folder checks and the nomedia file come before the CSS and search bar files are read
		// into Helper's static fields.
		Helper.hasCacheDirectory();
		Helper.hasDownloadDirectory();
		Helper.injectNomediaIntoCache();
		Helper.cssStyle = Helper.readCssStyle(this);
		Helper.searchBar = Helper.readSearchBar(this);

		// Typed keys that nothing else handles start a local search.
		this.setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

		Helper.log("intent--------");
		// 解析intent
		Intent newIntent = this.getIntent();
		// These intent values are only logged here; performStartProcedure reads the intent again
		// to act on it.
		String action = newIntent.getAction();
		int flag = newIntent.getFlags();
		Bundle extras = newIntent.getExtras();
		Uri data = newIntent.getData();
		Helper.log("action=" + action + ", flag=" + flag);
		Helper.log("Uri=" + (data == null ? "null" : data.toString()));

		// Each extra is logged as key and value; a null bundle skips the loop.
		if (extras != null) {
			Set<String> keySet = extras.keySet();
			Iterator<String> iterable = keySet.iterator();
			while (iterable.hasNext()) {
				String key = iterable.next();
				Helper.log("key=" + key + ", " + extras.get(key));
			}
		}
		Helper.log("end intent--------");

		// A non-null bundle means the system is recreating the activity; onRestoreInstanceState
		// then calls performStartProcedure after restoring, so calling it here as well would open
		// the intent's tab twice.
		if (savedInstanceState == null) {
			performStartProcedure();
		}

		// 提醒导入默认全局书签
		boolean noStar = true;
		final BookmarkHelper bh = BookmarkHelper.getInstance(context);
		final MyBrowserSettings ms = mySettings;
		mySettings.refresh();
		// Scans from the end and stops at the first starred bookmark; noStar stays true only when
		// none is starred, including an empty list.
		for (int i = bh.bookmarkList.size() - 1; i >= 0; i--) {
			if (bh.bookmarkList.get(i).getStared()) {
				noStar = false;
				break;
			}
		}
		String versionName = Helper.getVersion(context);
		// runOnceVersion is set to the current version before the dialog shows, so cancelling does
		// not bring the prompt back for the same version once the settings are saved in onPause.
		if (noStar && !versionName.equals(ms.runOnceVersion)) {
			ms.runOnceVersion = versionName;

			// OK imports the global bookmarks and reloads the visible tab so they appear; cancel
			// does nothing. Because setCancelable(false) is set, only one of the two buttons
			// closes the dialog.
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					bh.importGlobalBookmarks((Activity) context);
					C.getInstance(context).reloadVisibleBv();
				}
			};
			DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			};

			new AlertDialog.Builder(context)
					.setTitle(context.getText(R.string.d_confirm_import_stock))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(context.getString(R.string.d_import_stock_hint))
					.setPositiveButton(context.getString(R.string.ok), ok)
					.setNegativeButton(context.getString(R.string.cancel),
							cancel).setCancelable(false).create().show();
		}
	}

	/* 拷贝文件 */
	private void copy(InputStream is, File f) throws IOException {
		// Copies in 1024-byte chunks until read returns zero or -1, then closes both streams.
		OutputStream os = new FileOutputStream(f);
		byte[] buf = new byte[1024];
		for (int n = is.read(buf); n > 0; n = is.read(buf)) {
			os.write(buf, 0, n);
		}
		is.close();
		os.close();
	}

	private void performStartProcedure() {
		Intent newIntent = this.getIntent();
		String action = newIntent.getAction();
		Bundle extras = newIntent.getExtras();
		Uri data = newIntent.getData();
		C c = C.getInstance(this);
		// A data URI takes precedence over shared text. ACTION_SEND text is passed through
		// smartUrlFilter first, and the new tab's first WebView is flagged fromOutside.
		if (data != null) {
			c.addNewTabAndRequestUrl(data.toString(), true);
		} else if (Intent.ACTION_SEND.equals(action) && extras != null
				&& extras.get(Intent.EXTRA_TEXT) != null) {
			String text = extras.get(Intent.EXTRA_TEXT).toString();
			text = Helper.smartUrlFilter(text);
			C.getInstance(context).addNewTabAndRequestUrl(text, true);
			M.getInstance(context).getVisibleBv().webViewList.get(0).fromOutside = true;
		}
		// If no tab exists yet (M's bvList is empty), a home tab is opened, so a launch without a
		// usable URI or text still shows a page.
		if (M.getInstance(context).bvList.size() == 0) {
			c.addNewTabAndRequestHome(true);
		}
		C.getInstance(context).applySettings(false);
	}

	/**
	 * Logs to tag "x" every tab with its visibility, marking the visible tab with *. For each
	 * WebView it marks the visible one with * and the active one with "...", and it lists the
	 * back-forward entries with * at the current index. It then logs the URLs of the BV children
	 * actually in V's content layout, so the model can be compared with the view tree.
	 */
	public void showStatus() {
		WebView w;

		M m = M.getInstance(this);
		for (int i = 0; i < m.bvList.size(); i++) {
			BV bv = m.bvList.get(i);
			boolean v = bv == m.getVisibleBv();
			Log.i("x", "bv" + i + (v ? "*" : "") + " visibility="
					+ bv.getVisibility());
			for (int j = 0; j < bv.webViewList.size(); j++) {
				w = bv.webViewList.get(j);
				boolean v2 = w == bv.getVisibleWebView2();
				boolean v3 = w == bv.getActiveWebView();

				Log.i("x", "--w" + j + (v2 ? "*" : "") + " visibility="
						+ w.getVisibility() + (v3 ? "..." : ""));
				WebBackForwardList wbf = w.copyBackForwardList();
				for (int k = 0; k < wbf.getSize(); k++) {
					Log.i("x", "-----w-h" + k
							+ (wbf.getCurrentIndex() == k ? "*" : ""));
				}
			}
			if (bv.getVisibleWebView2() != null) {
				Log.i("x", "visible = " + bv.getVisibleWebView2().getUrl());
			} else {
				Log.i("x", "visible = null");
			}
			if (bv.getActiveWebView() != null) {
				Log.i("x", "requesting = " + bv.getActiveWebView().getUrl());
			} else {
				Log.i("x", "requesting = null");
			}

		}
		V v = V.getInstance(this);
		Log.i("x",
				"relative layout child count " + v.relativeLayoutContent.getChildCount());
		for (int i = 0; i < v.relativeLayoutContent.getChildCount(); i++) {
			// Every child of relativeLayoutContent is cast to BV; a child of another type would
			// throw ClassCastException.
			BV bv = (BV) v.relativeLayoutContent.getChildAt(i);
			w = bv.getVisibleWebView2();
			Log.i("x", "In View system:" + (w == null ? "null" : w.getUrl()));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press first cancels text selection.
		C.getInstance(context).cancelSelectText();
		Helper.log("down");
		boolean handled = false;
		switch (keyCode) {
		// Back and Menu are always consumed on down. Tracking the first down lets onKeyLongPress
		// fire, and it lets onKeyUp tell a short press (tracked, not canceled) from one already
		// handled as a long press (canceled).
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			if (event.getRepeatCount() == 0) {
				event.startTracking();
			}
			handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// When volumesClick is "default", volume keys fall into the Search case and then to
			// super.onKeyDown, so the system's normal volume handling still runs.
			if (!MyBrowserSettings.getInstance(context).volumesClick
					.equals("default")) {
				if (event.getRepeatCount() == 0) {
					event.startTracking();
				}
				handled = true;
				break;
			}
			// volume keys in default mode fall through
		case KeyEvent.KEYCODE_SEARCH:
			if (event.getRepeatCount() == 0) {
				event.startTracking();
				// On the first down, fullscreen is left only in landscape; the key then continues
				// to the default handling, whose result is returned.
				if (Helper.getFullScreen()
						&& Helper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					Helper.setFullScreen(false);
				}
			}
			// also passed on to the default handling
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A tracked, canceled Back up means onKeyLongPress has already run onLongBack, so only
			// the log runs; every Back up is consumed.
			if (event.isTracking()) {
				if (!event.isCanceled()) {
					Helper.log("up, normal");
					C.getInstance(this).onBack(true);
				} else {
					Helper.log("up, long BACK handled");
				}
			} else {
				Helper.log("up, not tracking");
			}
			return true;
		case KeyEvent.KEYCODE_MENU:
			if (event.isTracking()) {
				if (!event.isCanceled()) {
					Helper.log("up, normal");
					// On a short press, "show page options" opens DC.DIALOG_PAGE for the visible
					// WebView and any other value toggles the bars; a long press decides by
					// menuButtonLongClick instead.
					if ("show page options".equals(MyBrowserSettings
							.getInstance(context).menuButtonClick)) {
						DC.getInstance(context).showDialog(
								DC.DIALOG_PAGE,
								M.getInstance(context).getVisibleWebView());
					} else {
						C.getInstance(this).toggleControl();
					}
				} else {
					Helper.log("up, long MENU handled");
				}
			} else {
				Helper.log("up, not tracking");
			}
			return true;
		case KeyEvent.KEYCODE_SEARCH:
			if (event.isTracking()) {
				if (!event.isCanceled()) {
					Helper.log("up, normal");
					// url stays empty when there is no visible WebView, its URL is null, or it is
					// an internal page starting with COMMAND_FILE_URL. In that case no search
					// starts and break hands the event to super.onKeyUp.
					String url = "";
					if (M.getInstance(context).getVisibleWebView() != null
							&& M.getInstance(context).getVisibleWebView()
									.getUrl() != null
							&& !M
									.getInstance(context)
									.getVisibleWebView()
									.getUrl()
									.startsWith(
											CommandHelper.COMMAND_FILE_URL)) {
						url = M.getInstance(context).getVisibleWebView()
								.getUrl();
					}
					if (url.length() > 0) {
						((Activity) context).startSearch(url, true, null, false);
						return true;
					}
				} else {
					Helper.log("up, long VOLUME handled");
				}
			} else {
				Helper.log("up, not tracking");
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (event.isTracking()) {
				if (!event.isCanceled()) {
					Helper.log("up, normal");
					// "scroll" scrolls one page, with true for the up key; the second argument is
					// false for a short press and true in onKeyLongPress.
					if ("scroll".equals(MyBrowserSettings.getInstance(context).volumesClick)) {
						C.getInstance(context).onPageScroll(true, false);
					} else if ("switch tabs".equals(MyBrowserSettings
							.getInstance(context).volumesClick)) {
						M m = M.getInstance(context);
						if (m.bvList.size() > 1) {
							// Adding the size before the modulo keeps the index non-negative, so
							// tabs wrap around. Example with 3 tabs and tab 0 visible: (0 - 1 + 3)
							// % 3 = 2, the last tab. With a single tab nothing changes.
							int index = (m.getVisibleBvIndex() - 1 + m.bvList
									.size())
									% m.bvList.size();
							m.setVisibleBvIndex(index);
						}
					}
				} else {
					Helper.log("up, long VOLUME handled");
				}
			} else {
				Helper.log("up, not tracking");
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.isTracking()) {
				if (!event.isCanceled()) {
					Helper.log("up, normal");
					if ("scroll".equals(MyBrowserSettings.getInstance(context).volumesClick)) {
						C.getInstance(context).onPageScroll(false, false);
					} else if ("switch tabs".equals(MyBrowserSettings
							.getInstance(context).volumesClick)) {
						M m = M.getInstance(context);
						if (m.bvList.size() > 1) {
							// Example with 3 tabs and tab 2 visible: (2 + 1) % 3 = 0, wrapping to
							// the first tab.
							int index = (m.getVisibleBvIndex() + 1)
									% m.bvList.size();
							m.setVisibleBvIndex(index);
						}
					}
				} else {
					Helper.log("up, long VOLUME handled");
				}
			} else {
				Helper.log("up, not tracking");
			}
			return true;
		}
		// Unlisted keys, and a Search up that started no search, go to the default handling.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Returning true here marks the tracked up event as canceled, so onKeyUp does not repeat
		// the action.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Helper.log("long BACK");
			C.getInstance(this).onLongBack();
			handled = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			if ("toggle bars".equals(MyBrowserSettings
					.getInstance(context).menuButtonLongClick)) {
				C.getInstance(this).toggleControl();
			} else {
				DC.getInstance(context).showDialog(
						DC.DIALOG_PAGE,
						M.getInstance(context).getVisibleWebView());
			}
			handled = true;
			break;
		// Long presses repeat the short-press actions, except that onPageScroll gets true as its
		// second argument; tab switching uses the same wrap-around arithmetic.
		case KeyEvent.KEYCODE_VOLUME_UP:
			if ("scroll".equals(MyBrowserSettings.getInstance(context).volumesClick)) {
				C.getInstance(context).onPageScroll(true, true);
			} else if ("switch tabs".equals(MyBrowserSettings.getInstance(
					context).volumesClick)) {
				M m = M.getInstance(context);
				if (m.bvList.size() > 1) {
					int index = (m.getVisibleBvIndex() - 1 + m.bvList.size())
							% m.bvList.size();
					m.setVisibleBvIndex(index);
				}
			}
			handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if ("scroll".equals(MyBrowserSettings.getInstance(context).volumesClick)) {
				C.getInstance(context).onPageScroll(false, true);
			} else if ("switch tabs".equals(MyBrowserSettings.getInstance(
					context).volumesClick)) {
				M m = M.getInstance(context);
				if (m.bvList.size() > 1) {
					int index = (m.getVisibleBvIndex() + 1) % m.bvList.size();
					m.setVisibleBvIndex(index);
				}
			}
			handled = true;
			break;
		default:
			handled = super.onKeyLongPress(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are not used; every id yields null.
		Helper.log("onCreateDialog:" + id);

		return null;
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		Helper.log("onNewIntent");
		super.onNewIntent(newIntent);

		// Any exception thrown below is caught by the outer handler, which only logs it and skips
		// the remaining steps, including hiding the keyboard.
		try {
			// 解析intent
			newIntent.getComponent().toString();
			newIntent.getPackage();
			String action = newIntent.getAction();
			int flag = newIntent.getFlags();
			Bundle extras = newIntent.getExtras();
			Uri data = newIntent.getData();

			// analyze the flag
			int broughtToFront = flag & 0x00400000;
			int clearTop = flag & 0x04000000;
			int clearWhenTaskReset = flag & 0x00080000;
			int excludeFromRecents = flag & 0x00800000;
			int forwardResult = flag & 0x02000000;
			int launchedFromHistory = flag & 0x00100000;
			int multipleTask = flag & 0x08000000;
			int newTask = flag & 0x10000000;
			int noAnimation = flag & 0x00010000;
			int noHistory = flag & 0x40000000;
			int noUserAction = flag & 0x00040000;
			int previousIsTop = flag & 0x01000000;
			int reorderToFront = flag & 0x00020000;
			int resetTaskIfNeeded = flag & 0x00200000;
			int singleTop = flag & 0x20000000;
			int debugLogResolution = flag & 0x00000008;
			int fromBackground = flag & 0x00000004;
			int grantReadUri = flag & 0x00000001;
			int grantWriteUri = flag & 0x00000002;

			// Main launches and launches from recents only log, leaving the current tabs
			// untouched.
			if (Intent.ACTION_MAIN.equals(action)
					|| (flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
				Helper.log("Main or history launch");
			} else if (extras != null && extras.get("query") != null
					&& extras.get("query").toString().length() > 0) {
				Helper.log("Search");
				String searchWord = extras.get("query").toString();
				searchWord = Helper.smartUrlFilter(searchWord);
				if (data != null) {
					searchWord = Helper.smartUrlFilter(data.toString());
				}
				C.getInstance(context).addNewRequest(searchWord, true);
			} else if (Intent.ACTION_VIEW.equals(action)) {
				Helper.log("View");
				if (newIntent != null) {
					String url = Helper.smartUrlFilter(data.toString());
					// outside starts true and turns false if FLAG_ACTIVITY_NEW_TASK is set, or if
					// the "com.android.browser.application_id" or "caller" extra equals this
					// package name. A missing extra throws inside its own small try block and
					// leaves outside unchanged.
					boolean outside = true;
					if ((flag & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
						outside = false;
					}
					try {
						if (extras
								.get("com.android.browser.application_id")
								.toString().equals(this.getPackageName())) {
							outside = false;
						}
					} catch (Exception exc) {
					}
					try {
						if (extras.get("caller").toString()
								.equals(this.getPackageName())) {
							outside = false;
						}
					} catch (Exception exc) {
					}
					// A tab opens only for a non-empty filtered URL, and its first WebView records
					// the outside result.
					if (url != null && url.length() > 0) {
						C.getInstance(context).addNewTabAndRequestUrl(
								url, true);
						M.getInstance(context).getVisibleBv().webViewList.get(0).fromOutside = outside;
					}
					Helper.log("Outside=" + outside);
				}
			} else if (Intent.ACTION_SEND.equals(action) && newIntent != null) {
				Helper.log("Send launch");
				if (extras != null && extras.get(Intent.EXTRA_TEXT) != null) {
					String text = extras.get(Intent.EXTRA_TEXT).toString();
					text = Helper.smartUrlFilter(text);
					C.getInstance(context).addNewTabAndRequestUrl(text, true);
					M.getInstance(context).getVisibleBv().webViewList.get(0).fromOutside = true;
				}
			} else {
				Helper.log("Unhandled new intent");
			}
			// Try dismiss software input panel.
			Helper.log("NewIntent - try dismiss keyboard");
			getApplicationContext();
			// Hides the soft keyboard using the window token of the status TextView.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			TextView tf = (TextView) findViewById(R.id.TextViewStatus);
			imm.hideSoftInputFromWindow(tf.getWindowToken(), 0);
		} catch (Exception exception) {
			Helper.log("exception");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only CLEAR_DEFAULT is handled, and resultCode and intent are not read; failures while
		// reprocessing or reloading are ignored.
		switch (requestCode) {
		case CLEAR_DEFAULT: {
			MyWebView w = M.getInstance(this).getVisibleWebView();
			if (w != null) {
				try {
					Helper.log(requestCode + " returned");
					C.getInstance(this).processInternalUrl(w.getUrl());
					w.reload();
				} catch (Exception e) {
				}
			}
		}
			break;
		}
	}

	@Override
	protected void onStart() {
		Helper.log("onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Helper.log("onReStart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Helper.log("onResume");
		super.onResume();
		// Cookie sync runs only while the activity is in the foreground; onPause stops it.
		CookieSyncManager.getInstance().startSync();

		M m = M.getInstance(this);
		if (m.getVisibleWebView() != null) {
			// xScope.resumedCount counts resumeTimers calls not yet matched by pauseTimers.
			// Resuming only at zero avoids a double resume, and the count rises only if
			// resumeTimers did not throw.
			if (xScope.resumedCount == 0) {
				Helper.log("resumeTimers");
				try {
					m.getVisibleWebView().resumeTimers();
					xScope.resumedCount++;
				} catch (Exception e) {
				}
			}
			// Paired with setFlashAndMore(false) in onPause.
			m.getVisibleWebView().setFlashAndMore(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Helper.log("onPause");

		M m = M.getInstance(this);
		CookieSyncManager.getInstance().stopSync();

		if (m.getVisibleWebView() != null) {
			// Calls pauseTimers once for each outstanding resume until the count reaches zero. The
			// count drops even if pauseTimers throws; with no visible WebView the count is left
			// unchanged.
			while(xScope.resumedCount > 0){
				Helper.log("pauseTimers");
				try {
					m.getVisibleWebView().pauseTimers();
				} catch (Exception e) {
				}
				xScope.resumedCount--;
			}
			m.getVisibleWebView().setFlashAndMore(false);
		}

		// Settings, including runOnceVersion set in onCreate, are saved on every pause.
		MyBrowserSettings.getInstance(context).saveAll();
		return;
	}

	@Override
	protected void onStop() {
		Helper.log("onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Helper.log("onDestroy");
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Helper.log("onSaveInstanceState");
		M m = M.getInstance(context);

		ArrayList<ArrayList<MyWebView>> tabs = new ArrayList<ArrayList<MyWebView>>();
		// Shared across all tabs, so at most one internal command page is saved in total.
		boolean internalStored = false;
		ArrayList<MyWebView> webViews;
		int i, j;
		MyWebView w;

		webViews = new ArrayList<MyWebView>();
		BV bv = m.getVisibleBv();
		Helper.log("test visible BV");
		if (bv != null && bv.getActiveWebView() != null) {
			// Walks from the active WebView back to index 0, so the list runs newest first.
			// WebViews after the active index, and those with null URLs, are skipped.
			for (i = bv.getActiveWebViewIndex(); i >= 0; i--) {
				Helper.log("test webView" + i);
				w = bv.webViewList.get(i);
				if (w.getUrl() != null) {
					Helper.log(w.getUrl());
					if (w
							.getUrl()
							.startsWith(
									CommandHelper.COMMAND_FILE_URL)
							&& !internalStored) {
						Helper.log("add internal");
						webViews.add(w);
						internalStored = true;
					} else if (w.getUrl().startsWith("htt")) {
						Helper.log("add external" + i);
						webViews.add(w);
						continue;
					} else {
						Helper.log("no need to add");
					}
				}
			}
		}
		// Keeps the four entries nearest the active WebView. Example: with 6 collected, indices 5
		// and 4 are removed.
		for (j = webViews.size() - 1; j >= 4; j--) {
			webViews.remove(j);
		}

		// If the visible tab has nothing to save, no tab keys are written; restore then reads
		// tabSize 0, and performStartProcedure opens a home tab.
		if (webViews.size() == 0) {
			super.onSaveInstanceState(outState);
			return;
		}

		// Other tabs are collected the same way, carrying internalStored over from the visible
		// tab.
		for (i = 0; i < m.bvList.size(); i++) {
			Helper.log("test tab" + i);
			if (i != m.getVisibleBvIndex()) {
				ArrayList<MyWebView> tabWebViews = new ArrayList<MyWebView>();
				bv = m.bvList.get(i);
				if (bv != null && bv.getActiveWebView() != null) {
					for (j = bv.getActiveWebViewIndex(); j >= 0; j--) {
						Helper.log("test webView" + j);
						w = bv.webViewList.get(j);
						if (w.getUrl() != null) {
							Helper.log(w.getUrl());
							if (w
									.getUrl()
									.startsWith(
											CommandHelper.COMMAND_FILE_URL)
									&& !internalStored) {
								Helper.log("add internal");
								tabWebViews.add(w);
								internalStored = true;
							} else if (w.getUrl().startsWith("htt")) {
								Helper.log("add external" + j);
								tabWebViews.add(w);
								continue;
							} else {
								Helper.log("no need to add");
							}
						}
					}
				}
				if (tabWebViews.size() > 0) {
					tabs.add(tabWebViews);
				}
			}
		}

		if (tabs.size() > 0) {
			// Only one other tab survives: the one whose first entry, its most recent saved
			// WebView, has the largest createdMillis, with ties kept by the earlier tab. It is cut
			// to two entries.
			ArrayList<MyWebView> targetTab = tabs.get(0);
			for (i = 1; i < tabs.size(); i++) {
				if (tabs.get(i).get(0).createdMillis > targetTab.get(0).createdMillis) {
					targetTab = tabs.get(i);
				}
			}
			for (j = targetTab.size() - 1; j >= 2; j--) {
				targetTab.remove(j);
			}
			tabs.clear();
			tabs.add(targetTab);
		}

		// The visible tab goes first to match selectedTabIndex 0, so the bundle holds one or two
		// tabs.
		tabs.add(0, webViews);

		outState.putInt("tabSize", tabs.size());
		outState.putInt("selectedTabIndex", 0);
		for (i = 0; i < tabs.size(); i++) {
			webViews = tabs.get(i);
			int length = webViews.size();
			// Reverses each list in place so the oldest entry comes first and the active one last,
			// which makes bvActiveIndex size - 1. Example: length 3 runs j = 2 only ((3 + 1) / 2 =
			// 2), swapping entries 2 and 0; length 4 swaps 3 with 0 and 2 with 1.
			for (j = length - 1; j >= (length + 1) / 2; j--) {
				MyWebView temp = webViews.get(j);
				webViews.set(j, webViews.get(webViews.size() - 1 - j));
				webViews.set(webViews.size() - 1 - j, temp);
			}
			outState.putInt("bvSize" + i, webViews.size());
			int index = webViews.size() - 1;
			outState.putInt("bvActiveIndex" + i, index);
			MyWebView wv;
			for (j = 0; j < webViews.size(); j++) {
				wv = webViews.get(j);
				Bundle b = new Bundle();
				wv.saveState(b);
				wv.saveState(b);
				// Saved under "bv<tab>_<entry>", the key names restore reads back.
				outState.putBundle("bv" + i + "_" + j, b);
			}
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Helper.log("onRestoreInstanceState");
		// Restoring depends on recoverIfKilled, but performStartProcedure runs either way, so the
		// intent's tab, or a home tab when no tab exists, still appears.
		if (MyBrowserSettings.getInstance(context).recoverIfKilled) {
			this.restore(savedInstanceState);
		}
		performStartProcedure();
	}

	private void restore(Bundle savedInstance) {
		try {
			M m = M.getInstance(context);
			// M is reset before any saved tab is added.
			m.reset();
			C.getInstance(context);

			int tabSize = savedInstance.getInt("tabSize");
			int selectedTabIndex = savedInstance.getInt("selectedTabIndex");

			Helper.log("tabSize=" + tabSize);
			Helper.log("selected=" + selectedTabIndex);

			// 恢复标签
			int bvSize;
			int bvActiveIndex;
			{
				for (int i = 0; i < tabSize; i++) {
					// Only the tab whose index equals selectedTabIndex gets true;
					// onSaveInstanceState always writes 0, so that is the first saved tab.
					BV bv = m.addNewBv(i == selectedTabIndex);
					bvSize = savedInstance.getInt("bvSize" + i);
					bvActiveIndex = savedInstance.getInt("bvActiveIndex" + i);
					Helper.log(i + "---bvSize=" + bvSize);
					Helper.log("------bvActiveIndex=" + bvActiveIndex);

					MyWebView newWebview = null;
					MyWebView lastWebView = null;

					for (int j = 0; j < bvSize; j++) {
						Bundle webViewBundle = savedInstance.getBundle("bv" + i
								+ "_" + j);
						// Each entry becomes a stub WebView filled by restoreState from its
						// bundle, and the entry at bvActiveIndex is made active. An exception ends
						// restoring and keeps the tabs added so far.
						newWebview = bv.addNewWebViewStub(lastWebView);
						Helper.log("------" + j);
						newWebview.restoreState(webViewBundle);
						if (bvActiveIndex == j) {
							bv.setActiveIndex(j);
						}
					}
				}
			}

		} catch (Exception e) {
			Helper.log("exception in restoring");
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		Helper.log("low memory on xScope");
		super.onLowMemory();
	}
}
