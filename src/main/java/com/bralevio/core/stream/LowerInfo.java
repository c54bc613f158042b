/*
 * Holds a PerformerInfo together with a millisecond timestamp, which starts at the construction
 * time and can be changed later.
 */
package com.bralevio.core.stream;

import com.bralevio.protocol.PerformerInfo;

public class LowerInfo {
	private PerformerInfo pfmrInf = null;
	private long latestTime = 0;
	
	LowerInfo(PerformerInfo pfmrInf) {
		this.pfmrInf = pfmrInf;
		this.latestTime = System.currentTimeMillis();
	}
	
	PerformerInfo getLowerInfo() {
		return pfmrInf;
	}
	
	long getLatestTime() {
		return latestTime;
	}
	
	void setLatestTime(long latestTime) {
		this.latestTime = latestTime;
	}
}
