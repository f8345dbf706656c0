/*
 * Runs tasks on one process-wide cached thread pool, reached through getInstance; the holder class
 * creates the pool lazily, on the first call to getInstance.
 */
package com.zaltatro.fanxing.allinone.base.net.common.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CachedExecutor implements TaskExecutor {

    private ExecutorService executor;

    private static class CachedExecutorHolder {
        private static CachedExecutor INSTANCE = new CachedExecutor();
    }

    public static CachedExecutor getInstance() {
        return CachedExecutorHolder.INSTANCE;
    }

    private CachedExecutor() {
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void execute(Runnable task, int priority) {
        executor.submit(task);
    }
}
