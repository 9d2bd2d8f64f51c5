/*
 * Checks both launch kinds of Start.launchIntent through BrowserTest.start: an empty URL opens a
 * single tab on index.html, written to the app's files directory, with args=7 in its query, and a
 * given URL opens just that page in one tab.
 */
package app.mRelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

public class StartTest extends BrowserTest {

    @Test
    public void mainOpensOneTabWithTheBookmarksPage() {
        start("");
        assertEquals(1, BrowserSettings.tabManager.getTabCount());
        assertTrue(loadedUrl(), loadedUrl().startsWith("file:///data/data/sui.mRelease/files/index.html?args=7"));
        assertTrue(new File(main.getFilesDir(), "index.html").length() > 0);
        assertEquals(1, BrowserViews.tabView.getTabSize());
    }

    @Test
    public void viewOpensTheUrlInATab() {
        start("http://www.example.com/");
        assertEquals(1, BrowserSettings.tabManager.getTabCount());
        assertEquals("http://www.example.com/", loadedUrl());
    }
}
