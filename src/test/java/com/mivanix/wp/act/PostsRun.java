/*
 * Extends AppRun with a @Before step that syncs from the site through AppDataSyncer and blocks
 * until the sync reports an update. It also adds helpers used by the post screen tests: opening a
 * post, reading a toolbar or a site post, adding posts, and sending the taps and drags that list
 * listeners react to. rowAt forces a measure and layout, so rows exist as views before they are
 * found, tapped or dragged; tap and dragAtEnd both rely on it.
 */
package com.mivanix.wp.act;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppDataSyncer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;

/** The post screens' tests: the app's settings and categories synced from the site first. */
public abstract class PostsRun extends AppRun {

    @Before
    public void syncFromSite() throws Exception {
        // A one-element array lets the listener flag completion for run to poll. Failures and
        // parse errors leave the flag false, so the assert fails after ten seconds.
        final boolean[] done = {false};
        AppDataSyncer syncer = new AppDataSyncer(app);
        syncer.setListener(new AppDataSyncer.SyncListener() {
            public void onUpdated(int code) { done[0] = true; }
            public void onFailed(int code) { }
            public void onParseError(int code) { }
        });
        syncer.refresh();
        assertTrue(run(10_000, () -> done[0]));
    }

    /** ActViewPost for a post id, as a notification opens it. */
    protected ActViewPost openPost(int id) throws Exception {
        ActViewPost screen = (ActViewPost) start(new Intent(app, ActViewPost.class)
                .putExtra("id", id).putExtra("parentList", "notification"));
        // Waits until currentPost is set, so callers can tap favourite or like on a loaded post.
        assertTrue(run(10_000, () -> screen.currentPost != null));
        return screen;
    }

    protected JSONObject sitePost(int id) {
        return site.posts.find(id);
    }

    /** The texts a screen's toolbar shows (its icons are text views without text), joined by " | ". */
    protected static String toolbarText(Activity screen) {
        StringBuilder texts = new StringBuilder();
        for (TextView text : views(screen.findViewById(R.id.toolbar_act_f), TextView.class))
            if (text.length() > 0) texts.append(texts.length() > 0 ? " | " : "").append(text.getText());
        return texts.toString();
    }

    /** A finger tap on a list row, as RecyclerTapListener reads it. */
    public static void tap(RecyclerView list, int position) {
        View row = rowAt(list, position);
        // The centre of the row in the list's coordinates. The up comes 50 ms after the down, well
        // under the long-press timeout, so it reads as a tap.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A list row, laid out as on screen. */
    public static View rowAt(RecyclerView list, int position) {
        // An exact width of 720 and a height of at most 5000 let the list lay out its rows.
        // findViewByPosition returns null for a position that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Adds n posts to the site, titled "<word> i", in the category catId. */
    protected void addPosts(int n, String word, int catId) throws Exception {
        // Ids count up from 1000. The minute in each date is i padded to two digits, so i = 5
        // gives minute 05 and each post is a minute newer than the one before it.
        for (int i = 0; i < n; i++)
            site.posts.posts.add(new JSONObject().put("id", 1000 + i).put("title", word + " " + i)
                    .put("date", String.format("2024-07-01 10:%02d:00", i)).put("content", "<p>" + word + "</p>")
                    .put("cats", new JSONArray().put(catId)).put("comment_status", "open"));
    }

    /** A finger drag at the end of a list, which leaves it idle there as the paging listeners expect. */
    protected static void dragAtEnd(RecyclerView list) {
        // Scrolls to the last row and lays the list out. Then the finger moves 200 pixels up, and
        // the last move and the up are a second apart at the same point, so no fling follows and
        // the list settles idle at its end.
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        rowAt(list, last);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 360, 250, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 360, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 360, 200, 0));
    }
}
