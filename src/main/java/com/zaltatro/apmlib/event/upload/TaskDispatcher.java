package com.zaltatro.apmlib.event.upload;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs event uploads one after another on a background thread.
 */
public class TaskDispatcher {
    private static final TaskDispatcher INSTANCE = new TaskDispatcher();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskDispatcher getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
