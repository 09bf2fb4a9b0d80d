/*
 * Sets up and tears down FileDownloader for the download and player tests, with a bounded wait and
 * a row lookup. setUp has to run before a test first uses FileDownloader, and tearDown after the
 * test. Between them, the library's service runs in this process and storage is granted with free
 * space. waitFor drives the main looper while the download threads make progress. row opens the
 * DAO on each call, so it always reads what is currently stored.
 */
package com.valreria.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Test plumbing: FileDownloader's service bound in this process, storage granted and free, bounded waits. */
public class DownloadSupport {

    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers 100000 total, free and available blocks for external storage, so checks for
        // free space pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Class<FileDownloadService.SeparateProcessService> c = FileDownloadService.SeparateProcessService.class;
        Intent intent = new Intent(app, c);
        // The service is built here and its binder is registered with the shadow application, so
        // binding to that component connects to this instance and not to a separate process.
        FileDownloadService service = Robolectric.buildService(c, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c), service.onBind(intent));
        // One process plays both sides: the new service took the message flow, hand it back to the
        // task side as FileDownloader's launcher does on its first use.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** FileDownloader is a process-wide singleton: each test leaves it unbound for the next one's service. */
    public static void tearDown() {
        // Pausing first stops the running transfers before the service is unbound.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
    }

    /** Runs the main looper, its clock too (FileDownloader posts with delays), until the condition holds (at most 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each pass moves the looper clock on by 20 ms and runs what falls due. The 20 ms real
            // sleep lets the download threads progress. The condition is checked after each idle,
            // so at least one pass always runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            // Fails with "timed out" once 20 s have passed, so a transfer that never ends cannot
            // hang the run.
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** The down row of url, or null. */
    public static DownloadItem row(String url) {
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.open();
        List<DownloadItem> rows = dao.queryDownloads("");
        dao.close();
        // Returns the first stored row whose URL matches exactly, or null when there is none.
        for (DownloadItem r : rows) if (r.url.equals(url)) return r;
        return null;
    }
}
