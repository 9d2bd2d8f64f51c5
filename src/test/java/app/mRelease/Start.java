package app.mRelease;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

import stubs.StandInServer;

/**
 * The host's part of the start: launches app.mRelease.Main under Robolectric as Android would
 * (MAIN, or VIEW with the URL given as the first argument), lets the main looper run, prints what
 * the window shows and saves a PNG of it (target/screen.png). The stand-in web server runs beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) throws Exception {
        // JUnitCore creates the test class itself and passes it no arguments, so the URL travels
        // as a property; an empty value means a launcher start.
        System.setProperty("start.url", args.length > 0 ? args[0] : "");
        StandInServer server = StandInServer.start(80);
        Result result = JUnitCore.runClasses(Start.class);
        server.stop();
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 only when the test passed; the failure traces are printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * An empty url gives the launcher's MAIN intent; any other string is parsed as the data of a
     * VIEW intent.
     */
    static Intent launchIntent(String url) {
        Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return intent.setClassName("sui.mRelease", Main.class.getName());
    }

    static void texts(View v, ArrayList<String> out) {
        // A hidden view returns before the recursion, so nothing under it is collected; empty
        // TextViews are skipped, and texts come in depth-first order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void run() throws Exception {
        Main main = Robolectric.buildActivity(Main.class, launchIntent(System.getProperty("start.url", ""))).setup().get();
        // Runs the tasks Main posted while starting, so the tabs and URL are settled before they
        // are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ArrayList<String> tabBar = new ArrayList<>();
        texts(BrowserViews.tabView, tabBar);
        System.out.println("tabs (" + BrowserSettings.tabManager.getTabCount() + "): " + tabBar);
        System.out.println("url field: " + BrowserViews.searchEditText.getText());
        System.out.println("page: " + BrowserSettings.tabManager.getCurrentUrl());
        View root = main.getWindow().getDecorView();
        // Sized from the laid-out decor view; the target directory must already exist, or the
        // stream below throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
