package com.bralevio.api.util;

public interface LogPrinter {
	public abstract void println(String line);
}
