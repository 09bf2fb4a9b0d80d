package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.mivanix.searchview.SearchView;
import com.mivanix.wp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends PostsRun {

    ActSearch search() throws Exception {
        return (ActSearch) start(new Intent(app, ActSearch.class));
    }

    @Test
    public void searchPagesThroughResultsAndKeepsHistory() throws Exception {
        addPosts(35, "zebra", 1);
        ActSearch screen = search();
        ((SearchView) screen.findViewById(R.id.searchView_search)).setQuery("zebra");
        final RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recyclerview_search);
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 30));
        dragAtEnd(rows);
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 35));

        SearchView again = (SearchView) search().findViewById(R.id.searchView_search);
        again.open(false);
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.search_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void tooShortQueryIsNotSent() throws Exception {
        ActSearch screen = search();
        ((SearchView) screen.findViewById(R.id.searchView_search)).setQuery("ab");
        run(500, () -> false);
        assertEquals("عبارت کوتاه است", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerview_search)).getAdapter().getItemCount());
    }
}
