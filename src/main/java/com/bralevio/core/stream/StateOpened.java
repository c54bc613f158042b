/*
 * Opened state accepts start, close, delete and shrink, forwarding each to the performer; open,
 * stop and extend are only logged.
 */
package com.bralevio.core.stream;

import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.system.ObjectId;

public class StateOpened extends PerformerStateAction {

	StateOpened(StreamPerformerImpl stmPfmr) {
		super(stmPfmr);
	}

	@Override
	public PerformerState getPerformerState() {
		return PerformerState.OPENED;
	}

	@Override
	void evtStart() throws StreamException {
		stmPfmr.actStart();
	}

	@Override
	void evtClose() {
		stmPfmr.actClose();
	}

	@Override
	void evtDelete() {
		stmPfmr.actDelete();
	}

	@Override
	void evtShrink(ObjectId shrinkId) throws StreamException {
		stmPfmr.actShrink(shrinkId);
	}

}
