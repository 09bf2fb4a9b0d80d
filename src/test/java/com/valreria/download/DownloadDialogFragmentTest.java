/*
 * Tests DownloadDialogFragment inside a plain AppCompatActivity, for files that the local
 * SiteServer serves. open builds and shows a new dialog on each call, so a second open can only
 * show progress that was saved in the download table. The tests cover a full download that is then
 * opened in a viewer, a pause followed by a resume, adding to the queue without any transfer, and
 * the prompt shown when storage access is refused. DownloadSupport binds FileDownloader for the
 * test and reads rows back through DownloadDao.
 */
package com.valreria.download;

import static com.valreria.download.DownloadSupport.row;
import static com.valreria.download.DownloadSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.mivanix.wp.R;
import com.mivanix.wp.data.Post;
import com.valreria.download.db.DownloadItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import site.FilesApi;
import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogFragmentTest {
    SiteServer site;
    AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
        DownloadSupport.setUp();
        host = Robolectric.setupActivity(AppCompatActivity.class);
    }

    @After
    public void tearDown() {
        DownloadSupport.tearDown();
        site.stop();
    }

    private View open(String url) throws Exception {
        // The post's title, "City tour", is what ends up as the row's namePost.
        Post post = new Post(7, "admin", "", "", "City tour", 0, "open", "", "{}");
        // The dialog reads its label from the JSON's "lable" key, and the queue test finds "Full
        // tour" stored as the row's label.
        DownloadDialogFragment dialog = new DownloadDialogFragment(host, url, new JSONObject().put("lable", "Full tour"), post);
        dialog.show(host.getSupportFragmentManager(), null);
        // Showing a dialog is queued. Running the pending transactions makes it happen now, so
        // getView no longer returns null.
        host.getSupportFragmentManager().executePendingTransactions();
        return dialog.getView();
    }

    @Test
    public void downloadsFileToItsPathAndMarksRowDone() throws Exception {
        final String url = site.getBaseUrl() + "/files/handbook.pdf";
        View view = open(url);
        view.findViewById(R.id.progress_btn_start).performClick();
        // The row does not exist until the download starts, so it is checked for null before
        // isDown is read.
        waitFor(() -> row(url) != null && row(url).isDown == 1);

        DownloadItem item = row(url);
        // FilesApi.fileBytes gives the content the server sends for this name and size, so equal
        // bytes mean the whole 358400-byte file was written to the row's path.
        assertArrayEquals(FilesApi.fileBytes("handbook.pdf", 358400), Files.readAllBytes(new File(item.localPath).toPath()));
        assertEquals("City tour", item.namePost);
        assertEquals(View.VISIBLE, view.findViewById(R.id.progress_open).getVisibility());
        // Once the download is done, the open button appears and the progress area ln1 is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.ln1).getVisibility());
        view.findViewById(R.id.progress_open).performClick();
        // The view intent is not started directly: the intent that was started carries it in
        // EXTRA_INTENT, as a chooser does. It is read from there.
        Intent viewer = shadowOf(host).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(item.localPath)), viewer.getData());
        // The viewer is given the file's Uri and the type application/pdf.
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void pauseKeepsProgressAndSecondStartResumes() throws Exception {
        final String url = site.getBaseUrl() + "/files/tour-full.mp4";
        // Each piece of the body is held back 40 ms, so the download is still running when pause
        // is tapped.
        site.bodyDelayMs = 40;
        View view = open(url);
        view.findViewById(R.id.progress_btn_start).performClick();
        final ProgressBar bar = view.findViewById(R.id.progress);
        waitFor(() -> bar.getProgress() > 0);
        view.findViewById(R.id.progress_btn_pause).performClick();
        // The progress reached before the pause is saved to the row. It must be above 0 and below
        // the file's 409600 bytes, and the row must not be marked done.
        waitFor(() -> row(url).sofar > 0);
        int kept = row(url).sofar;
        assertTrue(kept < 409600);
        assertEquals(0, row(url).isDown);
        // The library ends the paused fetch after the read in hand (a piece comes every 40 ms); a
        // start before that would race it on the same file, and no user taps again that fast.
        Thread.sleep(500);

        // Opened again, the dialog shows the kept progress; start goes on from there.
        site.bodyDelayMs = 0;
        view = open(url);
        // A new dialog has to take its progress from the saved row, because nothing else carries
        // over from the first dialog.
        assertEquals(kept, ((ProgressBar) view.findViewById(R.id.progress)).getProgress());
        // The queue button is hidden for a URL that already has a row.
        assertEquals(View.GONE, view.findViewById(R.id.progress_btn_queue).getVisibility());
        view.findViewById(R.id.progress_btn_start).performClick();
        waitFor(() -> row(url).isDown == 1);
        // Bytes equal to the whole file after resuming show that the rest was added at the right
        // place in the file.
        assertArrayEquals(FilesApi.fileBytes("tour-full.mp4", 409600), Files.readAllBytes(new File(row(url).localPath).toPath()));
    }

    @Test
    public void queueAddsRowWithoutTransfer() throws Exception {
        // A URL with no file extension.
        String url = site.getBaseUrl() + "/files/samples";
        View view = open(url);
        view.findViewById(R.id.progress_btn_queue).performClick();
        // A condition that is always true makes this one 20 ms pass of the looper, which runs the
        // work posted by the queue tap.
        waitFor(() -> true);

        DownloadItem item = row(url);
        assertEquals("Full tour", item.label);
        assertEquals(0, item.isDown);
        assertEquals(0, item.sofar);
        // Queuing only saves a row: neither the file nor its ".temp" partner exists yet.
        assertFalse(new File(item.localPath).exists());
        assertFalse(new File(item.localPath + ".temp").exists());
        // The folder for the file is created even though nothing was downloaded.
        assertTrue(new File(item.localPath).getParentFile().isDirectory());
    }

    @Test
    public void deniedStorageOffersAppSettingsOrExit() throws Exception {
        // Revokes the storage permissions that DownloadSupport.setUp granted, so showing the
        // dialog makes it ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(site.getBaseUrl() + "/files/handbook.pdf");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Passes DENIED for both permissions back to the host, just as the system would after the
        // user refused.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.alert_access_sdcart_msg), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens this app's details page in the system settings, started for a
        // result.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
    }
}
