/*
 * Contract for handing a Runnable to be run, along with an integer priority.
 */
package com.zaltatro.fanxing.allinone.base.net.common.executor;

public interface TaskExecutor {
    void execute(Runnable task, int priority);
}
