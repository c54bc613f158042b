package com.bralevio.api.stream;

import com.bralevio.api.system.MfsException;

/**
 * StreamException constructs the exception handled by the scene.<br>
 *
 */
public class StreamException extends MfsException
{
	// exception format for ResultCode
	private static final String EXCEPTION_MSG_WITH_CODE = "%s (%s)";

	private int segRes; // SegmentResultCode on JVM

	/**
	 * Constructs an exception with the specified SegmentResultCode
	 *
	 * @param code SegmentResultCode on JVM
	 */
	public StreamException(int code)
	{
		// result message and result-code
		super( String.format( EXCEPTION_MSG_WITH_CODE,
							   SegmentResultCode.getResultMessage(code),
							   Integer.toHexString(code)
							)
		     );

		this.segRes = code;
	}

	/**
	 * Constructs an exception with the specified error message.
	 *
	 * @param msg the error message.
	 */
	public StreamException(String msg)
	{
		super( msg );

		// Without an explicit code, the current JVM-side result code is captured at construction
		// time. Create the exception right after the failing call so it records that call's code.
		this.segRes = SegmentResultCode.getResultCodeOnJVM();
	}

	/**
	 * Constructs an exception with the specified error message and cause.
	 *
	 * @param msg the error message
	 * @param cause the cause of this exception
	 */
	public StreamException(String msg, Throwable cause)
	{
		super( msg, cause );

		this.segRes = SegmentResultCode.getResultCodeOnJVM();
	}

	/**
	 * Gets the segment result code.<br>
	 *
	 * @return the segment result code on JVM
	 */
	public int getSegmentResultCode()
	{
		return this.segRes;
	}
}
