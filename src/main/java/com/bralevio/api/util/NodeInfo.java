/*
 * An abstract base for node entries. Each entry holds a display name, the host name or address as
 * entered, the resolved numeric address and a selection flag. Both constructors replace null
 * strings with empty ones. setHostnameOrAddress resolves the entered text through InetAddress, and
 * a static helper maps an address to a node name across an array of entries.
 */
package com.bralevio.api.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public abstract class NodeInfo {
	/**
	 * A null address gives "<Unknown>", and an unmatched one is returned as is. The loop does not
	 * stop at a match, so when addresses repeat, the last entry's name wins.
	 */
	protected static String getNameByAddress(NodeInfo[] arr, String nodeAddr) {
		String nodeName = null;
		if (null == nodeAddr) {
			nodeName = "<Unknown>";
			return nodeName;
		}
		
		nodeName = nodeAddr;
		if (null == arr) {
			return nodeName;
		}

		for (NodeInfo inf : arr) {
			String addr = inf.getNodeAddress();
			if (nodeAddr.equals(addr)) {
				nodeName = inf.getNodeName();
			}
		}
		return nodeName;
	}
	
	private String nodeName = null;
	private String nameOrAddr = null;
	private String nodeAddr = null;
	private boolean isSelected = false;
	
	public NodeInfo() {
		this.nodeName = Constants.STR_EMPTY_STRING;
		this.nameOrAddr = Constants.STR_EMPTY_STRING;
		this.nodeAddr = Constants.STR_EMPTY_STRING;
		this.isSelected = false;
	}
	
	public NodeInfo(String nodeName, String nameOrAddr, boolean isSelected) {
		if (null == nodeName) {
			this.nodeName = Constants.STR_EMPTY_STRING;
		}
		else {
			this.nodeName = nodeName;
		}
		
		if (null == nameOrAddr) {
			this.nameOrAddr = Constants.STR_EMPTY_STRING;
			this.nodeAddr = Constants.STR_EMPTY_STRING;
		}
		else {
			setHostnameOrAddress(nameOrAddr);
		}
		this.isSelected = isSelected;
	}

	public String getNodeName() {
		return nodeName;
	}
	
	public String getHostnameOrAddress() {
		return nameOrAddr;
	}
	
	public String getNodeAddress() {
		return nodeAddr;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	
	/**
	 * The address starts as the entered text and is replaced by the resolved numeric form on
	 * success. If the lookup fails, the warning is logged and the text stays as entered. A host
	 * name may block on a DNS lookup, while a literal IP resolves without one.
	 */
	public void setHostnameOrAddress(String nameOrAddr) {
		this.nameOrAddr = nameOrAddr;
		this.nodeAddr = nameOrAddr;
		try {
			InetAddress inetAddr = InetAddress.getByName(nameOrAddr);
			nodeAddr = inetAddr.getHostAddress();
		}
		catch (UnknownHostException ex) {
			Log.warning(ex.getMessage());
		}
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	@Override
	public String toString() {
		return nodeName;
	}
}
