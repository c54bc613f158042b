/*
 * A node entry that adds a relay-enabled flag to the inherited name, address and selection data. A
 * static lookup maps an address to its relay server name.
 */
package com.bralevio.api.session;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.NodeInfo;

public class RelayServerInfo extends NodeInfo {
	
	/**
	 * Reads the relay server array from the current SystemProperty and lets the inherited
	 * getNameByAddress find the entry with this address.
	 */
	public static String getRelayServerName(String nodeAddr) {
		
		SystemProperty sp = SystemProperty.getCurrentProperty();
		RelayServerInfo[] rlySvrs = sp.getRelayServerInfoArray();
		String nodeName = getNameByAddress(rlySvrs, nodeAddr);
		return nodeName;
	}
	
	/**
	 * Defaults to true. The no-argument constructor keeps that value, while the four-argument
	 * constructor takes the caller's flag.
	 */
	private boolean isRlyEnabled = true;
	
	public RelayServerInfo() {
		
		isRlyEnabled = true;
	}

    public RelayServerInfo(String svrName, String nameOrAddr, boolean isSelected, boolean isRlyEnabled) {
		
		super(svrName, nameOrAddr, isSelected);
		this.isRlyEnabled = isRlyEnabled;
    }
    
	public boolean isRelayEnabled() {		 
		
		return isRlyEnabled; 
	}
	
	public void setRelayEnabled(boolean isRlyEnabled) {
		 
		this.isRlyEnabled = isRlyEnabled; 
	}
}
