/*
 * Runs the accepting side of the node-to-node handshake, in a fixed order that must match the
 * connector. It first waits for a Connection-Setup-Request and records the peer's node ID on the
 * connection. It then checks that the peer runs exactly the local system version, and on a
 * mismatch it answers and aborts. Next it replies with authentication type PASSWORD when an LDAP
 * server is in use, or NONE otherwise. Only with PASSWORD does it wait for an
 * Authentication-Request, check the credentials through LdapManager, and answer with the result.
 * Every reply goes to the source object ID of the packet that prompted it.
 */
package com.bralevio.core.message;

import com.bralevio.api.SystemInfo;
import com.bralevio.api.system.AuthenticationData;
import com.bralevio.api.system.CommPacket;
import com.bralevio.protocol.ConnectionSetupInfo;
import com.bralevio.protocol.ResponseResult;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * This internal class accepts a Midfield System node connection request from
 * another Midfield System node.
 */
public class EndpointAcceptor extends Endpoint {
	// Constants
	private static final String FSTR_UNSUPPORTED_VERSION = Messages
			.getString("EndpointAcceptor.0"); //$NON-NLS-1$
	private static final String FSTR_FAILED_TO_AUTH_FROM = Messages
			.getString("EndpointAcceptor.1"); //$NON-NLS-1$

	/**
	 * Constructor
	 * 
	 * @param msgCon
	 *            the message connection which owns this end point.
	 * @param peerAddr
	 *            the IP address of the peer node
	 */
	EndpointAcceptor(MessageConnection msgCon, String peerAddr) {
		super(msgCon, peerAddr);
	}

	@Override
	protected void establish() throws IOException, TimeoutException,
			InterruptedException {
		// The peer's node ID is set on msgCon inside this call, before the version check, so it is
		// already recorded even when the version is then rejected.
		CommPacket inPkt = recvPkt_ConnectionSetupRequest();
		checkSystemVersion(inPkt);

		// Authentication is required exactly when the system property says an LDAP server is used,
		// and the response tells the peer which case applies.
		boolean isAuthRequired = sysProp.isSysLdapServerUsed();
		sendPkt_ConnectionSetupResponse(inPkt, isAuthRequired);
		if (!isAuthRequired) {
			return;
		}

		inPkt = recvPkt_AuthenticationRequest();
		boolean isAuthOk = false;
		// The finally block sends an Authentication-Response even when authenticateUser throws,
		// with isAuthOk still false, and the IOException then propagates after the reply. If
		// receiving the request fails instead, no response is sent.
		try {
			authenticateUser(inPkt);
			isAuthOk = true;
		} finally {
			sendPkt_AuthenticationResponse(inPkt, isAuthOk);
		}
	}

	private CommPacket recvPkt_ConnectionSetupRequest() throws IOException,
			TimeoutException, InterruptedException {
		// The configured value is in seconds, for example 30 becomes 30000 ms here. The later
		// authentication wait takes its timeout from ConnectionManager instead.
		int tout = sysProp.getSysToutResponseMessage();
		// Seconds to milliseconds
		tout = (int) (tout * 1000.0);

		CommPacket inPkt = waitPacketAddressedToEndPoint(tout);
		String msgType = inPkt.getMessageType();
		// Any other first message type aborts setup with the generic setup error naming the peer.
		if (!msgType
				.equals("Connection-Setup-Request")) {
			IOException ex = new IOException(String.format(
					FSTR_ERR_IN_SETTING_UP, peerName));
			throw ex;
		}
		// Set the connected node ID into msgCon.
		msgCon.setConnectedNodeId(inPkt);
		return inPkt;
	}

	private void checkSystemVersion(CommPacket inPkt) throws IOException {
		ConnectionSetupInfo payload = inPkt
				.getPayload(ConnectionSetupInfo.class);
		String peerVer = payload.getSystemVersion();
		String localVer = SystemInfo.getVersion();
		// Versions must match as exact strings, and a missing peer version counts as unsupported.
		if (peerVer != null && peerVer.equals(localVer)) {
			return;
		}

		// The reply goes out before the exception, so the connector learns the reason instead of
		// timing out.
		sendPkt_UnsupportedVersion(inPkt, localVer, peerVer);
		String msg = String.format(FSTR_UNSUPPORTED_VERSION, peerVer, peerName);
		IOException ex = new IOException(msg);
		throw ex;
	}

	private void sendPkt_UnsupportedVersion(CommPacket inPkt, String localVer,
			String peerVer) throws IOException {
		ConnectionSetupInfo payload = new ConnectionSetupInfo();
		payload.setSystemVersion(localVer);
		// The peer's own version is echoed back as unsupported, and the connector treats any
		// non-null value there as rejection.
		payload.setUnsupportedVersion(peerVer);

		CommPacket outPkt = new CommPacket(
				"Connection-Setup-Response", inPkt
						.getSourceObjectId());
		outPkt.setPayload(payload);
		sendImmediately(outPkt);
	}

	private void sendPkt_ConnectionSetupResponse(CommPacket inPkt,
			boolean isAuthRequired) throws IOException {
		ConnectionSetupInfo payload = new ConnectionSetupInfo();
		payload.setSystemVersion(SystemInfo.getVersion());
		if (isAuthRequired) {
			payload
					.setAuthenticationType("PASSWORD");
		} else {
			payload.setAuthenticationType("NONE");
		}

		CommPacket outPkt = new CommPacket(
				"Connection-Setup-Response", inPkt
						.getSourceObjectId());
		outPkt.setPayload(payload);
		sendImmediately(outPkt);
	}

	private CommPacket recvPkt_AuthenticationRequest() throws IOException,
			TimeoutException, InterruptedException {
		ConnectionManager conMgr = ConnectionManager.getInstance();
		int tout = conMgr
				.getTimeOutValue("Authentication-Request");

		CommPacket inPkt = waitPacketAddressedToEndPoint(tout);
		String msgType = inPkt.getMessageType();
		if (!msgType
				.equals("Authentication-Request")) {
			IOException ex = new IOException(String.format(
					FSTR_ERR_IN_SETTING_UP, peerName));
			throw ex;
		}
		return inPkt;
	}

	private void authenticateUser(CommPacket inPkt) throws IOException {
		ConnectionSetupInfo csi = inPkt
				.getPayload(ConnectionSetupInfo.class);
		AuthenticationData authData = new AuthenticationData(csi
				.getAuthenticationData());

		String userName = authData.getUserName();
		String password = authData.getPassword();
		LdapManager ldapMgr = LdapManager.getInstance();
		boolean isOk = ldapMgr.authenticateUser(userName, password);

		if (isOk) {
			// Credentials are stored on the connection only after LDAP accepts them. On failure
			// the user name, but not the password, goes into the error message.
			msgCon.setAuthInfo(userName, password);
			return;
		}

		String msg = String.format(FSTR_FAILED_TO_AUTH_FROM, userName);
		IOException ex = new IOException(msg);
		throw ex;
	}

	private void sendPkt_AuthenticationResponse(CommPacket inPkt, boolean isOk)
			throws IOException {
		ResponseResult payload = new ResponseResult(isOk);

		CommPacket outPkt = new CommPacket(
				"Authentication-Response", inPkt
						.getSourceObjectId());
		outPkt.setPayload(payload);
		sendImmediately(outPkt);
	}
}
