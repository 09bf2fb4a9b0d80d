package com.valreria.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** Test plumbing: FileDownloader's service bound in this process, storage granted, bounded waits. */
public class DownloadSupport {

    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Class<FileDownloadService.SeparateProcessService> c = FileDownloadService.SeparateProcessService.class;
        Intent intent = new Intent(app, c);
        FileDownloadService service = Robolectric.buildService(c, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c), service.onBind(intent));
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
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
        for (DownloadItem r : rows) if (r.url.equals(url)) return r;
        return null;
    }
}
