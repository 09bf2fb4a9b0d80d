// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache, not served by the
// registries here). Small working replacement without the local proxy: getProxyUrl hands back the
// cached file's URI when the whole file is in the cache directory; otherwise it starts fetching the
// URL into the cache in the background (progress goes to the registered listeners) and returns the
// original URL, so the player streams it meanwhile and plays from the cache the next time.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Set<String> fetching = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpProxyCacheServer(File cacheRoot) {
        this.cacheRoot = cacheRoot;
    }

    public void registerCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) listeners.put(url, list = new ArrayList<>());
            list.add(listener);
        }
    }

    public void unregisterCacheListener(CacheListener listener) {
        synchronized (listeners) {
            for (List<CacheListener> list : listeners.values()) list.remove(listener);
        }
    }

    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            report(file, url, 100);
            return Uri.fromFile(file).toString();
        }
        fetch(url, file);
        return url;
    }

    /** Cache file name: md5 of the URL plus the URL's extension. */
    private File cacheFile(String url) {
        String name;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            name = String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        return new File(cacheRoot, ext == null || ext.isEmpty() ? name : name + "." + ext);
    }

    private void fetch(final String url, final File file) {
        synchronized (fetching) {
            if (!fetching.add(url)) return;
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                File part = new File(file.getPath() + ".download");
                try {
                    cacheRoot.mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
                    long total = conn.getContentLength();
                    long soFar = 0;
                    int lastPercent = -1;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            soFar += n;
                            int percent = total > 0 ? (int) (soFar * 100 / total) : 0;
                            if (percent != lastPercent && percent < 100) report(part, url, lastPercent = percent);
                        }
                    }
                    if (total > 0 && soFar != total) throw new IOException("short read for " + url);
                    if (!part.renameTo(file)) throw new IOException("cannot keep " + file);
                    report(file, url, 100);
                } catch (IOException e) {
                    part.delete();
                    Log.w("HttpProxyCacheServer", "caching failed: " + e);
                } finally {
                    synchronized (fetching) {
                        fetching.remove(url);
                    }
                }
            }
        }, "VideoCache");
        thread.setDaemon(true);
        thread.start();
    }

    private void report(final File file, final String url, final int percents) {
        final List<CacheListener> list;
        synchronized (listeners) {
            List<CacheListener> l = listeners.get(url);
            if (l == null) return;
            list = new ArrayList<>(l);
        }
        mainHandler.post(new Runnable() {
            public void run() {
                for (CacheListener listener : list) listener.onCacheAvailable(file, url, percents);
            }
        });
    }

    public static final class Builder {
        private File cacheRoot;

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            cacheRoot = new File(base, "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        /**
         * Nothing here limits or evicts the files in cacheRoot, unlike the library, whose default
         * Builder keeps the cache under a size limit by removing the least recently used files.
         */
        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot);
        }
    }
}
