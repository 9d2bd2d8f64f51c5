/*
 * Holds the current theme's images and flags as static fields that views read. loadTheme fills
 * them from a named theme directory, falling back to bundled resources one file at a time, then
 * reads the holo flag from theme7.xml. applyThemeDrawables pushes the tab images and bar
 * background into existing views, so it must run after loadTheme. Theme files are decoded as 320
 * dpi and scaled to the screen density.
 */
package app.mRelease;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;

import sui.mRelease.myViews.TabView;

public final class ThemeResources {
    public static Drawable aboutHighlightIcon;
    public static Drawable aboutIcon;
    public static Drawable backgroundDrawable;
    public static Drawable closeIcon;
    /**
     * Alpha value handed to the tab view together with the tab images.
     */
    public static float dimAlpha = 0.6f;
    public static int defaultColor = Color.DKGRAY;
    public static Drawable defaultFaviconIcon;
    public static Drawable fillerIcon;
    /**
     * Set only by loadTheme from theme7.xml, and never reset there, so a theme without the key
     * keeps the previous value.
     */
    public static boolean holoTheme = false;
    public static Drawable newTabIcon;
    public static float scaleFactor = 1.0f;
    public static Bitmap searchBgBitmap;
    public static Bitmap submenuBgBitmap;
    public static Bitmap tabBitmap;
    public static Bitmap tabHighlightedBitmap;

    /**
     * Decodes a theme file and falls back to the bundled resource resId when the path is null or
     * decoding fails, so the result comes from one of the two.
     */
    private static Bitmap decodeBitmap(String name, String path, int resId) {
        Bitmap decodeResource;
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = true;
            // Files count as 320 dpi and are scaled to the screen, so on a 160 dpi screen a
            // 100-pixel-wide image decodes 50 pixels wide.
            options.inDensity = 320;
            options.inTargetDensity = BrowserSettings.displayMetrics.densityDpi;
            decodeResource = BitmapFactory.decodeFile(path, options);
            if (decodeResource != null) {
                return decodeResource;
            }
        }
        // Bundled resources are decoded with the platform's own density handling, not the 320 dpi
        // options used for theme files.
        decodeResource = BitmapFactory.decodeResource(BrowserSettings.activity.getResources(), resId);
        return decodeResource;
    }

    /**
     * Same fallback for Drawables: the theme file if it decodes, otherwise resource resId.
     */
    private static Drawable loadDrawable(String name, String path, boolean ninePatch, int resId) {
        Drawable decodeDrawable = decodeDrawable(path, ninePatch);
        if (decodeDrawable == null) {
            decodeDrawable = BrowserSettings.activity.getResources().getDrawable(resId);
        }
        return decodeDrawable;
    }

    /**
     * Returns null when the path is null or the file cannot be decoded. ninePatch wraps the bitmap as a
     * NinePatchDrawable for .9.png files.
     */
    public static Drawable decodeDrawable(String path, boolean ninePatch) {
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = true;
            options.inDensity = 320;
            options.inTargetDensity = BrowserSettings.displayMetrics.densityDpi;
            Bitmap decodeFile = BitmapFactory.decodeFile(path, options);
            if (decodeFile != null) {
                if (ninePatch) {
                    // Nine-patch files are wrapped through NinePatchHelper, so their stretch areas
                    // are honored when drawn.
                    NinePatchDrawable ninePatchDrawable = NinePatchHelper.toDrawable(decodeFile);
                    ninePatchDrawable.setTargetDensity(BrowserSettings.displayMetrics.densityDpi);
                    return ninePatchDrawable;
                }
                // The target density is set so the drawable keeps the decoded size on this screen.
                BitmapDrawable bitmapDrawable = new BitmapDrawable(decodeFile);
                bitmapDrawable.setTargetDensity(BrowserSettings.displayMetrics.densityDpi);
                return bitmapDrawable;
            }
        }
        return null;
    }

    /**
     * tabView and barFrame must already exist. Call this after loadTheme, or the fields are
     * still null.
     */
    public static void applyThemeDrawables() {
        TabView tabView = BrowserViews.tabView;
        float f = dimAlpha;
        tabView.setImages(f, newTabIcon, fillerIcon, tabBitmap, tabHighlightedBitmap);
        BrowserViews.barFrame.setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * themeName names a directory under the themes folder. Each missing or unreadable file falls back to
     * its bundled resource, so a partial theme still loads.
     */
    public static void loadTheme(String themeName) {
        // The theme directory is fixed under /sdcard, and themeName is appended without any
        // checks.
        String themeDir = "/sdcard/xScope/themes/" + themeName + "/";
        long currentTimeMillis = System.currentTimeMillis();
        newTabIcon = loadDrawable("t_new", themeDir + "t_new.png", false, R.drawable.t_new);
        fillerIcon = loadDrawable("t_filler", themeDir + "t_filler.png", false, R.drawable.t_filler);
        closeIcon = loadDrawable("t_close", themeDir + "t_close.png", false, R.drawable.t_close);
        defaultFaviconIcon = loadDrawable("t_icon_default", themeDir + "t_icon_default.png", false, R.drawable.t_icon_default);
        // Only the background is loaded as a nine-patch Drawable; the tab and menu .9.png files
        // below stay plain Bitmaps.
        backgroundDrawable = loadDrawable("t_bg", themeDir + "t_bg.9.png", true, R.drawable.t_bg);
        tabBitmap = decodeBitmap("t_tab", themeDir + "t_tab.9.png", R.drawable.t_tab);
        tabHighlightedBitmap = decodeBitmap("t_tab_highlighted", themeDir + "t_tab_highlighted.9.png", R.drawable.t_tab_highlighted);
        searchBgBitmap = decodeBitmap("menu_search_bg", themeDir + "menu_search_bg.9.png", R.drawable.menu_search_bg);
        submenuBgBitmap = decodeBitmap("menu_submenu_bg", themeDir + "menu_submenu_bg.9.png", R.drawable.menu_submenu_bg);
        aboutIcon = loadDrawable("action_about", themeDir + "action_about.png", false, R.drawable.action_about);
        // The theme file name uses a hyphen, while the resource name uses an underscore.
        aboutHighlightIcon = loadDrawable("action_about_highlight", themeDir + "action_about-highlight.png", false, R.drawable.action_about_highlight);
        XmlPullParser newPullParser = Xml.newPullParser();
        // A missing or malformed theme7.xml lands in the catch below, keeping holoTheme as it was
        // or as set before the failure.
        try (FileInputStream fileInputStream = new FileInputStream(new File(themeDir + "theme7.xml"))) {
            newPullParser.setInput(fileInputStream, null);
            int eventType = newPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("key".equalsIgnoreCase(newPullParser.getName())) {
                            // The first attribute is read whatever its name, so <key
                            // name="holo">dark</key> and <key id="holo">dark</key> match alike.
                            String attributeValue = newPullParser.getAttributeValue(0);
                            // nextText leaves the parser on the key's end tag, and the next() at
                            // the end of the loop moves past it.
                            String nextText = newPullParser.nextText();
                            if (attributeValue != null && nextText != null) {
                                if ("holo".equals(attributeValue)) {
                                    // holoTheme is true unless the text is dark in any case: dark
                                    // gives false, light gives true.
                                    holoTheme = true ^ "dark".equalsIgnoreCase(nextText);
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = newPullParser.next();
            }
        } catch (Exception e) {
        }
    }
}
