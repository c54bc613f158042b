package com.bralevio.api.stream;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.NodeInfo;

/**
 * SourceNodeInfo is set of system-property for source medias.<BR>
 *
 */
public class SourceNodeInfo extends NodeInfo
{
	/**
	 * Gets the source node name from the specified address.
	 *
	 * @param nodeAddr the node(host) address
	 *
	 * @return the source node name
	 */
	public static String getSourceNodeName(String nodeAddr)
	{
		SystemProperty sp = SystemProperty.getCurrentProperty();
		SourceNodeInfo array[] = sp.getStmSourceNodeInfoArray();

		// The source node list is read from the current system property on every call, so later
		// property changes are seen.
		String nodeName = getNameByAddress(array, nodeAddr);

		return nodeName;
	}

	// ----- Instance data and methods -----

	/**
	 * Constructs an empty object as a default value.
	 */
	public SourceNodeInfo()
	{
		super();
	}

	/**
	 * Constructs an object.
	 *
	 * @param srcName the name of the object
	 * @param nameOrAddr the name or address
	 * @param isSelected true: currently selected one
	 */
	public SourceNodeInfo(String srcName, String nameOrAddr, boolean isSelected)
	{
		super(srcName, nameOrAddr, isSelected);
	}
}
