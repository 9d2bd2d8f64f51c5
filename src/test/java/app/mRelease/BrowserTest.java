/*
 * Base for the Robolectric tests. start creates Main with the launch intent for a URL and then
 * drains the main looper, so every test begins with the first page already requested.
 */
package app.mRelease;

import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import sui.mRelease.myViews.ZoomWebView;

/** Starts app.mRelease.Main as the start command does (Start.launchIntent) and runs the main looper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class BrowserTest {

    protected Main main;

    protected Main start(String url) {
        main = Robolectric.buildActivity(Main.class, Start.launchIntent(url)).setup().get();
        // Runs everything queued on the main looper so far, so work posted during setup has
        // finished before start returns.
        idle();
        return main;
    }

    protected static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The URL that the current tab's WebView was last told to load. */
    protected static String loadedUrl() {
        ZoomWebView view = BrowserSettings.tabManager.getCurrentWebView();
        ShadowWebView shadow = Shadows.shadowOf(view);
        // The shadow records only what the view was told to load; nothing is fetched during the
        // test.
        return shadow.getLastLoadedUrl();
    }
}
