/*
 * Checks the rules behind the floating menus: the ad-blocking quota and the premium flag that
 * lifts it, which files the open row handles without premium, a folder zipped and extracted again,
 * and the row ids each long-press target gets. Every test starts the browser through the inherited
 * driver, opens a menu by clicking or long-pressing, then taps or flips rows by id and reads back
 * settings, toasts, started intents and files. BrowserSettings fields are static and outlive a
 * test, so the one a test may leave set is put back after each test.
 */
package app.mRelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the menus rest on: purchase gates, the zip round trip, the rows shown per hit. */
public class MenuRulesTest extends MenuDriver {

    /**
     * Some tests set the static premium flag to true; without this a failing test would leave it
     * on and later tests would skip the purchase gates.
     */
    @After
    public void restorePremium() {
        BrowserSettings.premium = false;
    }

    /**
     * Creates any missing parent folders first, so nested paths such as "deep/b.txt" work. It
     * returns the same file so a call can be passed straight to longPressFile.
     */
    static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /**
     * The zip and extract work runs behind a progress dialog, so this polls until that dialog is
     * gone. It tries at most 200 times, 50 ms apart, so about ten seconds, and runs idle between
     * sleeps so that work posted to the main looper, such as dismissing the dialog, can happen. It
     * returns quietly if the limit is reached, leaving the assertions that follow to fail.
     */
    static void waitForTheZipThread() throws Exception {
        for (int i = 0; i < 200 && BrowserUtils.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * Sets blockedCount directly to probe the edge: 100 still lets ad blocking be switched on and
     * off, and 101 is refused.
     */
    @Test
    public void adBlockingIsRefusedAboveTheQuotaOf100() {
        start("http://www.example.com/");
        BrowserSettings.blockedCount = 100;
        click(BrowserViews.menuButton);
        // Row 12 is the ad-blocking switch; flip returns it, so its checked state can be compared
        // with the setting.
        assertTrue(flip(12).isChecked());
        assertTrue(BrowserSettings.adBlocking);
        flip(12);
        assertFalse(BrowserSettings.adBlocking);

        // One over the quota, switching on fails: the switch is turned back off and the quota
        // toast is shown.
        BrowserSettings.blockedCount = 101;
        Switch adBlocking = flip(12);
        assertFalse(BrowserSettings.adBlocking);
        assertFalse(adBlocking.isChecked());
        assertEquals(main.getString(R.string.t_ad_blocking_exceeded_quota), ShadowToast.getTextOfLatestToast());

        // With premium on, the same flip succeeds even though the count is still 101.
        BrowserSettings.premium = true;
        flip(12);
        assertTrue(BrowserSettings.adBlocking);
        // Once premium is off again, loading a page in a new tab checks the quota once more. Ad
        // blocking is switched off with the same toast, so a page load enforces the quota as well
        // as the switch. The toast was reset first so the toast checked here must come from that
        // load.
        BrowserSettings.premium = false;
        ShadowToast.reset();
        BrowserSettings.tabManager.newTab(true).loadUrl("http://www.example.org/");
        idle();
        assertFalse(BrowserSettings.adBlocking);
        assertEquals(main.getString(R.string.t_ad_blocking_exceeded_quota), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openIsForTheProVersionOnlyExceptPagesFoldersAndApks() throws Exception {
        start("");
        File dir = main.getCacheDir();
        String pro = main.getString(R.string.t_pro_version_only);
        // Photo, audio, pdf, zip and a name with no extension all hit the gate: the pro-only toast
        // is shown and no activity starts. The file name is the assertion message, so a failure
        // names the file.
        for (String name : new String[] {"p.jpg", "s.mp3", "d.pdf", "z.zip", "plain"}) {
            longPressFile(write(new File(dir, name), "x"));
            tap(26);
            assertEquals(name, pro, ShadowToast.getTextOfLatestToast());
            assertNull(name, Shadows.shadowOf(main).getNextStartedActivity());
        }
        // Cleared so the final null check proves that none of the free cases showed a toast.
        ShadowToast.reset();
        File apk = write(new File(dir, "a.apk"), "x");
        longPressFile(apk);
        tap(26);
        Intent install = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getPath(), install.getDataString());
        File page = write(new File(dir, "w.html"), "<p>x</p>");
        longPressFile(page);
        tap(26);
        finishLoads();
        assertEquals("file://" + page.getPath(), loadedUrl());
        // Opening a folder loads the files page for that folder in the browser.
        longPressFile(dir);
        tap(26);
        finishLoads();
        assertEquals(filesPage(dir), loadedUrl());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With premium on, the photo that was refused above now starts an activity with its file
        // uri.
        BrowserSettings.premium = true;
        File photo = new File(dir, "p.jpg");
        longPressFile(photo);
        tap(26);
        assertEquals("file://" + photo.getPath(), Shadows.shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void zipThenUnzipGivesBackTheFolder() throws Exception {
        start("");
        File box = new File(main.getCacheDir(), "box");
        write(new File(box, "a.txt"), "alpha");
        write(new File(box, "deep/b.txt"), "beta");
        // Loading the files page of the cache folder first means index.html exists, so the zip
        // step can rewrite it to list the new archive.
        BrowserSettings.tabManager.loadUrlInTab(filesPage(main.getCacheDir()));
        finishLoads();

        longPressFile(box);
        // A folder gets no share row (33). Paste (28) has a minus sign because nothing was copied
        // yet; in the hit-type test, after copy (27) is tapped, the same row shows without it.
        assertEquals("26 -28 34 31 29 30", rows());
        tap(31);
        assertEquals("Zip", Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // The zip runs while a dialog titled "Zip" is shown, so this waits for it to finish before
        // checking box.zip.
        waitForTheZipThread();
        File zip = new File(main.getCacheDir(), "box.zip");
        assertTrue(zip.length() > 0);
        assertTrue(new String(Files.readAllBytes(new File(main.getFilesDir(), "index.html").toPath())).contains("box.zip"));

        // The source folder is deleted so that the extracted files can only have come from the
        // archive.
        BrowserUtils.deleteRecursive(box);
        longPressFile(zip);
        // A file menu offers share (33) and copy (27) and has no paste or new-folder rows. An
        // archive gets extract (32) where a folder gets zip (31).
        assertEquals("26 33 27 32 29 30", rows());
        tap(32);
        assertEquals("Extract Zip", Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        waitForTheZipThread();
        assertEquals("alpha", new String(Files.readAllBytes(new File(box, "a.txt").toPath())));
        assertEquals("beta", new String(Files.readAllBytes(new File(box, "deep/b.txt").toPath())));
        assertEquals("Zip extracted successfully", ShadowToast.getTextOfLatestToast());

        File more = new File(main.getCacheDir(), "more.zip");   // a folder entry for the folder that is there now
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(more))) {
            out.putNextEntry(new ZipEntry("box/"));
            out.putNextEntry(new ZipEntry("box/c.txt"));
            out.write("gamma".getBytes());
        }
        // Extracting must not fail on the "box/" entry even though that folder is already there,
        // and the new entry c.txt is written into it.
        longPressFile(more);
        tap(32);
        waitForTheZipThread();
        assertEquals("gamma", new String(Files.readAllBytes(new File(box, "c.txt").toPath())));

        // Reset so that a success toast left over from the earlier extraction cannot pass the null
        // check.
        ShadowToast.reset();
        longPressFile(write(new File(main.getCacheDir(), "bad.zip"), "not an archive"));
        tap(32);
        waitForTheZipThread();
        assertNull(ShadowToast.getTextOfLatestToast());   // a failed extraction is not reported as done
    }

    @Test
    public void eachHitTypeGetsItsOwnRows() throws Exception {
        start("http://www.example.com/");
        String link = "http://www.example.com/a.html";
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, link, "A");
        assertEquals("1 23 52 2 -37 24", rows());
        longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://img.example.com/i.png", link, "A");
        assertEquals("1 23 52 2 -37 24 25", rows());
        // A command url of the start page is local, so rows 2 and 24 are listed but inactive for
        // it.
        String local = StartPageBuilder.buildCommandUrl(3, null);
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, local, local, "History");
        assertEquals("1 23 52 -2 -37 -24", rows());
        // For a javascript: link only row 1 is inactive.
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "javascript:go()", "javascript:go()", "Go");
        assertEquals("-1 23 52 2 -37 24", rows());
        longPress(WebView.HitTestResult.IMAGE_TYPE, "http://img.example.com/p.jpg", null, null);
        assertEquals("21 2 22", rows());
        longPress(WebView.HitTestResult.PHONE_TYPE, "555", null, null);
        assertEquals("17 18 4", rows());
        longPress(WebView.HitTestResult.EMAIL_TYPE, "me@example.com", null, null);
        assertEquals("19 4", rows());
        longPress(WebView.HitTestResult.GEO_TYPE, "Main St", null, null);
        assertEquals("20 4", rows());
        // The previous menu is dismissed so that menuList below reflects only the data: image
        // press.
        BrowserViews.contextView.dismiss();
        idle();
        longPress(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,AAAA", null, null);
        // An image whose source is a data: url opens no menu at all.
        assertNull(menuList());

        // The upper-case .HTML extension still gets row 35, so the extension check ignores case.
        File html = write(new File(main.getCacheDir(), "m.HTML"), "x");
        longPressFile(html);
        assertEquals("35 26 33 27 31 29 30", rows());
        // Copying a file here makes paste (28) active in the folder menu that follows, unlike the
        // "-28" in the zip test.
        tap(27);
        longPressFile(main.getCacheDir());
        assertEquals("26 28 34 31 29 30", rows());
    }

    @Test
    public void linkLongPressOpensATabWhenTheSettingSaysSo() {
        start("http://www.example.com/");
        String link = "http://www.example.com/a.html";
        BrowserSettings.linkLongClick = "background";
        // Background: a second tab is added but the selection stays at index 0.
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, link, "A");
        assertNull(menuList());
        assertEquals(2, BrowserSettings.tabManager.getTabCount());
        assertEquals(0, BrowserSettings.tabManager.getCurrentIndex());
        // Foreground: the third tab is selected and shows the link.
        BrowserSettings.linkLongClick = "foreground";
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, link, "A");
        assertNull(menuList());
        assertEquals(3, BrowserSettings.tabManager.getTabCount());
        assertEquals(2, BrowserSettings.tabManager.getCurrentIndex());
        assertEquals(link, loadedUrl());
    }

    @Test
    public void pageMenuOfALocalPageOffersOnlyCloseTab() {
        start("");
        click(BrowserViews.pageOptionsButton);
        assertEquals("-1 -2 -3 -24 16", rows());
    }

    @Test
    public void flashWithAPlayerAsksForTheMode() {
        PackageInfo player = new PackageInfo();
        player.packageName = "com.adobe.flashplayer";
        player.applicationInfo = new ApplicationInfo();
        player.applicationInfo.packageName = player.packageName;
        start("http://www.example.com/");
        // The package is installed after start but before the menu is opened, and the menu
        // reflects it, so it reads the installed player when it is built.
        Shadows.shadowOf(main.getPackageManager()).installPackage(player);
        click(BrowserViews.menuButton);
        assertTrue(BrowserViews.getSwitch((LinearLayout) row(13)).isChecked());
        TextView mode = BrowserViews.getSubtitleView((LinearLayout) row(13));
        assertEquals(main.getString(R.string.setting_flash_mode_on_demand), mode.getText().toString());
        assertTrue(mode.isShown());

        // The first flip turns flash off, and the current page's plugin state becomes OFF.
        flip(13);
        assertEquals(WebSettings.PluginState.OFF, BrowserSettings.tabManager.getCurrentWebView().getSettings().getPluginState());
        // Flipping it on again asks for the mode in a dialog, and its positive button picks
        // automatic mode, which sets flashAuto and the plugin state ON.
        flip(13);
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.setting_flash_mode), Shadows.shadowOf(modes).getTitle());
        modes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(BrowserSettings.flashAuto);
        assertEquals(WebSettings.PluginState.ON, BrowserSettings.tabManager.getCurrentWebView().getSettings().getPluginState());
    }
}
