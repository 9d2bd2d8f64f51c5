/*
 * Drives the program's WebView callbacks directly and checks what the app does in response:
 * downloads and their completion dialogs, HTTP authentication, pop-up windows, geolocation
 * prompts, file uploads, fullscreen video, storage quotas, page-load bookkeeping, ad blocking,
 * dark mode and link routing. Each test calls start() with a page, then pulls the WebViewClient
 * and chrome client the program installed off the current tab's view and invokes their methods the
 * way a real WebView would. The installed HostWebView shadow supplies the progress, credential and
 * picture-listener state those callbacks read back. Static state that outlives a test is reset in
 * restore() after every test.
 */
package app.mRelease;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sui.mRelease.dualpager.SplitViewPager;
import sui.mRelease.myViews.ZoomWebView;

/** What a loaded page sets off, played through the clients the program installs on its WebViews. */
@Config(shadows = PageEventsTest.HostWebView.class)
public class PageEventsTest extends BrowserTest {

    /** What a device WebView has and Robolectric's lacks: load progress, the HTTP-auth store, the picture listener. */
    @Implements(WebView.class)
    public static class HostWebView extends ShadowWebView {
        /**
         * Static, so credentials saved by one view are found by any other view. It is keyed by
         * host and realm joined with a slash; restore() empties it between tests.
         */
        static final Map<String, String[]> authStore = new HashMap<>();
        /**
         * Plain field that tests set before reporting progress, so getProgress() returns the value
         * the callback was given.
         */
        int progress;
        WebView.PictureListener pictureListener;

        @Implementation
        protected int getProgress() {
            return progress;
        }

        @Implementation
        protected void setPictureListener(WebView.PictureListener listener) {
            // Keeps only the latest listener; tests read this field to see which listener, if any,
            // the program left installed.
            pictureListener = listener;
        }

        @Implementation
        protected void setHttpAuthUsernamePassword(String host, String realm, String user, String password) {
            // Stores the pair under "host/realm", replacing any earlier pair for the same key.
            authStore.put(host + "/" + realm, new String[] {user, password});
        }

        @Implementation
        protected String[] getHttpAuthUsernamePassword(String host, String realm) {
            // Returns null for a host and realm pair that was never stored, which is what sends
            // the program to its login dialog.
            return authStore.get(host + "/" + realm);
        }
    }

    /** An HttpAuthHandler that lets stored credentials be used and records the answer. */
    static class Auth extends HttpAuthHandler {
        /**
         * Holds the user and password joined by a colon after proceed(), or "cancel" after
         * cancel(); it stays null if the handler was never answered.
         */
        String answer;

        @Override
        public boolean useHttpAuthUsernamePassword() {
            // Always true, so the client is allowed to answer from stored credentials without
            // asking again.
            return true;
        }

        @Override
        public void proceed(String user, String password) {
            answer = user + ":" + password;
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    /**
     * These statics live beyond one test instance, so each is put back to its default here.
     * Otherwise a prompt, saved credential, incognito flag or quota manager would carry over into
     * the next test.
     */
    @After
    public void restore() throws Exception {
        BrowserViews.geolocationPrompt = null;
        HostWebView.authStore.clear();
        BrowserSettings.incognito = false;
        setQuotaManager(null);
    }

    static ZoomWebView page() {
        // Whatever page is current in the current tab, which changes once a new tab or a tapped
        // link takes over.
        return BrowserSettings.tabManager.getCurrentWebView();
    }

    static WebViewClient client() {
        // Reads back the client the program set on the view, so the tests exercise the app's own
        // client rather than a default one.
        return shadowOf(page()).getWebViewClient();
    }

    static BrowserChromeClient chrome() {
        // The cast fails with ClassCastException if the view holds any other chrome client.
        return (BrowserChromeClient) shadowOf(page()).getWebChromeClient();
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    static AlertDialog latestDialog() {
        // Returns the newest alert dialog ever shown, which may be a stale one if the last action
        // showed none.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        // String.valueOf turns a missing title into the text "null" rather than throwing.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    static String label(AlertDialog dialog, int which) {
        return dialog.getButton(which).getText().toString();
    }

    static void click(AlertDialog dialog, int which) {
        // The click may post further work; idle() follows so the caller's assertions see its
        // effects.
        dialog.getButton(which).performClick();
        idle();
    }

    /** The page a tab opened on top of its current one and holds until it renders. */
    static ZoomWebView pendingPage() {
        // Takes the topmost child of the tab's layer, so it assumes that child is a
        // SplitViewPager. An empty layer makes getChildAt(-1) return null and the call fails.
        TabController tab = BrowserSettings.tabManager.getCurrentTab();
        return ((SplitViewPager) tab.tabLayer.getChildAt(tab.tabLayer.getChildCount() - 1)).getWebView();
    }

    /** A link tapped in the page (the mask over the page takes the touch) opens as a new page of the tab. */
    static ZoomWebView followTappedLink(String url) {
        ZoomWebView from = page();
        long now = SystemClock.uptimeMillis();
        // The same point (50, 300) receives a down and then, 50 ms later, an up. The page must
        // record a touch-up time before the link load counts as a tap.
        BrowserViews.maskView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
        BrowserViews.maskView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 300, 0));
        idle();
        assertTrue(from.getLastTouchUpTime() > 0);
        // True means the client took the load over instead of letting the current page navigate
        // itself.
        assertTrue(client().shouldOverrideUrlLoading(from, url));
        idle();
        ZoomWebView next = pendingPage();
        assertEquals(url, shadowOf(next).getLastLoadedUrl());
        // The new page carries its own client; reporting the finish through that client is what
        // lets the page render and replace the old one as current.
        shadowOf(next).getWebViewClient().onPageFinished(next, url);
        idle();
        return next;
    }

    private static void setQuotaManager(QuotaManager manager) throws Exception {
        // The field is private and static, so it is reached by reflection and set with a null
        // target.
        Field f = BrowserSettings.class.getDeclaredField("quotaManager");
        f.setAccessible(true);
        f.set(null, manager);
    }

    private static boolean showsText(View view, String text) {
        // A depth-first walk that ORs the test over the view and all its descendants. It never
        // stops early, and it matches only the exact full text of a TextView.
        boolean shown = view instanceof TextView && text.equals(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown |= showsText(((ViewGroup) view).getChildAt(i), text);
        }
        return shown;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        // The stream is closed once read, including the asset streams opened by the tests.
        try (InputStream s = in) {
            return s.readAllBytes();
        }
    }

    private ShadowDownloadManager downloads() {
        // The shadow records every request the app enqueues, so tests can count them and change
        // their status.
        return shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private long startedDownload(String name, String mime) {
        // Simulates a download link with user agent "UA", an attachment disposition naming the
        // file, and a length of 100. The URL always points at the test host.
        shadowOf(page()).getDownloadListener().onDownloadStart("http://files.test/get/" + name, "UA", "attachment; filename=" + name, mime, 100);
        idle();
        // Assumes the listener appended a DownloadItem; if it added none, the id of the previous
        // last item is returned.
        return ((DownloadItem) main.downloads.get(main.downloads.size() - 1)).id;
    }

    private long downloaded(String name, String mime, String content) throws Exception {
        long id = startedDownload(name, mime);
        // The file must exist in the public Downloads folder before completion is signalled,
        // because the completion dialog opens or imports it from there.
        try (FileWriter w = new FileWriter(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name))) {
            w.write(content);
        }
        // Only the status is changed here; nothing tells the app about completion until
        // completed() sends the broadcast.
        shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return id;
    }

    private AlertDialog completed(long id) {
        // Mimics the system broadcast for one finished download id. For a failed download no
        // dialog appears, and the caller ignores the returned value.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        return latestDialog();
    }

    @Test
    public void pageDownloadIsQueuedWithThePageCookiesOnce() {
        start("http://files.test/");
        // The cookie is set before the download starts, so the request must copy it as its first
        // header.
        CookieManager.getInstance().setCookie("http://files.test/", "sid=42");
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(startedDownload("report.zip", "application/zip")));
        assertEquals("report.zip", request.getTitle().toString());
        assertEquals(Pair.create("Cookie", "sid=42"), request.getRequestHeaders().get(0));
        assertTrue(request.getDestination().toString().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/report.zip"));
        assertEquals(text(R.string.t_download_started), ShadowToast.getTextOfLatestToast());

        // The same file and URL a second time must not create a second request: the count stays at
        // 1.
        startedDownload("report.zip", "application/zip");
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void finishedDownloadOffersOpenAndImport() throws Exception {
        start("http://files.test/");
        // Its name and bookmark-list markup are what earn it an import button; page.html below is
        // also HTML but gets no import button.
        long bookmarks = downloaded("my_bookmarks.html", "text/html", "<dl><dt><a href=\"http://imported.test/\">Imported</a></dl>");
        long page = downloaded("page.html", "text/html", "<p>page</p>");
        long paper = downloaded("paper.pdf", "application/pdf", "%PDF");
        long failed = startedDownload("big.zip", "application/zip");
        shadowOf(downloads().getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        AlertDialog dialog = completed(bookmarks);
        assertEquals("my_bookmarks.html", title(dialog));
        assertEquals(text(R.string.menu_open), label(dialog, AlertDialog.BUTTON_NEUTRAL));
        assertEquals(text(R.string.menu_import_bookmarks), label(dialog, AlertDialog.BUTTON_POSITIVE));
        assertEquals(text(R.string.cancel), label(dialog, AlertDialog.BUTTON_NEGATIVE));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Importing parses the anchor into a bookmark and then opens one of the app's local pages
        // in a new page of the tab.
        assertTrue(BookmarkManager.getInstance(main).isBookmarked("http://imported.test/"));
        assertTrue(StartPageBuilder.isLocalPageUrl(shadowOf(pendingPage()).getLastLoadedUrl()));

        dialog = completed(page);
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        // An HTML download opens inside the browser, as a file: URL built from the Downloads
        // folder.
        assertEquals("file://" + new File(dir, "page.html").getPath(), shadowOf(pendingPage()).getLastLoadedUrl());

        // Without this mapping the shadow MIME map knows no type for the extension, and the intent
        // below would carry none.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        click(completed(paper), AlertDialog.BUTTON_NEUTRAL);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // A non-HTML file goes to another app through an intent carrying the file URI and its MIME
        // type.
        assertEquals(Uri.fromFile(new File(dir, "paper.pdf")), opened.getData());
        assertEquals("application/pdf", opened.getType());

        completed(failed);
        // A download whose status is failed gets a toast instead of a dialog.
        assertEquals("Download failed :(", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationTapCancelsTheDownload() {
        start("http://files.test/");
        long id = startedDownload("movie.zip", "application/zip");
        // The extra is an array of ids, as the system sends it; only one is passed here.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[] {id}));
        idle();
        AlertDialog dialog = latestDialog();
        assertEquals("movie.zip", title(dialog));
        assertEquals(text(R.string.cancel_download), label(dialog, AlertDialog.BUTTON_POSITIVE));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Cancelling removes the request from the download manager and the item from the app's own
        // list.
        assertEquals(0, downloads().getRequestCount());
        assertTrue(main.downloads.isEmpty());
    }

    @Test
    public void httpAuthenticationAsksOnceThenReusesTheCredentials() {
        start("http://secure.test/");
        Auth first = new Auth();
        client().onReceivedHttpAuthRequest(page(), first, "secure.test", "Members");
        AlertDialog dialog = latestDialog();
        // The title joins host and realm with a colon and a space.
        assertEquals("secure.test: Members", title(dialog));
        ((EditText) dialog.findViewById(R.id.username_edit)).setText("ann");
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("pw");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The typed values reach proceed() unchanged, and are also saved to the shadow's store
        // under this host and realm.
        assertEquals("ann:pw", first.answer);

        Auth again = new Auth();
        client().onReceivedHttpAuthRequest(page(), again, "secure.test", "Members");
        // A second request for the same host and realm is answered from the store at once: no new
        // dialog appears, so the latest one is still the first.
        assertEquals("ann:pw", again.answer);
        assertSame(dialog, latestDialog());

        Auth other = new Auth();
        // A different realm on the same host finds nothing stored and asks again; the negative
        // button cancels the request.
        client().onReceivedHttpAuthRequest(page(), other, "secure.test", "Staff");
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("cancel", other.answer);
    }

    @Test
    public void popUpWindowsOpenInNewTabsOrAsk() {
        start("http://popups.test/");
        List<Message> replies = new ArrayList<>();
        Handler requester = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the original message once it has been
                // handled.
                replies.add(Message.obtain(msg));
            }
        };
        WebView.WebViewTransport gesture = page().new WebViewTransport();
        // Arguments are the opener, not a dialog, and a user gesture, then the reply message. With
        // a gesture a new tab opens at once, its view goes into the transport and the reply is
        // sent.
        assertTrue(chrome().onCreateWindow(page(), false, true, Message.obtain(requester, 1, gesture)));
        idle();
        assertEquals(2, BrowserSettings.tabManager.getTabCount());
        assertSame(page(), gesture.getWebView());
        assertEquals(1, replies.size());

        WebView.WebViewTransport blocked = page().new WebViewTransport();
        // Without a gesture the app asks first and still returns true, since the request is
        // pending.
        assertTrue(chrome().onCreateWindow(page(), false, false, Message.obtain(requester, 2, blocked)));
        assertEquals(text(R.string.block), label(latestDialog(), AlertDialog.BUTTON_NEGATIVE));
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Blocking still sends the reply, but with no view in the transport and no new tab.
        assertEquals(2, replies.size());
        assertNull(blocked.getWebView());
        assertEquals(2, BrowserSettings.tabManager.getTabCount());

        WebView.WebViewTransport allowed = page().new WebViewTransport();
        chrome().onCreateWindow(page(), false, false, Message.obtain(requester, 3, allowed));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, BrowserSettings.tabManager.getTabCount());
        assertSame(page(), allowed.getWebView());

        // Opens gesture windows until eight tabs exist; each new tab becomes current, so page()
        // moves along with it.
        while (BrowserSettings.tabManager.getTabCount() < 8) {
            chrome().onCreateWindow(page(), false, true, Message.obtain(requester, 4, page().new WebViewTransport()));
            idle();
        }
        // At eight tabs a further request is refused with false, and a dialog explains the limit;
        // the tab count stays at 8.
        assertFalse(chrome().onCreateWindow(page(), false, true, Message.obtain(requester, 5, page().new WebViewTransport())));
        assertEquals(text(R.string.too_many_windows_dialog_title), title(latestDialog()));
        assertEquals(8, BrowserSettings.tabManager.getTabCount());
    }

    @Test
    public void geolocationPromptSharesOrRefuses() {
        start("http://maps.test/");
        List<String> answers = new ArrayList<>();
        // The callback records origin, allow and remember as one line, so each answer can be
        // compared as a string.
        chrome().onGeolocationPermissionsShowPrompt("http://maps.test", (origin, allow, remember) -> answers.add(origin + " " + allow + " " + remember));
        // The message shows the origin without its scheme.
        assertEquals("maps.test wants to know your location.", ((TextView) main.findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, BrowserViews.geolocationPrompt.getVisibility());
        main.findViewById(R.id.share_button).performClick();
        // Sharing without touching the remember box reports remember as true, so the box starts
        // checked.
        assertEquals("http://maps.test true true", answers.get(0));
        assertEquals(View.GONE, BrowserViews.geolocationPrompt.getVisibility());
        assertEquals(text(R.string.geolocation_permissions_prompt_toast_allowed), ShadowToast.getTextOfLatestToast());

        int toasts = ShadowToast.shownToastCount();
        chrome().onGeolocationPermissionsShowPrompt("http://maps.test", (origin, allow, remember) -> answers.add(origin + " " + allow + " " + remember));
        // Clicking the box unchecks it, so the refusal below reports remember as false.
        main.findViewById(R.id.remember).performClick();
        main.findViewById(R.id.dont_share_button).performClick();
        assertEquals("http://maps.test false false", answers.get(1));
        // Refusing shows no toast; the count is unchanged from before the prompt.
        assertEquals(toasts, ShadowToast.shownToastCount());

        chrome().onGeolocationPermissionsShowPrompt("http://maps.test", (origin, allow, remember) -> answers.add("asked again"));
        assertEquals(View.VISIBLE, BrowserViews.geolocationPrompt.getVisibility());
        // Hiding the prompt from the page side closes it without calling the callback, so only two
        // answers exist.
        chrome().onGeolocationPermissionsHidePrompt();
        assertEquals(View.GONE, BrowserViews.geolocationPrompt.getVisibility());
        assertEquals(2, answers.size());
    }

    @Test
    public void fileUploadHandsTheChosenFileBack() {
        start("http://upload.test/");
        List<Uri> chosen = new ArrayList<>();
        ValueCallback<Uri> answer = chosen::add;
        chrome().openFileChooser(answer, "image/*");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The file chooser is started for result with request code 4.
        assertEquals(4, request.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        assertEquals(text(R.string.choose_upload), request.intent.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps an inner intent that carries the accept type the page asked for.
        assertEquals("image/*", ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/7")));
        assertEquals(Uri.parse("content://media/photo/7"), chosen.get(0));

        chrome().openFileChooser(answer);
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("*/*", ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, chosen.size());
        // A cancelled chooser still answers the callback, with null, so the page is not left
        // waiting.
        assertNull(chosen.get(1));
    }

    @Test
    public void videoFullscreenShowsAndBackClosesIt() {
        start("http://video.test/");
        // Both fallbacks must be non-null.
        assertNotNull(chrome().getDefaultVideoPoster());
        assertNotNull(chrome().getVideoLoadingProgressView());
        int[] hidden = {0};
        View video = new View(main);
        // The callback counts how often the app ends the custom view itself.
        chrome().onShowCustomView(video, () -> hidden[0]++);
        assertSame(video, BrowserViews.customViewContainer.getChildAt(0));
        assertEquals(View.VISIBLE, BrowserViews.customViewContainer.getVisibility());
        assertEquals(View.GONE, BrowserViews.mainLayout.getVisibility());
        // While the custom view is shown the page is paused and the main layout is hidden.
        assertTrue(shadowOf(page()).wasOnPauseCalled());
        long now = SystemClock.uptimeMillis();
        // Back is sent as a full down and up pair; it closes the custom view, calls the callback
        // once and resumes the page.
        main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        idle();
        assertEquals(1, hidden[0]);
        assertEquals(0, BrowserViews.customViewContainer.getChildCount());
        assertEquals(View.VISIBLE, BrowserViews.mainLayout.getVisibility());
        assertTrue(shadowOf(page()).wasOnResumeCalled());

        // Saved so the test can check that closing the view restores the orientation in force
        // before it opened.
        int orientation = main.getRequestedOrientation();
        View fullWindow = new View(main);
        // The overload with an orientation puts the view in a FullscreenFrame added as the last
        // child of the window's decor view. It also requests landscape and sets the fullscreen
        // window flag.
        chrome().onShowCustomView(fullWindow, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, () -> hidden[0]++);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View holder = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(holder instanceof FullscreenFrame);
        assertSame(fullWindow, ((ViewGroup) holder).getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Hiding from the page side still calls the callback, making two calls in total, and
        // detaches the frame.
        chrome().onHideCustomView();
        assertEquals(2, hidden[0]);
        assertEquals(-1, decor.indexOfChild(holder));
        assertEquals(orientation, main.getRequestedOrientation());
    }

    @Test
    public void webStorageQuotasComeFromTheFreeSpaceBudget() throws Exception {
        start("http://storage.test/");
        // 8 GiB with 4 GiB free: a budget of 512 MiB, a quarter of it held for the app cache.
        ShadowStatFs.registerStats(BrowserSettings.appCachePath, 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        // Runs after the stats are registered; restore() clears the field again so no manager made
        // here reaches another test.
        setQuotaManager(null);
        long[] granted = new long[2];
        chrome().onReachedMaxAppCacheSize(1024 * 1024, 0, q -> granted[0] = q);
        chrome().onExceededDatabaseQuota("http://storage.test/", "db", 0, 2 * 1024 * 1024, 0, q -> granted[1] = q);
        // The expected figure is the quarter share (128 MiB) plus the 1 MiB the cache needs, plus
        // a further 512 KiB.
        assertEquals(128 * 1024 * 1024 + 1024 * 1024 + 512 * 1024, granted[0]);
        // The database request for 2 MiB fits the budget and is granted exactly as estimated.
        assertEquals(2 * 1024 * 1024, granted[1]);
    }

    @Test
    public void pageLoadUpdatesTheBarsTabAndHistory() {
        String url = "http://www.news.test/today";
        start(url);
        HostWebView host = (HostWebView) shadowOf(page());
        ZoomWebView view = page();
        // Pages are created with a software layer.
        assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        client().onPageStarted(view, url, null);
        // Set before each progress callback so the view's getProgress() agrees with the value
        // reported.
        host.progress = 40;
        chrome().onProgressChanged(view, 40);
        assertEquals("news.test/today", BrowserViews.searchEditText.getText().toString());
        assertEquals(View.VISIBLE, BrowserViews.progressBar.getVisibility());
        assertEquals(40, BrowserViews.progressBar.getProgress());
        // The action button's tag marks its mode: "stop" while loading, "refresh" after the
        // finish.
        assertEquals("stop", BrowserViews.actionButton.getTag());

        chrome().onReceivedTitle(view, "Today");
        host.progress = 100;
        chrome().onProgressChanged(view, 100);
        client().onPageFinished(view, url);
        idle();
        assertEquals(View.GONE, BrowserViews.progressBar.getVisibility());
        assertEquals("refresh", BrowserViews.actionButton.getTag());
        // The received title has to appear somewhere in the tab view's tree, not in one particular
        // widget.
        assertTrue(showsText(BrowserViews.tabView, "Today"));
        assertTrue(view.isRendered());
        // A finished load outside incognito adds the URL to the history kept by BookmarkManager.
        assertTrue(BookmarkManager.getInstance(main).containsUrl(url));
        assertFalse(host.pictureListener instanceof FirstPictureListener);

        // The bookmark is added first, and the private URL is loaded with incognito on. The
        // private visit must stay out of history, while these loads leave a FirstPictureListener
        // installed.
        BookmarkManager.getInstance(main).addBookmark("Starred", "http://www.news.test/starred", false);
        BrowserSettings.incognito = true;
        client().onPageFinished(view, "http://www.news.test/starred");
        client().onPageFinished(view, "http://www.news.test/private");
        assertFalse(BookmarkManager.getInstance(main).containsUrl("http://www.news.test/private"));
        WebView.PictureListener thumbnail = host.pictureListener;
        assertTrue(thumbnail instanceof FirstPictureListener);
        thumbnail.onNewPicture(view, null);
        // Once the first picture arrives the listener removes itself, leaving none installed.
        assertNull(host.pictureListener);
    }

    @Test
    public void adImagesAreReplacedAndCounted() throws Exception {
        // The preference is written before start() so the app reads it at startup.
        RuntimeEnvironment.getApplication().getSharedPreferences("xScope", 0).edit().putBoolean("adBlocking", true).commit();
        start("http://news.test/");
        // Any URL under /ads/ is intercepted, and the response serves the bundled adblocked.png
        // bytes.
        InputStream served = client().shouldInterceptRequest(page(), "http://news.test/ads/banner.gif").getData();
        assertArrayEquals(readAll(main.getAssets().open("adblocked.png")), readAll(served));
        // Each replaced request adds one to the counter.
        assertEquals(1, BrowserSettings.blockedCount);
    }

    @Test
    public void darkenModeDarkensPagesAndTheTemplate() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("xScope", 0).edit().putBoolean("darkenEnabled", true).commit();
        start("http://night.test/");
        // Pages get an opaque black background in darken mode.
        assertEquals(0xff000000, shadowOf(page()).getBackgroundColor());
        // Newlines are stripped on both sides before comparing, so only line breaks may differ
        // between the asset and the built template.
        assertEquals(new String(readAll(main.getAssets().open("template_dark.html")), "UTF-8").replace("\n", ""),
                BrowserSettings.pageTemplate.toString().replace("\n", ""));
        client().onPageFinished(page(), "http://night.test/");
        // After each finish the darken script is loaded into the page.
        assertEquals(BrowserSettings.darkenScript, loadedUrl());
    }

    @Test
    public void specialLinkGoesToAnotherApp() {
        start("http://links.test/");
        // A tel: link is taken over and handed to another app as an ACTION_VIEW intent carrying
        // the same URI.
        assertTrue(client().shouldOverrideUrlLoading(page(), "tel:5551234"));
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(Uri.parse("tel:5551234"), sent.getData());
    }

    @Test
    public void tappedLinkOpensAsANewPageOfTheTab() {
        start("http://links.test/");
        ZoomWebView next = followTappedLink("http://links.test/next");
        // The tapped link adds a second page to the current tab, and that page becomes current.
        assertEquals(2, BrowserSettings.tabManager.getCurrentTab().getTabCount());
        assertSame(next, page());
    }

    @Test
    public void flashDialogsOfferThePlayerAndTheMode() {
        start("https://settings.adobe.com/");
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Two dialogs open for this URL. The last one shown is the player dialog and the one
        // before it is the mode dialog.
        AlertDialog noPlayer = (AlertDialog) shown.get(shown.size() - 1);
        AlertDialog mode = (AlertDialog) shown.get(shown.size() - 2);
        assertEquals("Flash Player Installation", title(noPlayer));
        assertEquals(text(R.string.adobe), label(noPlayer, AlertDialog.BUTTON_NEGATIVE));
        assertEquals(text(R.string.xda), label(noPlayer, AlertDialog.BUTTON_POSITIVE));
        click(noPlayer, AlertDialog.BUTTON_NEGATIVE);
        // The negative button queues the installer download, the first item in the app's list.
        long id = ((DownloadItem) main.downloads.get(0)).id;
        assertEquals("install_flash_player_ics.apk", shadowOf(downloads().getRequest(id)).getTitle().toString());
        // The other button of the same dialog, as when it shows again.
        click(noPlayer, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens a forum page as a new page of the tab.
        assertEquals("http://forum.xda-developers.com/attachment.php?attachmentid=1285184&d=1346042382", shadowOf(pendingPage()).getLastLoadedUrl());

        assertEquals(text(R.string.setting_flash_mode), title(mode));
        // Confirming the mode dialog turns on both BrowserSettings.flash and
        // BrowserSettings.flashAuto.
        click(mode, AlertDialog.BUTTON_POSITIVE);
        assertTrue(BrowserSettings.flash);
        assertTrue(BrowserSettings.flashAuto);
    }
}
