/*
 * Resolves the directory the video cache uses, preferring the external cache storage.
 */
package com.valreria.player;

import android.content.Context;

import java.io.File;

/**
 * Where the video cache proxy keeps the parts of the files it has streamed.
 */
public class VideoCacheUtils {

    /**
     * The "video-cache" directory in the app's external cache, or in its internal cache when no
     * external storage is mounted.
     */
    public static File getCacheDir(Context context) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        // Only builds the path; new File does not create the directory on disk.
        return new File(root, "video-cache");
    }
}
