/*
 * Base for Robolectric tests that drive the app's screens against a SiteServer: before each test a
 * new server is started and its base URL, passed through ApiParser.xorText, is stored in
 * WpApplication.encodedText, and after each test the server is stopped. Subclasses share the site
 * field and three static helpers: one seeds the stored login, one checks that an icon's typeface
 * can draw its text, and one pumps the main looper until a condition holds or ten seconds pass.
 */
package com.valreria.register;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import com.mivanix.wp.api.ApiParser;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.prefs.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import site.SiteServer;

/** The account and shop tests run the screens against the site stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTestBase {
    protected SiteServer site;

    @Before
    public void startSite() throws Exception {
        site = SiteServer.start(0);
        // Reassigned before every test, because each test starts its own SiteServer, whose base
        // URL can differ from the previous one.
        WpApplication.encodedText = ApiParser.xorText(site.getBaseUrl());
    }

    @After
    public void stopSite() {
        // JUnit runs this even when the test fails, so no server is left running into the next
        // test.
        site.stop();
    }

    /** The stored login of the seed user "demo", as the login screen leaves it. */
    protected static void loggedInAsDemo(Context context) {
        PrefStore.putString(context, "pref_infologin", "{\"error\":1,\"ID\":1,\"user_login\":\"demo\",\"first_name\":\"Demo\","
                + "\"last_name\":\"User\",\"billing_phone\":\"09120000001\",\"billing_state\":\"Tehran\"}");
        PrefStore.putBoolean(context, "pref_islogin", true);
        PrefStore.putString(context, "pref_userlogin", "demo");
        PrefStore.putString(context, "pref_passlogin", "demo1234");
    }

    /** An icon's font has the glyph of its text. */
    public static void assertDrawn(TextView icon) {
        Paint paint = new Paint();
        paint.setTypeface(icon.getTypeface());
        assertTrue(icon.getText().toString(), paint.hasGlyph(icon.getText().toString()));
    }

    /** Runs the main looper until the condition holds (the app's requests answer on it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is ten seconds of wall-clock time, and the 10 ms sleep gives other threads
        // time to work between idles.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle and a final check after the loop, so a timeout fails the test with
        // "condition not reached" instead of returning quietly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.call());
    }
}
