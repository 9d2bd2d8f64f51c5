/*
 * Checks how outside intents, keys and the toolbar move the browser between pages and tabs.
 * Covered intents are links from other apps, system searches, NFC tags and an activity result.
 * Keys covered are back, menu, volume and search, each with the settings that change what it does.
 * A pure test of BrowserUtils.toUrlOrSearch sets out how typed text becomes a url or a search.
 * Tests change static BrowserSettings fields, and an @After hook puts back the values a fresh
 * start loads so later tests see the defaults.
 */
package app.mRelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

public class NavigationTest extends TabsTestBase {

    @After
    public void restoreSettings() {   // the values Main.onCreate loads from fresh preferences
        BrowserSettings.backButtonLongClick = "exit";
        BrowserSettings.menuButtonClick = "show page options";
        BrowserSettings.volumesClick = "default";
        BrowserSettings.showForward = false;
    }

    /**
     * An ACTION_VIEW intent for a url, as another app would send it.
     */
    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * A search intent with the given action and the query in SearchManager.QUERY.
     */
    private static Intent search(String action, String query) {
        return new Intent(action).putExtra(SearchManager.QUERY, query);
    }

    @Test
    public void linkFromAnotherAppOpensInANewSelectedTab() {
        start("");
        deliver(view("http://www.example.com/a").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals(2, tabs().getTabCount());
        assertEquals(1, tabs().getCurrentIndex());
        assertEquals("http://www.example.com/a", loadedUrl());
        assertNull(tabs().currentTab);

        // Sent without NEW_TASK: the tab is the outside one, and closing it sends the task back.
        deliver(view("http://www.example.com/b"));
        TabController outside = tabs().getCurrentTab();
        assertSame(outside, tabs().currentTab);
        press(KeyEvent.KEYCODE_BACK);
        press(KeyEvent.KEYCODE_BACK);
        frames();
        assertEquals(2, tabs().getTabCount());
        assertTrue(shadowOf(main).isTaskMovedToBack());

        // This flash settings url opens a "Flash mode" dialog.
        deliver(view("https://settings.adobe.com/flash"));
        assertEquals("Flash mode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void systemSearchesOpenTheQueryInANewTab() {
        start("");
        deliver(search(Intent.ACTION_SEARCH, "g red cats"));
        assertEquals("http://www.google.com/m?q=red+cats", loadedUrl());
        deliver(search(Intent.ACTION_WEB_SEARCH, "example.com"));
        assertEquals("http://example.com/", loadedUrl());
        deliver(search(MediaStore.INTENT_ACTION_MEDIA_SEARCH, "w red cats"));
        assertEquals("http://en.wikipedia.org/w/index.php?search=red+cats&go=Go", loadedUrl());
        deliver(new Intent(Intent.ACTION_SEARCH));   // no query: nothing new opens
        assertEquals(4, tabs().getTabCount());
        assertEquals(3, tabs().getCurrentIndex());
    }

    @Test
    public void nfcTagOpensItsUrl() {
        start("");
        // A tag's url opens in a second tab.
        deliver(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("http://tag.example.com/")));
        assertEquals(2, tabs().getTabCount());
        assertEquals("http://tag.example.com/", loadedUrl());
    }

    @Test
    public void returnFromClearDefaultReloadsTheCurrentPage() {
        start("");
        int reloads = shadowOf(web()).getReloadInvocations();
        shadowOf(main).callOnActivityResult(5887755, Activity.RESULT_CANCELED, null);
        assertEquals(reloads + 1, shadowOf(web()).getReloadInvocations());
    }

    @Test
    public void orientationChangeClearsTheOrientationButtons() {
        start("");
        RadioButton land = main.findViewById(R.id.radioLandscape);
        land.setChecked(true);
        Configuration config = new Configuration(main.getResources().getConfiguration());
        // Switches to whichever orientation is not current, so onConfigurationChanged always sees
        // a real change.
        config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        main.onConfigurationChanged(config);
        assertFalse(land.isChecked());
    }

    @Test
    public void typedUrlOrSearchLoadsOnGoOrEnter() {
        begin("");
        // Both the IME search action and an Enter key press load the typed text through the
        // url-or-search rules.
        BrowserViews.searchEditText.setText("example.com");
        BrowserViews.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://example.com/", shown());
        BrowserViews.searchEditText.setText("red cats");
        BrowserViews.searchEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://www.google.com/m?q=red+cats", shown());
    }

    @Test
    public void urlOrSearchRules() {
        assertEquals("http://example.com/a%20b", BrowserUtils.toUrlOrSearch(" http://example.com/a b "));
        assertEquals("http://example.com/A", BrowserUtils.toUrlOrSearch("HTTP://example.com/A"));
        assertEquals("about:blank", BrowserUtils.toUrlOrSearch("about:blank"));
        assertEquals("http://www.example.com/", BrowserUtils.toUrlOrSearch("www.example.com"));
        assertEquals("http://www.google.com/m?q=cats", BrowserUtils.toUrlOrSearch("cats"));
        assertEquals("http://www.google.com/m?q=two+words", BrowserUtils.toUrlOrSearch("two words"));
        assertEquals("http://www.google.com/m?q=x", BrowserUtils.toUrlOrSearch("g x"));
        assertEquals("http://dictionary.reference.com/search?q=x", BrowserUtils.toUrlOrSearch("d x"));
        assertEquals("http://www.google.com/m/search?site=local&q=x&near=mountain+view", BrowserUtils.toUrlOrSearch("l x"));
        assertEquals("http://www.google.com/m?q=q+x", BrowserUtils.toUrlOrSearch("q x"));
        String agent = BrowserSettings.pageUserAgent;
        // With the desktop agent the same word goes to the desktop search url. The agent is put
        // back in finally so a failure cannot leave it set.
        BrowserSettings.pageUserAgent = "desktop";
        try {
            assertEquals("http://www.google.com/search?q=cats", BrowserUtils.toUrlOrSearch("cats"));
        } finally {
            BrowserSettings.pageUserAgent = agent;
        }
    }

    @Test
    public void actionButtonRefreshesStopsOrGoes() throws Exception {
        begin("");
        List<String> calls = provider(web(), 40);
        assertEquals("refresh", BrowserViews.actionButton.getTag());
        int reloads = shadowOf(web()).getReloadInvocations();
        BrowserViews.actionButton.performClick();
        assertEquals(reloads + 1, shadowOf(web()).getReloadInvocations());

        BrowserUtils.updateProgress(40);
        assertEquals("stop", BrowserViews.actionButton.getTag());
        BrowserViews.actionButton.performClick();
        assertEquals(Arrays.asList("stopLoading()"), calls);

        BrowserViews.searchEditText.requestFocus();
        BrowserViews.searchEditText.setText("example.com");
        idle();
        assertEquals("go", BrowserViews.actionButton.getTag());
        BrowserViews.actionButton.performClick();
        assertEquals("http://example.com/", shown());
    }

    @Test
    public void backForwardAndHomeButtons() {
        start("");
        openPage("http://a.example.com/");
        openPage("http://b.example.com/");
        assertFalse(BrowserViews.forwardButton.isEnabled());
        BrowserViews.backButton.performClick();
        idle();
        assertEquals("http://a.example.com/", tabs().getCurrentUrl());
        assertTrue(BrowserViews.forwardButton.isEnabled());
        BrowserViews.forwardButton.performClick();
        idle();
        assertEquals("http://b.example.com/", tabs().getCurrentUrl());
        BrowserViews.homeButton.performClick();
        assertTrue(shown().contains("index.html?args=7"));
    }

    @Test
    public void backKeyClosesAMenuThenGoesBackThenClosesTheTabAndExitsFromTheExitMenu() {
        begin("");
        openPage("http://a.example.com/");
        tabs().newTab(true);
        openPage("http://b.example.com/");
        BrowserUtils.showPageMenu(null, false, 0, 0);
        press(KeyEvent.KEYCODE_BACK);
        frames();
        assertTrue(menuKeys().isEmpty());
        assertEquals("http://b.example.com/", tabs().getCurrentUrl());
        press(KeyEvent.KEYCODE_BACK);     // back past the first page: no page left active
        assertFalse(tabs().getCurrentTab().hasActiveTab());
        press(KeyEvent.KEYCODE_BACK);     // closes the tab
        frames();
        assertEquals(1, tabs().getTabCount());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals("file:///data/data/sui.mRelease/files/index.html?args=7&params=null", tabs().getCurrentUrl());
        BrowserUtils.showClearDataMenu("exit", true);   // the exit menu: Back exits at once
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void longBackExitsOrClosesTheTabPerSetting() {
        begin("");
        tabs().newTab(true);
        BrowserSettings.backButtonLongClick = "close tab";
        longPress(KeyEvent.KEYCODE_BACK);
        frames();
        assertEquals(1, tabs().getTabCount());
        BrowserSettings.backButtonLongClick = "exit";
        longPress(KeyEvent.KEYCODE_BACK);
        assertEquals(1, BrowserViews.contextView.getFloatingMenuId());
        assertTrue(menuKeys().contains(49));
        assertFalse(main.isFinishing());
        // Dismissing the exit menu exits as Back does (TabManager.getState).
        BrowserViews.contextView.dismiss();
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuKeyShowsPageMenuOrTogglesUiAndLongPressShowsOptions() {
        begin("");
        press(KeyEvent.KEYCODE_MENU);
        assertEquals(Arrays.asList(1, 2, 3, 24, 16), menuKeys());
        BrowserViews.contextView.dismiss();
        frames();
        BrowserSettings.showForward = true;
        longPress(KeyEvent.KEYCODE_MENU);
        assertEquals(Arrays.asList(50, 38, 5, 6, 7, 40, 8, 39), menuKeys());
        BrowserViews.contextView.dismiss();
        frames();
        BrowserSettings.menuButtonClick = "toggle ui";
        press(KeyEvent.KEYCODE_MENU);
        assertFalse(AppState.isUIVisible());
        frames();
        press(KeyEvent.KEYCODE_MENU);
        frames();
        assertTrue(AppState.isUIVisible());
    }

    @Test
    public void volumeKeysScrollOrSwitchTabsPerSetting() throws Exception {
        begin("");
        List<String> calls = provider(web(), 100);
        BrowserSettings.volumesClick = "scroll";
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        longPress(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(Arrays.asList("pageDown(false)", "pageUp(true)"), calls);
        tabs().newTab(true);
        tabs().newTab(true);
        BrowserSettings.volumesClick = "switch tabs";
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, tabs().getCurrentIndex());
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(2, tabs().getCurrentIndex());
    }

    @Test
    public void searchKeyFocusesAndLeavesTheUrlField() {
        begin("");
        press(KeyEvent.KEYCODE_SEARCH);
        assertTrue(BrowserViews.searchEditText.isFocused());
        press(KeyEvent.KEYCODE_SEARCH);
        assertFalse(BrowserViews.searchEditText.isFocused());
    }

    @Test
    public void backInsideTheUrlFieldLeavesIt() {
        begin("");
        BrowserViews.searchEditText.requestFocus();
        main.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(BrowserViews.searchEditText.isFocused());
        assertFalse(AppState.searchFocusCleared);
    }
}
