/*
 * Base for the app-level Robolectric tests. Before each test it starts a local site server on a
 * free port and points the app's site address and device-registration URL at it, and it stops the
 * server afterwards. The helpers drive the main looper until a condition holds, start activities
 * from the intents the app records, and follow a launch through the splash screens.
 */
package com.mivanix.wp.act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.wp.api.ApiParser;
import com.mivanix.wp.api.ApiUrls;
import com.mivanix.wp.api.WpApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import site.SiteServer;

/** Runs the app as Android would, against the site stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppRun {
    protected SiteServer site;
    protected Application app;

    @Before
    public void startSite() throws Exception {
        // Port 0 lets the system pick a free port; getPort gives the real one.
        site = SiteServer.start(0);
        // The loopback base URL is stored through ApiParser.xorText before any activity is
        // started, so the screens built in a test see this address.
        WpApplication.encodedText = ApiParser.xorText("http://127.0.0.1:" + site.getPort());
        // the device-registration service is outside; on this machine the site stands at its place
        ApiUrls.registerOneSignalUrl = site.getBaseUrl() + "/register_one_signal";
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /**
     * Runs the main looper and its clock until done holds, for at least ms of real time (counted in
     * 10 ms sleeps: the sandbox's System clock is the looper's).
     */
    protected boolean run(long ms, BooleanSupplier done) throws InterruptedException {
        // done is checked before each step, so a condition that is already true returns at once.
        // For example, ms = 15000 allows up to 1500 steps, each moving the looper 50 ms while
        // sleeping 10 ms of real time for background threads.
        for (long waited = 0; waited < ms; waited += 10) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return false;
    }

    /** Creates, starts and shows the activity an intent names. */
    protected Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component; setup() takes the activity through create,
        // start, resume and visible.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The next activity the app asked for, or null. */
    protected Intent started() {
        // Each call removes the intent it returns from the recorded queue, so the next call gives
        // the following one.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The launcher's intent for the app, as the home screen sends it. */
    protected Intent launcher() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /** Launches the app and follows each activity it starts, past the splash, to the next screen. */
    protected List<Activity> launch() throws Exception {
        List<Activity> screens = new ArrayList<>();
        screens.add(shown(start(launcher())));
        final Intent[] next = new Intent[1];
        // next is a one-element array because the lambda can only capture effectively final
        // variables; it keeps the intent the last check found.
        while (run(15_000, () -> (next[0] = started()) != null)) {
            screens.add(shown(start(next[0])));
            // The first screen is not checked, so one started intent is always followed; after
            // that the walk stops at the first screen that is not a splash, or when 15 s pass
            // without a new intent.
            if (!(screens.get(screens.size() - 1) instanceof ActSplash)) break;
        }
        return screens;
    }

    /** Called with each screen launch() shows. */
    protected Activity shown(Activity screen) throws Exception {
        return screen;
    }

    protected Activity home() throws Exception {
        List<Activity> screens = launch();
        return screens.get(screens.size() - 1);
    }

    /** Every view of a class under root, in layout order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The order is pre-order, depth first: a group is listed before its children.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }
}
