package com.bralevio.api.session;

import com.bralevio.api.system.MfsException;

/**
 * Raised by the session member and owner when a session request fails.
 */
public class SessionException extends MfsException {

	public SessionException(String msg) {
		super(msg);
	}

	public SessionException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
