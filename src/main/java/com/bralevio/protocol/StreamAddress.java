/*
 * Plain holder for the parts that locate a stream: its name, a node id, a node address and a port.
 * All four are kept as strings and set one by one, with no checks.
 */
package com.bralevio.protocol;

public class StreamAddress
{
	//=====================
	// Interface Property
	//=====================
	private String streamName = null;
	private String nodeId = null;
	private String nodeAddress = null;
	/**
	 * Kept as text; nothing here checks that it is numeric.
	 */
	private String portNumber = null;
	
	
	//===========================================
	// Interface: Property - Setter and Getter
	//===========================================
	public String getStreamName()
	{
		return this.streamName;
	}
	
	public String getNodeId()
	{
		return this.nodeId;
	}
	
	public String getNodeAddress()
	{
		return this.nodeAddress;
	}
	
	public String getPortNumber()
	{
		return this.portNumber;
	}
	
	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}
	
	public void setNodeId(String nodeId)
	{
		this.nodeId = nodeId;
	}

	public void setNodeAddress(String nodeAddress)
	{
		this.nodeAddress = nodeAddress;
	}

	public void setPortNumber(String portNumber)
	{
		this.portNumber = portNumber;
	}
}
