/*
 * A node entry for session-shared nodes, with a static lookup that maps an address to its name.
 */
package com.bralevio.api.session;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.NodeInfo;

public class SharedNodeInfo extends NodeInfo {
	
	/**
	 * Searches the shared node array held by the current SystemProperty.
	 */
	public static String getSharedNodeName(String nodeAddr) {
		
		SystemProperty sp = SystemProperty.getCurrentProperty();
		SharedNodeInfo [] array = sp.getSesSharedNodeInfoArray();
		String nodeName = getNameByAddress(array, nodeAddr);
		return nodeName;
	}
	
	public SharedNodeInfo() {}
	
    public SharedNodeInfo(String srcName, String nameOrAddr, boolean isSelected) {
		
		super(srcName, nameOrAddr, isSelected);
    }
}
