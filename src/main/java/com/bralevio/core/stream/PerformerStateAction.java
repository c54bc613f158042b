/*
 * Base of the state objects that drive a stream performer's lifecycle. Each subclass reports its
 * PerformerState and overrides only the events that state accepts, forwarding them to the
 * performer's act methods. Any event not overridden falls through to a debug log and is ignored
 * without throwing.
 */
package com.bralevio.core.stream;

import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.util.Log;
import com.bralevio.protocol.PerformerInfo;

public abstract class PerformerStateAction {

	/**
	 * Message text comes from the bundle key and is logged together with the current state.
	 */
	private static final String STR_INCORRECT_METHOD_CALL = Messages.getString("StateAction.0");

	protected StreamPerformerImpl stmPfmr = null;
	
	/**
	 * Prints as the state's own name.
	 */
	@Override
	public String toString() {
		PerformerState stat = getPerformerState();
		return stat.toString();
	}

	PerformerStateAction(StreamPerformerImpl stmPfmr) {
		this.stmPfmr = stmPfmr;
	}

	abstract PerformerState getPerformerState();

	// By default an event is not allowed in the current state and is only logged

	void evtOpen() throws StreamException {
		Log.debug(STR_INCORRECT_METHOD_CALL, getPerformerState());
	}

	void evtStart() throws StreamException {
		Log.debug(STR_INCORRECT_METHOD_CALL, getPerformerState());
	}

	void evtStop() throws StreamException {
		Log.debug(STR_INCORRECT_METHOD_CALL, getPerformerState());
	}

	void evtClose() {
		Log.debug(STR_INCORRECT_METHOD_CALL, getPerformerState());
	}

	void evtDelete() {
		Log.debug(STR_INCORRECT_METHOD_CALL, getPerformerState());
	}

	/**
	 * By default an extend request is not accepted, so the caller receives null instead of
	 * performer info.
	 */
	PerformerInfo evtExtend(SegmentIo exSegIo, String hostName) throws StreamException {
		PerformerInfo spInf = null;
		Log.debug(STR_INCORRECT_METHOD_CALL, getPerformerState());
		return spInf;
	}

	void evtShrink(ObjectId shrinkId) throws StreamException {
		Log.debug(STR_INCORRECT_METHOD_CALL, getPerformerState());
	}

}
