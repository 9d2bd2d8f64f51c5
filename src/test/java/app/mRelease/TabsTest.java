/*
 * Drives the tab bar, page menu, tab history list and bars of a running Main through the helpers
 * of TabsTestBase. The tab bar's parts are found by child position and by its private fields, so a
 * change to its layout breaks these helpers at run time, not at compile time. Tests click or send
 * events, then call frames or idle so that animations and posted work finish before the asserts.
 * restore undoes the static state some tests change, since those statics outlive a single test.
 */
package app.mRelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

public class TabsTest extends TabsTestBase {

    /**
     * BrowserUtils and BrowserSettings keep static state, so favicons added or a hidden control
     * bar would otherwise carry over into later tests in the same JVM.
     */
    @After
    public void restore() {
        BrowserUtils.faviconHosts.clear();
        BrowserUtils.faviconIcons.clear();
        BrowserSettings.showControlBar = true;
    }

    private static ViewGroup tabFrame() {
        return (ViewGroup) BrowserViews.tabView.getChildAt(0);
    }

    private static View plusButton() {
        // The plus button is the second child of the next-to-last child of the tab frame.
        return ((ViewGroup) tabFrame().getChildAt(tabFrame().getChildCount() - 2)).getChildAt(1);
    }

    /** The body of tab i in the tab bar: icon, title, progress badge, close button. */
    private static ViewGroup tabBody(int i) {
        // The private field tabs is read by name; renaming it in the tab bar fails here only when
        // the test runs.
        ArrayList<ViewGroup> tabViews = ReflectionHelpers.getField(BrowserViews.tabView, "tabs");
        return (ViewGroup) ((ViewGroup) tabViews.get(i).getChildAt(1)).getChildAt(0);
    }

    private static String tabTitle(int i) {
        return ((TextView) tabBody(i).getChildAt(1)).getText().toString();
    }

    @Test
    public void plusButtonOpensATabWithTheStartPageUpToTheLimit() {
        begin("");
        plusButton().performClick();
        assertEquals(2, tabs().getTabCount());
        assertEquals(1, tabs().getCurrentIndex());
        assertTrue(loadedUrl().contains("index.html?args=7"));
        assertEquals("2", BrowserViews.tabCountView.getText().toString());
        // One click made two tabs; clicks for i = 2 to 7 add six more, reaching 8, the count the
        // next click is refused at.
        for (int i = 2; i < 8; i++) plusButton().performClick();
        assertEquals(8, tabs().getTabCount());
        openPage("http://www.example.com/");
        // A page is opened first so that the tab's layer count can show whether the refused click
        // added a start page.
        int layered = tabs().getCurrentTab().tabLayer.getChildCount();
        plusButton().performClick();
        assertEquals(8, tabs().getTabCount());
        assertEquals("Too many windows", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(layered, tabs().getCurrentTab().tabLayer.getChildCount());   // a refused tab opens no start page
    }

    @Test
    public void tappingATabSwitchesToIt() {
        begin("http://a.example.com/");
        plusButton().performClick();
        // Lets the new tab's switch animation end before tab 0 is tapped.
        frames();
        tabBody(0).performClick();
        frames();
        assertEquals(0, tabs().getCurrentIndex());
        assertEquals("a.example.com/", BrowserViews.searchEditText.getText().toString());
    }

    @Test
    public void closeButtonPageMenuAndLastTabClose() {
        begin("");
        plusButton().performClick();
        plusButton().performClick();
        frames();
        // Child 3 of a tab body is its close button; this closes tab 2, the third and current tab.
        tabBody(2).getChildAt(3).performClick();
        frames();
        assertEquals(2, tabs().getTabCount());
        assertEquals(2, BrowserViews.tabView.getTabSize());

        press(KeyEvent.KEYCODE_MENU);
        // The page menu is the top child of contextView, and its row list is the menu's last
        // child.
        ViewGroup menu = (ViewGroup) BrowserViews.contextView.getChildAt(BrowserViews.contextView.getChildCount() - 1);
        ListView rows = (ListView) menu.getChildAt(menu.getChildCount() - 1);
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);   // "Close tab"
        frames();
        assertEquals(1, tabs().getTabCount());

        tabBody(0).getChildAt(3).performClick();   // the last tab: exit, through the clean-up menu
        assertEquals(1, BrowserViews.contextView.getFloatingMenuId());
        assertTrue(menuKeys().contains(49));
    }

    @Test
    public void tabBarShowsTitlesFaviconsProgressAndCount() throws Exception {
        begin("");
        // The tab bar is checked with assertSame, so it must show this very drawable object, not a
        // copy.
        BitmapDrawable icon = new BitmapDrawable(main.getResources(), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // Host and icon are added together so that they sit at the same index of their two lists.
        BrowserUtils.faviconHosts.add("b.example.com");
        BrowserUtils.faviconIcons.add(icon);
        String title = "A very long page title that goes on and on past the sixty-char limit";
        openPage("http://b.example.com/");
        shadowOf(web()).getWebChromeClient().onReceivedTitle(web(), title);
        // The title is 68 characters long; the tab shows only its first 59.
        assertEquals(title.substring(0, 59), tabTitle(0));
        assertSame(icon, ((ImageButton) tabBody(0).getChildAt(0)).getDrawable());

        // Makes the WebView report 40 as its progress, matching the progress callback sent next.
        provider(web(), 40);
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 40);
        TextView badge = (TextView) tabBody(0).getChildAt(2);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("40%", badge.getText().toString());

        // false opens the tab in the background: the current index stays 0, the count goes to 2
        // and a toast says so.
        tabs().newTab(false);
        assertEquals("2", BrowserViews.tabCountView.getText().toString());
        assertEquals(0, tabs().getCurrentIndex());
        assertEquals("New tab opened in the background", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backPastTheOldestPageShowsTheTabsHistory() {
        begin("");
        // The tab now holds five pages in order: the start page, then a, b, c and d.
        for (String p : Arrays.asList("a", "b", "c", "d")) openPage("http://" + p + ".example.com/");
        TabController tab = tabs().getCurrentTab();
        assertEquals(4, tab.getTabCount());   // the start page went into the tab's history
        for (int i = 0; i < 4; i++) press(KeyEvent.KEYCODE_BACK);
        frames();
        ListView history = tab.getHistoryList();
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(1, history.getAdapter().getCount());
        // The row view is given as null, so this relies on the click listener reading only the
        // position.
        history.performItemClick(null, 0, 0);
        frames();
        assertTrue(tabs().getCurrentUrl().contains("index.html?args=7"));
        assertEquals(0, tab.history.size());
        assertEquals(View.GONE, history.getVisibility());
    }

    @Test
    public void tappingTheActiveTabSwitchesToTheControlBarAndTheTabsButtonBack() {
        begin("");
        // The control bar is hidden first so that tapping the active tab switches to the control
        // bar instead of opening the page menu.
        BrowserSettings.showControlBar = false;
        BrowserSettings.updateBarVisibility();
        // a tap at the right edge splits the cover there
        ReflectionHelpers.setField(BrowserViews.tabView, "dragStartX", (float) BrowserViews.mainLayout.getWidth());
        tabBody(0).performClick();
        frames();
        assertEquals(View.VISIBLE, BrowserViews.controlBar.getVisibility());
        assertFalse(BrowserViews.tabView.isShown());
        assertEquals(View.INVISIBLE, AppState.actionCover.getVisibility());
        assertTrue(BrowserSettings.showControlBar);

        main.findViewById(R.id.ibActionTabs).performClick();
        frames();
        assertEquals(View.GONE, BrowserViews.controlBar.getVisibility());
        assertEquals(View.VISIBLE, BrowserViews.tabView.getVisibility());
        assertFalse(BrowserSettings.showControlBar);

        BrowserSettings.showControlBar = true;    // with the control bar up, a tap shows the page menu
        tabBody(0).performClick();
        assertEquals(3, BrowserViews.contextView.getFloatingMenuId());
    }

    @Test
    public void swipesOnTheBarsLeaveAndEnterFullscreen() {
        begin("");
        BrowserUtils.setFullscreen(true);
        // A drag down the bars from y 10 to 60 leaves fullscreen; the opposite drag from 60 to 10
        // enters it again.
        swipe(10, 60);
        assertFalse(BrowserUtils.isFullscreen());
        swipe(60, 10);
        assertTrue(BrowserUtils.isFullscreen());
    }

    /**
     * Sends down, two moves and up to barsLayout at x 50 over 50 ms; for swipe(10, 60) the middle
     * move is at y 35.
     */
    private static void swipe(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        View bars = BrowserViews.barsLayout;
        bars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        bars.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        bars.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, toY, 0));
        bars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void tabsComeBackAfterTheProcessIsKilled() {
        begin("");
        shadowOf(web()).getWebChromeClient().onReceivedTitle(web(), "Bookmarks");
        openPage("http://b.example.com/");
        openPage("http://c.example.com/");
        // true opens the new tab in front, so d loads in tab 1; selectTab(0) then makes the saved
        // state record index 0.
        tabs().newTab(true);
        openPage("http://d.example.com/");
        tabs().selectTab(0);
        Bundle state = new Bundle();
        main.onSaveInstanceState(state);

        // A new activity is built from the saved Bundle alone, as Android does after killing the
        // process, and idle lets it restore its tabs.
        main = Robolectric.buildActivity(Main.class, Start.launchIntent("")).setup(state).get();
        idle();
        assertEquals(2, tabs().getTabCount());
        assertEquals(0, tabs().getCurrentIndex());
        TabController first = tabs().getTab(0);
        assertEquals("http://c.example.com/", first.getCurrentWebView().getUrl());
        assertEquals(2, first.history.size());   // newest first
        assertEquals("http://b.example.com/", ((Bookmark) first.history.get(0)).url);
        assertTrue(((Bookmark) first.history.get(1)).url.contains("index.html?args=7"));
        assertEquals("http://d.example.com/", tabs().getTab(1).getCurrentWebView().getUrl());
    }
}
