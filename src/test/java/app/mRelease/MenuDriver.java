/*
 * Base class for tests that work the ContextView's floating menus: find the open menu's ListView,
 * list its rows by key, tap, long-tap or flip a row, answer a dialog and read the clipboard. Long
 * presses go through spyEngine, which swaps the WebView's provider for a proxy that records every
 * call in engineCalls and answers requestFocusNodeHref with the href and title stored by
 * longPress. finishLoads reports each unfinished load as finished. The After hook drops the
 * BookmarkManager instance and the download file so the next test starts without them.
 */
package app.mRelease;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.After;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sui.mRelease.myViews.RowItem;
import sui.mRelease.myViews.ViewEntry;
import sui.mRelease.myViews.ZoomWebView;

/** Drives the floating menus of the ContextView as a user does: open, tap rows, flip switches. */
abstract class MenuDriver extends BrowserTest {

    /** Calls the current WebView's engine received (see {@link #longPress}). */
    final List<String> engineCalls = new ArrayList<>();
    /**
     * The reply requestFocusNodeHref gives; longPress sets both before the press and Engine reads
     * them at call time.
     */
    private String href;
    private String hrefTitle;

    @After
    public void resetBookmarks() {
        ReflectionHelpers.setStaticField(BookmarkManager.class, "instance", null);
        BrowserSettings.downloadFile = null;
    }

    /** Each page still loading is told by its WebViewClient that it finished, as the WebView would. */
    void finishLoads() {
        // Idles first so pages queued by earlier steps have been asked to load.
        idle();
        List<View> views = new ArrayList<>();
        views.add(main.getWindow().getDecorView());
        // Breadth first: the list grows as children are added and the bound is read every round,
        // and a ZoomWebView's own children are not visited.
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof ZoomWebView) {
                ShadowWebView web = Shadows.shadowOf((WebView) v);
                // Only pages not yet rendered and with a URL requested are finished, so a page
                // that is already done is not finished twice.
                if (!((ZoomWebView) v).isRendered() && web.getLastLoadedUrl() != null) {
                    web.getWebViewClient().onPageFinished((WebView) v, web.getLastLoadedUrl());
                }
            } else if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    views.add(((ViewGroup) v).getChildAt(c));
                }
            }
        }
        // Runs whatever the finish callbacks posted.
        idle();
    }

    static void click(View button) {
        button.performClick();
        idle();
    }

    static int menuId() {
        return BrowserViews.contextView.getFloatingMenuId();
    }

    static ListView menuList() {
        // Searches from the last child, so the newest menu is found when several are stacked. A
        // menu is a LinearLayout tagged with a ViewEntry, with the list as its last child.
        for (int i = BrowserViews.contextView.getChildCount() - 1; i >= 0; i--) {
            View child = BrowserViews.contextView.getChildAt(i);
            if (child.getTag() instanceof ViewEntry) {
                LinearLayout menu = (LinearLayout) child;
                return (ListView) menu.getChildAt(menu.getChildCount() - 1);
            }
        }
        // null when no menu is open; callers assert on it.
        return null;
    }

    /** The rows of the open menu by key, a disabled row with a leading "-": "1 23 -37". */
    static String rows() {
        ListView list = menuList();
        assertNotNull("no menu open", list);
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RowItem item = (RowItem) list.getAdapter().getItem(i);
            boolean enabled = ReflectionHelpers.getField(item, "enabled");
            // Keys are joined by single spaces, so an enabled 1 followed by a disabled 37 gives "1
            // -37".
            keys.append(i == 0 ? "" : " ").append(enabled ? "" : "-").append(item.key);
        }
        return keys.toString();
    }

    /** The row view of this key, scrolled into the list. */
    static View row(int key) {
        ListView list = menuList();
        assertNotNull("no menu open", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RowItem) list.getAdapter().getItem(i)).key == key) {
                // setSelection brings the row into the list and idle lays it out, so it becomes a
                // child view. Children are matched by their RowItem tag because child indexes
                // differ from adapter positions.
                list.setSelection(i);
                idle();
                for (int c = 0; c < list.getChildCount(); c++) {
                    if (((RowItem) list.getChildAt(c).getTag()).key == key) {
                        return list.getChildAt(c);
                    }
                }
            }
        }
        // fail throws an AssertionError, so null is never actually returned.
        fail("no row " + key + " in " + rows());
        return null;
    }

    /** A finger tap on the row: the list runs it, unless the row is disabled (clickable) and swallows it. */
    static void tap(int key) {
        View row = row(key);
        ListView list = menuList();
        // A quarter of the way across and halfway down the row, in list coordinates since getLeft
        // and getTop are relative to the list.
        float x = row.getLeft() + row.getWidth() / 4f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper by 300 ms so that callbacks the list posts with a delay after
        // the up also run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static boolean longTap(int key) {
        View row = row(key);
        ListView list = menuList();
        int position = list.getPositionForView(row);
        // Calls the listener directly instead of holding a touch, and returns whether it consumed
        // the long click.
        boolean handled = list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        idle();
        return handled;
    }

    static Switch flip(int key) {
        // The switch's click toggles it and runs what the row does. The switch is returned so
        // tests can check its new state.
        Switch toggle = BrowserViews.getSwitch((LinearLayout) row(key));
        toggle.performClick();
        idle();
        return toggle;
    }

    /**
     * Long press on the current page over a hit of this type, a link answering with href and title.
     * An open menu is first closed as a touch beside it does (a second press on its anchor only closes it).
     */
    void longPress(int type, String extra, String href, String title) {
        // Dismissing first makes the press open a new menu instead of only closing the one already
        // open.
        BrowserViews.contextView.dismiss();
        idle();
        this.href = href;
        this.hrefTitle = title;
        // The engine is wrapped before the press, so the href request the press triggers is
        // answered.
        WebView web = spyEngine();
        Shadows.shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        web.performLongClick();
        idle();
    }

    /**
     * Wraps the current WebView's engine, which Robolectric makes answer nothing: every call is
     * recorded in engineCalls, and requestFocusNodeHref replies as a device's WebView does.
     */
    WebView spyEngine() {
        WebView web = BrowserSettings.tabManager.getCurrentWebView();
        Object engine = ReflectionHelpers.getField(web, "mProvider");
        // Wraps only once: a provider already proxied by an Engine is kept, so repeated calls
        // never nest proxies and every call is recorded once.
        if (!Proxy.isProxyClass(engine.getClass()) || !(Proxy.getInvocationHandler(engine) instanceof Engine)) {
            // The interface is loaded by name through the WebView class loader, the same one the
            // proxy is built in.
            Class<?> api = ReflectionHelpers.loadClass(WebView.class.getClassLoader(), "android.webkit.WebViewProvider");
            ReflectionHelpers.setField(web, "mProvider",
                    Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] {api}, new Engine(engine)));
        }
        return web;
    }

    private class Engine implements java.lang.reflect.InvocationHandler {
        final Object engine;

        Engine(Object engine) {
            this.engine = engine;
        }

        @Override
        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
            // Every call is recorded by method name before it is answered or forwarded.
            engineCalls.add(method.getName());
            if (method.getName().equals("requestFocusNodeHref")) {
                // The reply travels in the Message's data, and sendToTarget delivers it to the
                // handler that asked, carrying this test's href and title.
                Message message = (Message) args[0];
                message.getData().putString("url", href);
                message.getData().putString("title", hrefTitle);
                message.sendToTarget();
                return null;
            }
            // All other calls reach the original engine with the same arguments.
            return method.invoke(engine, args);
        }
    }

    /** Types into the open dialog's field and presses its OK button. */
    static void answerDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String filesPage(File path) {
        // The file's path is URL-encoded before it goes into the command URL.
        return StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(path.getPath()));
    }

    /** Long press on a file's link in the Files page. */
    void longPressFile(File file) {
        // The link answers with the file's Files-page URL and its name as title, and the hit
        // carries no extra.
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, null, filesPage(file), file.getName());
    }

    CharSequence clipboard() {
        // Reads the clipboard's text through the ClipboardManager system service.
        return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
    }
}
