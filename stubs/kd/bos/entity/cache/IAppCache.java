// Stand-in for the host form platform's application cache: in memory, entries expire.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IAppCache {
    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    /** The entry, or null when it is missing or expired. */
    public <T> T get(String key, Class<T> type) {
        Object[] entry = this.entries.get(key);
        return entry == null || (Long)entry[1] < System.currentTimeMillis() ? null : type.cast(entry[0]);
    }

    /** Keeps the entry for the given seconds. */
    public void put(String key, Object value, int timeoutSeconds) {
        this.entries.put(key, new Object[] {value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }
}
