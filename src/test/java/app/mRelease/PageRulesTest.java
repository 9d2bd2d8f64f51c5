/*
 * Checks the rules behind the local pages that a single page visit cannot show. Each test creates
 * bookmarks or history entries directly through BookmarkManager, renders a page through the xScope
 * bridge helpers borrowed from PagesTest, and reads the order of titles from the HTML. The import
 * test feeds a hand-built bookmark file to the parser and then to the file importer. The settings
 * test round-trips every public static field of BrowserSettings. The template test renders each
 * page kind in both themes, with and without data. The bookmark store is a static singleton, so it
 * is cleared before and after every test.
 */
package app.mRelease;

import static app.mRelease.PagesTest.click;
import static app.mRelease.PagesTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The rules under the local pages: sorting, grouping by day, the import parser, the settings round trip, the templates. */
public class PageRulesTest extends BrowserTest {

    /**
     * Runs both before and after each test: nulling the static field makes the next getInstance
     * build an empty store, so bookmarks from one test cannot change the order or counts asserted
     * in another.
     */
    @Before
    @After
    public void freshBookmarks() {                    // the bookmark store is a static singleton
        ReflectionHelpers.setStaticField(BookmarkManager.class, "instance", null);
    }

    /**
     * Adds a bookmark through the store and then overwrites its creation time and visit count. The
     * sort tests need exact, distinct values for these.
     */
    private Bookmark bookmark(String title, String url, long created, int visits) {
        Bookmark b = BookmarkManager.getInstance(main).addBookmark(title, url, false);
        b.created = created;
        b.visits = visits;
        return b;
    }

    /** The order in which the titles appear on the page. */
    private static List<String> order(String page, String... titles) {
        List<String> sorted = new ArrayList<>(Arrays.asList(titles));
        // Sorts by the position of ">title<" in the HTML, so a title is matched only as whole
        // element text. A title that is absent has index -1 and sorts first, which makes the
        // expected list fail to match. Both indexes are at least -1 and below the page length, so
        // the subtraction cannot overflow.
        sorted.sort((a, b) -> page.indexOf(">" + a + "<") - page.indexOf(">" + b + "<"));
        return sorted;
    }

    @Test
    public void bookmarksSortByCreatedTitleOrVisitsAndShortenGridTitles() throws Exception {
        start("");
        bookmark("beta", "http://b.example/", 3000, 1);
        bookmark("Alpha", "http://a.example/", 1000, 7);
        bookmark("Gamma with a long title", "http://g.example/", 2000, 3);
        // Creation times are beta 3000, Gamma 2000, Alpha 1000, so newest first gives beta, Gamma,
        // Alpha. In the grid the long title is cut to its first 16 characters followed by "...".
        click("103");
        assertEquals(Arrays.asList("beta", "Gamma with a lon...", "Alpha"), order(page(), "Alpha", "beta", "Gamma with a lon..."));
        // Alpha, beta, Gamma is only the title order if case is ignored: by character codes alone
        // "beta" would come after "Gamma".
        click("101");
        assertEquals(Arrays.asList("Alpha", "beta", "Gamma with a lon..."), order(page(), "Alpha", "beta", "Gamma with a lon..."));
        // Visits are Alpha 7, Gamma 3, beta 1, so the expected list is highest count first.
        click("102");
        assertEquals(Arrays.asList("Alpha", "Gamma with a lon...", "beta"), order(page(), "Alpha", "beta", "Gamma with a lon..."));
        click("229");                                  // the list shows the whole title
        assertTrue(page().contains("<a href=\"http://g.example/\">Gamma with a long title</a>"));
    }

    @Test
    public void historyGroupsByDayNewestFirstOrByVisits() throws Exception {
        start("");
        // Anchoring "now" at noon keeps the one-minute offsets below on the same calendar day.
        // Without it, a run just after midnight would split "Mail" or "Older" into another day
        // group.
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        noon.set(java.util.Calendar.MINUTE, 0);
        long now = noon.getTimeInMillis(), day = 24 * 3600 * 1000L;
        BookmarkManager bm = BookmarkManager.getInstance(main);
        bm.addVisit("Old", "http://old.example/", 0).lastVisited = now - 3 * day;
        bm.addVisit("Older", "http://older.example/", 0).lastVisited = now - 3 * day - 60000;
        bm.addVisit("New", "http://new.example/", 0).lastVisited = now;
        Bookmark often = bm.addVisit("Mail", "mailto:x@example.com", 0);
        often.lastVisited = now - 60000;
        often.visits = 9;
        // Loads page 3 through its command URL instead of a click, then reports the load as
        // finished so that index.html is written.
        BrowserSettings.tabManager.getCurrentTab().loadUrl(StartPageBuilder.buildCommandUrl(3, null));
        PagesTest.finishLoading();
        String byDay = page();
        String oldDay = new SimpleDateFormat("MMM dd").format(new Date(now - 3 * day));
        // New (now) comes before Mail (now minus one minute), and Old (three days back) before
        // Older (one minute earlier still). So entries are newest first, both within a day and
        // across days.
        assertEquals(Arrays.asList("New", "Mail", "Old", "Older"), order(byDay, "Old", "Older", "New", "Mail"));
        // The day heading for the older group sits after today's last row and before that group's
        // first row.
        assertTrue(byDay.indexOf(">Mail<") < byDay.indexOf(">" + oldDay + "<"));
        assertTrue(byDay.indexOf(">" + oldDay + "<") < byDay.indexOf(">Old<"));
        assertTrue(byDay.contains("<div class=\"section\">" + oldDay + "</div><hr/>\n<hr style=\"display:none\">"));
        assertTrue(byDay.contains("<hr style=\"display:block\">\n<div class=\"row\"><img class=\"star\" src=\"file:///android_asset/star_off.png\""));
        // In the day view each row's hint is the HH:mm time of its last visit, and it comes just
        // before the link.
        assertTrue(byDay.contains("style=\"display:none\" alt=\"\"><span class=\"hint\">" + new SimpleDateFormat("HH:mm").format(new Date(now - 60000)) + "</span> <a href=\"mailto:x@example.com\">"));

        click("114");
        String byVisits = page();
        // Splitting on the section div gives one more piece than there are headings, so exactly
        // one heading is shown in the visits view.
        assertEquals(1, byVisits.split("<div class=\"section\">").length - 1);
        assertEquals("Mail", order(byVisits, "Old", "Older", "New", "Mail").get(0));
        // In the visits view the hint shows the visit count (9) instead of a time.
        assertTrue(byVisits.contains("<span class=\"hint\">9</span>"));
    }

    /**
     * Covers the cases a real export contains: entities in the URL and the text, a script link, a
     * single-quoted attribute with a nested tag, an unquoted href with empty text, an anchor with
     * no href, and an anchor whose attributes and text span two lines.
     */
    private static final String CHROME = "<!DOCTYPE NETSCAPE-Bookmark-file-1>\n"
            + "<!-- This is an automatically generated file. -->\n"
            + "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n<DL><p>\n"
            + "    <DT><H3 ADD_DATE=\"1600000000\" PERSONAL_TOOLBAR_FOLDER=\"true\">Bookmarks bar</H3>\n    <DL><p>\n"
            + "        <DT><A HREF=\"https://news.example.com/?a=1&amp;b=2\" ADD_DATE=\"1600000001\" ICON=\"data:image/png;base64,iVBORw0KGgo=\">News &amp; &quot;Views&quot; &lt;daily&gt;</A>\n"
            + "        <DT><A HREF=\"javascript:alert('x')\">Bookmarklet</A>\n"
            + "        <DT><a href='http://single.example/'>Single <b>quoted</b></a>\n"
            + "        <DT><A HREF=http://bare.example/ ADD_DATE=\"1\"></A>\n"
            + "        <DT><A NAME=\"anchor\">No href</A>\n"
            + "    </DL><p>\n"
            + "    <DT><A HREF=\"http://multi.example/\"\n LAST_MODIFIED=\"2\">Two\nlines</A>\n"
            + "</DL><p>\n";

    @Test
    public void importParserReadsRealBookmarkFiles() throws Exception {
        start("");
        BookmarkManager bm = BookmarkManager.getInstance(main);
        List<String> parsed = new ArrayList<>();
        for (Object o : bm.parseImport(CHROME)) parsed.add(((Bookmark) o).title + " | " + ((Bookmark) o).url);
        // Entities are decoded, inner tags are stripped, empty text falls back to the URL, and the
        // anchor without href is dropped. The newline inside the last title is kept when the
        // parser gets the text whole.
        assertEquals(Arrays.asList(
                "News & \"Views\" <daily> | https://news.example.com/?a=1&b=2",
                "Bookmarklet | javascript:alert('x')",
                "Single quoted | http://single.example/",
                "http://bare.example/ | http://bare.example/",
                "Two\nlines | http://multi.example/"), parsed);

        File file = Files.createTempFile("bookmarks", ".html").toFile();
        Files.write(file.toPath(), CHROME.getBytes("UTF-8"));
        bm.importFile(file);                           // the file's lines are joined; only http / file links are kept
        // The toast reports the 5 parsed entries, while the store keeps 4: the script link is
        // counted but not stored.
        assertEquals(main.getString(R.string.t_import_success, 5), ShadowToast.getTextOfLatestToast());
        assertEquals(4, bm.getBookmarks().size());
        // Because the file's lines are joined with nothing between them, the two-line title loses
        // its line break.
        assertEquals("Twolines", bm.findByUrl("http://multi.example/").title);
        assertFalse(bm.containsUrl("javascript:alert('x')"));

        File missing = new File(file.getPath() + ".gone");
        // A file that does not exist is reported by a toast naming the file.
        bm.importFile(missing);
        assertEquals(main.getString(R.string.t_import_html_fail_success, missing.getName()), ShadowToast.getTextOfLatestToast());
        file.delete();
    }

    @Test
    public void settingsSaveAndLoadEveryStoredField() throws Exception {
        start("");
        Object[][] fields = {{"pageTextZoom", 125}, {"geolocationEnabled", false}, {"loadsImagesAutomatically", false},
                {"darkenEnabled", true}, {"incognito", true}, {"flash", false}, {"flashAuto", true},
                {"loadsPageInOverviewMode", true}, {"adBlocking", true}, {"pageUserAgent", "desktop"}, {"blockedCount", 42L},
                {"recoverIfKilled", false}, {"screenAlwaysOn", true}, {"autoHideStatusBar", false}, {"autoHideUI", false},
                {"homepageUrl", "http://home.example/"}, {"lastDirectory", "/tmp/"}, {"styleFavoriteList", "list"},
                {"sortFavoriteList", "visits"}, {"fileSort", "size"}, {"fileSortDescending", true}, {"styleHistory", "visits"},
                {"showControlBar", false}, {"showTabs", false}, {"useWallpaper", true}, {"backButtonLongClick", "close tab"},
                {"showCleanUpOptionsOnExit", false}, {"linkLongClick", "background"}, {"volumesClick", "scroll"},
                {"menuButtonClick", "overflow"}, {"menuButtonLongClick", "toggle ui"}, {"swipeNavFromOnlyEdges", true},
                {"enablePinZoom", false}, {"enablePinSwitchTabs", false}, {"enableDoubleTapTop", false},
                {"initialScaleInPercent", 80}, {"showScrollBars", true}, {"showHome", false}, {"showToggle", true},
                {"showRotation", true}, {"showPageOptions", false}, {"showBack", true}, {"showForward", true},
                {"orientation", 1}, {"installFlashReminded", true}};
        // Writes every listed public static field through reflection. The values are chosen to
        // differ from the defaults so that load has to restore them.
        for (Object[] f : fields) BrowserSettings.class.getField((String) f[0]).set(null, f[1]);
        BrowserSettings.saveSettings();
        // An extra key in the same preferences file checks that loading tolerates keys it does not
        // know.
        main.getSharedPreferences("xScope", 0).edit().putString("unrelated", "x").commit();
        // Resets each field to a value different from the saved one. The (Object) casts keep the
        // conditional typed as Object: without them, Long and Integer operands would be
        // numerically promoted to long, and setting an int field would then fail.
        for (Object[] f : fields) BrowserSettings.class.getField((String) f[0]).set(null, f[1] instanceof String ? "" : f[1] instanceof Boolean ? !(Boolean) f[1] : f[1] instanceof Long ? (Object) 0L : (Object) 0);
        BrowserSettings.loadSettings();
        // assertEquals compares the boxed values with equals, so a field must come back with both
        // the same value and the same wrapper type (for example Long for blockedCount).
        for (Object[] f : fields) assertEquals((String) f[0], f[1], BrowserSettings.class.getField((String) f[0]).get(null));
    }

    @Test
    public void bothTemplatesRenderEveryPageKindWithNoPlaceholderLeft() throws Exception {
        // A folder holding one three-byte zip gives the files page exactly one row to render when
        // it is filled.
        File folder = Files.createTempDirectory("tpl").toFile();
        Files.write(new File(folder, "a.zip").toPath(), new byte[3]);
        start("");
        for (boolean dark : new boolean[] {false, true}) {
            // Each theme pass starts from an empty store, so the first inner pass really renders
            // the empty pages.
            freshBookmarks();
            BrowserSettings.setDarken(dark);
            for (boolean filled : new boolean[] {false, true}) {
                if (filled) BrowserUtils.addDefaultBookmarks();
                for (int id : new int[] {7, 3, 10, 8, 5}) {
                    // The empty pass points page 5 at a folder that does not exist, so the "not
                    // accessible" layout is rendered too.
                    StartPageBuilder.openPage(main, id, java.net.URLEncoder.encode(filled ? folder.getPath() : "/no/such/folder"));
                    String html = page();                // fails on any $placeholder left
                    // The dark background colour must appear exactly when darkening is on, on
                    // every page kind.
                    assertEquals(id + " " + dark, dark, html.contains("background:#121212"));
                    assertTrue(id + " " + dark, html.endsWith("</body>\n</html>\n"));
                    // The zip row appears only on the files page (5) and only for the existing
                    // folder.
                    assertEquals(filled && id == 5, html.contains("src=\"file:///android_asset/zip.png\" alt=\"\"></td><td><a href="));
                }
            }
        }
        // Settings are static and outlive the test, so darkening is turned off again for the tests
        // that follow.
        BrowserSettings.setDarken(false);
        new File(folder, "a.zip").delete();
        folder.delete();
    }
}
