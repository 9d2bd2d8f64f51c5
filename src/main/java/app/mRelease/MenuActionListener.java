/*
 * Turns taps on a settings and context menu into browser actions, picking the action by the
 * integer key of the row or switch. Switch changes write static fields in BrowserSettings and then
 * call the matching apply, save or reload step. Row clicks cover bookmarks, sharing, clipboard
 * copies, system intents, file and folder operations, data clearing and page loads in the current
 * tab, and most of them close BrowserViews.contextView afterwards. Long presses open a subset of
 * those targets in a new tab. The rename, new folder and bookmark flows hand over to
 * RenameClickListener, NewFolderClickListener and BookmarkCallback, which finish the work after
 * the user acts.
 */
package app.mRelease;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import sui.mRelease.myViews.ItemListener;
import sui.mRelease.myViews.RowItem;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Holds no fields: every branch reads or writes shared static state in BrowserSettings,
 * BrowserViews and MainViews, so its outcome depends on that state at the moment of the tap.
 */
class MenuActionListener implements ItemListener {

    /**
     * Receives the key of the toggled row and its new checked state; keys with no case here are
     * ignored and nothing changes.
     */
    @Override
    public void onItemChecked(View view, int key, boolean checked) {
        switch(key) {
            case 14:
                // A checked switch maps to "desktop" and an unchecked one to "android";
                // applyUserAgent is called right after the field is written.
                BrowserSettings.pageUserAgent = (checked) ? "desktop" : "android";
                BrowserSettings.applyUserAgent();
                break;
            case 9:
                BrowserSettings.setDarken(checked);
                if (checked) {
                    if (BrowserSettings.tabManager.getCurrentWebView() != null) {
                        String content = BrowserSettings.tabManager.getCurrentWebView().getUrl();

                        if (content != null && !content.startsWith("file://")) {
                            BrowserSettings.tabManager.getCurrentWebView().loadUrl(BrowserSettings.darkenScript);
                        }
                    }
                }
                else {
                    // Turning darkening off resets the background to white and reloads the page,
                    // which drops whatever the injected script changed; the reload runs even when
                    // there is no web view.
                    if (BrowserSettings.tabManager.getCurrentWebView() != null) {
                        BrowserSettings.tabManager.getCurrentWebView().setBackgroundColor(Color.WHITE);
                    }
                    BrowserSettings.tabManager.reloadCurrent();
                }
                break;
            case 10:
                BrowserUtils.toggleOrientation();
                break;
            case 11:
                BrowserSettings.incognito = checked;
                break;
            case 12:
                // Enabling is refused for a non-premium user once blockedCount is strictly above
                // adLimit: with adLimit 100, a count of 101 is refused while 100 is still allowed.
                // A refusal forces adBlocking off and shows a toast.
                if (checked && !BrowserSettings.premium && BrowserSettings.blockedCount > BrowserSettings.adLimit) {
                    BrowserSettings.adBlocking = false;
                    BrowserUtils.showToast(BrowserSettings.activity.getText(R.string.t_ad_blocking_exceeded_quota).toString());

                    // The switch is flipped back so it matches the refused setting; a view that is
                    // no Switch keeps its checked look.
                    if (view instanceof Switch) {
                        ((Switch) view).setChecked(false);
                    }
                }
                else {
                    // Only this branch calls onSettingsChanged; the refused branch above leaves
                    // the rest of the settings untouched.
                    BrowserSettings.adBlocking = checked;
                    BrowserSettings.onSettingsChanged();
                }
                break;
            case 13:
                // Unchecking always turns flash off; checking turns it on only when a player is
                // present, otherwise the install dialog is shown and the flag keeps its old value.
                if (!checked) {
                    BrowserSettings.flash = false;
                }
                else if (BrowserUtils.hasFlashPlayer()) {
                    BrowserSettings.flash = true;
                    BrowserUtils.showFlashModeDialog();
                }
                else {
                    BrowserUtils.showFlashInstallDialog();
                }
                // These three steps run after every branch above, so plugin states are applied,
                // saved and the page reloaded even when no player was found.
                BrowserSettings.applyPluginStates();
                BrowserSettings.saveSettings();
                BrowserSettings.tabManager.reloadCurrent();
                break;
            case 36:
                // The current page is reloaded so the new image loading choice takes effect on it.
                BrowserSettings.loadsImagesAutomatically = checked;
                BrowserSettings.applyImageLoading();
                BrowserSettings.tabManager.reloadCurrent();
                break;
            case 1501:
                // The field is written before applyKeepScreenOn is called so that step sees the
                // new value.
                BrowserSettings.screenAlwaysOn = checked;
                BrowserSettings.applyKeepScreenOn();
                break;
        }
    }

    @Override
    public void onRowClick(View view, RowItem item) {
        // Fetched once before the switch and may be null; the cases that load into it test it
        // first.
        final TabController tab = BrowserSettings.tabManager.getCurrentTab();

        switch (item.key) {
            case 1: {
                final Bookmark bookmark;
                final BookmarkManager bookmarkManager = BookmarkManager.getInstance(BrowserSettings.activity);
                final String url = item.hint;
                final String title = item.detail;

                // A null or empty URL in the hint does nothing: no callback is registered and no
                // bookmark changes.
                if (!TextUtils.isEmpty(url)) {
                    // The callback is added before the bookmark is toggled so it is in place when
                    // the change is reported; it removes the last listener itself and sets the
                    // star icon on the row.
                    final BookmarkCallback callback = new BookmarkCallback(this, item);
                    BrowserSettings.pageTouchHandler.addListener(callback);
                    bookmark = bookmarkManager.findByUrl(url);

                    if (bookmark != null) {
                        // An existing bookmark flips its state; an unknown URL is added as a new
                        // bookmark under the row's detail text as title.
                        bookmark.setBookmark(!bookmark.isBookmark(), true);
                    }
                    else {
                        bookmarkManager.addBookmark(title, url, true);
                    }
                }
                break;
            }
            case 2: {
                // The favicon and a capture of the page are attached only when the row's URL
                // equals the URL shown in the current web view; otherwise only the title and URL
                // are shared.
                if (BrowserSettings.tabManager.getCurrentWebView() != null
                        && item.hint.equals(BrowserSettings.tabManager.getCurrentWebView().getUrl())) {
                    final BitmapDrawable image = BrowserUtils.getCachedFavicon(item.hint);
                    final Bitmap bitmap = BrowserUtils.capturePageBitmap(BrowserSettings.tabManager.getCurrentWebView());

                    BrowserUtils.shareContent(
                            MainViews.activity,
                            item.detail,
                            item.hint,
                            image != null ? image.getBitmap() : null,
                            bitmap);
                }
                else {
                    BrowserUtils.shareContent(MainViews.activity, item.detail, item.hint, null, null);
                }
                BrowserViews.contextView.dismiss();
                break;
            }
            case 3:
                if (BrowserSettings.tabManager.getCurrentWebView() != null){
                    BrowserSettings.tabManager.getCurrentWebView().showFindDialog("", true);
                }
                BrowserViews.contextView.dismiss();
                break;
            case 4:
                // A null hint leaves the context view open and copies nothing; otherwise the hint
                // text goes to the clipboard and is echoed in a toast.
                if (item.hint != null){
                    ClipboardManager cm =(ClipboardManager) BrowserSettings.activity.getSystemService( Context.CLIPBOARD_SERVICE);
                    cm.setText(item.hint);
                    BrowserUtils.showToast(BrowserSettings.activity.getString(R.string.t_copied_text, item.hint));
                    BrowserViews.contextView.dismiss();
                }
                break;
            case 5:
                // Accumulates the darken time before the main menu is shown from the tapped view.
                BrowserSettings.accumulateDarkenTime();
                BrowserUtils.showMainMenu(view);
                break;
            case 6:
                // Loads the command URL for 3 with no parameter; the context view is dismissed
                // even when there is no tab.
                if (tab != null) tab.loadUrl(StartPageBuilder.buildCommandUrl(3, null));
                BrowserViews.contextView.dismiss();
                break;
            case 7:
                if (tab != null) {
                    // Falls back to "/" when the last directory no longer exists. The stored path
                    // is URL-encoded, so "/sdcard/My Docs" is passed as "%2Fsdcard%2FMy+Docs",
                    // while the fallback "/" is passed as is.
                    if (new File(BrowserSettings.lastDirectory).exists()) {
                        tab.loadUrl(StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(BrowserSettings.lastDirectory)));
                    }
                    else {
                        tab.loadUrl(StartPageBuilder.buildCommandUrl(5, "/"));
                    }
                }
                // Unlike keys 6 and 8, this case leaves the context view open.
                break;
            case 8:
                if (tab != null) tab.loadUrl(StartPageBuilder.buildCommandUrl(8, null));
                BrowserViews.contextView.dismiss();
                break;
            case 16:
                if (BrowserSettings.tabManager.getCurrentTab() != null) {
                    // The swipe and the dismissal both happen only when a current tab exists.
                    BrowserSettings.tabManager.getCurrentTab().animateSwipe(30.0f);
                    BrowserViews.contextView.dismiss();
                }
                break;
            // 17 dials a number, 19 writes a mail, 20 shows a map location
            case 17:
            case 19:
            case 20:
                // The scheme is chosen from the key and prefixed to the hint: key 20 with hint
                // "Main St" gives "geo:0,0?q=Main St", key 17 keeps "tel:". The context view is
                // closed before the intent starts.
                if (item.hint != null) {
                    BrowserViews.contextView.dismiss();
                    String scheme = "tel:";
                    if (item.key == 20) {
                        scheme = "geo:0,0?q=";
                    }
                    else if (item.key == 19) {
                        scheme = "mailto:";
                    }
                    BrowserUtils.startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + item.hint)));
                }
                break;
            case 18:
                if (item.hint != null) {
                    BrowserViews.contextView.dismiss();
                    // The hint is URI-decoded before it is stored as the phone extra, so "%2B123"
                    // becomes "+123" in the contact form.
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, Uri.decode(item.hint));
                    intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                    BrowserUtils.startActivitySafely(intent);
                }
                break;
            case 21:
                ((Main) BrowserSettings.activity).startDownload(item.hint, null, null, null, 0L);
                // Downloads the URL held in the hint; key 25 below does the same with the detail
                // text.
                BrowserViews.contextView.dismiss();
                break;
            case 22:
                if (item.hint != null) {
                    BrowserViews.contextView.dismiss();
                    // The hint is used as the image URL; the download and wallpaper change run in
                    // the background task.
                    new WallpaperTask().execute(item.hint);
                }
                break;
            case 23: {
                // Differs from key 52 only in the flag passed to newTab.
                final TabController newTab = BrowserSettings.tabManager.newTab(true);
                // Opens the hint in a tab from newTab(true); nothing loads when no tab is
                // returned, but the view is still dismissed.
                if (newTab != null) newTab.loadUrl(item.hint);
                BrowserViews.contextView.dismiss();
                break;
            }
            case 24:
                // Same clipboard copy as key 4, again only for a non-null hint.
                if (item.hint != null) {
                    final ClipboardManager cm =(ClipboardManager) BrowserSettings.activity.getSystemService( Context.CLIPBOARD_SERVICE);
                    cm.setText(item.hint);
                    BrowserUtils.showToast(BrowserSettings.activity.getString(R.string.t_copied_text, item.hint));
                    BrowserViews.contextView.dismiss();
                }
                break;
            case 25:
                ((Main) BrowserSettings.activity).startDownload(item.detail, null, null, null, 0L);
                BrowserViews.contextView.dismiss();
                break;
            case 26: {
                File scanFile = new File(item.hint);
                if (scanFile.exists()) {
                    int type = BrowserUtils.getFileType(scanFile);

                    if (type == 11 || type == 9) {
                        final String url = "file://" + scanFile.getPath();
                        if (tab != null) tab.loadUrl(url);
                    }
                    else if (scanFile.isDirectory()) {
                        // A directory is shown through command 5 with its URL-encoded path, the
                        // same form keys 7 and 41 use.
                        if (tab != null) tab.loadUrl(StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(scanFile.getPath())));
                    }
                    else if (!BrowserSettings.premium && BrowserUtils.getFileType(scanFile) != 12 && BrowserUtils.getFileType(scanFile) != 11) {
                        // Reached by a non-premium user for a path that is no directory and whose
                        // type is neither 12 nor 11; premium users and type 12 files go on to
                        // openFile.
                        BrowserUtils.showToast(BrowserSettings.activity.getString(R.string.t_pro_version_only));
                    }
                    else {
                        BrowserUtils.openFile(scanFile);
                    }
                }
                BrowserViews.contextView.dismiss();
                break;
            }
            case 27:
                // Only records the file in BrowserSettings.downloadFile and closes the view; no
                // file is touched here.
                BrowserSettings.downloadFile = new File(item.hint);
                BrowserViews.contextView.dismiss();
                break;
            case 28: {
                // copyFile is given the detail path first and the hint path second and returns
                // null on success or the exception it met; on failure the exception text is shown
                // and the view stays open.
                Exception result = BrowserUtils.copyFile(new File(item.detail), new File(item.hint));
                if (result ==null) {
                    BrowserUtils.showErrorToast(MainViews.activity.getString(R.string.file_paste_finished));
                    BrowserViews.contextView.dismiss();
                }
                else {
                    BrowserUtils.showToast(result.toString());
                }
                // The page is reloaded after both outcomes so any listing on screen shows the
                // current state.
                BrowserSettings.tabManager.reloadCurrent();
                break;
            }
            case 29: {
                // The text field starts with the current name and the dialog message shows the
                // parent folder; the row item is passed on so the listener can compare its hint
                // with the page on screen.
                final File renameFile = new File(item.hint);

                final AlertDialog.Builder renameBuilder = new AlertDialog.Builder(BrowserSettings.activity);
                renameBuilder.setTitle(BrowserSettings.activity.getString(R.string.menu_rename));
                renameBuilder.setMessage(renameFile.getParent());

                final EditText newNameTextEdit = new EditText(BrowserSettings.activity);
                newNameTextEdit.setText(renameFile.getName());
                renameBuilder.setView(newNameTextEdit);
                renameBuilder.setPositiveButton("Ok",
                        new RenameClickListener(this, newNameTextEdit, renameFile, item));
                renameBuilder.setNegativeButton("Cancel",
                        new DismissClickListener(this));
                renameBuilder.show();
                // The context view closes right after show while the rename dialog stays up until
                // a button is pressed.
                BrowserViews.contextView.dismiss();
                break;
            }
            case 30:
                try {
                    File delFile = new File(item.hint);

                    // The parent is read before deletion because it is needed afterwards to leave
                    // a folder that no longer exists.
                    File parentPath = delFile.getParentFile();
                    BrowserUtils.deleteRecursive(delFile);
                    BrowserUtils.showErrorToast(MainViews.activity.getString(R.string.file_delete_finished));

                    if (BrowserSettings.tabManager.getCurrentWebView() != null) {
                        final String content = BrowserSettings.tabManager.getCurrentWebView().getUrl();
                        // The current page's parameter is decoded and compared with the deleted
                        // path: when that very folder was on screen its parent is loaded,
                        // otherwise the page is just reloaded.
                        final String decodedPath = URLDecoder.decode(StartPageBuilder.parseParams(content));

                        if (decodedPath.equals(item.hint)) {
                            BrowserSettings.tabManager.loadUrlInTab(StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(parentPath.getPath())));
                        } else {
                            BrowserSettings.tabManager.reloadCurrent();
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the steps above ends in this toast naming the path; the
                    // view is dismissed either way.
                    BrowserUtils.showToast(MainViews.activity.getString(R.string.t_exception_delete) + " " + item.hint);
                }
                BrowserViews.contextView.dismiss();
                break;
            case 31:
                // Reloads after zipping so the new archive appears on the current page.
                BrowserUtils.zipFiles(new File(item.hint));
                BrowserSettings.tabManager.reloadCurrent();
                BrowserViews.contextView.dismiss();
                break;
            case 32:
                // Reloads after extraction so the extracted files appear on the current page.
                BrowserUtils.extractZip(new File(item.hint));
                BrowserSettings.tabManager.reloadCurrent();
                BrowserViews.contextView.dismiss();
                break;
            case 33:
                BrowserUtils.shareFile(new File(item.hint));
                BrowserViews.contextView.dismiss();
                break;
            case 34: {
                // The dialog starts with an empty field and shows the target folder path;
                // NewFolderClickListener creates the folder only when Ok is pressed.
                final File targetFolder = new File(item.hint);

                final AlertDialog.Builder builder = new AlertDialog.Builder(BrowserSettings.activity);
                builder.setTitle(BrowserSettings.activity.getString(R.string.menu_new_folder));
                builder.setMessage(targetFolder.getPath());

                final EditText folderTextEdit = new EditText(BrowserSettings.activity);
                folderTextEdit.setText("");
                builder.setView(folderTextEdit);
                builder.setPositiveButton("Ok",
                        new NewFolderClickListener(this, folderTextEdit, targetFolder));
                builder.setNegativeButton("Cancel",
                        new CancelClickListener(this));
                builder.show();
                BrowserViews.contextView.dismiss();
                break;
            }
            case 35: {
                final File file = new File(item.hint);
                // After the import the tab loads command 7, the same page key 5001 opens.
                BookmarkManager.getInstance(MainViews.activity).importFile(file);
                BrowserViews.contextView.dismiss();
                if (tab != null) tab.loadUrl(StartPageBuilder.buildCommandUrl(7, null));
                break;
            }
            case 37:
                // Sends a shift emulation to the current web view when there is one; the view is
                // dismissed in both cases.
                if (BrowserSettings.tabManager.getCurrentWebView() != null) {
                    BrowserSettings.tabManager.getCurrentWebView().emulateShift();
                }
                BrowserViews.contextView.dismiss();
                break;
            case 38:
                // The tab is only checked for null here; going home is done by the tab manager.
                if (tab != null){
                    BrowserSettings.tabManager.goHome();
                }
                BrowserViews.contextView.dismiss();
                break;
            case 39:
                // Loads the bundled help page from the app assets through the tab manager.
                if (tab != null) BrowserSettings.tabManager.loadUrlInTab("file:///android_asset/help.html");
                BrowserViews.contextView.dismiss();
                break;
            case 40:
                BrowserUtils.showDownloadsMenu(view);
                break;
            case 41: {
                // Lists the public downloads folder through command 5 with its path URL-encoded.
                final File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (BrowserSettings.tabManager.getCurrentTab() != null) {
                    BrowserSettings.tabManager.getCurrentTab().loadUrl(StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(file.getPath())));
                }
                BrowserViews.contextView.dismiss();
                break;
            }
            case 42: {
                // opens the system download list
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Names the download list activity explicitly; anything thrown while starting it
                // is caught so the view is still dismissed below.
                intent.setClassName("com.android.providers.downloads.ui",
                        "com.android.providers.downloads.ui.DownloadList");
                try {
                    BrowserUtils.startActivitySafely(intent);
                    BrowserViews.contextView.dismiss();
                } catch (Exception ignored) {}
                BrowserViews.contextView.dismiss();
                break;
            }
            case 43:
                // Keys 43 to 48 dim the row and make it clickable before clearing: a clickable row
                // swallows the tap, so the same row view cannot start the clear again.
                view.setClickable(true);
                view.setAlpha(0.5f);
                BrowserUtils.clearWebCache();
                break;
            case 44:
                view.setClickable(true);
                view.setAlpha(0.5f);
                BrowserUtils.clearCookies();
                break;
            case 45:
                view.setClickable(true);
                view.setAlpha(0.5f);
                BrowserUtils.clearPasswords();
                break;
            case 46:
                view.setClickable(true);
                view.setAlpha(0.5f);
                BrowserUtils.clearFormData();
                break;
            case 47:
                view.setClickable(true);
                view.setAlpha(0.5f);
                BrowserUtils.clearDatabases();
                break;
            case 48:
                view.setClickable(true);
                view.setAlpha(0.5f);
                BrowserUtils.clearGeolocation();
                break;
            case 49:
                // Exits the app with the flag false.
                BrowserUtils.exitApp(false);
                break;
            case 50:
                if (BrowserSettings.tabManager.getCurrentTab() != null) {
                    // Moves the current tab forward only when a tab exists.
                    BrowserSettings.tabManager.getCurrentTab().goForward();
                }
                break;
            case 51: {
                view.setClickable(true);
                BrowserUtils.clearAllData();

                // disables every row up to and including this one
                final ListView listView = (ListView) view.getParent();
                // Children are walked from the top and the loop stops after the tapped row: with
                // rows A, B and C and B tapped, A and B are dimmed and made clickable while C is
                // left as it was. The cast needs the row's parent to be the ListView.
                for(int i = 0; i < listView.getChildCount(); ++i){
                    listView.getChildAt(i).setAlpha(0.5f);
                    listView.getChildAt(i).setClickable(true);
                    if(listView.getChildAt(i) == view)
                        break;
                }
                break;
            }
            case 52: {
                // Same as key 23 except newTab gets false.
                final TabController newTab = BrowserSettings.tabManager.newTab(false);
                if (newTab != null) newTab.loadUrl(item.hint);
                BrowserViews.contextView.dismiss();
                break;
            }
            case 53:
                // Opens the page menu with the content frame width as the horizontal offset and 0
                // as the vertical one.
                BrowserUtils.showPageMenu(view, false, BrowserViews.contentFrame.getWidth(), 0);
                break;
            case 5001:
                // Loads command 7 in the current tab, the same page shown after a bookmark import.
                if (tab != null) tab.loadUrl(StartPageBuilder.buildCommandUrl(7, null));
                BrowserViews.contextView.dismiss();
                break;
        }
    }

    /**
     * The listed keys open their target in a new tab from newTab(true) and consume the long press
     * by returning true, even when no tab is returned. Keys 38 and 39 act through the tab manager
     * rather than the new tab. All other keys return false.
     */
    @Override
    public boolean onRowLongClick(View view, RowItem item) {
        // Stays false for every key not listed below, so those long presses are not consumed.
        boolean open = false;

        switch (item.key) {
            case 6:
            case 7:
            case 8:
            case 38:
            case 39:
            case 41:
            case 5001: {
                // Uses the same newTab(true) flag as key 23; each key then loads the same target
                // its short click would, but into this new tab.
                final TabController tab = BrowserSettings.tabManager.newTab(true);
                if (tab != null) {
                    if (item.key == 7) {
                        if (new File(BrowserSettings.lastDirectory).exists()) {
                            tab.loadUrl(StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(BrowserSettings.lastDirectory)));
                        }
                        else {
                            tab.loadUrl(StartPageBuilder.buildCommandUrl(5, "/"));
                        }
                    }
                    else if (item.key == 8) {
                        tab.loadUrl(StartPageBuilder.buildCommandUrl(8, null));
                    }
                    else if (item.key == 5001) {
                        tab.loadUrl(StartPageBuilder.buildCommandUrl(7, null));
                    }
                    else if (item.key == 38) {
                        BrowserSettings.tabManager.goHome();
                    }
                    else if (item.key == 39) {
                        BrowserSettings.tabManager.loadUrlInTab("file:///android_asset/help.html");
                    }
                    else if (item.key == 6) {
                        tab.loadUrl(StartPageBuilder.buildCommandUrl(3, null));
                    }
                    else if (item.key == 41) {
                        final File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        tab.loadUrl(StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(file.getPath())));
                    }
                    // The context view closes only when a new tab was returned.
                    BrowserViews.contextView.dismiss();
                }
                // Set after the tab check, so the press counts as handled even when no tab could
                // be created.
                open = true;
                break;
            }
        }

        return open;
    }
}
