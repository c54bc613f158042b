/*
 * SystemException subtype that carries only a message, with no cause.
 */
package com.bralevio.api.system;

public class RemoteException extends SystemException {

	public RemoteException(String msg) {
		super(msg);
	}
}
