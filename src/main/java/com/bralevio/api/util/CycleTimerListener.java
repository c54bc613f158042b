/*
 * Callback that CycleTimer invokes on its timer thread at each tick, passing itself.
 */
package com.bralevio.api.util;

public interface CycleTimerListener {
	public abstract void update(CycleTimer timer);
}
