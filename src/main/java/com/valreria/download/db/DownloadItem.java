/*
 * Holds one download or play record and offers static helpers that map it to table rows and work
 * out file names, sizes and media types from a URL. toContentValues feeds the download table and
 * toPlayValues feeds the play table. buildLocalPath combines the storage directory with
 * getFileExtension to name a new file.
 */
package com.valreria.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadItem {

    public String url;
    public String localPath;
    public String label;
    public String namePost;
    /**
     * Act_Video treats 1 as a finished download whose local file can be played.
     */
    public int isDown;
    public int total;
    public int sofar;
    public long time;
    /**
     * FileDownloader's id for a started download; never written to or read from either table.
     */
    public int downloadId = -1;

    public DownloadItem(
            String url,
            String localPath,
            String label,
            long time,
            String namePost,
            int isDown,
            int sofar,
            int total
    ) {
        this.namePost = namePost;
        this.label = label;
        this.url = url;
        this.time = time;
        this.localPath = localPath;
        this.isDown = isDown;
        this.sofar = sofar;
        this.total = total;
    }

    /**
     * Leaves the strings null, time and isDown at 0, and downloadId at -1.
     */
    public DownloadItem() {
        total = 0;
        sofar = 0;
    }

    public static ContentValues toContentValues(DownloadItem down) {
        ContentValues values = new ContentValues();
        // These keys must match the column names created in DatabaseHelper exactly.
        values.put("lable", down.label);
        values.put("url", down.url);
        values.put("time", down.time);
        values.put("name_post", down.namePost);
        values.put("local", down.localPath);
        values.put("is_down", down.isDown);
        values.put("total", down.total);
        values.put("sofar", down.sofar);
        return values;
    }

    public static ContentValues toPlayValues(DownloadItem down) {
        ContentValues values = new ContentValues();
        values.put("url", down.url);
        values.put("time", down.time);
        values.put("lable", down.label);
        values.put("name_post", down.namePost);
        return values;
    }

    /**
     * Returns the text from the last '.' to the end, dot included. For example, "a/b.mp4" gives
     * ".mp4" and "x.mp4?t=1" gives ".mp4?t=1". Text after the last '/' with no dot gives "", a
     * string with neither '/' nor dot comes back whole, and "" stays "".
     */
    public static String getFileExtension(String file) {

        // Reversing lets the loop walk from the end. It collects characters up to and including
        // the first '.', or clears everything and stops if a '/' comes first. Reversing again
        // restores the order.
        file = new StringBuilder(file).reverse().toString();
        char[] chars = file.toCharArray();
        String extension = "";
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '/') {
                extension = "";
                break;
            }
            extension += chars[i];
            if (chars[i] == '.') {
                break;
            }
        }
        extension = new StringBuilder(extension).reverse().toString();
        return extension;
    }

    public static String buildLocalPath(Context context, String url) {

        // The directory is the package-based folder under external storage, and it is created when
        // missing before the path is returned.
        File path = new File(Environment.getExternalStorageDirectory() + getStorageDirectory(context));
        if (!path.isDirectory()) {
            path.mkdirs();
        }

        // The file name is the current time in milliseconds plus the URL's extension, so a url
        // ending in .mp4 gives a name ending in .mp4 inside that folder.
        return Environment
                .getExternalStorageDirectory()
                + getStorageDirectory(context)
                + "/"
                + System.currentTimeMillis()
                + getFileExtension(url);
    }

    public static String formatSize(int bytes) {
        // Divides by 1,000,000 and prints two decimals, so 1500000 bytes gives 1.50. DecimalFormat
        // follows the default locale for the decimal separator.
        Double size = Math.floor(bytes) / 1000000;
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(size);
    }

    public static Boolean isPlayableMedia(String url) {
        Boolean playable = false;
        String ext = getFileExtension(url);
        // Matches the lower-cased extension exactly, so an extension that carries a query string,
        // such as .mp4?t=1, does not count as playable.
        if (ext.toLowerCase().equals(".mp3")
                || ext.toLowerCase().equals(".mp4")
                || ext.toLowerCase().equals(".mpeg")
                || ext.toLowerCase().equals(".wav")
                || ext.toLowerCase().equals(".avi")
                || ext.toLowerCase().equals(".midi")
                || ext.toLowerCase().equals(".wma")
                || ext.toLowerCase().equals(".mid")
                || ext.toLowerCase().equals(".ru")
                || ext.toLowerCase().equals(".ar")
                || ext.toLowerCase().equals(".4gp")
                || ext.toLowerCase().equals(".3gp"))
            playable = true;
        return playable;
    }

    public static String getMimeType(String url) {
        String type = null;
        // Returns null when MimeTypeMap knows no type for the extension.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static String getStorageDirectory(Context context) {
        String packageName = context.getPackageName();
        // Dots become underscores, so a package a.b.c gives /a_b_c.
        packageName = packageName.replace(".", "_");

        return "/" + packageName;
    }
}
