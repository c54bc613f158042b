/*
 * Holds one relay point: its setup info, fixed when the object is built, plus details filled in
 * later through the setters.
 */
package com.bralevio.api.session;

import com.bralevio.protocol.RelayPointSetupInfo;
import com.bralevio.protocol.StreamInfo;

public class RelayPointInfo {
	
	private RelayPointSetupInfo setupInf = null;
	/**
	 * The output stream info and sink performer ID stay null until their setters are called.
	 */
	private StreamInfo outInf = null;
	private String sinkPerformerId = null;
	
	public RelayPointInfo(RelayPointSetupInfo setupInf) {
		
		this.setupInf = setupInf;
	}
	
	public RelayPointSetupInfo getSetupInfo() { return setupInf; }
	public StreamInfo getRelayOutputInfo() { return outInf; }
	public String getSinkPerformerId() { return sinkPerformerId; }
	
	public void setRelayOutputInfo(StreamInfo outInf) { this.outInf = outInf; }
	public void setSinkPerformerId(String id) { this.sinkPerformerId = id; }	

}
