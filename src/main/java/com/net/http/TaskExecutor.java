/*
 * Runs submitted jobs on one lazily created, shared thread pool.
 */
package com.net.http;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {

	private ArrayBlockingQueue  queue = new ArrayBlockingQueue(15);

	private AbstractExecutorService executor = null;

	private static TaskExecutor  instance = null;

	public static synchronized TaskExecutor getInstance() {

		if (instance == null) {

			instance = new TaskExecutor();

		}

		return instance;

	}

	public TaskExecutor() {

		// Keeps ten core threads; more, up to 100, start only once the 15-slot queue is full. Idle
		// extra threads stop after 15 s, and when the pool and queue are both full the oldest
		// queued job is discarded without running.
		executor = new ThreadPoolExecutor( 10, 100, 15, TimeUnit.SECONDS,queue, new ThreadPoolExecutor.DiscardOldestPolicy() );

	}

	public final void submit(Runnable job) {
		executor.execute(job);
	}

}
