package com.bralevio.core.message;

import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.PacketLog;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * This is an internal class to set up connection between MFS nodes.
 */
public abstract class Endpoint {
	// Constants
	public static final String STR_END_POINT = Messages
			.getString("Endpoint.0"); //$NON-NLS-1$
	protected static final String FSTR_ERR_IN_SETTING_UP = Messages
			.getString("Endpoint.1"); //$NON-NLS-1$

	// Fields for the end point
	protected MessageConnection msgCon = null;
	protected String peerName = null;
	protected SystemProperty sysProp = null;

	private ObjectId localObjId = null;
	private String localAddr = null;
	private String peerAddr = null;

	/**
	 * The peer name and the local end point id are resolved once here. Every packet sent through
	 * sendImmediately carries localObjId as its source.
	 */
	protected Endpoint(MessageConnection msgCon, String peerAddr) {
		this.msgCon = msgCon;
		this.peerAddr = peerAddr;

		this.sysProp = SystemProperty.getCurrentProperty();

		ConnectionManager conMgr = ConnectionManager.getInstance();
		peerName = conMgr.getNodeName(this.peerAddr);

		// Store the local address of Midfield System into localAddr.
		SystemProperty sp = SystemProperty.getCurrentProperty();
		localAddr = sp.getSysLocalIpAddress();
		localObjId = new ObjectId(STR_END_POINT, sp.getNodeId());
	}

	/**
	 * Runs the setup handshake with the peer. Any protocol mismatch, rejection or timeout surfaces
	 * as an exception from this method.
	 */
	protected abstract void establish() throws IOException, TimeoutException,
			InterruptedException;

	/**
	 * Send a packet at once.
	 * 
	 * @param outPkt
	 *            outgoing packet
	 * @throws IOException
	 */
	protected void sendImmediately(CommPacket outPkt) throws IOException {
		// Send a packet at once.
		outPkt.setSourceObjectId(localObjId);
		// Logged after the source id is set, so the log shows the id actually sent.
		PacketLog.logPacketOfEndPoint(outPkt);
		msgCon.sendImmediately(outPkt);
	}

	/**
	 * Returns a received packet if there is an incoming packet addressed to
	 * this end point.
	 * 
	 * @param tout
	 *            time out value in milliseconds
	 * @return received packet
	 * @throws InterruptedException
	 * @throws TimeoutException
	 */
	protected CommPacket waitPacketAddressedToEndPoint(int tout)
			throws InterruptedException, TimeoutException {

		// Wait a packet from remote system
		CommPacket inPkt = msgCon.waitPacketAddressedToEndPoint(tout);
		// The node addresses are overwritten with the peer and local addresses of this connection,
		// whatever the sender put in them.
		ObjectId srcId = inPkt.getSourceObjectId();
		srcId.setNodeAddress(peerAddr);
		ObjectId dstId = inPkt.getDestinationObjectId();
		dstId.setNodeAddress(localAddr);

		PacketLog.logPacketOfEndPoint(inPkt);
		return inPkt;
	}

}
