/*
 * Tests start-up and the home screens. It checks where the launcher ends up: ActMain2 when the
 * site has no banners, ActMain from the cache when offline, and Act_tryagain on a first start
 * without the site. It also checks the home sections, the two drawers, the floating menu, the
 * slider, push taps and device registration. The tests rely on AppRun's helpers and the site
 * server. target reduces each started intent to a screen's short name or to its action and data,
 * so one map can record and compare every destination. click finds drawer rows by their text
 * rather than by position.
 */
package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.mivanix.wp.R;
import com.mivanix.wp.api.MaterialDrawable;
import com.mivanix.wp.prefs.PrefStore;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeScreensTest extends AppRun {

    @Test
    public void splashOpensActMain2WhenTheSiteHasNoBanners() throws Exception {
        // Removing the banners from the site data makes the launcher end on ActMain2. The assert
        // message names the class actually reached.
        site.data.remove("banners");
        final Activity home = home();
        assertTrue(home.getClass().getName(), home instanceof ActMain2);
        final RecyclerView list = home.findViewById(R.id.recyclerview_main_post);
        // Every post on the site appears in the main list.
        assertTrue(run(10_000, () -> list.getAdapter().getItemCount() == site.posts.posts.size()));
        openMenu(home.findViewById(R.id.fab_search));
        // its three slides turn on a timer, which stops when the screen goes
        ActivityController<ActMain2> again = Robolectric.buildActivity(ActMain2.class, home.getIntent()).setup();
        Timer slides = again.get().sliderTimer;
        again.pause().stop().destroy();
        // A cancelled java.util.Timer throws IllegalStateException when asked to schedule, so the
        // throw proves the timer was cancelled when the screen went away.
        assertThrows(IllegalStateException.class, () -> slides.schedule(new TimerTask() { public void run() { } }, 0));
    }

    @Test
    public void offlineStartOpensHomeFromTheCache() throws Exception {
        Activity online = home();
        // The home content holds several lists; index 1 is the grid section, which shows five
        // posts once it has loaded.
        final RecyclerView grid = views(online.findViewById(R.id.act_main_content_lnmain), RecyclerView.class).get(1);
        assertTrue(run(10_000, () -> grid.getAdapter().getItemCount() == 5));
        // The online screen is finished and the server stopped, so the next start can only use
        // what was cached.
        online.finish();
        site.stop();
        Activity offline = home();
        assertTrue(offline instanceof ActMain);
        // the grid section's cached posts take as many rows as they did online
        final RecyclerView cached = views(offline.findViewById(R.id.act_main_content_lnmain), RecyclerView.class).get(1);
        assertTrue(run(10_000, () -> cached.getAdapter().getItemCount() == 5));
        // Equal heights show the grid is sized from cached rows the same way as from fresh ones.
        assertEquals(grid.getLayoutParams().height, cached.getLayoutParams().height);
    }

    @Test
    public void firstStartWithoutTheSiteOffersTryAgain() throws Exception {
        // The server is stopped before any successful start, so this first start has nothing to
        // fall back on.
        site.stop();
        Activity tryAgain = home();
        assertTrue(tryAgain.getClass().getName(), tryAgain instanceof Act_tryagain);
        // Try again restarts the splash screen, and the settings button opens the Wi-Fi settings
        // screen.
        tryAgain.findViewById(R.id.tryagain_try).performClick();
        assertEquals(ActSplash.class.getName(), started().getComponent().getClassName());
        tryAgain.findViewById(R.id.tryagain_setting).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
    }

    @Test
    public void eachSectionLoadsItsPosts() throws Exception {
        final List<RecyclerView> lists = views(home().findViewById(R.id.act_main_content_lnmain), RecyclerView.class);
        // One list per home section, in the order checked below.
        assertEquals(3, lists.size());
        // the seed's Technology (3 posts), Tutorials with Android (5) and Media (3)
        assertTrue(run(10_000, () -> lists.get(0).getAdapter().getItemCount() == 3
                && lists.get(1).getAdapter().getItemCount() == 5 && lists.get(2).getAdapter().getItemCount() == 3));
    }

    @Test
    public void drawerCategoryOpensItsFilter() throws Exception {
        ListView left = home().findViewById(R.id.drawer_list_left);
        // Tapping Media in the left drawer opens ActFilter with the category id passed as a string
        // extra.
        click(left, "Media");
        Intent filter = started();
        assertEquals(ActFilter.class.getName(), filter.getComponent().getClassName());
        assertEquals("3", filter.getStringExtra("cat_id"));
    }

    @Test
    public void drawerRowReusedForAnItemWithoutIconShowsNone() throws Exception {
        ListView right = home().findViewById(R.id.drawer_list_right);
        // the menu's first item, About us, has an icon and its second, Help, none
        View row = right.getAdapter().getView(0, null, right);
        ImageView icon = views(row, ImageView.class).get(0);
        // The icon image loads in the background, so the test waits for it.
        assertTrue(run(10_000, () -> icon.getDrawable() != null));
        right.getAdapter().getView(1, row, right);
        assertEquals("Help", views(row, TextView.class).get(0).getText().toString());
        // The reused icon must be cleared rather than keep showing the previous item's picture.
        assertNull(icon.getDrawable());
    }

    @Test
    public void menuItemsAndSlidesReachTheirTargets() throws Exception {
        Activity home = home();
        ListView right = home.findViewById(R.id.drawer_list_right);
        Map<String, String> targets = new HashMap<>();
        // Each title is clicked and the intent it starts is stored under that title; click fails
        // the test if a title is missing.
        for (String title : new String[]{"About us", "Help", "Website", "Call us", "Send us an SMS", "Search"}) {
            click(right, title);
            targets.put(title, target(started()));
        }
        FloatingActionMenu fab = home.findViewById(R.id.fab_search);
        // Menu buttons are stored under their labels.
        for (com.mivanix.fab_pro.FloatingActionButton button : views(fab, com.mivanix.fab_pro.FloatingActionButton.class)) {
            // Whether the screen was finishing is read before the click, so Exit is recorded as
            // "finished" only when this click makes the home screen finish.
            boolean running = !home.isFinishing();
            button.performClick();
            targets.put(button.getLabelText(), running && home.isFinishing() ? "finished" : target(started()));
        }
        ViewPager slider = home.findViewById(R.id.act_main_content_pager);
        // Each slide is made current, and the image in the fragment the adapter holds for that
        // position is clicked.
        for (int i = 0; i < slider.getAdapter().getCount(); i++) {
            slider.setCurrentItem(i, false);
            ((FragmentPagerAdapter) slider.getAdapter()).getItem(i).getView().findViewById(R.id.fragment_slider_img).performClick();
            targets.put("slide " + i, target(started()));
        }
        assertEquals("ActViewPost", targets.get("About us"));
        assertEquals("ActViewPost", targets.get("Help"));
        assertEquals("Act_Webview", targets.get("Website"));
        assertEquals("android.intent.action.DIAL tel:02100000000", targets.get("Call us"));
        assertEquals("android.intent.action.VIEW sms:09120000000", targets.get("Send us an SMS"));
        assertEquals("ActSearch", targets.get("Search"));
        // Sharing goes through a chooser intent, which has no data, so its target reads as the
        // action followed by null.
        assertEquals("android.intent.action.CHOOSER null", targets.get("Share the app"));
        assertEquals("ActFilter", targets.get("Tutorials"));
        assertEquals("Act_ListDown", targets.get("Downloads"));
        assertEquals("Act_ListPlayer", targets.get("Play history"));
        assertEquals("ActFav", targets.get("Favourites"));
        assertEquals("finished", targets.get("Exit"));
        assertEquals("ActViewPost", targets.get("slide 0"));
        assertEquals("ActFilter", targets.get("slide 1"));
        assertEquals("Act_Webview", targets.get("slide 2"));
    }

    @Test
    public void floatingMenuOpens() throws Exception {
        openMenu(home().findViewById(R.id.fab_search));
    }

    /** Opens a home screen's floating menu; its icon, ☰ and then ✕, is drawn in white. */
    void openMenu(FloatingActionMenu fab) throws Exception {
        assertEquals(Color.WHITE, ink(fab.getMenuIconView().getDrawable()));
        // views can also return the menu's item buttons; the exact class comparison keeps only a
        // plain FloatingActionButton, the menu's toggle.
        for (FloatingActionButton button : views(fab, FloatingActionButton.class))
            if (button.getClass() == FloatingActionButton.class) button.performClick(); // the menu's own button
        // Polls for up to two seconds until the menu is open and its icon has become a
        // MaterialDrawable.
        assertTrue(run(2_000, () -> fab.isOpened() && fab.getMenuIconView().getDrawable() instanceof MaterialDrawable));
        assertEquals(Color.WHITE, ink(fab.getMenuIconView().getDrawable()));
    }

    /** The colour of a drawable's most opaque pixel. */
    static int ink(Drawable icon) {
        // Draws the drawable at its intrinsic size into an ARGB bitmap. A drawable without a
        // positive intrinsic width and height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        int ink = 0;
        // Scans every pixel and keeps the first one with the highest alpha. Since ink starts at 0,
        // a fully transparent drawable returns 0.
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (Color.alpha(bitmap.getPixel(x, y)) > Color.alpha(ink)) ink = bitmap.getPixel(x, y);
        return ink;
    }

    @Test
    public void pushTapOpensItsScreen() throws Exception {
        // Each push carries an action code and a value. Code 2 opens a post by id, 1 opens a web
        // page at the given URL, and 3 opens a category filter; each result is the screen's name
        // and then its extra.
        assertEquals("ActViewPost 4", push("2", "4", "id"));
        assertEquals("Act_Webview " + site.getBaseUrl() + "/?p=4", push("1", site.getBaseUrl() + "/?p=4", Act_Webview.urlExtraKey));
        assertEquals("ActFilter 2", push("3", "2", "cat_id"));
    }

    @Test
    public void deviceRegistrationSendsTheDeviceAndLoginState() throws Exception {
        // Stores a logged-in user before launch, so the registration form reports login "1" and
        // the user id and name from the stored preferences.
        PrefStore.putBoolean(app, "pref_islogin", true);
        PrefStore.putString(app, "pref_infologin", "{\"ID\":\"7\",\"first_name\":\"Sara\"}");
        PrefStore.putString(app, "pref_userlogin", "sara@example.org");
        start(launcher());
        assertTrue(run(10_000, () -> !site.posts.devices.isEmpty()));
        JSONObject form = site.posts.devices.get(0);
        assertEquals("wp-reader", form.get("app_id"));
        // Only the identifier's length is checked, 32 characters, because its value is not fixed.
        assertEquals(32, form.getString("identifier").length());
        assertEquals("1.0", form.get("game_version"));
        assertEquals(Build.MODEL, form.get("device_model"));
        assertEquals(Build.VERSION.RELEASE, form.get("device_os"));
        assertEquals("1", form.get("login"));
        assertEquals("7", form.get("user_id"));
        assertEquals("sara@example.org", form.get("user_name"));
    }

    String push(String action, String value, String extra) throws Exception {
        // Builds an opened-notification result by hand and passes it to
        // OneSignal.notificationOpened, which must start a screen. That intent is then reduced to
        // its target and the named extra.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = new JSONObject().put("action", action).put("value", value);
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        OneSignal.notificationOpened(result);
        Intent intent = started();
        return target(intent) + " " + intent.getExtras().get(extra);
    }

    /** What an intent opens: the app's screen by name, else its action and data. */
    static String target(Intent intent) {
        // Removes everything up to the last dot, so a class name becomes a name such as
        // ActViewPost. Intents without a component, such as dial or SMS, become action plus data,
        // and missing data prints as null.
        if (intent.getComponent() != null) return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
        return intent.getAction() + " " + intent.getData();
    }

    /** Taps the row of a drawer list whose texts include title. */
    static void click(ListView list, String title) {
        // Builds a fresh row with getView for each position and looks for a text view equal to
        // title. The matching row is clicked, with its position used as both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (TextView t : views(row, TextView.class))
                if (t.getText().toString().equals(title)) {
                    list.performItemClick(row, i, i);
                    return;
                }
        }
        // A missing title fails the test rather than letting it click nothing.
        throw new AssertionError(title + " not in the drawer");
    }
}
