/*
 * Runs a named java.util.Timer that calls update on every registered listener once per interval in
 * milliseconds, 1000 by default, with the first call one interval after scheduling. The listener
 * list is guarded by its own monitor. Each tick works on a snapshot of it, so listeners can be
 * added or removed while a tick is running.
 */
package com.bralevio.api.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CycleTimer extends TimerTask {
	public CycleTimer(String name) {
		this(name, DEF_INTERVAL_TIME);
	}
	
	public CycleTimer(String name, int interval_time) {
		this.interval = interval_time;
		this.timer = new Timer(name);
		this.lsListener = new ArrayList<>();
	}
	
	public void start() {
		if (null != timer) {
			// This uses fixed-delay scheduling: each period counts from the actual start of the
			// previous run, so slow listeners push later ticks back. A TimerTask can be scheduled
			// only once, so a second start or startAtFixedRate call throws IllegalStateException.
			timer.schedule(this, interval, interval);
		}
	}
	
	public void startAtFixedRate() {
		if (null != timer) {
			// Fixed-rate scheduling catches up after a delay and runs the missed ticks in quick
			// succession.
			timer.scheduleAtFixedRate(this, interval, interval);
		}
	}
	
	public void stop() {
		if (null != timer) {
			// Cancelling ends the timer for good: no further tick is scheduled, and this instance
			// cannot be started again.
			timer.cancel();
		}
	}
	
	public int getNumListeners() {
		int num = 0;
		synchronized(lsListener) {
			num = lsListener.size();
		}
		return num;
	}
	
	public void addCycleTimerListener(CycleTimerListener listener) {
		synchronized(lsListener) {
			lsListener.add(listener);
		}
	}
	
	public void removeCycleTimerListener(CycleTimerListener listener) {
		synchronized(lsListener) {
			lsListener.remove(listener);
		}
	}
	
	public void clearAllListeners() {
		synchronized(lsListener) {
			lsListener.clear();
		}
	}
	
	@Override
	public void run() {
		try {
			CycleTimerListener[] listeners = null;
			synchronized(lsListener) {
				listeners = lsListener.toArray(new CycleTimerListener[0]);
			}
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].update(this);
			}
		}
		catch (Exception ex) {
			// One exception from a listener skips the remaining listeners for this tick. It is
			// logged under the timer thread's name, and the timer keeps running.
			Thread thiz = Thread.currentThread();
			Log.error(thiz.getName(), ex);
		}
	}
	
	private static final int DEF_INTERVAL_TIME = 1000; // msec.
	private Timer timer = null;
	private int interval = DEF_INTERVAL_TIME;
	private List<CycleTimerListener> lsListener = null;
}
