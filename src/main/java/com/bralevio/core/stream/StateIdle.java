/*
 * Idle state accepts open, delete and shrink, forwarding each to the performer; start, stop, close
 * and extend are only logged.
 */
package com.bralevio.core.stream;

import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.system.ObjectId;

public class StateIdle extends PerformerStateAction {

	StateIdle(StreamPerformerImpl stmPfmr) {
		super(stmPfmr);
	}

	@Override
	PerformerState getPerformerState() {
		return PerformerState.IDLE;
	}
	
	@Override
	void evtOpen() throws StreamException {
		stmPfmr.actOpen();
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
