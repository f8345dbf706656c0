/*
 * Hands out one reentrant lock per string key, so work on the same key can be serialised while
 * other keys proceed. A lock sits in a shared static map from the first lockFor until any unlock,
 * which removes the entry.
 */
package com.zaltatro.fanxing.allinone.base.net.service.cache;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CacheLocks {

    /**
     * Guarded by the synchronized static methods, since HashMap itself is not thread-safe.
     */
    private static Map<String, KeyLock> locks = new HashMap<>();

    public interface KeyLock {
        void lock();

        void unlock();
    }

    private static class NamedLock implements KeyLock {
        private String name;
        private Lock lock;

        public NamedLock(String name) {
            this.name = name;
            this.lock = new ReentrantLock();
        }

        @Override
        public void lock() {
            lock.lock();
        }

        @Override
        public void unlock() {
            lock.unlock();
            // The next lockFor with this name then creates a new lock.
            CacheLocks.remove(name);
        }
    }

    /**
     * Returns a lock for the given key.
     * you should call <tt>unlock</tt> when thread release it.
     */
    @NonNull
    public static KeyLock lockFor(String key) {
        return getOrCreate(key);
    }

    @NonNull
    private synchronized static KeyLock getOrCreate(String key) {
        KeyLock lock = locks.get(key);
        if (lock == null) {
            lock = new NamedLock(key);
            locks.put(key, lock);
        }
        return lock;
    }

    private synchronized static void remove(String key) {
        locks.remove(key);
    }
}
