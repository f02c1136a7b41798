// Stand-in for the host form platform's application caches: one in-memory cache per app name.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {
    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    /** The cache of the app. */
    public static IAppCache get(String appName) {
        return CACHES.computeIfAbsent(appName, k -> new IAppCache());
    }
}
