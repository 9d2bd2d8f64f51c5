/*
 * Drives each local page as a user would, through the same entry points the HTML uses. The shared
 * static helpers send commands to the "xScope" JavaScript interface, report page loads to the
 * WebView client, tap links through the page mask, and pick rows from floating menus and buttons
 * from dialogs. After each step they run the main looper and mark every pending load as finished,
 * so that index.html holds the freshly rendered page. page() then reads that file and fails if any
 * placeholder is left. The tests check the rendered markup, the static fields of BrowserSettings
 * and the bookmark store, with the store's singleton cleared around each test.
 */
package app.mRelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sui.mRelease.dualpager.SplitViewPager;
import sui.mRelease.myViews.ContextView;
import sui.mRelease.myViews.JavaScriptInterface;
import sui.mRelease.myViews.RowItem;
import sui.mRelease.myViews.ZoomWebView;

/** The local pages (bookmarks, history, files, import/export, settings, help) driven through the xScope bridge. */
public class PagesTest extends BrowserTest {

    /**
     * Runs before and after each test, so every test starts with a newly built, empty bookmark
     * store.
     */
    @Before
    @After
    public void freshBookmarks() {                    // the bookmark store is a static singleton
        ReflectionHelpers.setStaticField(BookmarkManager.class, "instance", null);
    }

    /** The rendered page the current tab shows (index.html in the app's files). */
    static String page() throws Exception {
        // Reads the page from index.html in the activity's files directory, which is what the tab
        // loads, so this always reflects the most recent render.
        String html = new String(Files.readAllBytes(new File(BrowserSettings.activity.getFilesDir(), "index.html").toPath()), "UTF-8");
        // Any "$" followed by lowercase letters or underscores counts as a template placeholder
        // that was never replaced. Finding one fails the calling test at once.
        Matcher left = Pattern.compile("\\$[a-z_]+").matcher(html);
        if (left.find()) fail("placeholder left: " + left.group());
        return html;
    }

    /** Lets the pages the current tab is loading finish, as the WebView reports it. */
    static void finishLoading() {
        TabController tab = BrowserSettings.tabManager.getCurrentTab();
        // Walks the tab's layer from the top child down. Each child must be a SplitViewPager, or
        // the cast throws. Each WebView is told that its last loaded URL finished, which is the
        // step the page code waits for before acting on a load.
        for (int i = tab.tabLayer.getChildCount() - 1; i >= 0; i--) {
            ZoomWebView web = ((SplitViewPager) tab.tabLayer.getChildAt(i)).getWebView();
            Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, Shadows.shadowOf(web).getLastLoadedUrl());
        }
        idle();
    }

    /** Calls the page's xScope.processCommand as its onclick / onchange does, then lets the load finish. */
    static void click(String... args) {
        ZoomWebView web = BrowserSettings.tabManager.getCurrentWebView();
        JavaScriptInterface xScope = (JavaScriptInterface) Shadows.shadowOf(web).getJavascriptInterface("xScope");
        // One argument calls the single-parameter processCommand and two call the two-parameter
        // one. Arguments past the second are ignored, and calling with none throws.
        if (args.length == 1) xScope.processCommand(args[0]);
        else xScope.processCommand(args[0], args[1]);
        // Idling first runs whatever the command posted, such as a new load, so that finishLoading
        // reports the URL the command loaded.
        idle();
        finishLoading();
    }

    /** Starts Main and touches its page. */
    void startBrowser() {
        start("");
    }

    /** Taps a link of the page: the touch goes through the page mask, then the WebView asks the client about the href. */
    static void tapLink(String href) {
        ZoomWebView web = BrowserSettings.tabManager.getCurrentWebView();
        android.view.View mask = BrowserViews.maskView;
        // Touches the centre of the mask with a down and an up 50 ms apart, so the mask sees a tap
        // before the link is handled.
        float x = mask.getWidth() / 2f, y = mask.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // Asks the client first, as a WebView does. Only when the client does not take the URL is
        // it loaded in the WebView directly.
        if (!Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href)) web.loadUrl(href);
        idle();
        finishLoading();
    }

    /** The list of the floating menu that is shown. */
    static ListView menu() {
        ContextView menus = BrowserViews.contextView;
        // The newest menu is the last LinearLayout child of the context view, and its list is that
        // layout's last child. Older children are skipped so the visible menu is found.
        for (int i = menus.getChildCount() - 1; i >= 0; i--) {
            if (menus.getChildAt(i) instanceof LinearLayout) {
                LinearLayout menu = (LinearLayout) menus.getChildAt(i);
                return (ListView) menu.getChildAt(menu.getChildCount() - 1);
            }
        }
        throw new AssertionError("no menu shown");
    }

    /** The position of the row with this key in the floating menu that is shown, or -1. */
    static int row(int key) {
        // Searches the adapter in order and returns the first row whose key matches. menu() is
        // looked up again on each pass.
        for (int i = 0; i < menu().getAdapter().getCount(); i++)
            if (((RowItem) menu().getAdapter().getItem(i)).key == key) return i;
        return -1;
    }

    /** Taps the row with this key in the floating menu that is shown. */
    static void clickRow(int key) {
        ListView list = menu();
        int i = row(key);
        assertTrue("no row " + key, i >= 0);
        // Builds a fresh row view through the adapter and clicks it with the position also used as
        // the id, the way a real tap on the list delivers it.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
        finishLoading();
    }

    /** Home (no homepage set): the bookmarks page. */
    static void home() {
        BrowserSettings.tabManager.goHome();
        idle();
        finishLoading();
    }

    /** Presses a button of the dialog that is shown. */
    static void press(int button) {
        // Uses the most recently shown dialog, so a test must press before another dialog opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        finishLoading();
    }

    static String group(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Fails the test when the regex does not match. Otherwise it returns the first capturing
        // group, which is null when that group is optional and did not take part in the match.
        assertTrue(regex, m.find());
        return m.group(1);
    }

    @Test
    public void bookmarksPageSeedsSortsAndSwitchesStyle() throws Exception {
        startBrowser();
        // An empty store shows the no-bookmark text followed by a link to command 105.
        String empty = page();                        // empty: import/export and "add popular sites"
        assertTrue(empty.contains(main.getString(R.string.no_bookmark) + "</p><p><a href=\"javascript:xScope.processCommand(105);\""));
        // Capturing the command from the page proves the empty page offers it before it is sent.
        // The test then expects five seeded bookmarks.
        click(group("(10800)", empty));
        String grid = page();
        assertEquals(5, BookmarkManager.getInstance(main).getBookmarks().size());
        assertTrue(grid.contains("<a class=\"thumb\" style=\"display:inline-block\" href=\"http://www.wikipedia.org/\">"));
        // The seeded grid starts with option 103 selected, the newest-first order checked in
        // PageRulesTest.
        assertTrue(grid.contains("<option value=\"103\" selected>"));
        // Command 229 is taken from an onclick in the grid. After it the style field reads "list"
        // and rows show full titles.
        click(group("onclick=\".*xScope.processCommand\\((229)\\)\"", grid));
        assertEquals("list", BrowserSettings.styleFavoriteList);
        assertTrue(page().contains("<div class=\"row\" style=\"display:block\"><a href=\"http://www.wikipedia.org/\">Wikipedia</a>"));

        click("101");                                  // sort select (orders: PageRulesTest)
        assertTrue(page().contains("<option value=\"101\" selected>"));
        assertEquals("title", BrowserSettings.sortFavoriteList);
    }

    @Test
    public void bookmarksPageButtonsOpenTheirPagesAndMenus() throws Exception {
        startBrowser();
        openSettings();
        // Turning the control bar off is what makes the bookmarks page render its own bar of
        // buttons, checked on the home page below.
        click("146");                       // settings: no control bar, so the bookmarks page shows its own buttons
        assertFalse(BrowserSettings.showControlBar);
        home();
        String home = page();
        assertTrue(home.contains("<div class=\"bar\" style=\"display:block\">"));
        // Each pair is a command on the home page and the page number it must load, as the args
        // value of the loaded URL. The test returns home between pairs so that the next command is
        // on the page.
        for (String[] b : new String[][] {{"118", "3"}, {"105", "10"}, {"143", "5"}}) {
            assertTrue(b[0], home.contains("processCommand(" + b[0] + ")"));
            click(b[0]);
            assertTrue(loadedUrl(), loadedUrl().contains("?args=" + b[1] + "&"));
            home();
        }
        click("144");
        // Key 9 is used only to tell that the toggle menu is the one showing.
        assertTrue(row(9) >= 0);             // the toggle menu (darken row)
        BrowserViews.contextView.dismiss();
        click("123");                       // overflow: the options menu, its "help" row opens the help page
        // Key 8 is the row openSettings uses, so its presence tells that the options menu is the
        // one showing.
        assertTrue(row(8) >= 0);
        clickRow(39);
        assertEquals("file:///android_asset/help.html", loadedUrl());
        assertTrue(home.contains("href=\"file:///android_asset/help.html\""));

        home();
        click("104");                       // search: the control bar comes in with the URL field
        // Idles the looper for two seconds of simulated time, so that delayed work after the
        // search command has run before focus is checked.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(BrowserSettings.showControlBar);
        assertTrue(BrowserViews.searchEditText.isFocused());

        click("999");
        // An unknown command number is reported in a toast instead of being ignored.
        assertEquals("find no command = 999", ShadowToast.getTextOfLatestToast());
    }

    /** Opens a web page in the current tab: the WebView reports its title, then the finished load. */
    static void visit(String url, String title) {
        BrowserSettings.tabManager.loadUrlInTab(url);
        idle();
        TabController tab = BrowserSettings.tabManager.getCurrentTab();
        // Uses the first WebView of the tab's layer when there is one, otherwise the current
        // WebView. The title and the finished load then go to the view that recorded the visit.
        ZoomWebView web = tab.tabLayer.getChildCount() > 0
                ? ((SplitViewPager) tab.tabLayer.getChildAt(0)).getWebView() : BrowserSettings.tabManager.getCurrentWebView();
        Shadows.shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    @Test
    public void historyPageGroupsStarsAndClears() throws Exception {
        startBrowser();
        visit("http://a.example/", "Alpha");
        visit("http://b.example/", "Beta");
        // Visiting the same URL twice gives it a count of 2, which is the hint the visits view
        // must show below.
        visit("http://b.example/", "Beta");
        home();
        click("118");
        String byDay = page();
        assertTrue(byDay.contains("<div class=\"section\">" + main.getString(R.string.today) + "</div>"));
        // In the day view each row starts with an HH:mm hint before its link.
        assertTrue(byDay.matches("(?s).*<span class=\"hint\">\\d\\d:\\d\\d</span> <a href=\"http://a.example/\">.*"));

        click("114");
        String byVisits = page();
        assertEquals("visits", BrowserSettings.styleHistory);
        assertTrue(byVisits.contains("<div class=\"section\">" + main.getString(R.string.visits) + "</div>"));
        assertTrue(byVisits.contains("<span class=\"hint\">2</span> <a href=\"http://b.example/\">"));

        Bookmark b = BookmarkManager.getInstance(main).findByUrl("http://b.example/");
        // Takes the entry id from the visible star of the row whose count is 2 and sends it with
        // 117, which makes that entry a bookmark.
        click("117", group("processCommand\\(117,(\\d+)\\)\" style=\"display:block\" alt=\"\"><span class=\"hint\">2<", byVisits));
        assertTrue(b.isBookmark());

        // After clearing, the page shows the empty-history text. The preferences still hold the
        // starred URL but no longer the one that was only visited.
        click(group("processCommand\\((115)\\)", byVisits));
        assertTrue(page().contains(main.getString(R.string.history_empty)));
        String slots = main.getSharedPreferences("xScope", 0).getAll().toString();
        assertFalse(slots.contains("http://a.example/"));
        assertTrue(slots.contains("http://b.example/"));
    }

    @Test
    public void filesPageListsSortsAndOpensFolders() throws Exception {
        File root = Files.createTempDirectory("pages").toFile();
        // A folder name with "+", a space and "%" checks that paths are URL-encoded in links and
        // decoded again when the folder opens.
        File odd = new File(root, "a+b %41");
        new File(odd, "sub").mkdirs();
        File pdf = new File(odd, "x.pdf");
        File txt = new File(odd, "notes.txt");
        // The sizes are chosen to show the rounding: 2500 bytes display as 2K, and 10 bytes
        // display as 1K, so a small file never shows 0K.
        Files.write(pdf.toPath(), new byte[2500]);
        Files.write(txt.toPath(), new byte[10]);
        // Calendar months start at zero, so month 2 is shown as 03 in the listing.
        pdf.setLastModified(new java.util.GregorianCalendar(2020, 2, 4, 12, 0).getTimeInMillis());
        txt.setLastModified(new java.util.GregorianCalendar(2021, 2, 4, 12, 0).getTimeInMillis());
        startBrowser();
        BrowserSettings.lastDirectory = root.getPath();
        click("143");
        String top = page();
        assertTrue(top.contains(">" + main.getString(R.string.file_root) + "</a> \\ "));
        // Taps the folder's link as rendered, so the href produced by the page is what gets
        // opened. lastDirectory must then be that folder.
        tapLink(group("<a href=\"([^\"]*)\">a\\+b %41</a>", top));
        assertEquals(odd.getPath(), BrowserSettings.lastDirectory);
        String folder = page();
        assertTrue(folder.contains("<img class=\"icon\" src=\"file:///android_asset/directory.png\" alt=\"\"></td><td><a href=\"" + StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(new File(odd, "sub").getPath())) + "\">sub</a>"));
        assertTrue(folder.contains("pdf.png\" alt=\"\"></td><td><a href=\"" + StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(pdf.getPath())) + "\">x.pdf</a></td><td>03/04/2020</td><td>2K</td>"));
        assertTrue(folder.contains("text.png\" alt=\"\"></td><td><a href=\"" + StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(txt.getPath())) + "\">notes.txt</a></td><td>03/04/2021</td><td>1K</td>"));
        assertTrue(folder.indexOf(">notes.txt<") < folder.indexOf(">x.pdf<"));

        // Each entry is a command followed by the title expected first after it. The commands are
        // captured from the first listing, so they only have to appear there. Sending 121 twice
        // flips the order. The 119 that follows keeps the flipped direction instead of resetting
        // it.
        String[][] sorts = {{"120", "x.pdf", "notes.txt"}, {"122", "x.pdf", "notes.txt"}, {"121", "notes.txt", "x.pdf"},
                {"121", "x.pdf", "notes.txt"}, {"119", "x.pdf", "notes.txt"}};
        for (String[] sort : sorts) {               // name again flips; a new key keeps the direction
            click(group("onclick=\"[^\"]*\\((" + sort[0] + ")\\)", folder));
            String sorted = page();
            assertTrue(sort[0], sorted.indexOf(">" + sort[1] + "<") < sorted.indexOf(">" + sort[2] + "<"));
        }

        // Deletes the innermost entries first, because File.delete does not remove a folder that
        // still has contents.
        for (File f : new File[] {new File(odd, "sub"), pdf, txt, odd, root}) f.delete();
        BrowserSettings.tabManager.reloadCurrent();
        idle();
        String gone = page();
        assertTrue(gone.contains(main.getString(R.string.file_not_accesible)));
        // From the not-accessible page, command 148 falls back to the filesystem root:
        // lastDirectory becomes "/" and page 5 loads with that path encoded.
        click(group("processCommand\\((148)\\)", gone));
        assertEquals("/", BrowserSettings.lastDirectory);
        assertTrue(loadedUrl().endsWith("?args=5&params=%2F"));
        assertTrue(page().contains("<div class=\"bar\"><a href=\"" + StartPageBuilder.buildCommandUrl(5, "%2F") + "\">" + main.getString(R.string.file_root) + "</a></div>"));
    }

    @Test
    public void importExportPageSavesToSdImportsBackAndOpensGoogle() throws Exception {
        File sdcard = new File("/sdcard"), saved = new File("/sdcard/xScope/xScopeBookmarks.html");
        // Records what existed beforehand, so that the finally block removes only what this test
        // created on the host.
        boolean hadSdcard = sdcard.exists(), hadFolder = saved.getParentFile().exists(), hadFile = saved.exists();
        try {
            sdcard.mkdirs();                          // the device path the code writes to
            startBrowser();
            click("10800");                           // seed popular: the bookmarks and their thumbnails
            String thumb = URLEncoder.encode("http://www.wikipedia.org/") + ".png";
            // The thumbnail file is named after the URL-encoded address. The page refers to it
            // with that name encoded a second time, because the name itself contains "%".
            assertTrue(new File("/sdcard/xScope/cache", thumb).isFile());
            assertTrue(page().contains("<img src=\"file:///sdcard/xScope/cache/" + URLEncoder.encode(thumb) + "?t="));
            click("105");
            String io = page();
            assertTrue(loadedUrl().contains("?args=10&"));

            // No browser on this host answers, so the import shows the no-browser toast, still
            // reports zero imported, and returns to the bookmarks page (7).
            click(group("\\((108)\\)", io));           // no stock browser answers on this host
            assertTrue(ShadowToast.showedToast(main.getString(R.string.dialog_body_no_stock_browser)));
            assertEquals(main.getString(R.string.t_import_success, 0), ShadowToast.getTextOfLatestToast());
            assertTrue(loadedUrl().contains("?args=7&"));
            click("105");
            ShadowToast.reset();
            click(group("\\((112)\\)", io));
            assertTrue(ShadowToast.showedToast(main.getString(R.string.dialog_body_no_stock_browser)));

            // Saving writes an HTML bookmark file under the app folder and then opens that folder
            // on the files page, where the file is listed.
            click(group("\\((111)\\)", io));           // save to SD, then the folder is listed
            assertEquals(main.getString(R.string.t_bookmarks_saved), ShadowToast.getTextOfLatestToast());
            assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("<A HREF=\"http://www.wikipedia.org/\""));
            assertEquals(StartPageBuilder.buildCommandUrl(5, URLEncoder.encode("/sdcard/xScope")), loadedUrl());
            assertTrue(page().contains(">xScopeBookmarks.html</a>"));

            click("105");
            click(group("\\((106)\\)", io));           // clear all
            assertEquals(0, BookmarkManager.getInstance(main).getBookmarks().size());
            assertTrue(page().contains("<div style=\"display:none\">"));

            // The full user path: the dialog, the files page, a tap on the saved file, then the
            // import row of its menu. It brings back the five bookmarks. An "&" in a stored URL is
            // written as "&amp;" in the href.
            click(group("\\((150)\\)", io));           // import from SD: dialog, files page, the file's menu
            assertEquals(main.getString(R.string.bookmarks_import_sd_title), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            press(DialogInterface.BUTTON_POSITIVE);
            tapLink(group("<a href=\"([^\"]*)\">xScopeBookmarks.html</a>", page()));
            clickRow(35);
            assertEquals(main.getString(R.string.t_import_success, 5), ShadowToast.getTextOfLatestToast());
            assertEquals(5, BookmarkManager.getInstance(main).getBookmarks().size());
            assertTrue(loadedUrl().contains("?args=7&"));
            assertTrue(page().contains("href=\"http://m.facebook.com/?refsrc=http%3A%2F%2Fwww.facebook.com%2F&amp;_rdr\""));

            click("105");
            // After the dialog is confirmed, the current tab loads the fixed bookmarks address.
            click(group("\\((151)\\)", io));           // import from Google opens its page in the tab
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals("https://www.google.com/bookmarks/bookmarks.html", loadedUrl());
        } finally {                                   // leave the host as it was
            // Each deletion is guarded by its flag, so a folder or file that existed beforehand is
            // left alone. Files.walk sorted in reverse lists children before their parents, so the
            // folders are empty when they are deleted.
            if (!hadFile) saved.delete();
            if (!hadFolder) Files.walk(saved.getParentFile().toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            if (!hadSdcard) sdcard.delete();
        }
    }

    @Test
    public void editBookmarkDialogRenamesAndDeletes() throws Exception {
        startBrowser();
        click("10800");
        click("105");
        // Takes the bookmark's id from the long-press handler around its title. Both the rename
        // and the delete below are sent with this id.
        String id = group("processCommand\\(107,(\\d+)\\); return true;\">Wikipedia<", page());
        click("107", id);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.edit_bookmark), Shadows.shadowOf(edit).getTitle());
        // The dialog shows the URL as its message. Its view is the text field holding the title.
        assertEquals("http://www.wikipedia.org/", Shadows.shadowOf(edit).getMessage());
        ((EditText) Shadows.shadowOf(edit).getView()).setText("Wiki");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page().contains("processCommand(107," + id + "); return true;\">Wiki</a>"));

        click("107", id);
        // The negative button removes the bookmark mark, so the entry no longer counts as a
        // bookmark and leaves the page.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(BookmarkManager.getInstance(main).findByUrl("http://www.wikipedia.org/").isBookmark());
        assertFalse(page().contains(">Wiki<"));

        // Takes the id from the star of another seeded entry. Sending 117 with it removes that
        // entry's bookmark mark.
        String engadget = group("processCommand\\(117,(\\d+)\\)\" alt=\"\"><a onclick=\"[^\"]*\">Engadget<", page());
        click("117", engadget);                        // the star
        assertFalse(BookmarkManager.getInstance(main).findByUrl("http://mobile.engadget.com/").isBookmark());
    }

    /** Opens the settings page as the user does: overflow (options) menu, "settings". */
    static String openSettings() throws Exception {
        // Goes through the overflow button and menu row 8, the path a user takes, and checks that
        // page 8 was loaded.
        BrowserViews.overflowButton.performClick();
        idle();
        clickRow(8);
        assertTrue(loadedUrl().contains("?args=8&"));
        return page();
    }

    /** Sends a command, then the page's reload (124), and returns the page rendered again. */
    static String clickAndReload(String... args) throws Exception {
        // Command 124 re-renders the page, so the returned HTML shows the state after the command,
        // not the page as it was.
        click(args);
        click("124");
        return page();
    }

    static Object setting(String field) throws Exception {
        return BrowserSettings.class.getField(field).get(null);
    }

    @Test
    public void settingsPageReadsAndWritesTheProgramsSettings() throws Exception {
        startBrowser();
        String settings = openSettings();
        String[] checkboxes = {"149 autoHideStatusBar", "152 autoHideUI", "215 swipeNavFromOnlyEdges", "216 enablePinZoom",
                "230 enablePinSwitchTabs", "231 enableDoubleTapTop", "134 loadsImagesAutomatically", "135 geolocationEnabled",
                "222 showHome", "223 showToggle", "224 showRotation", "225 showPageOptions", "226 showBack", "227 showForward",
                "145 showTabs", "146 showControlBar", "221 showScrollBars", "126 recoverIfKilled", "202 showCleanUpOptionsOnExit",
                "218 pageUserAgent"};
        // Splitting gives one more piece than there are checkboxes. Expecting length + 2 therefore
        // means exactly one checkbox beyond the listed ones.
        assertEquals(checkboxes.length + 2, settings.split("type=\"checkbox\"").length);   // and Flash (232)
        for (String box : checkboxes) {
            String cmd = box.split(" ")[0], field = box.split(" ")[1];
            // The optional "checked" group is null when the box is unchecked, so group(...) !=
            // null reads the box's state from the HTML.
            Pattern checked = Pattern.compile("(checked)? ?onclick=\"javascript:xScope.processCommand\\(" + cmd + "\\)");
            // Two passes turn each option on and back off again. The field ends where it started,
            // and both directions are checked against the page.
            for (int twice = 0; twice < 2; twice++) {  // each checkbox flips its field and shows it
                boolean before = group(checked.pattern(), page()) != null;
                String after = clickAndReload(cmd);
                // pageUserAgent is a string, so "desktop" counts as on. For every other field only
                // Boolean.TRUE does.
                boolean on = Boolean.TRUE.equals(setting(field)) || "desktop".equals(setting(field));
                assertEquals(box, !before, on);
                assertEquals(box, on, group(checked.pattern(), after) != null);
            }
        }
        String[] options = {"200 backButtonLongClick close tab", "201 backButtonLongClick exit", "203 linkLongClick show options",
                "204 linkLongClick background", "205 linkLongClick foreground", "206 volumesClick default",
                "207 volumesClick switch tabs", "208 volumesClick scroll", "209 menuButtonClick show page options",
                "210 menuButtonClick overflow", "211 menuButtonClick toggle ui", "212 menuButtonLongClick show page options",
                "213 menuButtonLongClick overflow", "214 menuButtonLongClick toggle ui"};
        for (String option : options) {
            // A limit of 3 keeps values that contain spaces, such as "close tab", in one piece.
            String[] o = option.split(" ", 3);
            assertTrue(option, clickAndReload(o[0]).contains("<option value=\"" + o[0] + "\" selected>"));
            assertEquals(option, o[2], setting(o[1]));
        }
        assertTrue(clickAndReload("228", "150").contains("<option value=\"150\" selected>150%"));
        assertEquals(150, BrowserSettings.pageTextZoom);
        // The text zoom is applied to the current WebView at once, not only stored.
        assertEquals(150, BrowserSettings.tabManager.getCurrentWebView().getSettings().getTextZoom());
        // The scale option is a factor, stored as a percent: 1.25 becomes 125. 0 turns on overview
        // mode, and -0.01 is stored as -1.
        assertTrue(clickAndReload("217", "1.25").contains("<option value=\"1.25\" selected>"));
        assertEquals(125, BrowserSettings.initialScaleInPercent);
        assertTrue(clickAndReload("217", "0").contains("<option value=\"0\" selected>"));
        assertTrue(BrowserSettings.loadsPageInOverviewMode);
        assertTrue(clickAndReload("217", "-0.01").contains("<option value=\"-0.01\" selected>"));
        assertEquals(-1, BrowserSettings.initialScaleInPercent);

        // No player is installed, so this command opens the install dialog instead of turning the
        // option on.
        click("232");                                  // Flash: no player here, so the install dialog and Flash stays off
        assertEquals("Flash Player Installation", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(BrowserSettings.flash);
    }

    @Test
    public void settingsSurviveARestartAndResetToDefaults() throws Exception {
        startBrowser();
        openSettings();
        click("221");                                  // scroll bars on
        // Text zoom 175, scale 1.5 (stored as 150) and the overflow action for the long menu press
        // are the values the restart must bring back.
        click("228", "175");
        click("217", "1.5");
        click("213");
        click(group("\\((132)\\)", page()));         // homepage dialog
        AlertDialog home = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.d_edit_homepage), Shadows.shadowOf(home).getTitle());
        assertTrue(Shadows.shadowOf(home).getMessage().toString().contains(main.getString(R.string.d_homepage_hint1)));
        ((EditText) Shadows.shadowOf(home).getView()).setText("  http://home.example/ ");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://home.example/", BrowserSettings.homepageUrl);
        assertTrue(page().contains("<div class=\"hint\">http://home.example/</div>"));

        // Pausing the activity saves the settings. The two fields are then changed in memory only,
        // so the restart has to read the saved values back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        BrowserSettings.showScrollBars = false;
        BrowserSettings.pageTextZoom = 100;
        startBrowser();                                  // a new start reads what the pause saved
        assertTrue(BrowserSettings.showScrollBars);
        assertEquals(175, BrowserSettings.pageTextZoom);
        assertEquals(150, BrowserSettings.initialScaleInPercent);
        assertEquals("overflow", BrowserSettings.menuButtonLongClick);
        // With a homepage set, starting loads it instead of the bookmarks page.
        assertEquals("http://home.example/", loadedUrl());

        openSettings();
        // Reset restores the defaults and shows a toast. The homepage becomes empty, and the page
        // names the bookmarks page as home again.
        click(group("\\((131)\\)", page()));         // reset to defaults
        assertEquals(main.getString(R.string.setting_reset_to_default), ShadowToast.getTextOfLatestToast());
        assertFalse(BrowserSettings.showScrollBars);
        assertEquals(100, BrowserSettings.pageTextZoom);
        assertEquals("", BrowserSettings.homepageUrl);
        assertTrue(page().contains("<div class=\"hint\">" + main.getString(R.string.bookmarks) + "</div>"));
    }

    @Test
    public void settingsPageShowsDefaultBrowserAndAbout() throws Exception {
        startBrowser();
        String settings = openSettings();
        assertTrue(settings.contains("<div class=\"row\" style=\"display:block\"><a class=\"button ctl\" onclick=\"javascript:xScope.processCommand(125); return true;\">"));
        assertTrue(settings.contains("vertical-align:middle;\"/>&nbsp;" + main.getString(R.string.app_name) + "</div>"));
        assertTrue(settings.contains("<div class=\"row\">" + main.getString(R.string.setting_version) + ": 1.0<div class=\"hint\"></div></div>"));
        assertTrue(settings.contains("<div class=\"row\" style=\"display:block\"><a class=\"button\" href=\"market://search?q=pname:sui.mRelease\">"
                + main.getString(R.string.setting_support) + "</a>"));

        // The command starts the app-details settings screen for a result with a fixed request
        // code. The result coming back reloads the current page once.
        click("125");                                  // clear default: the app-details screen, then the page reloads
        org.robolectric.shadows.ShadowActivity.IntentForResult details = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
        assertEquals("package:sui.mRelease", details.intent.getDataString());
        assertEquals(5887755, details.requestCode);
        int reloads = Shadows.shadowOf(BrowserSettings.tabManager.getCurrentWebView()).getReloadInvocations();
        Shadows.shadowOf(main).receiveResult(details.intent, android.app.Activity.RESULT_OK, null);
        idle();
        assertEquals(reloads + 1, Shadows.shadowOf(BrowserSettings.tabManager.getCurrentWebView()).getReloadInvocations());

        // With the main activity removed from the package manager there is no default left to
        // clear, so the same command starts nothing.
        Shadows.shadowOf(main.getPackageManager()).removeActivity(new ComponentName(main, Main.class));
        click("125");                                  // no default left to clear: nothing to open
        assertNull(Shadows.shadowOf(main).getNextStartedActivityForResult());
    }
}
