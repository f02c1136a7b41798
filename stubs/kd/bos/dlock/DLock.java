// Stand-in for the host form platform's distributed lock: one lock per key, across threads.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * These locks live only in this JVM's static map, unlike the platform's distributed lock, which
 * also excludes other servers.
 */
public class DLock {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    private final ReentrantLock lock;

    private DLock(ReentrantLock lock) {
        this.lock = lock;
    }

    /** The lock for the key. */
    public static DLock create(String key) {
        return new DLock(LOCKS.computeIfAbsent(key, k -> new ReentrantLock()));
    }

    /** Waits for and takes the lock. */
    public void lock() {
        this.lock.lock();
    }

    /** Releases the lock if this thread holds it. */
    public void close() {
        if (this.lock.isHeldByCurrentThread()) {
            this.lock.unlock();
        }
    }
}
