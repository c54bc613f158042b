/*
 * Shared constants: two localized labels read from the message bundle, single-character separators
 * and other literals, two fixed IPv4 addresses, and decimal and binary size multipliers that other
 * classes use instead of repeating literals.
 */
package com.bralevio.api.util;

public interface Constants {
	/**
	 * These calls run once, when the interface is initialized, so the labels keep the text looked
	 * up at that moment.
	 */
	static final String STR_OK = Messages.getString("Constants.0"); //$NON-NLS-1$
	static final String STR_CANCEL = Messages.getString("Constants.1"); //$NON-NLS-1$
	static final String STR_AMPERSAND = "&"; //$NON-NLS-1$
	static final String STR_ASTERISK = "*"; //$NON-NLS-1$
	static final String STR_ATMARK = "@"; //$NON-NLS-1$
	static final String STR_COLON = ":"; //$NON-NLS-1$
	static final String STR_COMMA = ","; //$NON-NLS-1$
	static final String STR_DOT = "."; //$NON-NLS-1$
	static final String STR_EQUAL = "="; //$NON-NLS-1$
	static final String STR_PLUS = "+"; //$NON-NLS-1$
	/**
	 * This is the escaped plus sign for regular-expression APIs such as String.split, where a bare
	 * "+" would be read as a quantifier.
	 */
	static final String STR_ESCAPE_PLUS = "\\+"; //$NON-NLS-1$
	static final String STR_SEMICOLON = ";"; //$NON-NLS-1$
	static final String STR_SHARP = "#"; //$NON-NLS-1$
	static final String STR_SLASH = "/"; //$NON-NLS-1$
	static final String STR_HYPHEN = "-"; //$NON-NLS-1$
	static final String STR_PERCENT = "%"; //$NON-NLS-1$
	static final String STR_SPACE = " "; //$NON-NLS-1$
	static final String STR_NEW_LINE = "\n"; //$NON-NLS-1$
	static final String STR_EMPTY_STRING = ""; //$NON-NLS-1$
	static final String STR_BRACKET_NULL = "(null)"; //$NON-NLS-1$
	
	static final String STR_ADDRESS_ZERO = "0.0.0.0"; //$NON-NLS-1$
	static final String STR_LOOPBACK_ADDRESS = "127.0.0.1"; //$NON-NLS-1$
	
	/**
	 * The decimal multipliers 1e3, 1e6 and 1e9 differ from the binary byte sizes below: one MBYTE
	 * is 1,048,576, not 1,000,000.
	 */
	static final double KILO = 1e3;
	static final double MEGA = 1e6;
	static final double GIGA = 1e9;
	static final double KBYTE = 1024;
	static final double MBYTE = 1024 * 1024;
}
