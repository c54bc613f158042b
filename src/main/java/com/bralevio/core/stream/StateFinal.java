/*
 * Terminal state: no event is overridden, so every event is only logged.
 */
package com.bralevio.core.stream;

import com.bralevio.api.stream.PerformerState;

public class StateFinal extends PerformerStateAction {

	StateFinal(StreamPerformerImpl stmPfmr) {
		super(stmPfmr);
	}

	@Override
	PerformerState getPerformerState() {
		return PerformerState.FINAL;
	}

}
