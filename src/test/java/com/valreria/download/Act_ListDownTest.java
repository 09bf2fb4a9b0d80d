/*
 * Tests the download list screen, Act_ListDown. setUp saves two rows through DownloadDao: an mp3
 * whose file is already on disk, and an apk that has not been fetched. The tests start a transfer
 * from the list, delete a row after confirming, check that a recycled row view shows its new item
 * and not the transfer that was running in it, and open a finished row in the player.
 * DownloadSupport sets up FileDownloader for these tests and provides the waits and row lookups.
 */
package com.valreria.download;

import static com.valreria.download.DownloadSupport.row;
import static com.valreria.download.DownloadSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;
import com.valreria.player.Act_Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class Act_ListDownTest {
    SiteServer site;
    String doneUrl, queuedUrl;
    File doneFile;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
        DownloadSupport.setUp();
        // Both URLs point at the local server's /files path, so starting the queued row really
        // fetches its body from there.
        doneUrl = site.getBaseUrl() + "/files/episode1.mp3";
        queuedUrl = site.getBaseUrl() + "/files/app-update.apk";
        doneFile = new File(DownloadItem.buildLocalPath(RuntimeEnvironment.getApplication(), doneUrl));
        // Creates an empty file at the first row's path, so that deleting the row has a real file
        // to remove and its absence can be checked afterwards.
        new FileOutputStream(doneFile).close();
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.open();
        dao.saveDownload(new DownloadItem(doneUrl, doneFile.getPath(), "Episode 1", 2, "Podcast", 1, 307200, 307200));
        // The second row's path is the first row's path with ".apk" added, so the two rows never
        // share a file.
        dao.saveDownload(new DownloadItem(queuedUrl, doneFile.getPath() + ".apk", "Update", 1, "News", 0, 0, 0));
        dao.close();
    }

    @After
    public void tearDown() {
        DownloadSupport.tearDown();
        site.stop();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so this is
     * only called for rows on screen.
     */
    private View cell(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsRowsStartsOneAndDeletesOneWithItsFile() throws Exception {
        Act_ListDown activity = Robolectric.setupActivity(Act_ListDown.class);
        RecyclerView list = activity.findViewById(R.id.list_rcv);
        assertEquals(2, list.getAdapter().getItemCount());
        // The title reads as the post name, then " : ", then the label.
        assertEquals("Podcast : Episode 1", ((TextView) cell(list, 0).findViewById(R.id.cell_adp_title)).getText().toString());
        assertEquals("News : Update", ((TextView) cell(list, 1).findViewById(R.id.cell_adp_title)).getText().toString());

        // The queued row downloads from the list.
        cell(list, 1).findViewById(R.id.cell_adp_btn_start).performClick();
        // Polls the stored row until the download started from the list is marked done.
        waitFor(() -> row(queuedUrl).isDown == 1);
        // 102400 bytes is the whole body the server sends for this file.
        assertEquals(102400, new File(row(queuedUrl).localPath).length());

        cell(list, 0).findViewById(R.id.cell_adp_img_del).performClick();
        // Tapping delete only opens a confirmation dialog. The row and the file stay until its
        // positive button is tapped.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirmation, so the checks below see the deleted file, the
        // removed row and the shorter list.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(doneFile.exists());
        assertNull(row(doneUrl));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void rowReusedWhileDownloadingShowsItsOwnItem() throws Exception {
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.open();
        for (int i = 0; i < 20; i++)
            dao.saveDownload(new DownloadItem(site.getBaseUrl() + "/files/part" + i + ".mp3", doneFile.getPath() + i, "Part " + i, 0, "Course", 0, 0, 0));
        dao.close();
        Act_ListDown activity = Robolectric.setupActivity(Act_ListDown.class);
        RecyclerView list = activity.findViewById(R.id.list_rcv);
        // The view kept here is the one bound to position 1, the apk row, whose start button is
        // tapped next.
        View row = cell(list, 1);
        row.findViewById(R.id.cell_adp_btn_start).performClick();
        // Scrolls until the started row's views show one of the rows below it.
        for (int i = 0; i < 100 && list.getChildAdapterPosition(row) < 2; i++)
            list.scrollBy(0, 40);
        // Rebound to a row that has not started, the view's start button must be enabled again, so
        // nothing from the running transfer remains in it.
        assertTrue(row.findViewById(R.id.cell_adp_btn_start).isEnabled());
        waitFor(() -> row(queuedUrl).isDown == 1);
        // When the earlier transfer finishes, it must not hide the progress area of the view that
        // now shows another row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.cell_adp_ln1).getVisibility());
    }

    @Test
    public void finishedMediaRowPlays() {
        Act_ListDown activity = Robolectric.setupActivity(Act_ListDown.class);
        RecyclerView list = activity.findViewById(R.id.list_rcv);
        TextView open = cell(list, 0).findViewById(R.id.cell_adp_open);
        assertEquals(View.VISIBLE, open.getVisibility());
        // The open text carries a left drawable with non-zero bounds, so its icon is set and
        // sized.
        assertTrue(open.getCompoundDrawables()[0].getBounds().width() > 0);

        open.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_Video.class.getName(), started.getComponent().getClassName());
        // The player receives the row's URL and post name as the ext_url and ext_namepost extras.
        assertEquals(doneUrl, started.getStringExtra("ext_url"));
        assertEquals("Podcast", started.getStringExtra("ext_namepost"));
    }
}
