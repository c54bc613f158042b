package com.bralevio.core.message;

import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.util.LocalId;
import com.bralevio.api.util.TaskExecutor;

import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Executor to send a packet to remote MFS node.
 * Threads of this class don't handle incoming data
 * that is handled by {@link PacketIoSelector PacketIoSelector} thread.
 * @see {@link PacketIoSelector PacketIoSelector}
 *
 */
public class PacketIoExecutor extends TaskExecutor {
	
	/**
	 * PacketIoExecutor constructor
	 * @param executor thread executor
	 * @param serviceName name of this object
	 */
	PacketIoExecutor(ExecutorService executor, String serviceName) {
		super(executor, serviceName);
	}
	
	/**
	 * Sends a packet to remote node.
	 * If exception occurs, process it in ConnectionManager.
	 * @param outPkt out going packet
	 * @see {@link ConnectionManager#processOutgoingPacket(CommPacket, Exception)}
	 */
	void sendPacket(CommPacket outPkt) {
		try {
			sendToRemote(outPkt);
		}
		catch (SystemException ex) {
			ConnectionManager conMgr = ConnectionManager.getInstance();
			conMgr.processOutgoingPacket(outPkt, ex);
		}
	}
	
	/**
	 * Send a packet to remote MFS node.
	 * @param outPkt out going packet
	 * @throws SystemException if an error occurs while setting up
	 * message sender; generally it means that remote MFS node is already
	 * shutdown or connection settings are invalid.
	 */
	private void sendToRemote(CommPacket outPkt) throws SystemException {
		UUID rlyNodeId = outPkt.getRelayNodeId();
		if (rlyNodeId == null) {
			sendDirectly(outPkt);
		}
		else {
			boolean isLocal = LocalId.isLocalNodeId(rlyNodeId);
			if (isLocal) {
				sendDirectly(outPkt);
			}
			else {
				sendViaRelay(outPkt, rlyNodeId);
			}
		}
	}
	
	/**
	 * Send a packet directly to destination MFS node.
	 * If the destination node ID is unknown, it is updated
	 * with the node ID of the prepared connection.
	 * @param outPkt out going packet
	 * @throws SystemException if an error occurs while setting up
	 * message sender; generally it means that remote MFS node is already
	 * shutdown or connection settings are invalid.
	 */
	private void sendDirectly(CommPacket outPkt) throws SystemException {
		ObjectId dstObjId = outPkt.getDestinationObjectId();
		UUID dstNodeId = dstObjId.getNodeId();
		String dstNodeAddr = dstObjId.getNodeAddress();
		ConnectionManager conMgr = ConnectionManager.getInstance();
		MessageConnection msgCon =
		      conMgr.prepareMessageConnection(dstNodeId, dstNodeAddr);
		
		// after connection, update unknown node id of destination
		if (dstNodeId.equals(ObjectId.UNKNOWN_NODE_ID)) {
			dstNodeId = msgCon.getNodeId();
			dstObjId.updateNodeId(dstNodeId);
			outPkt.setDestinationObjectId(dstObjId);
		}
		msgCon.sendPacket(outPkt);
	}

	/**
	 * Send a packet to a MFS node through a relay node.
	 * @param outPkt out going packet
	 * @param rlyNodeId relay node ID
	 * @throws SystemException if an error occurs while setting up
	 * message sender; generally it means that remote MFS node is already
	 * shutdown or connection settings are invalid.
	 */
	private void sendViaRelay(CommPacket outPkt, UUID rlyNodeId)
	                                              throws SystemException {
		ConnectionManager conMgr = ConnectionManager.getInstance();
		MessageConnection msgCon = 
		   conMgr.prepareMessageConnection(rlyNodeId, null);
		msgCon.sendPacket(outPkt);
	}

}
