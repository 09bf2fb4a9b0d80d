/*
 * Tests ActFilter, the list screen for a category or a tag. It covers paging through a category,
 * the empty message for a tag with no posts, the CategoryDatabase cache used when the site is
 * down, and the title colour a compact row takes from its image. category opens the screen for a
 * category id sorted newest first. cached counts the post terms the app has stored for an id, so a
 * test can wait for the list's background storage to catch up.
 */
package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.adapter.PostSixAdapter;
import com.mivanix.wp.data.CategoryDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

public class FilterTest extends PostsRun {

    RecyclerView category(String catId) throws Exception {
        ActFilter screen = (ActFilter) start(new Intent(app, ActFilter.class).putExtra("cat_id", catId).putExtra("sort", "newest"));
        return (RecyclerView) screen.findViewById(R.id.recyclerview_act_filter);
    }

    /**
     * Opens and closes its own database connection on each call, so run can poll it repeatedly.
     * The id is joined into the where clause as text, so callers pass a bare number string.
     */
    int cached(String catId) {
        CategoryDatabase db = new CategoryDatabase(app);
        db.open();
        int n = db.getPostTerms("term_taxonomy_id = " + catId).size();
        db.close();
        return n;
    }

    @Test
    public void categoryPagesAnEmptyFilterSaysSoAndTheCacheServesWhenTheSiteIsDown() throws Exception {
        addPosts(35, "lesson", 4);
        final RecyclerView rows = category("4");
        // The first page stops at 30 rows even though the category holds more posts.
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 30));
        // Dragging at the end of the list asks for the next page.
        dragAtEnd(rows);
        // Tutorials holds 3 seed posts and 35 new ones, and its child category Android 2 more
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 40));
        // The cache holds 38 rows, the 3 seed posts plus the 35 added ones; the 2 posts from the
        // child category are not stored under id 4.
        assertTrue(run(10_000, () -> cached("4") == 38));

        // The tag extra is a JSON array naming one tag that no post carries. The screen shows the
        // empty view instead of rows, and its toolbar then reads only the back label.
        ActFilter none = (ActFilter) start(new Intent(app, ActFilter.class).putExtra("tag", "[\"none\"]"));
        assertTrue(run(10_000, () -> none.findViewById(R.id.empty_rl).getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.noPost), ((TextView) none.findViewById(R.id.empty_txt)).getText().toString());
        assertEquals(app.getString(R.string.back), toolbarText(none));

        // With the server stopped, reopening the same category falls back to the 38 cached rows
        // and reports offline mode in a toast.
        site.stop();
        final RecyclerView offline = category("4");
        assertTrue(run(10_000, () -> offline.getAdapter().getItemCount() == 38));
        assertEquals(app.getString(R.string.offline_mode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageThatFailsLeavesPagingOn() throws Exception {
        addPosts(35, "lesson", 4);
        final RecyclerView rows = category("4");
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 30));
        // Keeps the port so the server can restart at the address the app is already using.
        int port = site.getPort();
        site.stop();
        // The next page is requested while the site is down, so it fails with the offline toast.
        dragAtEnd(rows);
        assertTrue(run(10_000, () -> app.getString(R.string.offline_mode).equals(ShadowToast.getTextOfLatestToast())));
        site = SiteServer.start(port);
        // The restarted server is given the 35 posts again. The following drag must still load
        // page two, which shows the failed page left paging on.
        addPosts(35, "lesson", 4);
        dragAtEnd(rows);
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 40));
    }

    @Test
    public void compactRowTakesItsTextColourFromItsImage() throws Exception {
        // Sets the site's NUM_LVT value to 4 and syncs again, so the app has the new value before
        // the list opens; the rows checked below are PostSixAdapter rows.
        JSONArray settings = site.data.getJSONArray("settings");
        for (int i = 0; i < settings.length(); i++)
            if (settings.getJSONObject(i).getString("name").equals("NUM_LVT")) settings.getJSONObject(i).put("value", "4");
        syncFromSite();
        // the stand-in draws violet.png in one colour that Palette counts as vibrant
        site.posts.posts.add(new JSONObject().put("id", 900).put("title", "Violet").put("date", "2024-07-01 10:00:00")
                .put("content", "<p>violet</p>").put("cats", new JSONArray().put(2)).put("pic", site.getBaseUrl() + "/img/violet.png"));
        final RecyclerView rows = category("2");
        // Waits for four rows, the count once the added post is listed.
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 4));
        final ImageView image = rowAt(rows, 0).findViewById(R.id.list_post_six_img);
        // The image loads in the background, so the test waits until the row has a drawable.
        assertTrue(run(10_000, () -> image.getDrawable() != null));
        // Computes the vibrant swatch again from the bitmap the row shows. The title colour must
        // equal invertColor of that swatch's colour.
        Palette.Swatch vibrant = Palette.from(((BitmapDrawable) image.getDrawable()).getBitmap()).generate().getVibrantSwatch();
        TextView title = rowAt(rows, 0).findViewById(R.id.list_post_six_title);
        assertEquals(PostSixAdapter.invertColor(vibrant.getRgb()), title.getCurrentTextColor());
    }
}
