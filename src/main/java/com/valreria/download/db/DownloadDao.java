/*
 * Reads and writes download and play-history rows, turning cursor rows into DownloadItem objects
 * and turning items back into rows through DownloadItem's ContentValues builders. A caller must
 * call open before any query or write and close afterwards, because database stays null until open
 * and every method uses it. Rows are matched by url through one escaped selection builder, and
 * that is how each table is kept to one row per url.
 */
package com.valreria.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {

    /**
     * Set only by open and shared by every query and write until close.
     */
    SQLiteDatabase database;
    DatabaseHelper helper;

    public DownloadDao(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        database.close();
    }

    /**
     * selection is a raw WHERE clause, and an empty one selects every row. Results come newest first by
     * time.
     */
    public List<DownloadItem> queryDownloads(String selection) {
        String[] columns = {
                "url",
                "local",
                "lable",
                "time",
                "name_post",
                "is_down",
                "sofar",
                "total"
        };
        List<DownloadItem> items = new ArrayList<>();
        Cursor cursor = database.query("down", columns, selection, null, null, null, "time DESC");
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // These indices follow the order of columns, so change both together.
            String url = cursor.getString(0);
            String local = cursor.getString(1);
            String label = cursor.getString(2);
            long time = cursor.getLong(3);
            String namePost = cursor.getString(4);
            int isDown = cursor.getInt(5);
            int sofar = cursor.getInt(6);
            int total = cursor.getInt(7);

            DownloadItem item = new DownloadItem(
                    url,
                    local,
                    label,
                    time,
                    namePost,
                    isDown,
                    sofar,
                    total
            );

            items.add(item);

            cursor.moveToNext();
        }
        cursor.close();

        return items;
    }

    // Builds the "url =" selection with single quotes escaped, so the URL matches only itself
    private static String urlSelection(String url) {
        // For example, the url it's gives url = 'it''s'. A null url becomes the text null through
        // String.valueOf.
        return "url = '" + String.valueOf(url).replace("'", "''") + "'";
    }

    public void saveDownload(DownloadItem item) {
        // Looks up the url first. An existing row only gets its local path replaced and keeps its
        // progress and time, while a new url gets a full row.
        List<DownloadItem> items = queryDownloads(urlSelection(item.url));
        if (items.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("local", item.localPath);
            database.update("down", values, urlSelection(item.url), null);
        } else {
            database.insert("down", null, DownloadItem.toContentValues(item));
        }
    }

    public void deleteDownload(DownloadItem item) {
        database.delete("down", urlSelection(item.url), null);
    }

    /**
     * Writes is_down, total and sofar on every row with this url and leaves the other columns
     * unchanged. Nothing is inserted when no row matches.
     */
    public void updateProgress(DownloadItem item) {
        ContentValues values = new ContentValues();
        values.put("is_down", item.isDown);
        values.put("total", item.total);
        values.put("sofar", item.sofar);
        database.update("down", values, urlSelection(item.url), null);
    }

    public List<DownloadItem> queryPlay(String selection) {
        String[] columns = {
                "url",
                "lable",
                "time",
                "name_post"
        };
        List<DownloadItem> items = new ArrayList<>();
        Cursor cursor = database.query("play", columns, selection, null, null, null, "time DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String url = cursor.getString(0);
            String label = cursor.getString(1);
            long time = cursor.getLong(2);
            String namePost = cursor.getString(3);

            // The play table has no local or progress columns, so these items carry an empty local
            // path and zero progress.
            items.add(new DownloadItem(
                    url,
                    "",
                    label,
                    time,
                    namePost,
                    0,
                    0,
                    0
            ));

            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    public void savePlay(DownloadItem item) {
        // Deleting before inserting keeps one row per url and gives it the newest time, which puts
        // a replayed item first in queryPlay.
        database.delete("play", urlSelection(item.url), null);
        database.insert("play", null, DownloadItem.toPlayValues(item));
    }
}
