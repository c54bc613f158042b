package com.bralevio.api.system;

/**
 * The base of the exceptions raised by the node system: packet I/O, remote calls and the native
 * module.
 */
public class SystemException extends MfsException {

	public SystemException(String msg) {
		super(msg);
	}

	public SystemException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
