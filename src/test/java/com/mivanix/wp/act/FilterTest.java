package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.data.CategoryDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

public class FilterTest extends PostsRun {

    RecyclerView category(String catId) throws Exception {
        ActFilter screen = (ActFilter) start(new Intent(app, ActFilter.class).putExtra("cat_id", catId).putExtra("sort", "newest"));
        return (RecyclerView) screen.findViewById(R.id.recyclerview_act_filter);
    }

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
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 30));
        dragAtEnd(rows);
        // Tutorials holds 3 seed posts and 35 new ones, and its child category Android 2 more
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 40));
        assertTrue(run(10_000, () -> cached("4") == 38));

        ActFilter none = (ActFilter) start(new Intent(app, ActFilter.class).putExtra("tag", "[\"none\"]"));
        assertTrue(run(10_000, () -> none.findViewById(R.id.empty_rl).getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.noPost), ((TextView) none.findViewById(R.id.empty_txt)).getText().toString());
        assertEquals(app.getString(R.string.back), toolbarText(none));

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
        int port = site.getPort();
        site.stop();
        dragAtEnd(rows);
        assertTrue(run(10_000, () -> app.getString(R.string.offline_mode).equals(ShadowToast.getTextOfLatestToast())));
        site = SiteServer.start(port);
        addPosts(35, "lesson", 4);
        dragAtEnd(rows);
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 40));
    }
}
