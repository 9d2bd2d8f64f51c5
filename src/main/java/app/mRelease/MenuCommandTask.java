/*
 * Carries out one numbered browser command when run. Most commands flip or set a static field on
 * BrowserSettings and then refresh whatever depends on it: they reload the current tab, reapply a
 * WebView setting, update bar visibility or save settings. Other commands open dialogs whose
 * button listeners finish the work later, or load internal command pages built by
 * StartPageBuilder. The command and argument are fixed at construction, so each task runs exactly
 * one command, and an unknown number produces a toast.
 */
package app.mRelease;

import android.app.AlertDialog;
import android.widget.EditText;

import java.io.File;
import java.net.URLEncoder;

/**
 * Runs one numbered menu command against the current BrowserSettings state. argument is read only
 * by 107 and 117 (integer bookmark position), 217 (decimal scale) and 228 (integer text zoom); other
 * commands ignore it.
 */
class MenuCommandTask implements Runnable
	{
		private final int command;
		/**
		 * A null or non-numeric value makes Integer.parseInt throw NumberFormatException;
		 * Double.parseDouble throws NumberFormatException for bad text and NullPointerException
		 * for null.
		 */
		private final String argument;
		
		MenuCommandTask(int command, String argument)
			{
				this.command = command;
				this.argument = argument;
			}
		
		@Override
		public void run()
			{
				switch (command)
					{
						// Commands 101 to 103 pick the favorites sort key ("title", "visits" or
						// "created") and reload the current tab to show it.
						case 101:
							
							BrowserSettings.sortFavoriteList = "title";
							
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						case 102:
							
							BrowserSettings.sortFavoriteList = "visits";
							
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						case 103:
							
							BrowserSettings.sortFavoriteList = "created";
							
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						case 104:
							
							AppState.toggleUI();
							
							return;
							
						// Command 105 loads command page 10 only when a current tab exists; with
						// no tab it does nothing.
						case 105:
							
							if (BrowserSettings.tabManager.getCurrentTab() != null)
								{
									BrowserSettings.tabManager.getCurrentTab().loadUrl(StartPageBuilder.buildCommandUrl(10, null));
								}
							
							return;
							
						// Command 106 clears the bookmark flags through resetFlags, persists them
						// with saveBookmarks, then reloads the current tab.
						case 106:
							
							BookmarkManager.getInstance(BrowserSettings.activity).resetFlags();
							
							BookmarkManager.getInstance(BrowserSettings.activity).saveBookmarks();
							
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						// Command 107 treats the argument as a bookmark position, such as "3", and
						// a position with no bookmark opens no dialog.
						case 107:
							
							{
								Bookmark bm = BookmarkManager.getInstance(BrowserSettings.activity).findByPosition(Integer.parseInt(this.argument));
								
								if (bm != null)
									{
										BrowserUtils.showEditBookmarkDialog(bm);
									}
							}
							
							return;
							
						// Command 108 imports bookmarks from the system browser, saves them, then
						// shows command page 7.
						case 108:
							
							BookmarkManager.getInstance(BrowserSettings.activity).importFromBrowser();
							
							BookmarkManager.getInstance(BrowserSettings.activity).saveBookmarks();
							
							BrowserSettings.tabManager.getCurrentTab().loadUrl(StartPageBuilder.buildCommandUrl(7, null));
							
							return;
							
						case 112:
							
							BookmarkManager.getInstance(BrowserSettings.activity).exportToBrowser();
							
							return;
							
						// Command 111 exports bookmarks as HTML. If a tab is open and the
						// hard-coded sdcard folder exists, it then opens command page 5 on that
						// folder, with the path URL-encoded.
						case 111:
							
							BookmarkManager.getInstance(BrowserSettings.activity).exportHtml(BrowserSettings.activity);
							
							if (BrowserSettings.tabManager.getCurrentTab() != null)
								{
									File sd = new File("/sdcard/xScope");
									
									if (sd.exists())
										{
											BrowserSettings.tabManager.getCurrentTab().loadUrl(StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(sd.getPath())));
										}
								}
							
							return;
							
						// Command 114 flips the history style: "date" becomes "visits", and any
						// other value, including null, becomes "date".
						case 114:
							
							BrowserSettings.styleHistory = "date".equals(BrowserSettings.styleHistory) ? "visits" : "date";
							
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						// Command 115 clears the databases, then skips the reload when the current
						// page's command id is 8. Here break leaves the switch and run() ends, so
						// that page stays as it is. Any other page, or a missing WebView or URL,
						// is reloaded.
						case 115:
							
							BrowserUtils.clearDatabases();
							
							if (BrowserSettings.tabManager.getCurrentWebView() != null && BrowserSettings.tabManager.getCurrentWebView().getUrl() != null
							        && StartPageBuilder.parseCommandId(BrowserSettings.tabManager.getCurrentWebView().getUrl()) == 8)
								{
									break;
								}
							
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						// Command 117 toggles the bookmark flag of the bookmark at the given
						// position, and does nothing when no bookmark is found there.
						case 117:
							
							{
								Bookmark bm = BookmarkManager.getInstance(BrowserSettings.activity).findByPosition(Integer.parseInt(this.argument));
								
								if (bm != null)
									{
										bm.setBookmark(!bm.isBookmark(), true);
									}
							}
							
							return;
							
						case 118:
							
							if (BrowserSettings.tabManager.getCurrentTab() != null)
								{
									BrowserSettings.tabManager.getCurrentTab().loadUrl(StartPageBuilder.buildCommandUrl(3, null));
								}
							
							return;
							
						// Commands 119 to 122 choose the file sort key: 119 gives "extension", 120
						// "name", 121 "modified", and 122 "size".
						case 119:
						case 120:
						case 121:
						case 122:
							
							String fs = command == 119 ? "extension" : (command == 120) ? "name" : (command == 121) ? "modified" : "size";
							
							// Choosing the key already in use flips the direction. For example,
							// running 120 while fileSort is "name" toggles fileSortDescending,
							// while switching to a new key keeps the current direction.
							if (fs.equals(BrowserSettings.fileSort))
								{
									BrowserSettings.fileSortDescending = !BrowserSettings.fileSortDescending;
									
								}
							
							BrowserSettings.fileSort = fs;
							
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						case 123:
							
							BrowserUtils.showOptionsMenu(null);
							
							return;
							
						case 124:
							
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						case 125:
							
							BrowserUtils.openAppSettings();
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						// Command 126 only flips recoverIfKilled; it neither saves nor reloads
						// here.
						case 126:
							
							BrowserSettings.recoverIfKilled = !BrowserSettings.recoverIfKilled;
							
							return;
							
						case 131:
							
							BrowserSettings.resetSettings();
							
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						// Command 132 opens a homepage editor prefilled with homepageUrl.
						// HomepageEditListener writes the edited value back when Ok is pressed,
						// and HomepageCancelListener leaves the value unchanged.
						case 132:
							
							AlertDialog.Builder alert = new AlertDialog.Builder(BrowserSettings.activity);
							
							alert.setTitle(BrowserSettings.activity.getString(R.string.d_edit_homepage));
							// The hint joins five string resources with line breaks, one per line.
							String tip =
							
							BrowserSettings.activity.getString(R.string.d_homepage_hint1) + "\n" + 
							BrowserSettings.activity.getString(R.string.d_homepage_hint2) + "\n" + 
							BrowserSettings.activity.getString(R.string.d_homepage_hint3) + "\n" + 							
							BrowserSettings.activity.getString(R.string.d_homepage_hint4) + "\n" + 												
							BrowserSettings.activity.getString(R.string.d_homepage_hint5); 
							
							alert.setMessage(tip);
							
							EditText input = new EditText(BrowserSettings.activity);
							
							input.setText(BrowserSettings.homepageUrl);
							
							alert.setView(input);

							alert.setPositiveButton("Ok", new HomepageEditListener(this, input));

							alert.setNegativeButton("Cancel", new HomepageCancelListener(this));

							alert.show();
							
							return;
							
						// Command 134 flips image loading and applies it through applyImageLoading
						// before reloading, so the reload already uses the new value.
						case 134:
							
							BrowserSettings.loadsImagesAutomatically = !BrowserSettings.loadsImagesAutomatically;
							
							BrowserSettings.applyImageLoading();
							
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						case 135:
							
							BrowserSettings.geolocationEnabled = !BrowserSettings.geolocationEnabled;
							
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						// Command 143 reopens command page 5 on lastDirectory, URL-encoded, so
						// "/sdcard/Download" becomes "%2Fsdcard%2FDownload".
						case 143:
							
							if (BrowserSettings.tabManager.getCurrentTab() != null)
								{
									BrowserSettings.tabManager.getCurrentTab().loadUrl(StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(BrowserSettings.lastDirectory)));
								}
							
							return;
							
						case 144:
							
							BrowserUtils.showMainMenu(BrowserSettings.tabManager.getCurrentWebView());
							
							return;
							
						// Commands 145 and 146 each toggle one bar but never leave both hidden.
						// Turning off the last visible bar turns the other back on and reloads;
						// for example, hiding the tabs while the control bar is off brings the
						// control bar back.
						case 145:
							
							BrowserSettings.showTabs = !BrowserSettings.showTabs;
							
							if (!BrowserSettings.showTabs && !BrowserSettings.showControlBar)
								{
									BrowserSettings.showControlBar = true;
									
									BrowserSettings.tabManager.reloadCurrent();
								}
							
							BrowserSettings.updateBarVisibility();
							
							return;
							
						case 146:
							
							BrowserSettings.showControlBar = !BrowserSettings.showControlBar;
							
							if (!BrowserSettings.showTabs && !BrowserSettings.showControlBar)
								{
									BrowserSettings.showTabs = true;
									
									BrowserSettings.tabManager.reloadCurrent();
								}
							
							BrowserSettings.updateBarVisibility();
							
							return;
							
						// Command 147 flips wallpaper use and refreshes through
						// updateBarVisibility instead of a reload.
						case 147:
							
							BrowserSettings.useWallpaper = !BrowserSettings.useWallpaper;
							
							BrowserSettings.updateBarVisibility();
							
							return;
							
						// Command 148 resets lastDirectory to the root before opening command page
						// 5, so later 143 commands also start at "/".
						case 148:
							
							BrowserSettings.lastDirectory = "/";
							
							if (BrowserSettings.tabManager.getCurrentTab() != null)
								{
									BrowserSettings.tabManager.getCurrentTab().loadUrl(StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(BrowserSettings.lastDirectory)));
								}
							
							return;
							
						case 149:
							
							BrowserSettings.autoHideStatusBar = !BrowserSettings.autoHideStatusBar;
							
							return;
							
						// Command 150 asks for confirmation before an SD card bookmark import.
						// SdImportOkListener opens the folder page, and SdImportCancelListener
						// only closes the dialog.
						case 150:
							
							AlertDialog.Builder alertSDImport = new AlertDialog.Builder(BrowserSettings.activity);
							
							alertSDImport.setTitle(BrowserSettings.activity.getString(R.string.bookmarks_import_sd_title));
							
							alertSDImport.setMessage(BrowserSettings.activity.getString(R.string.bookmarks_import_sd_hint));
							
							alertSDImport.setPositiveButton(R.string.ok, new SdImportOkListener(this));
							
							alertSDImport.setNegativeButton(R.string.cancel, new SdImportCancelListener(this));
							
							AlertDialog importDialog = alertSDImport.create();
							
							importDialog.show();
							
							return;
							
						// Command 151 reuses the SD import title with a Google-specific hint, and
						// its Ok listener loads the Google bookmarks page.
						case 151:
							
							AlertDialog.Builder gbookmarksDialog = new AlertDialog.Builder(BrowserSettings.activity);
							
							gbookmarksDialog.setTitle(BrowserSettings.activity.getString(R.string.bookmarks_import_sd_title));
							
							gbookmarksDialog.setMessage(BrowserSettings.activity.getString(R.string.bookmarks_import_google_hint));
							
							gbookmarksDialog.setPositiveButton(R.string.ok, new GoogleImportOkListener(this));
							
							gbookmarksDialog.setNegativeButton(R.string.cancel, new GoogleImportCancelListener(this));
							
							AlertDialog googleDialog = gbookmarksDialog.create();
							
							googleDialog.show();
							
							return;
							
						case 152:
							
							BrowserSettings.autoHideUI = !BrowserSettings.autoHideUI;
							
							return;
							
						// Commands 200 to 216 each set or flip one preference and save settings
						// immediately; none of them reloads the page.
						case 200:
							
							BrowserSettings.backButtonLongClick = "close tab";
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 201:
							
							BrowserSettings.backButtonLongClick = "exit";
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 202:
							
							BrowserSettings.showCleanUpOptionsOnExit = !BrowserSettings.showCleanUpOptionsOnExit;
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 203:
							
							BrowserSettings.linkLongClick = "show options";
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 204:
							
							BrowserSettings.linkLongClick = "background";
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 205:
							
							BrowserSettings.linkLongClick = "foreground";
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 206:
							
							BrowserSettings.volumesClick = "default";
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 207:
							
							BrowserSettings.volumesClick = "switch tabs";
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 208:
							
							BrowserSettings.volumesClick = "scroll";
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 209:
							
							BrowserSettings.menuButtonClick = "show page options";
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 210:
							
							BrowserSettings.menuButtonClick = "overflow";
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 211:
							
							BrowserSettings.menuButtonClick = "toggle ui";
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 212:
							
							BrowserSettings.menuButtonLongClick = "show page options";
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 213:
							
							BrowserSettings.menuButtonLongClick = "overflow";
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 214:
							
							BrowserSettings.menuButtonLongClick = "toggle ui";
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 215:
							
							BrowserSettings.swipeNavFromOnlyEdges = !BrowserSettings.swipeNavFromOnlyEdges;
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 216:
							
							BrowserSettings.enablePinZoom = !BrowserSettings.enablePinZoom;
							
							BrowserSettings.saveSettings();
							
							return;
							
						// Command 217 converts a scale factor to a truncated percent: "1.5" gives
						// 150 and "0.755" gives 75. "0" or "0.005" gives 0, which turns on
						// overview mode instead of a fixed scale.
						case 217:
							
							BrowserSettings.initialScaleInPercent = (int)(100.0 * Double.parseDouble(this.argument));
							
							if (BrowserSettings.initialScaleInPercent == 0)
								{
									BrowserSettings.loadsPageInOverviewMode = true;
									
									BrowserSettings.applyZoom();
								}
							  else
							  {
								  BrowserSettings.loadsPageInOverviewMode = false;
									
									BrowserSettings.applyZoom();
								}
							
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						// Command 218 switches the user agent: "desktop" becomes "android", and
						// any other value becomes "desktop". The agent is applied before settings
						// are saved.
						case 218:
							
							if ("desktop".equals(BrowserSettings.pageUserAgent))
								{
									BrowserSettings.pageUserAgent = "android";
								}
							  else
							  {
								  BrowserSettings.pageUserAgent = "desktop";
								}
							
							BrowserSettings.applyUserAgent();
							
							BrowserSettings.saveSettings();
							
							return;
							
						// Command 219 flips automatic Flash and reapplies the plugin states before
						// saving.
						case 219:
							
							BrowserSettings.flashAuto = !BrowserSettings.flashAuto;
							
							BrowserSettings.applyPluginStates();
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 220:
							
							BrowserUtils.showClearDataMenu(BrowserSettings.activity.getResources().getString(R.string.setting_clean_up), false);
							
							return;
							
						// Commands 221 to 227 each flip one display flag. Command 221 reapplies
						// the scroll bars, the others update bar visibility, and none of them
						// saves settings.
						case 221:
							
							BrowserSettings.showScrollBars = !BrowserSettings.showScrollBars;
							
							BrowserSettings.applyScrollBars();
							
							return;
							
						case 222:
							
							BrowserSettings.showHome = !BrowserSettings.showHome;
							
							BrowserSettings.updateBarVisibility();
							
							return;
							
						case 223:
							
							BrowserSettings.showToggle = !BrowserSettings.showToggle;
							
							BrowserSettings.updateBarVisibility();
							
							return;
							
						case 224:
							
							BrowserSettings.showRotation = !BrowserSettings.showRotation;
							
							BrowserSettings.updateBarVisibility();
							
							return;
							
						case 225:
							
							BrowserSettings.showPageOptions = !BrowserSettings.showPageOptions;
							
							BrowserSettings.updateBarVisibility();
							
							return;
							
						case 226:
							
							BrowserSettings.showBack = !BrowserSettings.showBack;
							
							BrowserSettings.updateBarVisibility();
							
							return;
							
						case 227:
							
							BrowserSettings.showForward = !BrowserSettings.showForward;
							
							BrowserSettings.updateBarVisibility();
							
							return;
							
						// Command 228 sets the text zoom straight from the argument, so "120"
						// gives 120, and applies it without a reload.
						case 228:
							
							BrowserSettings.pageTextZoom = Integer.parseInt(this.argument);
							
							BrowserSettings.applyTextZoom();
							
							return;
							
						// Command 229 flips the favorites style: "list" becomes "thumbnail", and
						// any other value becomes "list".
						case 229:
							
							BrowserSettings.styleFavoriteList = "list".equals(BrowserSettings.styleFavoriteList) ? "thumbnail" : "list";
							
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						// Commands 230 and 231 flip a gesture setting and save it, in the same way
						// as 215 and 216.
						case 230:
							
							BrowserSettings.enablePinSwitchTabs = !BrowserSettings.enablePinSwitchTabs;
							
							BrowserSettings.saveSettings();
							
							return;
							
						case 231:
							
							BrowserSettings.enableDoubleTapTop = !BrowserSettings.enableDoubleTapTop;
							
							BrowserSettings.saveSettings();
							
							return;
							
						// Command 232 turns Flash off if it is on. Otherwise it turns Flash on and
						// shows the mode dialog only when a Flash player is installed; if none is
						// installed, it shows the install dialog and leaves Flash off.
						case 232:
	
							if (BrowserSettings.flash)
								{
									BrowserSettings.flash = false;
									
								}
							  else
							  {
								  if (BrowserUtils.hasFlashPlayer())
								  	{
								  		BrowserSettings.flash = true;
								  		BrowserUtils.showFlashModeDialog();
              						
		              			}
              			  else
              			  {
              			  	BrowserUtils.showFlashInstallDialog();
              			  }
							}
							
						// Every branch of command 232 ends here, so plugin states are reapplied,
						// settings saved and the tab reloaded even when the flag did not change.
						BrowserSettings.applyPluginStates();
						
						BrowserSettings.saveSettings();
							
						BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						// Command 10800 restores the default bookmarks and reloads the current
						// tab.
						case 10800:
							
							BrowserUtils.addDefaultBookmarks();
							
							BrowserSettings.tabManager.reloadCurrent();
							
							return;
							
						// Any other number, such as 999, shows the toast "find no command = 999".
						default:
							
							BrowserUtils.showErrorToast("find no command = " + Integer.toString(command));
							
					}
			}
	}
