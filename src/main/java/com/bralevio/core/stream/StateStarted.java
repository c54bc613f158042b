/*
 * Started state accepts stop, close, delete and shrink, forwarding each to the performer; open,
 * start and extend are only logged.
 */
package com.bralevio.core.stream;

import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.system.ObjectId;

public class StateStarted extends PerformerStateAction {

	StateStarted(StreamPerformerImpl stmPfmr) {
		super(stmPfmr);
	}

	@Override
	public PerformerState getPerformerState() {
		return PerformerState.STARTED;
	}

	@Override
	void evtStop() throws StreamException {
		stmPfmr.actStop();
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
