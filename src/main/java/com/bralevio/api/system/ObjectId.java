/*
 * Names a message object on a node and keeps the combined "name@nodeId" string in objId. Each
 * constructor and setter that changes the name or id rebuilds that string through resetObjectId,
 * which first replaces the node id with the local node's id when the address is local. equals,
 * hashCode and toString all use objId, so two instances are equal exactly when their rebuilt
 * strings match.
 */
package com.bralevio.api.system;

import com.bralevio.api.util.LocalId;
import com.bralevio.core.message.ConnectionManager;

import java.net.InetAddress;
import java.util.UUID;

/**
	ObjectId is a class to carry an object-id associated to message exchange.
	This class has a form of [ObjectName]@[NodeId].
 */
public class ObjectId {
	public static final UUID UNKNOWN_NODE_ID = UUID.fromString("00000000-0000-0000-0000-000000000000"); //$NON-NLS-1$
	/**
	 * Returned by getNodeName when no ConnectionManager exists yet.
	 */
	public static final String UNKNOWN_NODE_NAME = "<Unknown>"; //$NON-NLS-1$
	private static final String FSTR_OBJECT_ID = "%s@%s"; //$NON-NLS-1$
	
	public ObjectId(String objName, UUID nodeId) {
		this.objName = objName;
		if (nodeId != null)  this.nodeId = nodeId;
		resetObjectId();
	}
	
	public ObjectId(String objName, InetAddress inetAddr) {
		this.objName = objName;
		// A null address leaves nodeAddr null, so only the unknown node id goes into the string.
		if (inetAddr != null)  nodeAddr = inetAddr.getHostAddress();
		resetObjectId();
	}
	
	public ObjectId(String objName, String hostAddr) {
		this.objName = objName;
		nodeAddr = hostAddr; 
		resetObjectId();
	}
		
	public ObjectId(String objId) {
		setObjectId(objId);
	}
	
	/**
	 * Leaves objId null, so hashCode gives 0 and toString gives null until setObjectId is called.
	 */
	public ObjectId() {}
 
	public String getObjectName() {
		return objName;
	}
	
	public UUID getNodeId() {
		return nodeId;
	}
	
	public String getNodeAddress() {
		return nodeAddr;
	}
	
	/**
	 * Looks up a name from ConnectionManager using both the id and the address.
	 */
	public String getNodeName() {
		String nodeName = UNKNOWN_NODE_NAME;
		final ConnectionManager conMgr = ConnectionManager.getInstance();
		if (conMgr == null)  return nodeName;
		
		nodeName = conMgr.getNodeName(nodeId, nodeAddr);
		return nodeName;
	}
	
	public String getObjectIdAsString() {
		return objId;
	}
	
	/**
	 * Uses the node name rather than the id, for example "cam@<Unknown>" before any
	 * ConnectionManager exists.
	 */
	public String getReadableForm() {
		String readableForm = String.format(FSTR_OBJECT_ID, objName, getNodeName());
		return readableForm;
	}
	
	/**
	 * objId is not rebuilt here, so equality keeps using the previous string until resetObjectId
	 * or updateNodeId runs.
	 */
	public void setNodeAddress(String nodeAddr) {
		this.nodeAddr = nodeAddr;
	}
	
	public void setObjectId(String objId) {
		// "cam@" followed by a UUID gives the name "cam" and the parsed id, while "cam" alone gets
		// the unknown id. A malformed id part makes UUID.fromString throw
		// IllegalArgumentException.
		String[] tokens = objId.split("@"); //$NON-NLS-1$
		if (tokens.length > 1) {
			this.objName = tokens[0];
			this.nodeId = UUID.fromString(tokens[1]);
		} else {
			this.objName = objId;
			this.nodeId = UNKNOWN_NODE_ID;
		}
		resetObjectId();
	}
	
	/**
	 * This has a side effect: an unknown id with a local address is replaced by the local node id,
	 * which changes objId and therefore equality.
	 */
	public boolean isLocal() {
		boolean isLocal = false;
		UUID nodeId = getNodeId();
		if (nodeId.equals(UNKNOWN_NODE_ID)) {
			String nodeAddr = getNodeAddress();
			if (LocalId.isLocalIpAddress(nodeAddr)) {
				isLocal = true;
				updateNodeId(LocalId.getNodeId());
			}
		} else if (LocalId.isLocalNodeId(nodeId))
			isLocal = true;
	
		return isLocal;
	}
	
	public void updateNodeId(UUID nodeId) {
		this.nodeId = nodeId;
		resetObjectId();
	}
	
	public void resetObjectId() {
		// A local address always wins over any node id that was set before.
		if (LocalId.isLocalIpAddress(nodeAddr))  nodeId = LocalId.getNodeId();
		objId = String.format(FSTR_OBJECT_ID, objName, nodeId);
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj == null)  return isEqual;
		
		if (obj instanceof ObjectId) {
			ObjectId other = (ObjectId)obj;
			if (this.objId.equals(other.objId)) {
				isEqual = true;
			}
		}
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		return (objId == null) ? 0 : objId.hashCode();
	}
	
	@Override
	public String toString() {
		return objId;
	}

	private String objName = null;
	private String objId = null;
	private UUID nodeId = UNKNOWN_NODE_ID;
	private String nodeAddr = null;
}
