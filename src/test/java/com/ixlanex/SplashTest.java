/*
 * Covers the splash-to-main start and the data the splash fetches. The checks cover the four-page
 * pager, leaving the splash early, media downloads through DownloadManager and the paths they are
 * saved under, and partner rows written to PartnerDatabase with REFRESH_UI broadcasts. They also
 * cover an unparseable service answer and showing a saved background image. splash() and
 * startApp() are inherited from AppTestCase; assertStoredRows reopens the database to count what
 * was stored.
 */
package com.ixlanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;

import com.ixlanex.activity.MainActivity;
import com.ixlanex.activity.R;
import com.ixlanex.activity.WelcomeActivity;
import com.ixlanex.partner.PartnerDatabase;
import com.ixlanex.util.AppConfig;
import com.ixlanex.util.PartnerHelper;
import com.ixlanex.view.RatioImageView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

public class SplashTest extends AppTestCase {

    @Test
    public void theLauncherOpensTheFourPagesAfterTheSplash() throws Exception {
        MainActivity main = startApp().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Partners", pager.getAdapter().getPageTitle(2));
        assertNotNull(main.findViewById(R.id.btn_callnow));
    }

    @Test
    public void leavingTheSplashBeforeItsTimerOpensNothing() throws Exception {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Waits 3.5 s of real time after back and destroy; a timer still firing would start an
        // activity and fail the null check.
        Thread.sleep(3500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void mediaEntriesAreDownloadedAndNamedWhileBadOnesAreSkipped() throws Exception {
        // Two bad entries go first: one with no guid and one whose media_type is not a number. The
        // assertions then expect 3 requests, starting with welcome.png, so neither bad entry
        // produced a download.
        service.media.add(0, new JSONObject().put("media_type", "1"));
        service.media.add(1, new JSONObject().put("guid", service.url() + "media/x.png").put("media_type", "one"));
        splash();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class));
        assertEquals(3, downloads.getRequestCount());
        // Downloads land under TeleMedicine in externalStorageDir, while the saved keys and
        // AppConfig fields hold the path relative to it.
        File dir = new File(AppConfig.getInstance().externalStorageDir, "TeleMedicine");
        DownloadManager.Request first = downloads.getRequest(0);
        assertEquals(service.url() + "media/welcome.png", shadowOf(first).getUri().toString());
        assertEquals(new File(dir, "welcome.png").getPath(), shadowOf(first).getDestination().getPath());
        assertEquals("TeleMedicine/welcome.png", PartnerHelper.getInstance().getKeyUrl(app));
        assertEquals("TeleMedicine/request_header.png", AppConfig.getInstance().requestHeaderFile);
        assertEquals("TeleMedicine/call_provider.png", AppConfig.getInstance().providerButtonFile);
    }

    @Test
    public void partnersLandInTheDatabaseAndThePagesAreToldToReload() throws Exception {
        splash();
        assertStoredRows();
        // Only REFRESH_UI broadcasts are counted among everything the app sent; two are expected
        // once the partner data is stored.
        long refreshes = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> AppConfig.getInstance().REFRESH_UI.equals(intent.getAction())).count();
        assertEquals(2, refreshes);
    }

    @Test
    public void anUnreadableAnswerClearsTheBackgroundAndKeepsTheStoredRows() throws Exception {
        splash();
        // The first splash() stores the rows. This second server on a free port then answers every
        // path with the 8-byte body not json, so the next run cannot parse its answer.
        HttpServer junk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        junk.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 8);
            exchange.getResponseBody().write("not json".getBytes());
            exchange.close();
        });
        junk.start();
        AppConfig.getInstance().serviceUrl = "http://127.0.0.1:" + junk.getAddress().getPort() + "/";
        try {
            splash();
        } finally {
            // stop(0) shuts the server at once, even when splash() throws.
            junk.stop(0);
        }
        // The unreadable answer resets the saved background key to empty, while the rows from the
        // first run are still there.
        assertEquals("", PartnerHelper.getInstance().getKeyUrl(app));
        assertStoredRows();
    }

    @Test
    public void aSavedBackgroundOnDiskIsShownOnTheNextStart() throws Exception {
        PartnerHelper.getInstance().saveKeyUrl(app, "TeleMedicine/saved.png");
        File file = new File(AppConfig.getInstance().externalStorageDir, "TeleMedicine/saved.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A small 40x60 PNG is enough for the splash to decode it into a BitmapDrawable set as
            // the image, with no background.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RatioImageView image = (RatioImageView) splash().findViewById(R.id.image);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertNull(image.getBackground());
    }

    private void assertStoredRows() {
        // The count and close methods are static, so the instance is used only to open the
        // database. The expected counts are 7 categories, 4 partners and 2 in category 1.
        new PartnerDatabase(app).open();
        assertEquals(7, PartnerDatabase.countPartnerCategories());
        assertEquals(4, PartnerDatabase.countPartners());
        assertEquals(2, PartnerDatabase.countPartnersByCategory("1"));
        PartnerDatabase.close();
    }
}
