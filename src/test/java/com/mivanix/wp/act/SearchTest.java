/*
 * Tests the search screen against the local site, using the helpers it inherits from PostsRun to
 * launch screens, seed posts and wait. Each test first adds 35 posts that match "zebra" and then
 * types that query. The list shows 30 rows at first, and reaching its end loads the last 5. Each
 * wait is run(ms, condition), which reports whether the condition held before the time ran out, so
 * each wait sits inside assertTrue. The tests also check that the query is kept in the search
 * history and that a page that failed to load can be asked for again.
 */
package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mivanix.searchview.SearchView;
import com.mivanix.wp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

public class SearchTest extends PostsRun {

    /**
     * Each call opens a fresh ActSearch through start. Two calls in one test give two separate
     * screens that share whatever search history the app has stored.
     */
    ActSearch search() throws Exception {
        return (ActSearch) start(new Intent(app, ActSearch.class));
    }

    @Test
    public void searchPagesThroughResultsAndKeepsHistory() throws Exception {
        // 35 is more than the 30 rows the list shows at first, so exactly one more load of 5 rows
        // follows.
        addPosts(35, "zebra", 1);
        ActSearch screen = search();
        ((SearchView) screen.findViewById(R.id.searchView_search)).setQuery("zebra");
        final RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recyclerview_search);
        // The wait is for exactly 30, not at least 30, so it also fails if the next 5 rows arrive
        // without the list being dragged.
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 30));
        dragAtEnd(rows);
        // Dragging to the end loads the rest: 30 + 5 = 35, which is every post added.
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 35));
        // Runs the stored query again from the history.
        pickSuggestion(screen);
        // The count drops back to 30, so re-running the query replaced the old rows with a new
        // first page instead of adding to them (that would give 65).
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 30));

        // A second screen must still offer the query in its history, and a search started from
        // there must page the same way as a typed one.
        ActSearch again = search();
        RecyclerView found = (RecyclerView) again.findViewById(R.id.recyclerview_search);
        pickSuggestion(again);
        assertTrue(run(10_000, () -> found.getAdapter().getItemCount() == 30));
        dragAtEnd(found);
        assertTrue(run(10_000, () -> found.getAdapter().getItemCount() == 35));
    }

    @Test
    public void aPageThatFailsLeavesPagingOn() throws Exception {
        addPosts(35, "zebra", 1);
        ActSearch screen = search();
        ((SearchView) screen.findViewById(R.id.searchView_search)).setQuery("zebra");
        final RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recyclerview_search);
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 30));
        // The port is kept so the server can be started again at the same address the app is
        // already using.
        int port = site.getPort();
        site.stop();
        // With the server stopped, this request for the next rows fails.
        dragAtEnd(rows);
        // The failure must show the internet_error text somewhere in the window, which views finds
        // by walking every TextView under the decor view.
        assertTrue(run(10_000, () -> views(screen.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals(app.getString(R.string.internet_error)))));
        site = SiteServer.start(port);
        // The posts are added again to the restarted server so the rows after the first 30 are
        // there to be fetched.
        addPosts(35, "zebra", 1);
        // A second drag must still fetch the rows, so the earlier failure did not stop the list
        // from loading more.
        dragAtEnd(rows);
        assertTrue(run(10_000, () -> rows.getAdapter().getItemCount() == 35));
    }

    /** Opens the search history, which holds the one query searched, and taps it. */
    void pickSuggestion(ActSearch screen) {
        // open(false) shows the history list without searching.
        SearchView searchView = (SearchView) screen.findViewById(R.id.searchView_search);
        searchView.open(false);
        RecyclerView history = (RecyclerView) searchView.findViewById(R.id.search_recycler);
        // In the first test the query was both typed and picked, and the second screen still sees
        // a single entry, so the same query is never stored twice.
        assertEquals(1, history.getAdapter().getItemCount());
        rowAt(history, 0).performClick();
    }

    @Test
    public void tooShortQueryIsNotSent() throws Exception {
        ActSearch screen = search();
        ((SearchView) screen.findViewById(R.id.searchView_search)).setQuery("ab");
        // The condition never holds, so this just runs the looper for 500 ms to give a request or
        // a toast the chance to happen; the result is not used.
        run(500, () -> false);
        // The latest toast must be the app's message for a query that is too short. Two characters
        // are refused.
        assertEquals("عبارت کوتاه است", ShadowToast.getTextOfLatestToast());
        // An empty list shows that no search was sent for the refused query.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerview_search)).getAdapter().getItemCount());
    }
}
