package app.mRelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sui.mRelease.myViews.JavaScriptInterface;
import sui.mRelease.myViews.RowItem;

/** Each floating menu opened where its user opens it, its rows tapped, the result read back. */
public class MenusTest extends MenuDriver {

    static final String PAGE = "http://www.example.com/";

    /**
     * The clear-data test puts a proxy into WebViewFactory.sProviderInstance whose methods, apart
     * from getGeolocationPermissions, all return null. Setting the field back to null keeps later
     * WebView work from getting that proxy.
     */
    @After
    public void restoreWebViewFactory() {
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(WebView.class.getClassLoader(), "android.webkit.WebViewFactory"),
                "sProviderInstance", null);
    }

    /**
     * The start-page command url for an id, built with null params, as the menus load it.
     */
    static String command(int id) {
        return StartPageBuilder.buildCommandUrl(id, null);
    }

    /**
     * Row 1 of the page menu carries a RowItem tag; its icon resource shows whether the page is
     * bookmarked (star on or off).
     */
    static int star() {
        return ((RowItem) row(1).getTag()).iconResource;
    }

    /**
     * Sharing starts a chooser; this checks that the next started activity is one and returns the
     * intent wrapped inside it.
     */
    Intent shared() {
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The one download queued, as the DownloadManager holds it. */
    Uri downloaded() {
        ShadowDownloadManager downloads = Shadows.shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The request is looked up by the id of the first DownloadItem in main.downloads, so it
        // must be the item the app recorded, not just any request.
        return Shadows.shadowOf(downloads.getRequest(((DownloadItem) main.downloads.get(0)).id)).getUri();
    }

    /**
     * The files page html the app writes to its files folder, read back to check that it was
     * regenerated after a change.
     */
    String filesHtml() throws Exception {
        return new String(Files.readAllBytes(new File(main.getFilesDir(), "index.html").toPath()));
    }

    @Test
    public void pageMenuBookmarksThePageThenUnbookmarksIt() {
        start(PAGE);
        click(BrowserViews.pageOptionsButton);
        // Menu id 3 is the page menu, which the page-options button opens.
        assertEquals(3, menuId());
        assertEquals(R.drawable.menu_star_off, star());

        tap(1);
        assertTrue(BrowserUtils.isBookmarked(PAGE));
        assertEquals(R.drawable.menu_star_on, star());
        assertEquals(main.getString(R.string.edit_bookmark), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answerDialog("Example");
        assertEquals("Example", BookmarkManager.getInstance(main).findByUrl(PAGE).title);
        assertNull(menuList());
        assertEquals(ThemeResources.aboutHighlightIcon, BrowserViews.pageOptionsButton.getDrawable());

        click(BrowserViews.pageOptionsButton);
        assertEquals(R.drawable.menu_star_on, star());
        // The earlier dialog is cleared so the null check proves the second tap opened none.
        ShadowAlertDialog.reset();
        tap(1);
        assertFalse(BrowserUtils.isBookmarked(PAGE));
        assertEquals(R.drawable.menu_star_off, star());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pageMenuSharesFindsCopiesAndClosesTheTab() {
        start(PAGE);
        BrowserSettings.tabManager.newTab(true).loadUrl("http://www.example.org/");
        finishLoads();
        WebView page = BrowserSettings.tabManager.getCurrentWebView();

        click(BrowserViews.pageOptionsButton);
        tap(2);
        Intent share = shared();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://www.example.org/", share.getStringExtra(Intent.EXTRA_TEXT));

        // A menu key press opens the same page menu (id 3) as the page-options button, which is
        // what the default menuButtonClick setting gives.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle();
        assertEquals(3, menuId());
        // The engine is spied on before the tap so that the find row's call to showFindDialog is
        // recorded.
        spyEngine();
        tap(3);
        assertTrue(engineCalls.contains("showFindDialog"));

        click(BrowserViews.pageOptionsButton);
        // Copy (24) puts the current url on the clipboard and shows a toast naming it.
        tap(24);
        assertEquals("http://www.example.org/", clipboard().toString());
        assertEquals(main.getString(R.string.t_copied_text, "http://www.example.org/"), ShadowToast.getTextOfLatestToast());

        click(BrowserViews.pageOptionsButton);
        // Close tab (16) leaves one tab and a different current page.
        tap(16);
        assertEquals(1, BrowserSettings.tabManager.getTabCount());
        assertNotEquals(page, BrowserSettings.tabManager.getCurrentWebView());
    }

    @Test
    public void optionsMenuOpensEachPageHereOrInANewTab() {
        start(PAGE);
        BrowserSettings.homepageUrl = "http://home.example.com/";
        BrowserSettings.lastDirectory = main.getCacheDir().getPath();
        Object[][] targets = {
                {38, "http://home.example.com/"}, {5001, command(7)}, {6, command(3)},
                {7, filesPage(main.getCacheDir())}, {8, command(8)}, {39, "file:///android_asset/help.html"}};
        for (Object[] target : targets) {
            click(BrowserViews.overflowButton);
            tap((Integer) target[0]);
            finishLoads();
            assertEquals(target[1], loadedUrl());
        }
        click(BrowserViews.overflowButton);
        tap(5);
        assertEquals(2, menuId());
        click(BrowserViews.overflowButton);
        tap(40);
        assertEquals("41 42", rows());

        click(BrowserViews.overflowButton);
        // longTap returns true, which shows the long tap was taken by the row rather than ignored.
        assertTrue(longTap(6));
        finishLoads();
        assertEquals(2, BrowserSettings.tabManager.getTabCount());
        assertEquals(1, BrowserSettings.tabManager.getCurrentIndex());
        assertEquals(command(3), loadedUrl());
    }

    @Test
    public void optionsMenuGoesForwardAndShowsThePageOptions() {
        start(PAGE);
        BrowserSettings.showForward = true;
        BrowserSettings.showPageOptions = false;
        BrowserSettings.tabManager.loadUrlInTab("http://www.example.com/next");
        finishLoads();
        // Going back with the button gives the page a forward entry for row 50 to use.
        click(BrowserViews.backButton);
        assertEquals(PAGE, loadedUrl());

        click(BrowserViews.overflowButton);
        tap(50);
        assertEquals("http://www.example.com/next", loadedUrl());
        click(BrowserViews.overflowButton);
        // After going forward there is no next page, so forward is listed as inactive (-50). Row
        // 53 comes first.
        assertTrue(rows().startsWith("53 -50 "));
        tap(53);
        assertEquals(3, menuId());
    }

    @Test
    public void toggleMenuAppliesEachSwitchToEveryTab() {
        start(PAGE);
        BrowserSettings.tabManager.newTab(true).loadUrl("http://www.example.org/");
        finishLoads();
        List<WebView> pages = new ArrayList<>();
        pages.add(BrowserSettings.tabManager.getTab(0).getCurrentWebView());
        pages.add(BrowserSettings.tabManager.getTab(1).getCurrentWebView());

        click(BrowserViews.menuButton);
        assertEquals(2, menuId());
        // With no player installed, flipping flash on shows the Flash Player installation dialog
        // and the flash setting stays false, even though the switch shows checked.
        assertTrue(flip(13).isChecked());
        assertEquals("Flash Player Installation", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(BrowserSettings.flash);

        click(BrowserViews.menuButton);
        // Flips several switches in one menu. Row 9 is darken and row 12 is ad blocking; between
        // them the others turn on portrait lock, incognito, keep-screen-on, images off and a
        // desktop agent. Plugins stay OFF because flash was never enabled.
        for (int key : new int[] {9, 10, 11, 12, 36, 14, 1501}) {
            flip(key);
        }
        assertTrue(BrowserSettings.darkenEnabled);
        // The darken script is loaded into the second tab too, not only the one in front.
        assertEquals(BrowserSettings.darkenScript, Shadows.shadowOf(pages.get(1)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertTrue(BrowserSettings.incognito);
        assertTrue(BrowserSettings.adBlocking);
        assertTrue(BrowserViews.maskView.getKeepScreenOn());
        for (WebView page : pages) {
            WebSettings settings = page.getSettings();
            assertEquals(WebSettings.PluginState.OFF, settings.getPluginState());
            assertFalse(settings.getLoadsImagesAutomatically());
            assertTrue(settings.getUserAgentString(), settings.getUserAgentString().contains("Macintosh"));
        }

        // A page opened after darkening is drawn with the darken background colour.
        WebView next = PageEventsTest.followTappedLink("http://www.example.org/next");
        assertEquals(BrowserSettings.darkenBackgroundColor, Shadows.shadowOf(next).getBackgroundColor());
        click(BrowserViews.menuButton);
        // darkenTime is read before switching off so that the added time can be measured.
        long darkened = BrowserSettings.darkenTime;
        ReflectionHelpers.setStaticField(BrowserSettings.class, "darkenStartTime", System.currentTimeMillis() - 300000);   // darkened 5 minutes ago
        assertFalse(flip(9).isChecked());
        assertTrue(BrowserSettings.darkenTime >= darkened + 300000);   // counted up to the switch-off
        assertEquals(Color.WHITE, Shadows.shadowOf(next).getBackgroundColor());   // darken off: no black page left
    }

    @Test
    public void rotationButtonLocksThenFreesTheOrientation() {
        start(PAGE);
        click(BrowserViews.rotationButton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(R.drawable.portrait_pressed, Shadows.shadowOf(BrowserViews.rotationButton.getDrawable()).getCreatedFromResId());
        click(BrowserViews.rotationButton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
        assertEquals(R.drawable.menu_rotation, Shadows.shadowOf(BrowserViews.rotationButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void linkMenuSavesTheImageAndOpensTheLinkInABackgroundOrNewTab() {
        start(PAGE);
        String link = "http://www.example.com/a.html";
        longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://img.example.com/i.png", link, "A");
        tap(25);
        // The download queued is the image source, not the link target.
        assertEquals(Uri.parse("http://img.example.com/i.png"), downloaded());
        assertEquals(main.getString(R.string.t_download_started), ShadowToast.getTextOfLatestToast());

        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, link, "A");
        tap(52);
        assertEquals(2, BrowserSettings.tabManager.getTabCount());
        assertEquals(0, BrowserSettings.tabManager.getCurrentIndex());
        assertEquals(link, Shadows.shadowOf(BrowserSettings.tabManager.getTab(1).getCurrentWebView()).getLastLoadedUrl());
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, link, "A");
        tap(23);
        assertEquals(3, BrowserSettings.tabManager.getTabCount());
        assertEquals(2, BrowserSettings.tabManager.getCurrentIndex());
        assertEquals(link, loadedUrl());
    }

    @Test
    public void imageMenuSavesTheImageAndSetsItAsWallpaper() {
        start(PAGE);
        String image = "http://img.example.com/p.jpg";
        longPress(WebView.HitTestResult.IMAGE_TYPE, image, null, null);
        tap(21);
        assertEquals(Uri.parse(image), downloaded());

        List<Runnable> started = new ArrayList<>();
        // Started tasks are only collected, not run, so the test counts one task without any image
        // being fetched.
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        longPress(WebView.HitTestResult.IMAGE_TYPE, image, null, null);
        tap(22);
        assertEquals(1, started.size());
        assertNull(menuList());
    }

    @Test
    public void phoneEmailAndMapMenusStartTheirApps() {
        start(PAGE);
        longPress(WebView.HitTestResult.PHONE_TYPE, "5551234", null, null);
        tap(17);
        assertEquals("tel:5551234", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
        longPress(WebView.HitTestResult.PHONE_TYPE, "5551234", null, null);
        tap(18);
        Intent contact = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("5551234", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        longPress(WebView.HitTestResult.EMAIL_TYPE, "me@example.com", null, null);
        tap(19);
        assertEquals("mailto:me@example.com", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
        longPress(WebView.HitTestResult.GEO_TYPE, "1 Main St", null, null);
        tap(20);
        Intent map = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=1 Main St", map.getDataString());
    }

    @Test
    public void fileMenuActsOnTheFileAndRefreshesTheFilesPage() throws Exception {
        start("");
        File dir = new File(main.getCacheDir(), "box");
        File sub = new File(dir, "inner");
        sub.mkdirs();
        File text = new File(dir, "a.txt");
        Files.write(text.toPath(), "hello".getBytes());
        File marks = new File(dir, "marks.html");
        Files.write(marks.toPath(), "<a href=\"http://mark.example.com/\">Mark</a>".getBytes());
        BrowserSettings.tabManager.loadUrlInTab(filesPage(dir));
        finishLoads();

        longPressFile(text);
        tap(27);
        // Paste into the subfolder writes a copy of a.txt, and the content check proves the bytes
        // came across.
        longPressFile(sub);
        tap(28);
        assertEquals("hello", new String(Files.readAllBytes(new File(sub, "a.txt").toPath())));

        longPressFile(dir);
        tap(34);
        answerDialog("made");
        assertTrue(new File(dir, "made").isDirectory());
        assertTrue(filesHtml().contains("made"));

        // Renaming a.txt to "inner", the name of an existing folder, must not replace that folder.
        longPressFile(text);
        tap(29);
        answerDialog("inner");                       // a folder of that name is there: the rename fails
        // Pasting again still copies a.txt, so the source was left in place by the failed rename
        // and the clipboard still points at it.
        longPressFile(new File(dir, "made"));
        tap(28);
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "made/a.txt").toPath())));   // still the copied file

        longPressFile(text);
        tap(29);
        answerDialog("b.txt");
        File renamed = new File(dir, "b.txt");
        assertTrue(renamed.exists());
        assertTrue(filesHtml().contains("b.txt"));

        longPressFile(sub);
        tap(30);
        assertFalse(sub.exists());
        assertFalse(filesHtml().contains("inner"));

        longPressFile(renamed);
        tap(33);
        assertEquals("file://" + renamed.getPath(), shared().getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Row 35 on an html file imports its links as bookmarks and then loads command page 7.
        longPressFile(marks);
        tap(35);
        finishLoads();
        assertTrue(BrowserUtils.isBookmarked("http://mark.example.com/"));
        assertEquals(command(7), loadedUrl());
    }

    @Test
    public void clearDataMenuClearsEachKindThenExits() {
        start(PAGE);
        CookieManager.getInstance().setCookie(PAGE, "a=b");
        WebViewDatabase.getInstance(main).setHttpAuthUsernamePassword("host", "realm", "me", "pw");
        BookmarkManager.getInstance(main).addVisit("Example", PAGE, System.currentTimeMillis());
        final List<String> cleared = new ArrayList<>();
        Class<?> factory = ReflectionHelpers.loadClass(WebView.class.getClassLoader(), "android.webkit.WebViewFactoryProvider");
        // Records each clearAll call, so the test can tell which row cleared location permissions
        // and how many times.
        final GeolocationPermissions locations = new GeolocationPermissions() {
            @Override
            public void clearAll() {
                cleared.add("locations");
            }
        };
        // Robolectric has no WebView factory; this one hands out the location permissions only.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(WebView.class.getClassLoader(), "android.webkit.WebViewFactory"),
                "sProviderInstance", Proxy.newProxyInstance(factory.getClassLoader(), new Class<?>[] {factory},
                        (proxy, method, args) -> method.getName().equals("getGeolocationPermissions") ? locations : null));
        // Loads command page 8, then sends command "220" through its JavaScript interface, which
        // opens the clear-data menu.
        BrowserSettings.tabManager.loadUrlInTab(command(8));
        finishLoads();
        ((JavaScriptInterface) Shadows.shadowOf(BrowserSettings.tabManager.getCurrentWebView()).getJavascriptInterface("xScope"))
                .processCommand("220");
        idle();
        assertEquals("43 44 45 46 47 48 51", rows());

        tap(43);
        assertTrue(Shadows.shadowOf(BrowserSettings.tabManager.getCurrentWebView()).wasClearCacheCalled());
        tap(44);
        assertNull(CookieManager.getInstance().getCookie(PAGE));
        tap(45);
        assertNull(WebViewDatabase.getInstance(main).getHttpAuthUsernamePassword("host", "realm"));
        // Clearing passwords (45) must not also clear form data, which has its own row (46).
        assertFalse(Shadows.shadowOf(WebViewDatabase.getInstance(main)).wasClearFormDataCalled());
        tap(46);
        assertTrue(Shadows.shadowOf(WebViewDatabase.getInstance(main)).wasClearFormDataCalled());
        tap(47);
        assertFalse(BrowserUtils.isInHistory(PAGE));
        // Clearing history (47) must leave location permissions alone.
        assertEquals("[]", cleared.toString());
        tap(48);
        assertEquals("[locations]", cleared.toString());
        for (int key : new int[] {43, 44, 45, 46, 47, 48}) {
            assertEquals(0.5f, row(key).getAlpha(), 0f);
        }
        // A new cookie set after the cookies row was used survives a second tap on that dimmed
        // row.
        CookieManager.getInstance().setCookie(PAGE, "c=d");
        tap(44);
        assertEquals("c=d", CookieManager.getInstance().getCookie(PAGE));
        // Row 51 clears locations again and removes the new cookie, so it ignores which single
        // rows are dimmed.
        tap(51);
        assertEquals("[locations, locations]", cleared.toString());
        assertNull(CookieManager.getInstance().getCookie(PAGE));
        // A second tap on row 51 clears nothing more.
        tap(51);
        assertEquals("[locations, locations]", cleared.toString());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(menuList());
        // A long back press opens the same rows as menu id 1, with exit (49) added last.
        main.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(1, menuId());
        assertEquals("43 44 45 46 47 48 51 49", rows());
        tap(49);
        assertTrue(main.isFinishing());
    }

    @Test
    public void downloadsMenuOpensTheDownloadFolderOrTheDownloadsApp() {
        start(PAGE);
        click(BrowserViews.overflowButton);
        tap(40);
        tap(41);
        finishLoads();
        assertEquals(filesPage(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)),
                loadedUrl());

        click(BrowserViews.overflowButton);
        tap(40);
        tap(42);
        Intent app = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.providers.downloads.ui.DownloadList", app.getComponent().getClassName());
    }
}
