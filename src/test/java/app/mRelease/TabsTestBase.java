/*
 * Gives the tab tests a running Main plus what Robolectric leaves out. frames draws the window and
 * drains the main looper step by step, openPage and shown report page loads through the WebView's
 * own clients, and provider fakes the load progress. press, longPress and deliver send keys and
 * intents with the flags and call order the framework uses. The helpers reach the app only through
 * its static BrowserSettings.tabManager and BrowserViews fields and the inherited main, so they
 * keep no state of their own.
 */
package app.mRelease;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sui.mRelease.dualpager.SplitViewPager;
import sui.mRelease.myViews.RowItem;
import sui.mRelease.myViews.ViewEntry;
import sui.mRelease.myViews.ZoomWebView;

/** Helpers shared by NavigationTest, TabsTest and GestureTest. */
abstract class TabsTestBase extends BrowserTest {

    /** Starts Main and lets its first frames run. */
    void begin(String url) {
        start(url);
        frames();
    }

    static TabManager tabs() {
        return BrowserSettings.tabManager;
    }

    static ZoomWebView web() {
        return tabs().getCurrentWebView();
    }

    /** Opens url in the current tab and reports it finished through the tab's WebViewClient, as Android would. */
    static ZoomWebView openPage(String url) {
        TabController tab = tabs().getCurrentTab();
        tab.loadUrl(url);
        // When the tab has a pager in its layer, the load went to the pager's WebView, so the
        // callbacks must go to that view and not to getCurrentWebView.
        ZoomWebView w = tab.tabLayer.getChildCount() > 0
                ? ((SplitViewPager) tab.tabLayer.getChildAt(0)).getWebView() : tab.getCurrentWebView();
        // The title comes before the finish, as in a real load, and idle then runs the work both
        // callbacks posted.
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "title of " + url);
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        idle();
        return w;
    }

    /**
     * Robolectric's WebView hands its work to a provider that does nothing: wrap it so that it
     * records the paging and stop calls and reports the given load progress.
     */
    static List<String> provider(ZoomWebView w, int progress) throws Exception {
        List<String> calls = new ArrayList<>();
        Object real = ReflectionHelpers.getField(w, "mProvider");
        // WebViewProvider is loaded by name through the WebView's class loader without
        // initializing it, since the SDK does not expose it.
        Class<?> type = Class.forName("android.webkit.WebViewProvider", false, w.getClass().getClassLoader());
        ReflectionHelpers.setField(w, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, m, args) -> {
                    // Records only the methods whose names start with page, and stopLoading, with
                    // their first argument; pageUp called with true is logged as "pageUp(true)".
                    if (m.getName().matches("page.*|stopLoading")) calls.add(m.getName() + (args == null ? "()" : "(" + args[0] + ")"));
                    // Every other call goes on to the wrapped provider; getProgress always answers
                    // the captured progress value.
                    return m.getName().equals("getProgress") ? progress : m.invoke(real, args);
                }));
        return calls;
    }

    /** Reports the page the current tab is loading as finished, as Android would, and returns its URL. */
    static String shown() {
        TabController tab = tabs().getCurrentTab();
        // Without a pager nothing is reported, and only the current URL is returned.
        if (tab.tabLayer.getChildCount() > 0) {
            ZoomWebView w = ((SplitViewPager) tab.tabLayer.getChildAt(0)).getWebView();
            shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
            idle();
        }
        return tabs().getCurrentUrl();
    }

    /**
     * Robolectric draws no frames: draw the window as frames would (pagers scroll on draw), let the
     * animators run, and run each view animation to its end.
     */
    void frames() {
        View root = main.getWindow().getDecorView();
        // One bitmap canvas is drawn into for all 40 frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 steps of 25 ms move the main looper on by one second in all.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            root.draw(canvas);
            endAnimations(root);
        }
        idle();
    }

    private static void endAnimations(View v) {
        Animation a = v.getAnimation();
        if (a != null) {
            long now = SystemClock.uptimeMillis();
            a.getTransformation(now, new Transformation());
            // The first call at now starts the animation; the second, a minute later, is past the
            // end of any shorter animation, so it finishes and reports its end.
            a.getTransformation(now + 60000, new Transformation());
        }
        if (v instanceof ViewGroup)
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) endAnimations(((ViewGroup) v).getChildAt(i));
    }

    /** Delivers an intent to the running activity as Android does for a singleTask activity. */
    void deliver(Intent intent) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // Pause, new intent, then resume: onNewIntent runs while the activity is paused, as it
        // does for a running singleTask activity.
        in.callActivityOnPause(main);
        in.callActivityOnNewIntent(main, intent);
        in.callActivityOnResume(main);
        idle();
    }

    /** A short press: down, then an up that the dispatcher marks as tracked. */
    void press(int keyCode) {
        long now = SystemClock.uptimeMillis();
        main.onKeyDown(keyCode, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        // The up comes 50 ms after the down, and FLAG_TRACKING makes isTracking() true, as when
        // the dispatcher tracked the down.
        main.onKeyUp(keyCode, new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, keyCode, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
        idle();
    }

    /** A long press: down, the long press, then the up that the dispatcher marks as tracked and canceled. */
    void longPress(int keyCode) {
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
        main.onKeyDown(keyCode, down);
        // At 600 ms the down is resent with repeat count 1 and FLAG_LONG_PRESS, the event
        // onKeyLongPress gets.
        main.onKeyLongPress(keyCode, KeyEvent.changeTimeRepeat(down, now + 600, 1, KeyEvent.FLAG_LONG_PRESS));
        // FLAG_CANCELED_LONG_PRESS marks this up as the end of a long press, so it is not taken as
        // a short tap.
        main.onKeyUp(keyCode, new KeyEvent(now, now + 700, KeyEvent.ACTION_UP, keyCode, 0, 0, 0, 0,
                KeyEvent.FLAG_TRACKING | KeyEvent.FLAG_CANCELED | KeyEvent.FLAG_CANCELED_LONG_PRESS));
        idle();
    }

    /** The keys of the rows of the floating menu on top, empty when none is shown. */
    static ArrayList<Integer> menuKeys() {
        ArrayList<Integer> keys = new ArrayList<>();
        ViewGroup c = BrowserViews.contextView;
        // Scans from the top child down and stops at the first child tagged with a ViewEntry, so
        // only the topmost menu's rows are read.
        for (int i = c.getChildCount() - 1; i >= 0 && keys.isEmpty(); i--) {
            if (!(c.getChildAt(i).getTag() instanceof ViewEntry)) continue;
            ViewGroup menu = (ViewGroup) c.getChildAt(i);
            ListView rows = (ListView) menu.getChildAt(menu.getChildCount() - 1);
            for (int r = 0; r < rows.getAdapter().getCount(); r++) keys.add(((RowItem) rows.getAdapter().getItem(r)).key);
        }
        return keys;
    }
}
