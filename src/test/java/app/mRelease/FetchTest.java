/*
 * Checks the browser's own network fetches against a StandInServer on port 80: the rows the URL
 * field's suggestion list shows while text is typed, how a page's favicon is fetched, cached and
 * shown, and how an image becomes the wallpaper. Typing goes through type and awaitList, which
 * poll the ContextView until its list has a new adapter and its loader flag is down. AsyncTasks
 * wait in a paused executor until a test runs them. The static state of BookmarkManager,
 * ContextView and the favicon maps is reset around every test, so one test's entries never reach
 * the next.
 */
package app.mRelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.StandInServer;
import sui.mRelease.dualpager.SplitViewPager;
import sui.mRelease.myViews.ContextView;
import sui.mRelease.myViews.RowItem;
import sui.mRelease.myViews.ZoomWebView;

/** The program's own fetches, served by the stand-in: URL field suggestions, favicons, wallpaper. */
public class FetchTest extends BrowserTest {

    /**
     * Shared by all tests and started once per class. The test that stops it starts it again, so
     * later tests always find it running.
     */
    private static StandInServer server;
    /** FaviconDownloadTask and WallpaperTask run here when the test says so. */
    private final PausedExecutorService background = new PausedExecutorService();

    @BeforeClass
    public static void serve() throws Exception {
        // Port 80 is the default port of the plain http URLs the tests load.
        server = StandInServer.start(80);
    }

    @AfterClass
    public static void stopServing() {
        server.stop();
    }

    @Before
    public void fresh() throws Exception {
        // Sends every AsyncTask to the paused executor, so favicon and wallpaper work runs only
        // when a test calls background.runAll().
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Runs before start(), so the BookmarkManager built during the test reads this test's
        // preferences and not a previous one's.
        forgetStatics();
    }

    @After
    public void restore() throws Exception {
        // Waits for a suggestion loader still in flight before the statics are reset, so its
        // result arrives before the cache is cleared rather than after.
        if (BrowserViews.contextView != null) awaitLoader();
        forgetStatics();
        // The favicon maps are static as well. Clearing them keeps a later test from finding an
        // icon cached by an earlier one.
        BrowserUtils.faviconHosts.clear();
        BrowserUtils.faviconIcons.clear();
    }

    @Test
    public void typedTextShowsMatchingEntriesAndTheStandInsSuggestions() throws Exception {
        start("");
        BrowserViews.searchEditText.requestFocus();
        // awaitList(null) accepts any adapter, so this returns once the first load for the empty
        // field is done.
        assertEquals("an empty field shows none", 0, awaitList(null).getCount());
        BookmarkManager bookmarks = BookmarkManager.getInstance(main);
        // One earlier query, one history visit and one bookmark, each matching the prefix "wea".
        bookmarks.addQuery("weather", "", true);
        bookmarks.addVisit("Weather Report", "http://www.weather.com/", 1L);
        bookmarks.addBookmark("Wealth Guide", "http://www.wealth.com/", true);
        // the stand-in answers weather (already a recent query), weather forecast, weather.gov (a site)
        ListView list = type("wea");
        // Each row is its title plus the kind shown by its icon. The server's "weather" appears
        // only once, as the earlier query, so a suggestion that is already a recent query is not
        // listed twice.
        assertEquals(Arrays.asList("weather suggest", "Wealth Guide bookmark", "Weather Report history",
                "weather forecast suggest", "weather.gov browser"), rows(list));
        // Row 0's view is handed back as convertView for row 1, so the adapter must refill a
        // recycled row with the new title.
        View recycled = list.getAdapter().getView(0, null, list);
        assertEquals("Wealth Guide", BrowserViews.getTitleView((LinearLayout) list.getAdapter().getView(1, recycled, list)).getText().toString());

        BrowserViews.contextView.dismiss();   // the list goes at once and the action button refreshes again
        assertNull(list.getParent());
        assertEquals("refresh", BrowserViews.actionButton.getTag());
    }

    @Test
    public void withoutTheServerOnlyLocalMatchesShow() throws Exception {
        // Stopping the server makes the suggestion request fail. The finally block restarts it so
        // the shared server is up for the remaining tests.
        server.stop();
        try {
            start("");
            BookmarkManager.getInstance(main).addVisit("Weather Report", "http://www.weather.com/", 1L);
            // Only the local history match is listed: a failed fetch adds no rows of its own.
            assertEquals(Arrays.asList("Weather Report history"), rows(type("wea")));
        } finally {
            server = StandInServer.start(80);
        }
    }

    @Test
    public void aTextWithADotMatchesEveryPageHoldingIt() throws Exception {
        start("");
        BookmarkManager bookmarks = BookmarkManager.getInstance(main);
        bookmarks.addVisit("Example Domain", "http://www.example.com/", 1L);
        bookmarks.addVisit("Example Page", "http://www.example.com/page", 2L);
        // "e.c" sits inside both URLs rather than at their start. The visit added with 2L is
        // listed before the one added with 1L.
        assertEquals(Arrays.asList("Example Page history", "Example Domain history"), rows(type("e.c")));
    }

    @Test
    public void tappingASuggestionOpensItAndRecordsTheQuery() throws Exception {
        start("");
        ListView list = type("wea");
        // The row is found by its text, so the test does not depend on where the server's
        // suggestion lands in the list.
        int row = rows(list).indexOf("weather forecast suggest");
        // The position is passed as the item id as well.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        ZoomWebView page = ((SplitViewPager) BrowserSettings.tabManager.getCurrentTab().tabLayer.getChildAt(0)).getWebView();
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        assertEquals(BrowserUtils.toUrlOrSearch("weather forecast"), url);
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, url); // the page is done: the tab adopts it
        idle();
        assertEquals(url, loadedUrl());
        // The tapped suggestion becomes the newest recent query. It is also written to the xScope
        // preferences, where the check looks for the text followed by a newline inside the stored
        // values.
        assertEquals("weather forecast", ((Bookmark) BookmarkManager.getInstance(main).recent.get(0)).title);
        assertTrue(main.getSharedPreferences("xScope", 0).getAll().values().toString().contains("weather forecast\n"));
    }

    @Test
    public void theArrowFillsTheSuggestionIntoTheField() throws Exception {
        start("");
        ListView list = type("wea");
        LinearLayout row = (LinearLayout) list.getAdapter().getView(rows(list).indexOf("weather forecast suggest"), null, list);
        // Kept so that awaitList can tell the list rebuilt for the filled-in text from the current
        // one.
        Adapter before = list.getAdapter();
        BrowserViews.getRightImageView(row).performClick();
        assertEquals("weather forecast", BrowserViews.searchEditText.getText().toString());
        // "weather forecast" has 16 characters, so the cursor is placed at the end of the
        // filled-in text.
        assertEquals(16, BrowserViews.searchEditText.getSelectionStart());
        awaitList(before); // the filled-in text asks for its own suggestions
    }

    @Test
    public void aPagesFaviconIsFetchedCachedAndShownInTheTabBar() throws Exception {
        start("http://www.example.com/");
        ZoomWebView view = BrowserSettings.tabManager.getCurrentWebView();
        // Finishing the page queues the favicon download. runAll runs it on the paused executor,
        // and idle delivers its result on the main thread.
        Shadows.shadowOf(view).getWebViewClient().onPageFinished(view, "http://www.example.com/");
        background.runAll();
        idle();
        BitmapDrawable icon = BrowserUtils.getCachedFavicon("http://www.example.com/");
        assertNotNull(icon);
        // Compares one pixel of the served file with the middle pixel of the cached bitmap,
        // whatever size the cache gave that bitmap.
        assertEquals(served("favicon.ico").getPixel(8, 8), icon.getBitmap().getPixel(icon.getBitmap().getWidth() / 2, icon.getBitmap().getHeight() / 2));
        // drawables walks the whole tab bar, so the icon is found in whichever ImageView holds it.
        // contains uses equals, which Drawable inherits from Object, so it must be the very object
        // the cache returned.
        assertTrue(drawables(BrowserViews.tabView).contains(icon));
    }

    @Test
    public void anImageIsSetAsWallpaperFromTheImageMenu() throws Exception {
        start("http://www.example.com/");
        setAsWallpaper("http://www.example.com/wallpaper.png");
        Bitmap wallpaper = Shadows.shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // sameAs compares size, config and pixels, so the wallpaper must be the served image
        // unchanged.
        assertTrue(served("wallpaper.png").sameAs(wallpaper));
        assertNull(ShadowToast.getLatestToast()); // success is told only with "use wallpaper" on
    }

    @Test
    public void anImageTheServerLacksGivesTheFailureToast() throws Exception {
        start("http://www.example.com/");
        setAsWallpaper("http://www.example.com/missing.png");
        // No bitmap is set at all when the download fails.
        assertNull(Shadows.shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(main.getString(R.string.t_fail_change_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    /** Long-press on an image of the page, "Set as wallpaper" in its menu, then the WallpaperTask. */
    private void setAsWallpaper(String imageUrl) {
        ZoomWebView view = BrowserSettings.tabManager.getCurrentWebView();
        // The shadow's hit test result makes the long press act as if it landed on this image.
        Shadows.shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl));
        view.performLongClick();
        // the row is tapped before the looper runs: the suggestion list's dismissal refocuses the
        // URL field, whose list then closes this menu (see the report)
        ViewGroup menu = (ViewGroup) BrowserViews.contextView.getChildAt(BrowserViews.contextView.getChildCount() - 1);
        ListView items = (ListView) menu.getChildAt(menu.getChildCount() - 1);
        int row = 0;
        while (((RowItem) items.getAdapter().getItem(row)).key != 22) row++;
        items.performItemClick(items.getAdapter().getView(row, null, items), row, row);
        // The click queues the WallpaperTask on the paused executor. runAll runs it, and idle then
        // shows anything it posts back, such as the toast.
        background.runAll();
        idle();
    }

    private static Bitmap served(String file) throws Exception {
        // Reads the same file the server sends, from the www folder under the directory named by
        // the stubs.dir system property.
        try (FileInputStream in = new FileInputStream(System.getProperty("stubs.dir") + "/www/" + file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Focuses the URL field and types text into it key by key, as the keyboard does. */
    private static ListView type(String text) throws Exception {
        BrowserViews.searchEditText.requestFocus();
        // The empty field's list comes first, so the first typed key has an adapter to compare
        // against.
        ListView list = awaitList(null);
        for (char c : text.toCharArray()) {
            Adapter before = list.getAdapter();
            // Appending to the Editable fires the field's text watchers as one keystroke would.
            // Each key waits for its own new adapter before the next is typed, so loads never
            // overlap.
            BrowserViews.searchEditText.getText().append(String.valueOf(c));
            list = awaitList(before);
        }
        return list;
    }

    /** The suggestion list once it shows other rows than before and its loader thread is done (bounded). */
    private static ListView awaitList(Adapter before) throws Exception {
        // 2000 rounds of 10 ms give the 20 s bound in the message below.
        for (int i = 0; i < 2000; i++) {
            idle();
            View child = BrowserViews.contextView.getChildAt(0);
            // The list is taken only once loading() is also false, so rows from the background
            // loader are already in it.
            if (child instanceof ListView && ((ListView) child).getAdapter() != null
                    && ((ListView) child).getAdapter() != before && !loading()) return (ListView) child;
            Thread.sleep(10);
        }
        throw new AssertionError("no suggestions within 20 s");
    }

    private static void awaitLoader() throws Exception {
        // Gives up quietly after the same 20 s, since it only runs during cleanup.
        for (int i = 0; i < 2000 && loading(); i++) Thread.sleep(10);
    }

    private static boolean loading() throws Exception {
        // Reads ContextView's private flag by reflection on the one shared instance held in
        // BrowserViews.
        Field f = ContextView.class.getDeclaredField("loadingInBackground");
        f.setAccessible(true);
        return f.getBoolean(BrowserViews.contextView);
    }

    /** Each row as its title and the kind its icon shows (ic_search_category_KIND). */
    private List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
            // The icon's resource id comes from the shadow of its background drawable. Its entry
            // name minus the common prefix is the kind, so ic_search_category_history gives
            // "history".
            int icon = Shadows.shadowOf(BrowserViews.getIconView(row).getBackground()).getCreatedFromResId();
            rows.add(BrowserViews.getTitleView(row).getText() + " "
                    + main.getResources().getResourceEntryName(icon).replace("ic_search_category_", ""));
        }
        return rows;
    }

    private static List<Drawable> drawables(View view) {
        List<Drawable> found = new ArrayList<>();
        // Depth first: a view that is both an ImageView and a ViewGroup adds its own drawable,
        // then its children's.
        if (view instanceof ImageView) found.add(((ImageView) view).getDrawable());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(drawables(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    /** BookmarkManager's instance and the suggestion cache are static: each test starts from its fresh preferences. */
    private static void forgetStatics() throws Exception {
        Field instance = BookmarkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field null, the next getInstance builds a new manager from the current
        // preferences.
        instance.set(null, null);
        Field cache = ContextView.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
