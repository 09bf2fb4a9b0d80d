package com.mivanix.wp.act;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.mivanix.wp.api.AppDataSyncer;

import org.json.JSONObject;
import org.junit.Before;

/** The post screens' tests: the app's settings and categories synced from the site first. */
public abstract class PostsRun extends AppRun {

    @Before
    public void syncFromSite() throws Exception {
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
        assertTrue(run(10_000, () -> screen.currentPost != null));
        return screen;
    }

    protected JSONObject sitePost(int id) {
        return site.posts.find(id);
    }

    /** A finger tap on a list row, as RecyclerTapListener reads it. */
    protected static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
