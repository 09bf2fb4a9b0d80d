// Stand-in for AndroidVideoCache's CacheListener (com.danikula.videocache, not served by the registries here).
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    /** How much of url is in cacheFile now, in percent; called on the main thread. */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
