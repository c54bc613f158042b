/*
 * Measures elapsed wall-clock time and heap use through static fields shared by every caller, and
 * prints the results to standard output; start() sets the baseline for both the total and the
 * interval times.
 */
package com.bralevio.api.util;

public class Stopwatch {
	private static final String STR_TOTAL_TIME = "Total : %d [msec]\n";
	private static final String STR_INTERVAL_TIME = "Interval : %s : %d [msec]\n";
	private static final String STR_MEM_INFO = "Total : %d [KByte], Used : %d [KByte], Delta : %d [KByte], Interval : %s : %d [msec]\n";
	private static long start = 0;
	private static long previous = 0;
	private static long current = 0;
	private static long m_memUsed = 0;

	public static void start() {
		current = System.currentTimeMillis();
		previous = current;
		start = current;
	}

	/**
	 * Each call moves the interval baseline forward, so printIntervalTime and printMemInfo share
	 * one lap clock.
	 */
	public static long getIntervalTime() {
		current = System.currentTimeMillis();
		long interval = current - previous;
		previous = current;
		return interval;
	}

	public static long getTotalTime() {
		current = System.currentTimeMillis();
		long total = current - start;
		return total;
	}

	public static void printTotalTime() {
		System.out.printf(STR_TOTAL_TIME, getTotalTime());
	}

	public static void printIntervalTime(String msg) {
		System.out.printf(STR_INTERVAL_TIME, msg, getIntervalTime());
	}

	public static void printMemInfo(String msg) {
		Runtime runtime = Runtime.getRuntime();
		long memTotal = runtime.totalMemory() / 1024;
		long memFree = runtime.freeMemory() / 1024;
		// Sizes are in kilobytes: for example, a total of 2048 and free of 512 give 1536 used;
		// Delta is measured against the previous call, starting from zero.
		long memUsed = memTotal - memFree;

		System.out.printf(STR_MEM_INFO, memTotal, memUsed, memUsed - m_memUsed, msg, getIntervalTime());
		m_memUsed = memUsed;
	}
}
