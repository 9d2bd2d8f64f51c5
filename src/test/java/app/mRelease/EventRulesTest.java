/*
 * Drives the browser's page callbacks directly, through the shadow WebView and the client and
 * chrome helpers from PageEventsTest. Results are checked in shadow services: the dialogs shown,
 * the activities started and the requests queued in DownloadManager. The cases cover download
 * routing, ad image filtering, storage quota arithmetic, geolocation refusal, special schemes and
 * redirects. Preferences are written before start so that launch reads them, and restore resets
 * static flags so one case cannot leak into the next.
 */
package app.mRelease;

import static app.mRelease.PageEventsTest.chrome;
import static app.mRelease.PageEventsTest.click;
import static app.mRelease.PageEventsTest.client;
import static app.mRelease.PageEventsTest.followTappedLink;
import static app.mRelease.PageEventsTest.label;
import static app.mRelease.PageEventsTest.latestDialog;
import static app.mRelease.PageEventsTest.page;
import static app.mRelease.PageEventsTest.text;
import static app.mRelease.PageEventsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import sui.mRelease.myViews.ZoomWebView;

/** The rules and branches that what a page sets off rests on. */
@Config(shadows = PageEventsTest.HostWebView.class)
public class EventRulesTest extends BrowserTest {

    /**
     * Bytes in one mebibyte. It is a long so that products such as 8192 * MIB do not overflow int.
     */
    private static final long MIB = 1024 * 1024;

    @After
    public void restore() {
        // Static state outlives the activity between tests, so these values are reset by hand
        // after each case.
        BrowserViews.geolocationPrompt = null;
        BrowserSettings.adBlocking = false;
    }

    /** An app (another one, or this browser) that views the file as mime. */
    private void viewer(String name, String mime, String packageName, String activity) {
        // The intent is built with the same host and name scheme that offer uses, so a viewer and
        // an offer with the same name match exactly.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://media.test/" + name), mime);
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(view, info);
    }

    private void offer(String name, boolean attachment, String mime) {
        // Without attachment no content disposition is sent; the length is 10 on every offer.
        shadowOf(page()).getDownloadListener().onDownloadStart("http://media.test/" + name, "UA",
                attachment ? "attachment; filename=" + name : null, mime, 10);
        // Lets posted work, such as a dialog, appear before the caller checks for it.
        idle();
    }

    private int queued() {
        // Counts the requests handed to the shadow DownloadManager since the test began.
        return shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    @Test
    public void onlyFilesAnotherAppCanViewGetTheDownloadDialog() {
        start("http://media.test/");
        // Dialogs shown before this point are counted so that later checks measure only new ones.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // Media with a player: Download / Cancel / Open.
        viewer("song.mp3", "audio/mpeg", "org.player", "org.player.Play");
        offer("song.mp3", true, "audio/mpeg");
        AlertDialog dialog = latestDialog();
        assertEquals(text(R.string.download_choose_action), title(dialog));
        assertEquals(text(R.string.download_open), label(dialog, AlertDialog.BUTTON_NEUTRAL));
        // Neutral is Open: it starts a view intent for the file and queues no download.
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("http://media.test/song.mp3"), opened.getData());
        assertEquals("audio/mpeg", opened.getType());
        assertEquals(0, queued());
        offer("song.mp3", true, "audio/mpeg");
        // On a second offer of the same file, the positive button queues exactly one download.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, queued());

        // A file not sent as an attachment, with a viewer: the dialog too.
        viewer("doc.pdf", "application/pdf", "org.reader", "org.reader.Read");
        offer("doc.pdf", false, "application/pdf");
        // Three new dialogs in total: two for the song and one for the pdf, which is left
        // unanswered and queues nothing.
        assertEquals(dialogs + 3, ShadowDialog.getShownDialogs().size());
        assertEquals(1, queued());

        // Straight to DownloadManager: an attachment that is no media, media with no player, and a
        // type only this browser views; other schemes are left alone.
        viewer("paper.pdf", "application/pdf", "org.reader", "org.reader.Read");
        offer("paper.pdf", true, "application/pdf");
        offer("tune.mid", true, "audio/midi");
        viewer("page.html", "text/html", main.getPackageName(), Main.class.getName());
        offer("page.html", false, "text/html");
        shadowOf(page()).getDownloadListener().onDownloadStart("ftp://media.test/file.zip", "UA", null, "application/zip", 10);
        idle();
        // No new dialogs appear, yet the queue grows from 1 to 4: paper.pdf, tune.mid and
        // page.html are queued, and the ftp offer is neither queued nor shown a dialog.
        assertEquals(dialogs + 3, ShadowDialog.getShownDialogs().size());
        assertEquals(4, queued());
    }

    @Test
    public void adFilterBlocksOnlyAdImages() {
        // Written before start so that launch reads ad blocking as on.
        RuntimeEnvironment.getApplication().getSharedPreferences("xScope", 0).edit().putBoolean("adBlocking", true).commit();
        start("http://news.test/");
        // Five URLs: ad-looking paths or query words on image files with any letter case, plus a
        // host that serves only ads.
        String[] ads = {"http://news.test/ads/a.png", "http://news.test/img/ad.gif", "http://news.test/x?sponsor=1&f=a.png",
            "http://news.test/adsense/b.PNG", "http://pagead2.googlesyndication.com/x.jpg"};
        // The other four are an image whose name merely contains "ad", a plain image, a script
        // under an ads path, and an ads-path image whose extension is followed by a query.
        String[] others = {"http://news.test/img/badge.png", "http://news.test/header.jpg", "http://news.test/ads/script.js",
            "http://news.test/ads/p.png?x=1"};
        for (String url : ads) {
            // A non-null response stands in for the resource and blocks it; null lets the WebView
            // load it normally.
            assertNotNull(url, client().shouldInterceptRequest(page(), url));
        }
        for (String url : others) {
            assertNull(url, client().shouldInterceptRequest(page(), url));
        }
        // Each blocked request adds one to blockedCount, five in all.
        assertEquals(ads.length, BrowserSettings.blockedCount);

        BrowserSettings.adBlocking = false;
        // With blocking off, nothing is intercepted and the count stays at five.
        assertNull(client().shouldInterceptRequest(page(), ads[0]));
        assertEquals(ads.length, BrowserSettings.blockedCount);
    }

    private static QuotaManager quotas(long total, long available) {
        // Fixed total and available byte counts make the quota results exact.
        return new QuotaManager(RuntimeEnvironment.getApplication(), new StorageInfo() {
            @Override
            public long getAvailableBytes() {
                return available;
            }

            @Override
            public long getTotalBytes() {
                return total;
            }
        }, () -> 0L);
    }

    @Test
    public void quotaBudgetComesFromFreeSpace() {
        // 8192 MiB total with 4096 MiB free gives a 512 MiB budget. 10 MiB plus 4 bytes free gives
        // 6 MiB.
        assertEquals(512 * MIB, QuotaManager.computeQuota(8192 * MIB, 4096 * MIB));
        assertEquals(6 * MIB, QuotaManager.computeQuota(1000 * MIB, 10 * MIB + 4));
        // Tight or empty storage gives 0: 1 MiB free out of 100, more free than total, and both
        // zero.
        assertEquals(0, QuotaManager.computeQuota(100 * MIB, MIB));
        assertEquals(0, QuotaManager.computeQuota(MIB, 2 * MIB));
        assertEquals(0, QuotaManager.computeQuota(0, 0));

        // 512 MiB budget, 128 MiB of it held for the app cache.
        QuotaManager manager = quotas(8192 * MIB, 4096 * MIB);
        long[] granted = new long[1];
        manager.updateAppCacheQuota(MIB, 0, q -> granted[0] = q);
        // A 1 MiB request is granted the 128 MiB reserve plus 1.5 MiB, while a 400 MiB request
        // gets 0.
        assertEquals(128 * MIB + MIB + MIB / 2, granted[0]);
        manager.updateAppCacheQuota(400 * MIB, 0, q -> granted[0] = q);
        assertEquals(0, granted[0]);

        manager.updateDatabaseQuota("u", "db", 0, 2 * MIB, 0, q -> granted[0] = q);
        // A fourth argument of 2 MiB is granted as asked, and 500 MiB gets 0.
        assertEquals(2 * MIB, granted[0]);
        manager.updateDatabaseQuota("u", "db", 0, 500 * MIB, 0, q -> granted[0] = q);
        assertEquals(0, granted[0]);
        manager.updateDatabaseQuota("u", "db", 5 * MIB, 0, 0, q -> granted[0] = q);
        // A third argument of 5 MiB with a fourth of 0 gives 6 MiB. With a fourth of 1000 MiB, or
        // with a fifth of 512 MiB, the grant stays at 5 MiB.
        assertEquals(6 * MIB, granted[0]);
        manager.updateDatabaseQuota("u", "db", 5 * MIB, 1000 * MIB, 0, q -> granted[0] = q);
        assertEquals(5 * MIB, granted[0]);
        manager.updateDatabaseQuota("u", "db", 5 * MIB, MIB, 512 * MIB, q -> granted[0] = q);
        assertEquals(5 * MIB, granted[0]);
    }

    @Test
    public void geolocationOffRefusesWithoutAPrompt() {
        // Written before start so that the chrome client reads geolocation as off.
        RuntimeEnvironment.getApplication().getSharedPreferences("xScope", 0).edit().putBoolean("geolocationEnabled", false).commit();
        start("http://maps.test/");
        List<String> answers = new ArrayList<>();
        // Records each answer as its origin, allow flag and remember flag.
        chrome().onGeolocationPermissionsShowPrompt("http://maps.test", (origin, allow, remember) -> answers.add(origin + " " + allow + " " + remember));
        chrome().onGeolocationPermissionsHidePrompt();
        // Exactly one answer arrived, refusing and not remembering, straight from the show call.
        assertEquals("[http://maps.test false false]", answers.toString());
        assertNull(BrowserViews.geolocationPrompt);
        assertNull(main.findViewById(R.id.share_button));
    }

    private Intent followSpecial(String url) {
        // True means the client handled the URL itself instead of letting the WebView load it; the
        // result is null when no activity was started.
        assertTrue(url, client().shouldOverrideUrlLoading(page(), url));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void specialLinksGoToTheirApps() throws Exception {
        start("http://links.test/");
        // Mail and geo links open a plain view intent on the same URI.
        for (String url : new String[] {"mailto:ann@mail.test", "geo:0,0?q=cafe"}) {
            Intent sent = followSpecial(url);
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertEquals(Uri.parse(url), sent.getData());
        }
        // Map and market links go through a chooser that wraps the view intent.
        for (String url : new String[] {"http://maps.google.com/maps?q=cafe", "market://details?id=org.app"}) {
            Intent sent = followSpecial(url);
            assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
            assertEquals(Uri.parse(url), ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        }
        Intent stream = followSpecial("rtsp://media.test/live");
        // Stream links get a view intent in the browsable category.
        assertTrue(stream.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Uri.parse("rtsp://media.test/live"), stream.getData());

        String scan = "intent://scan/#Intent;scheme=zxing;package=org.scanner;component=org.scanner/.Secret;end";
        // With no app for the intent, the client opens a market search for the package named in
        // it.
        assertEquals(Uri.parse("market://search?q=pname:org.scanner"), followSpecial(scan).getData());
        // The resolver entry is keyed on the parsed intent with the browsable category added and
        // the component cleared, so it matches the intent the client queries.
        Intent target = Intent.parseUri(scan, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE).setComponent(null);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "org.scanner";
        scanner.activityInfo.name = "org.scanner.Scan";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(target, scanner);
        // With the app there it is launched with startActivityIfNeeded, which Robolectric does not
        // record: no Market page is opened instead.
        assertNull(followSpecial(scan));
    }

    @Test
    public void redirectsLoadInPlaceOrSwitchToTheNeighbourPage() {
        start("http://links.test/");
        ZoomWebView first = page();
        assertTrue(client().shouldOverrideUrlLoading(first, "http://links.test/moved"));   // loaded by the client alone
        idle();
        assertEquals("http://links.test/moved", loadedUrl());
        // Still one page in the tab, because the redirect loaded in place.
        assertEquals(1, BrowserSettings.tabManager.getCurrentTab().getTabCount());

        ZoomWebView second = followTappedLink("http://links.test/b");
        assertTrue(shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, "http://links.test/moved"));
        idle();
        // A redirect from the second page to the URL the first page holds brings the first page to
        // the front instead of loading it again.
        assertSame(first, page());
        // Still two pages, so the switch added no new page.
        assertEquals(2, BrowserSettings.tabManager.getCurrentTab().getTabCount());
        assertTrue(shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, "http://links.test/c"));   // a page not shown loads it itself
        assertEquals("http://links.test/c", shadowOf(second).getLastLoadedUrl());
    }
}
