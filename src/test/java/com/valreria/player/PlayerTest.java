/*
 * Tests the media player, Act_Video, and its history screen, Act_ListPlayer, against the local
 * SiteServer. A URL that already has a downloaded file is played from disk. Any other URL is
 * streamed and cached, and the cached file is used for the next play. A destroyed player must stop
 * taking cache progress. Tapping a history row starts the player for that row. plays reads the
 * play history saved through DownloadDao.queryPlay.
 */
package com.valreria.player;

import static com.valreria.download.DownloadSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivanix.wp.R;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    private static List<DownloadItem> plays() {
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.open();
        List<DownloadItem> rows = dao.queryPlay("");
        dao.close();
        return rows;
    }

    /**
     * setup takes the activity through create, start and resume. The controller is returned so
     * that a test can destroy the activity later.
     */
    private static ActivityController<Act_Video> player(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Video.class)
                .putExtra("ext_url", url).putExtra("ext_lable", "Preview").putExtra("ext_namepost", "City tour");
        return Robolectric.buildActivity(Act_Video.class, intent).setup();
    }

    private static Act_Video play(String url) {
        return player(url).get();
    }

    private static SeekBar cacheBar(Act_Video activity) {
        // mediaController is a private field, so it is read by reflection.
        MediaController controller = ReflectionHelpers.getField(activity, "mediaController");
        // mediacontroller_progress is a platform id, so it is looked up in the "android" package.
        // The seek bar's secondary progress shows how much of the stream is cached.
        return controller.findViewById(RuntimeEnvironment.getApplication().getResources().getIdentifier("mediacontroller_progress", "id", "android"));
    }

    @Test
    public void playsDownloadedFileFromDisk() throws Exception {
        String url = site.getBaseUrl() + "/files/tour-preview.mp4";
        File local = new File(DownloadItem.buildLocalPath(RuntimeEnvironment.getApplication(), url));
        // An empty file at the path buildLocalPath gives for the URL, so that a file exists there.
        local.createNewFile();
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.open();
        dao.saveDownload(new DownloadItem(url, local.getPath(), "Preview", 1, "City tour", 1, 204800, 204800));
        dao.close();

        Act_Video activity = play(url);
        // The VideoView is given the local path, not the URL, because a downloaded file exists for
        // it.
        assertEquals(local.getPath(), shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoPath());
        assertEquals(url, plays().get(0).url);
        // Each play also saves a history row with the URL and the post name.
        assertEquals("City tour", plays().get(0).namePost);
    }

    @Test
    public void streamsRemoteUrlThroughCache() throws Exception {
        final String url = site.getBaseUrl() + "/files/tour-podcast.mp3";
        Act_Video activity = play(url);
        // img_music is shown when the media is an mp3.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_music).getVisibility());
        final SeekBar seek = cacheBar(activity);
        // Secondary progress at the bar's maximum means the whole file has been cached.
        waitFor(() -> seek.getSecondaryProgress() == seek.getMax());
        assertEquals(1, plays().size());

        // Once cached, the next play reads the cache file.
        String path = shadowOf((VideoView) play(url).findViewById(R.id.videoView)).getVideoPath();
        // The second play must get a file: URI inside the cache folder. On failure, the message
        // shows the path it got.
        assertTrue(path, path.startsWith("file:") && path.contains(VideoCacheUtils.getCacheDir(activity).getPath()));
        // 307200 bytes is the whole body the server sends, so the cached file is complete.
        assertEquals(307200, new File(Uri.parse(path).getPath()).length());
    }

    @Test
    public void closedPlayerTakesNoMoreCacheProgress() throws Exception {
        String url = site.getBaseUrl() + "/files/tour-podcast.mp3";
        // Each piece is held back 20 ms, so caching is still going on after the first player has
        // been destroyed.
        site.bodyDelayMs = 20;
        ActivityController<Act_Video> closed = player(url);
        // Destroyed straight after setup, while its cache is still being filled.
        closed.destroy();
        final SeekBar seek = cacheBar(play(url));
        waitFor(() -> seek.getSecondaryProgress() == seek.getMax());
        SeekBar closedBar = cacheBar(closed.get());
        // The destroyed player's bar stays below its maximum even after caching has finished for
        // the second player, so it stopped taking progress when it was closed.
        assertTrue(closedBar.getSecondaryProgress() < closedBar.getMax());
    }

    @Test
    public void historyListsRowsAndReplaysOne() {
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.open();
        // The URLs use port 1 and are never fetched. Tapping only starts an activity with them.
        dao.savePlay(new DownloadItem("http://127.0.0.1:1/files/a.mp3", "", "Part A", 1, "Podcast", 0, 0, 0));
        dao.savePlay(new DownloadItem("http://127.0.0.1:1/files/b.mp4", "", "Part B", 2, "Tour", 0, 0, 0));
        dao.close();

        Act_ListPlayer activity = Robolectric.setupActivity(Act_ListPlayer.class);
        RecyclerView list = activity.findViewById(R.id.list_rcv);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The row saved last is at position 0.
        assertEquals("Tour : Part B", ((TextView) first.findViewById(R.id.cell_adp_lstply_txt)).getText().toString());

        float x = first.getX() + first.getWidth() / 2f, y = first.getY() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A real tap, with a down and an up 50 ms apart in the middle of the row, is dispatched to
        // the list instead of calling performClick. The list's own touch handling must be what
        // starts the player.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_Video.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/files/b.mp4", started.getStringExtra("ext_url"));
        // The replayed row's URL and post name reach the player as extras.
        assertEquals("Tour", started.getStringExtra("ext_namepost"));
    }
}
