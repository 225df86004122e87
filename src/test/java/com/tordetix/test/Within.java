package com.tordetix.test;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs a call that might never return on a thread of its own, and gives up after five seconds.
 */
public class Within {

	/**
	 * What the call threw, or null when it returned.
	 */
	public static Throwable thrown(Callable<?> call) throws Exception {
		FutureTask<?> task = new FutureTask<>(call);
		Thread thread = new Thread(task);
		// Daemon, so a call left hanging does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		try {
			// Past five seconds, TimeoutException escapes to the caller.
			task.get(5, TimeUnit.SECONDS);
			return null;
		} catch (ExecutionException e) {
			return e.getCause();
		}
	}
}
