/*
 * A static logger that turns each message into one line: a timestamp, an optional header, then the
 * text. The line goes to a pluggable LogPrinter and to an optional UTF-8 file, which is flushed
 * after every line. Public methods are synchronized on the class, so lines from different threads
 * do not interleave, and they share the static time and header settings. Warning, error and debug
 * variants add localized prefixes. Throwable variants write a blank line, then one line per cause
 * in the chain. Debug output appears only while the current SystemProperty enables it.
 */
package com.bralevio.api.util;

import com.bralevio.api.system.SystemProperty;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class Log {
	public static void setLogPrinter(LogPrinter logPrinter) {
		Log.logPrinter = logPrinter;
	}
	
	/**
	 * The previous writer is closed before a new one opens, so switching files releases the old
	 * one. An existing file is truncated.
	 */
	public static synchronized void openLogFile(String fileName) throws FileNotFoundException {
		closeLogFile();

		try {
			logWriter = new PrintWriter(fileName, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			logWriter = new PrintWriter(fileName);
		}
	}
	
	public static synchronized void closeLogFile() {
		if (null != logWriter) {
			logWriter.close();
			logWriter = null;
		}
	}
	
	/**
	 * The start time is used only when current-time mode is off, and it is in epoch milliseconds.
	 * With the default of 0, elapsed time would count from the epoch.
	 */
	public static void setStartTime(long startTime) {
		Log.startTime = startTime;
	}
	
	public static void setLineHeader(String lineHeader) {
		Log.lineHeader = lineHeader;
	}
	
	/**
	 * true, the default, stamps lines with the time of day. false stamps them with seconds elapsed
	 * since setStartTime.
	 */
	public static void setUseCurrentTime(boolean useCurTime) {
		Log.useCurTime = useCurTime;
	}
	
	public static synchronized void message() {
		// A null message gives a line with only the timestamp and header. The throwable variants
		// use it as a separator.
		println(null);
	}
	
	public static synchronized void message(String msg) {
		println(msg);
	}
	
	public static synchronized void messageToFile(String msg) {
		printlnToFile(msg);
	}
	
	/**
	 * String.format throws IllegalFormatException when the format and arguments do not match, and
	 * in that case nothing is written.
	 */
	public static synchronized void message(String format, Object... args) {
		println(String.format(format, args));
	}
	
	/**
	 * ITEM_STAR and ITEM_POINT serve as format patterns that receive each cause's message. The
	 * outermost throwable gets ITEM_STAR and every nested cause gets ITEM_POINT, so a chain of
	 * three throwables writes a blank line followed by three lines.
	 */
	public static synchronized void message(Throwable cause) {
		if (null != cause) {
			message();
			message(ITEM_STAR, cause.getMessage());
			cause = cause.getCause();
		}
		while(cause != null) {
			message(ITEM_POINT, cause.getMessage());
			cause = cause.getCause();
		}
	}
	
	public static synchronized void stackInfo(String format, Object... args) {
		String msg = String.format(format, args);
		// The finished text goes to the single-argument message, so "%" characters in it are not
		// formatted a second time.
		message(msg + getStackInfo());
	}
	
	public static synchronized void warning(String msg) {
		message(STR_PREFIX_WARNING + msg);
	}
	
	public static synchronized void warning(String format, Object... args) {
		message(STR_PREFIX_WARNING + String.format(format, args));
	}
	
	public static synchronized void warning(Throwable cause) {
		if (null != cause) {
			message();
			// The blank separator line carries no warning prefix; only the cause lines do.
			warning(ITEM_STAR, cause.getMessage());
			cause = cause.getCause();
		}
		while(cause != null) {
			warning(ITEM_POINT, cause.getMessage());
			cause = cause.getCause();
		}
	}

	public static synchronized void warning(String msg, Throwable cause) {
		message();
		warning(ITEM_STAR, msg);
		while (null != cause) {
			warning(ITEM_POINT, cause.getMessage());
			cause = cause.getCause();
		}
	}

	public static synchronized void error(String msg) {
		message(STR_PREFIX_ERROR + msg);
	}
	
	public static synchronized void error(String format, Object... args) {
		message(STR_PREFIX_ERROR + String.format(format, args));
	}
	
	public static synchronized void error(Throwable cause) {
		if (null != cause) {
			message();
			error(ITEM_STAR, cause.getMessage());
			// Unlike the warning and debug variants, this adds a location line after the first
			// cause. getStackInfo sees this method as frame 1, so the line names the code that
			// called error(Throwable).
			error(getStackInfo());
			cause = cause.getCause();
		}
		while(cause != null) {
			error(ITEM_POINT, cause.getMessage());
			cause = cause.getCause();
		}
	}

	public static synchronized void error(String msg, Throwable cause) {
		message();
		error(ITEM_STAR, msg);
		while (null != cause) {
			error(ITEM_POINT, cause.getMessage());
			cause = cause.getCause();
		}
	}

	public static synchronized void debug(String msg) {
		SystemProperty sp = SystemProperty.getCurrentProperty();
		// The setting is checked on every call, and a missing SystemProperty suppresses debug
		// output.
		if ((null != sp) && (sp.isSysLogDebug())) {
			message(STR_PREFIX_DEBUG + msg);
		}
	}
	
	public static synchronized void debug(String format, Object... args) {
		SystemProperty sp = SystemProperty.getCurrentProperty();
		if ((null != sp) && (sp.isSysLogDebug())) {
			message(STR_PREFIX_DEBUG + String.format(format, args));
		}
	}

	public static synchronized void debug(Throwable cause) {
		SystemProperty sp = SystemProperty.getCurrentProperty();
		// Checking up front also keeps the blank separator line from being written when debug
		// output is off.
		if ((null == sp) || (!sp.isSysLogDebug())) {
			return;
		}

		if (null != cause) {
			message();
			debug(ITEM_STAR, cause.getMessage());
			cause = cause.getCause();
		}
		while(cause != null) {
			debug(ITEM_POINT, cause.getMessage());
			cause = cause.getCause();
		}
	}
	
	public static synchronized void debug(String msg, Throwable cause) {
		SystemProperty sp = SystemProperty.getCurrentProperty();
		if ((null == sp) || (!sp.isSysLogDebug())) {
			return;
		}

		message();
		debug(ITEM_STAR, msg);
		while (null != cause) {
			debug(ITEM_POINT, cause.getMessage());
			cause = cause.getCause();
		}
	}
	
	/**
	 * These strings are read from the bundle once, at class initialization.
	 */
	public static final String LINE_SEPARATOR = Messages.getString("Log.0");
	public static final String LINE_HEADER = Messages.getString("Log.1");
	public static final String LIST_TITLE = Messages.getString("Log.2");
	public static final String ITEM_STAR = Messages.getString("Log.3");
	public static final String ITEM_POINT = Messages.getString("Log.4");
	public static final String ITEM_DATA = Messages.getString("Log.5");
	
	private static final String STR_PREFIX_WARNING = Messages.getString("Log.6");
	private static final String STR_PREFIX_ERROR = Messages.getString("Log.7");
	private static final String STR_PREFIX_DEBUG = Messages.getString("Log.8");
	
	/**
	 * FMT1 writes elapsed seconds with two decimals, zero-padded to width 7, so 83.456 s becomes
	 * "0083.46 ". FMT2 writes the time of day with hundredths, so 14:05:09 plus 347 ms becomes
	 * "14:05:09.34 ".
	 */
	private static final String STR_LOG_TIME_FMT1 = "%07.2f "; //$NON-NLS-1$
	private static final String STR_LOG_TIME_FMT2 = "%02d:%02d:%02d.%02d "; //$NON-NLS-1$
	/**
	 * getStackInfo fills this with the caller's class and method, then the called Log method's
	 * class and name.
	 */
	private static final String STR_STACK_INFO = " [%s.%s() -> %s.%s()] "; //$NON-NLS-1$
	private static final String CHARSET_UTF8 = "UTF-8"; //$NON-NLS-1$

	private static long startTime = 0;
	private static boolean useCurTime = true;
	private static LogPrinter logPrinter = null;
	private static PrintWriter logWriter = null;
	private static String lineHeader = null;
	
	/**
	 * Each line goes to every sink that is set. If neither is set, the line is built and then
	 * dropped.
	 */
	private static void println(String msg) {
		String line = createLine(msg);
		if (null != logPrinter) {
			logPrinter.println(line);
		}
		if (null != logWriter) {
			logWriter.println(line);
			logWriter.flush();
		}
	}
	
	/**
	 * This skips the LogPrinter, so the text appears only in the file, or nowhere if no file is
	 * open.
	 */
	private static void printlnToFile(String msg) {
		String line = createLine(msg);
		if (null != logWriter) {
			logWriter.println(line);
			logWriter.flush();
		}
	}

	/**
	 * The header sits between the timestamp and the message. For example, with current-time mode
	 * off, a start time 1500 ms ago, no header and msg "ready", the line is "0001.50 ready". With
	 * neither a header nor a message, only the timestamp remains.
	 */
	private static String createLine(String msg) {
		String line = null;
		if (useCurTime) {
			Calendar calendar = Calendar.getInstance();
			line = String.format(STR_LOG_TIME_FMT2, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND) / 10); //$NON-NLS-1$
		}
		else {
			long msec = System.currentTimeMillis() - startTime;
			line = String.format(STR_LOG_TIME_FMT1, msec / 1000.0); //$NON-NLS-1$
		}
		if (null != lineHeader) {
			if (null != msg) {
				line += lineHeader + msg;
			}
			else {
				line += lineHeader;
			}
		}
		else if (null != msg) {
			line += msg;
		}
		return line;
	}
	
	private static String getStackInfo() {
		String stackInfo = Constants.STR_EMPTY_STRING;
		Throwable throwable = new Throwable();
		StackTraceElement elms[] = throwable.getStackTrace();
		// Frames 1 and 2 are required. A shorter trace, which a JVM may produce by omitting
		// frames, yields an empty string.
		if (elms.length < 3) {
			return stackInfo;
		}
		// elms[1] is the Log method that was called, elms[2] is its caller
		StackTraceElement elmFrom = elms[2];
		StackTraceElement elmTo = elms[1];
		String clsNameFrom = getShortClassName(elmFrom.getClassName());
		String clsNameTo = getShortClassName(elmTo.getClassName());
		stackInfo = String.format(STR_STACK_INFO, clsNameFrom, elmFrom.getMethodName(), clsNameTo, elmTo.getMethodName());
		return stackInfo;
	}
	
	/**
	 * This keeps the text after the last dot, so "com.bralevio.api.util.Log" gives "Log", and
	 * nested classes keep their "$" part, as in "Outer$Inner".
	 */
	private static String getShortClassName(String longName) {
		String shortName = Constants.STR_EMPTY_STRING;
		int dotIndex = longName.lastIndexOf(Constants.STR_DOT);
		if (dotIndex >= 0) {
			shortName = longName.substring(dotIndex + 1);
		}
		return shortName;
	}
}
