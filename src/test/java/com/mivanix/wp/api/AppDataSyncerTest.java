/*
 * Drives AppDataSyncer.refresh against a local SiteServer and checks both what it stores and which
 * listener outcome it reports. setUp starts the server on a free port, points the app's base
 * address at it and builds a plain Activity to serve as the context. sync runs one refresh and
 * keeps idling the main looper until a listener callback fills in result. The server can be
 * stopped or swapped out before a sync to bring about the failed and parse outcomes.
 */
package com.mivanix.wp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.mivanix.wp.data.CategoryDatabase;
import com.mivanix.wp.model.Banner2;
import com.mivanix.wp.prefs.PrefStore;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class AppDataSyncerTest {
    /**
     * Port 0 lets the OS pick a free port, so getBaseUrl and getPort give the real address.
     */
    SiteServer site;
    Activity context;
    /**
     * Written by the sync listener and read by sync's polling loop. null means no outcome has
     * arrived yet.
     */
    String result;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
        // The app reads its server address from WpApplication.encodedText, so storing the local
        // base URL there, run through ApiParser.xorText, sends every request in these tests to
        // this server.
        WpApplication.encodedText = ApiParser.xorText(site.getBaseUrl());
        context = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /** Runs one sync and waits for its outcome: updated, failed or parse. */
    String sync() throws InterruptedException {
        // Cleared first so that an outcome left over from an earlier sync in the same test cannot
        // be returned.
        result = null;
        AppDataSyncer syncer = new AppDataSyncer(context);
        syncer.setListener(new AppDataSyncer.SyncListener() {
            public void onUpdated(int code) { result = "updated"; }
            public void onFailed(int code) { result = "failed"; }
            public void onParseError(int code) { result = "parse"; }
        });
        syncer.refresh();
        // The loop gives up after 10 s and returns null, so a sync that never reports fails the
        // assertion instead of hanging the run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (result == null && System.currentTimeMillis() < deadline) {
            // Idling the main looper lets work posted to it run, including the listener callbacks,
            // while the request threads run on their own.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void refreshStoresSettingsCategoriesAndAppPosts() throws Exception {
        assertEquals("updated", sync());
        // The action-bar colour that was stored must match the site's CLR_ACTBG setting.
        assertEquals(site.posts.setting("CLR_ACTBG"), new AppSettings(context).getActionBgColor());
        CategoryDatabase db = new CategoryDatabase(context);
        db.open();
        // Every category the site sends must be stored: the stored count equals the length of the
        // site's categories array.
        assertEquals(site.data.getJSONArray("categories").length(), db.getCategories("").size());
        assertFalse(db.getMenuItems("").isEmpty());
        db.close();
        // The app posts are kept as a string under PrefStore.keyAppSet. Banner2.parseList must
        // find at least one post in it.
        assertFalse(Banner2.parseList(PrefStore.getString(context, PrefStore.keyAppSet, "")).isEmpty());
    }

    @Test
    public void siteDownReportsFailedAndLeavesNoThreadRunning() throws Exception {
        // With the server down before the sync, every request fails.
        site.stop();
        // The threads are recorded before the sync so that only threads it started are counted
        // afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        assertEquals("failed", sync());
        // each request's worker thread (a GET's pool, the device-info POST's queue) ends once it has answered
        List<Thread> left = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 5_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            left.clear();
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (!t.isDaemon() && !before.contains(t)) left.add(t);
        } while (!left.isEmpty() && System.currentTimeMillis() < deadline);
        // Comparing against the list's text means a failure names the threads that were left
        // running.
        assertEquals("[]", left.toString());
    }

    @Test
    public void settingsNotJsonReportsParseError() throws Exception {
        // This server answers every path with status 200 and an HTML body. The requests therefore
        // succeed, but the settings are not JSON.
        HttpServer maintenance = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        maintenance.createContext("/", exchange -> {
            byte[] body = "<html>maintenance</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        maintenance.start();
        WpApplication.encodedText = ApiParser.xorText("http://127.0.0.1:" + maintenance.getAddress().getPort());
        try {
            assertEquals("parse", sync());
        } finally {
            // Stopping with no delay in finally means a failed assertion does not leave this
            // server holding its port.
            maintenance.stop(0);
        }
    }

    @Test
    public void onlyANewerVersionOnTheSiteRaisesUpdateNotification() throws Exception {
        // While the site's version equals the app's, a sync raises no update notification.
        assertNull(updateNotificationAfterSync());
        JSONArray settings = site.data.getJSONArray("settings");
        for (int i = 0; i < settings.length(); i++) {
            JSONObject s = settings.getJSONObject(i);
            // Raises TXT_LASTANDRVER by one and writes it back as a string, so a value of "12"
            // becomes "13", which is newer than the app's version.
            if (s.getString("name").equals("TXT_LASTANDRVER")) s.put("value", String.valueOf(s.getInt("value") + 1));
        }
        assertNotNull(updateNotificationAfterSync());
    }

    /** Syncs and waits for the update notification; null when none came. */
    Notification updateNotificationAfterSync() throws InterruptedException {
        assertEquals("updated", sync());
        // The check runs 10 s after the site answered the device-info post.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 10_000;
        // The notification is looked for under id 999.
        while (shadowOf(nm).getNotification(999) == null && System.currentTimeMillis() < deadline) {
            // Each pass moves the looper clock on by 1 s and runs what falls due, so a check
            // posted 10 s ahead comes up within about ten passes. The 10 ms real sleep gives the
            // network threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
        return shadowOf(nm).getNotification(999);
    }
}
