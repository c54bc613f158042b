/*
 * Wraps a supplied ExecutorService under a service name, passing tasks straight through to it and
 * shutting it down in two timed stages.
 */
package com.bralevio.api.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

	private static final String FSTR_COULDNT_TERMINATE = Messages.getString("TaskExecutor.0"); //$NON-NLS-1$

	private static final int TERMINATION_TIME = 8;

	private ExecutorService executor = null;

	private String serviceName = null;

	public TaskExecutor(ExecutorService executor, String serviceName) {
		this.executor = executor;
		this.serviceName = serviceName;
	}

	/**
	 * After a graceful shutdown it waits up to TERMINATION_TIME seconds, then cancels with
	 * shutdownNow and waits the same time again, so the call can block for about 16 seconds; a
	 * warning is logged only if both waits fail.
	 */
	public void shutdownAndAwaitTermination() {
		executor.shutdown();
		try {
			boolean wasTerminated = false;
			wasTerminated = executor.awaitTermination(TERMINATION_TIME, TimeUnit.SECONDS);
			if (!wasTerminated) {
				executor.shutdownNow();
				wasTerminated = executor.awaitTermination(TERMINATION_TIME, TimeUnit.SECONDS);
				if (!wasTerminated) {
					Log.warning(FSTR_COULDNT_TERMINATE, serviceName);
				}
			}
		} catch (InterruptedException ex) {
			// On interrupt it still forces shutdown, then restores the thread's interrupt flag so
			// that callers can see it.
			Log.warning(serviceName, ex);

			executor.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}

	public <T> Future<T> submit(Callable<T> task) {
		Future<T> future = executor.submit(task);
		return future;
	}

	public String getServiceName() {
		return serviceName;
	}
}
