package com.bralevio.api.stream;

/**
 * The Enum ProtocolType type in TCP or UDP.
 *
 */
public enum ProtocolType
{
	/** the value TCP. */
	TCP,

	/** the value UDP. */
	UDP
}
