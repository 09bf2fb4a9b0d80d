/*
 * Tests ActViewPost, the single-post screen. It opens posts from a list row or by id, checks the
 * web content, title, categories and attachment list, round-trips visit and like counts through
 * the site, and keeps favourites in preferences for ActFav to list. It also covers taps made
 * before a post has loaded. content reads back the HTML the screen loaded into its WebView through
 * Robolectric's shadow. text reads any TextView, and picture renders an image button so two icons
 * can be compared pixel by pixel.
 */
package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.data.CategoryDatabase;
import com.mivanix.wp.prefs.PrefStore;
import com.valreria.register.SiteTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class PostViewTest extends PostsRun {

    static String content(ActViewPost screen) {
        // Only the last loadDataWithBaseURL call counts, so a later reload replaces what is read
        // here.
        return shadowOf((WebView) screen.findViewById(R.id.webView_post_content2)).getLastLoadDataWithBaseURL().data;
    }

    static String text(ActViewPost screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** An image button's picture as it draws. */
    static Bitmap picture(ActViewPost screen, int id) {
        // A fixed 48 by 48 size gives every icon the same bitmap size, so sameAs compares pixels
        // rather than sizes.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Drawable drawable = ((ImageView) screen.findViewById(id)).getDrawable();
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void postOpensFromTheListsJsonWithContentCategoriesAndAttachments() throws Exception {
        ActFilter list = (ActFilter) start(new Intent(app, ActFilter.class).putExtra("cat_id", "3").putExtra("sort", "newest"));
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview_act_filter);
        // Category 3 shows its 3 posts.
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 3));
        // the list stores its posts (with their categories) on a worker thread
        assertTrue(run(10_000, () -> {
            CategoryDatabase db = new CategoryDatabase(app);
            db.open();
            // Any name from getCategoryNames(1) is taken as the sign that the background storage
            // has finished.
            boolean stored = !db.getCategoryNames(1).isEmpty();
            db.close();
            return stored;
        }));
        // Tapping row 0 must start a screen tagged with parentList "mainPost", which then takes
        // its post from the list's JSON.
        tap(rows, 0);
        Intent intent = started();
        assertEquals("mainPost", intent.getStringExtra("parentList"));
        ActViewPost screen = (ActViewPost) start(intent);
        assertTrue(content(screen).contains("A short tour of the site"));
        assertEquals("Welcome video tour", text(screen, R.id.textview_post_title));
        assertTrue(text(screen, R.id.cat_act_view_2).contains("Media"));
        // the preview video becomes the preview button; the other two stay in the list
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.act_view_rcv_cf)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.preview_vedio_btn).getVisibility());
    }

    @Test
    public void postOpensByIdWithContentCategoriesAndAttachments() throws Exception {
        ActViewPost screen = openPost(2);
        assertTrue(content(screen).contains("How to read long posts"));
        assertEquals("Reading guide with notes and links", text(screen, R.id.textview_post_title));
        assertTrue(text(screen, R.id.cat_act_view_2).contains("Tutorials"));
        // This post has three attachments, and all of them stay in the list.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.act_view_rcv_cf)).getAdapter().getItemCount());
        // the back icon draws in its font; favourite and like are two pictures
        SiteTestBase.assertDrawn((TextView) screen.findViewById(R.id.textview_post_ico));
        // sameAs returning false means the favourite and like icons draw differently.
        assertFalse(picture(screen, R.id.textview_post_fav).sameAs(picture(screen, R.id.textview_post_ico_like)));
    }

    @Test
    public void openingAPostCountsAVisit() throws Exception {
        final ActViewPost screen = openPost(5);
        // One visit takes post 5's count to 16, on the site and at the end of the visit text
        // alike.
        assertTrue(run(10_000, () -> sitePost(5).optInt("visits") == 16));
        assertTrue(run(10_000, () -> text(screen, R.id.textView_post_bazdid).endsWith("16")));
    }

    @Test
    public void likeAndUnlikeChangeTheSitesCount() throws Exception {
        final ActViewPost screen = openPost(5);
        screen.findViewById(R.id.textview_post_ico_like).performClick();
        // Post 5 starts with one like, so the first tap makes 2 and the second tap goes back to 1.
        // The site count is checked only after the label has changed.
        assertTrue(run(10_000, () -> text(screen, R.id.textview_post_txtlike).equals("2")));
        assertEquals(2, sitePost(5).getInt("likes"));
        screen.findViewById(R.id.textview_post_ico_like).performClick();
        assertTrue(run(10_000, () -> text(screen, R.id.textview_post_txtlike).equals("1")));
        assertEquals(1, sitePost(5).getInt("likes"));
    }

    @Test
    public void favouriteIsKeptAndListedInActFav() throws Exception {
        openPost(4).findViewById(R.id.textview_post_fav).performClick();
        // The favourite is kept as JSON text in preferences that includes the post's title.
        assertTrue(PrefStore.getString(app, "pref_jsonfav", "").contains("New phones of the season"));
        ActFav favs = (ActFav) start(new Intent(app, ActFav.class));
        assertEquals(app.getString(R.string.favorites), toolbarText(favs));
        RecyclerView rows = (RecyclerView) favs.findViewById(R.id.recyclerview_act_filter);
        // ActFav reads that preference back as one row, and tapping it starts a screen for id 4.
        assertEquals(1, rows.getAdapter().getItemCount());
        tap(rows, 0);
        assertEquals(4, started().getIntExtra("id", 0));
        // a menu page (an app post) opens with a favourite saved
        ActViewPost page = (ActViewPost) start(new Intent(app, ActViewPost.class).putExtra("id", 201).putExtra("parentList", "appPost")
                .putExtra("ext_json_post", new JSONObject().put("post_id", 201).put("Post_title", "About us").toString()));
        assertEquals("About us", text(page, R.id.textview_post_title));
    }

    @Test
    public void starAndLikeWaitForAPostStillLoading() throws Exception {
        // With the server down the post never loads, and no wait is made for it. Favourite and
        // like must do nothing, so the favourites preference stays empty.
        site.stop();
        ActViewPost screen = (ActViewPost) start(new Intent(app, ActViewPost.class).putExtra("id", 4).putExtra("parentList", "notification"));
        screen.findViewById(R.id.textview_post_fav).performClick();
        screen.findViewById(R.id.textview_post_ico_like).performClick();
        assertEquals("", PrefStore.getString(app, "pref_jsonfav", ""));
    }
}
