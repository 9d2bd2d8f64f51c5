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

/**
 * Holds the active theme's images in static fields. loadTheme fills them and applyThemeDrawables
 * pushes some of them into views.
 */
public final class ThemeResources {
    public static Drawable aboutHighlightIcon;
    public static Drawable aboutIcon;
    public static Drawable backgroundDrawable;
    public static Drawable closeIcon;
    public static float dimAlpha = 0.6f;
    public static int defaultColor = Color.DKGRAY;
    public static Drawable defaultFaviconIcon;
    public static Drawable fillerIcon;
    public static boolean holoTheme = false;
    public static Drawable newTabIcon;
    public static float scaleFactor = 1.0f;
    public static Bitmap searchBgBitmap;
    public static Bitmap submenuBgBitmap;
    public static Bitmap tabBitmap;
    public static Bitmap tabHighlightedBitmap;

    /**
     * Decodes a theme file and falls back to the bundled resource i when the path is null or
     * decoding fails, so the result comes from one of the two.
     */
    private static Bitmap decodeBitmap(String str, String str2, int i) {
        Bitmap decodeResource;
        if (str2 != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = true;
            // The file is taken as drawn for 320 dpi and scaled to the screen: on a 160 dpi screen
            // a 100 px wide image decodes to 50 px.
            options.inDensity = 320;
            options.inTargetDensity = BrowserSettings.displayMetrics.densityDpi;
            decodeResource = BitmapFactory.decodeFile(str2, options);
            if (decodeResource != null) {
                return decodeResource;
            }
        }
        decodeResource = BitmapFactory.decodeResource(BrowserSettings.activity.getResources(), i);
        return decodeResource;
    }

    /**
     * Same fallback for Drawables: the theme file if it decodes, otherwise resource i.
     */
    private static Drawable loadDrawable(String str, String str2, boolean z, int i) {
        Drawable decodeDrawable = decodeDrawable(str2, z);
        if (decodeDrawable == null) {
            decodeDrawable = BrowserSettings.activity.getResources().getDrawable(i);
        }
        return decodeDrawable;
    }

    /**
     * Returns null when the path is null or the file cannot be decoded. z wraps the bitmap as a
     * NinePatchDrawable for .9.png files.
     */
    public static Drawable decodeDrawable(String str, boolean z) {
        if (str != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = true;
            options.inDensity = 320;
            options.inTargetDensity = BrowserSettings.displayMetrics.densityDpi;
            Bitmap decodeFile = BitmapFactory.decodeFile(str, options);
            if (decodeFile != null) {
                if (z) {
                    NinePatchDrawable ninePatchDrawable = NinePatchHelper.toDrawable(decodeFile);
                    // Setting the target density to the screen keeps the drawable at the size the
                    // decode already produced.
                    ninePatchDrawable.setTargetDensity(BrowserSettings.displayMetrics.densityDpi);
                    return ninePatchDrawable;
                }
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
        TabView tabView = VideoFullscreenManager.tabView;
        float f = dimAlpha;
        tabView.setImages(f, newTabIcon, fillerIcon, tabBitmap, tabHighlightedBitmap);
        VideoFullscreenManager.barFrame.setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * str names a directory under the themes folder. Each missing or unreadable file falls back to
     * its bundled resource, so a partial theme still loads.
     */
    public static void loadTheme(String str) {
        String str2 = "/sdcard/xScope/themes/" + str + "/";
        long currentTimeMillis = System.currentTimeMillis();
        newTabIcon = loadDrawable("t_new", str2 + "t_new.png", false, R.drawable.t_new);
        fillerIcon = loadDrawable("t_filler", str2 + "t_filler.png", false, R.drawable.t_filler);
        closeIcon = loadDrawable("t_close", str2 + "t_close.png", false, R.drawable.t_close);
        defaultFaviconIcon = loadDrawable("t_icon_default", str2 + "t_icon_default.png", false, R.drawable.t_icon_default);
        backgroundDrawable = loadDrawable("t_bg", str2 + "t_bg.9.png", true, R.drawable.t_bg);
        tabBitmap = decodeBitmap("t_tab", str2 + "t_tab.9.png", R.drawable.t_tab);
        tabHighlightedBitmap = decodeBitmap("t_tab_highlighted", str2 + "t_tab_highlighted.9.png", R.drawable.t_tab_highlighted);
        searchBgBitmap = decodeBitmap("menu_search_bg", str2 + "menu_search_bg.9.png", R.drawable.menu_search_bg);
        submenuBgBitmap = decodeBitmap("menu_submenu_bg", str2 + "menu_submenu_bg.9.png", R.drawable.menu_submenu_bg);
        aboutIcon = loadDrawable("action_about", str2 + "action_about.png", false, R.drawable.action_about);
        aboutHighlightIcon = loadDrawable("action_about_highlight", str2 + "action_about-highlight.png", false, R.drawable.action_about_highlight);
        // theme7.xml is optional. Any failure opening or parsing it ends parsing and leaves
        // holoTheme as it was.
        XmlPullParser newPullParser = Xml.newPullParser();
        try (FileInputStream fileInputStream = new FileInputStream(new File(str2 + "theme7.xml"))) {
            newPullParser.setInput(fileInputStream, null);
            int eventType = newPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("key".equalsIgnoreCase(newPullParser.getName())) {
                            // Only the first attribute of a key element is read, whatever its
                            // name.
                            String attributeValue = newPullParser.getAttributeValue(0);
                            String nextText = newPullParser.nextText();
                            if (attributeValue != null && nextText != null) {
                                if ("holo".equals(attributeValue)) {
                                    // "dark" in any case makes holoTheme false. Any other text
                                    // makes it true.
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
