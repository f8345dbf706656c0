/*
 * Runs runnables one at a time through a static list whose head is the running task: enqueue
 * starts a task only if the list was empty, and runNext, called when the head finishes, drops it
 * and starts the next.
 */
package com.zaltatro.android.ringtone.activity;

import java.util.ArrayList;

public class RunnableQueue {
	private static ArrayList<Runnable> pendingTasks = new ArrayList();

	public static void enqueue(Runnable task) {
		pendingTasks.add(task);
		if (pendingTasks.size() == 1) {
			task.run();
		}
	}

	public static void runNext() {
		if (pendingTasks.size() <= 0) {
			return;
		}
		pendingTasks.remove(0);
		if (pendingTasks.size() > 0) {
			pendingTasks.get(0).run();
		}
	}

}
