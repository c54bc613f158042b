/*
 * Runs the connecting side of the handshake with a peer node's end point. It sends a
 * Connection-Setup-Request carrying the local version and waits for the response. It fails if the
 * response marks the version unsupported or names an authentication type other than NONE, PASSWORD
 * or null. For PASSWORD it picks credentials, sends an Authentication-Request, and waits for the
 * result. On success it stores the credentials on the connection and as the shared latest data
 * through a static setter, so later connections can reuse them.
 */
package com.bralevio.core.message;

import com.bralevio.api.SystemInfo;
import com.bralevio.api.event.UserAuthenticationEvent;
import com.bralevio.api.system.AuthenticationData;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.ObjectId;
import com.bralevio.protocol.ConnectionSetupInfo;
import com.bralevio.protocol.ResponseResult;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * This class connects to a Midfield System node as a client of a message
 * connection.
 */
public class EndpointConnector extends Endpoint {
	// Constants
	private static final String FSTR_VERSION_INCOMPATIBLE = Messages
			.getString("EndpointConnector.0"); //$NON-NLS-1$
	private static final String FSTR_UNSUPPORTED_AUTH_TYPE = Messages
			.getString("EndpointConnector.1"); //$NON-NLS-1$
	private static final String FSTR_AUTH_WAS_CANCELLED = Messages
			.getString("EndpointConnector.2"); //$NON-NLS-1$
	private static final String FSTR_FAILED_TO_AUTH_TO = Messages
			.getString("EndpointConnector.3"); //$NON-NLS-1$

	/**
	 * Addresses both outgoing requests to the peer's end point object. It is built from the end
	 * point name and the peer address rather than a node ID, because the peer's ID is not known
	 * until the first response.
	 */
	private ObjectId dstEpcOa = null;

	/**
	 * Constructor
	 * 
	 * @param msgCon
	 *            the message connection which owns this end point.
	 * @param peerAddr
	 *            the IP address of the peer node to which this connector tries
	 *            to be connected.
	 */
	EndpointConnector(MessageConnection msgCon, String peerAddr) {
		super(msgCon, peerAddr);
		dstEpcOa = new ObjectId(STR_END_POINT, peerAddr);
	}

	/**
	 * Sends a connection setup request packet to the peer node, waits a
	 * response from it.
	 * 
	 * @throws IOException
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	@Override
	protected void establish() throws IOException, TimeoutException,
			InterruptedException {
		sendPkt_ConnectionSetupRequest();
		CommPacket inPkt = recvPkt_ConnectionSetupResponse();

		ConnectionSetupInfo payload = inPkt
				.getPayload(ConnectionSetupInfo.class);
		// The version is checked before the authentication type, so a rejection response that
		// carries no authentication type never reaches checkAuthenticationType.
		checkSupportedVersion(payload);
		boolean isAuthRequired = checkAuthenticationType(payload);
		if (!isAuthRequired)
			return;

		AuthenticationData authData = getAuthenticationData();
		sendPkt_AuthenticationRequest(authData);
		inPkt = recvPkt_AuthenticationResponse();
		checkAuthenticationResult(inPkt);

		String userName = authData.getUserName();
		String password = authData.getPassword();
		msgCon.setAuthInfo(userName, password);

		// This runs only after checkAuthenticationResult passes, so credentials the peer rejected
		// never replace the latest shared data.
		AuthenticationData.setLatestData(authData);
	}

	/**
	 * Construct a ConnectionSetupRequest payload of a packet is as follows.
	 * <ul>
	 * <li>systemVersion --- the version of this node</li>
	 * </ul>
	 * 
	 */
	private void sendPkt_ConnectionSetupRequest() throws IOException {
		ConnectionSetupInfo payload = new ConnectionSetupInfo();
		payload.setSystemVersion(SystemInfo.getVersion());

		CommPacket outPkt = new CommPacket(
				"Connection-Setup-Request", dstEpcOa);
		outPkt.setPayload(payload);
		sendImmediately(outPkt);
	}

	private CommPacket recvPkt_ConnectionSetupResponse() throws IOException,
			TimeoutException, InterruptedException {
		ConnectionManager conMgr = ConnectionManager.getInstance();
		int tout = conMgr
				.getTimeOutValue("Connection-Setup-Response");

		CommPacket inPkt = waitPacketAddressedToEndPoint(tout);
		String msgType = inPkt.getMessageType();
		if (!msgType
				.equals("Connection-Setup-Response")) {
			IOException ex = new IOException(String.format(
					FSTR_ERR_IN_SETTING_UP, peerName));
			throw ex;
		}
		// Set the connected node ID into msgCon.
		msgCon.setConnectedNodeId(inPkt);
		return inPkt;
	}

	private void checkSupportedVersion(ConnectionSetupInfo payload)
			throws IOException {
		// A non-null unsupported version means the acceptor rejected this node's version. The
		// detailed message becomes the cause of the generic setup error.
		String unsupported = payload.getUnsupportedVersion();
		if (unsupported == null) {
			return;
		}

		String peerVer = payload.getSystemVersion();
		String localVer = SystemInfo.getVersion();
		IOException cause = new IOException(String.format(
				FSTR_VERSION_INCOMPATIBLE, localVer, peerVer));
		IOException ex = new IOException(String.format(FSTR_ERR_IN_SETTING_UP,
				peerName), cause);
		throw ex;
	}

	private boolean checkAuthenticationType(ConnectionSetupInfo payload)
			throws IOException {
		String authType = payload.getAuthenticationType();
		// A missing type is treated like NONE, so the handshake ends without authentication.
		if (authType == null || authType.equals("NONE")) {
			return false;
		}

		if (authType.equals("PASSWORD")) {
			return true;
		}

		// Any other value, for example "TOKEN", aborts setup with the unsupported type as the
		// cause.
		IOException cause = new IOException(String.format(
				FSTR_UNSUPPORTED_AUTH_TYPE, authType));
		IOException ex = new IOException(String.format(FSTR_ERR_IN_SETTING_UP,
				peerName), cause);
		throw ex;
	}

	private AuthenticationData getAuthenticationData() throws IOException {
		String userName = "";
		String password = "";

		// Credentials that last succeeded take precedence. Only when there are none yet is the
		// encoded data from the system property decoded.
		AuthenticationData latest = AuthenticationData.getLatestData();
		if (latest == null) {
			String encodedAuthData = sysProp.getSysAuthenticationData();
			AuthenticationData ad = new AuthenticationData(encodedAuthData);
			userName = ad.getUserName();
			password = ad.getPassword();
		} else {
			userName = latest.getUserName();
			password = latest.getPassword();
		}

		// If either the user name or the password is empty, a UserAuthenticationEvent is fired so
		// a listener can supply both. Cancelling aborts with an IOException, and otherwise the
		// event's values are used as returned.
		if (userName.length() <= 0 || password.length() <= 0) {
			UserAuthenticationEvent ev = new UserAuthenticationEvent(peerName,
					userName);
			MfsNode mfs = MfsNode.getInstance();
			mfs.fireSystemEvent(ev);
			if (ev.isCancelled()) {
				IOException ex = new IOException(String.format(
						FSTR_AUTH_WAS_CANCELLED, peerName));
				throw ex;
			}
			userName = ev.getUserName();
			password = ev.getPassword();
		}

		AuthenticationData authData = new AuthenticationData(userName, password);
		return authData;
	}

	private void sendPkt_AuthenticationRequest(AuthenticationData authData)
			throws IOException {
		ConnectionSetupInfo payload = new ConnectionSetupInfo();
		// Only the encoded credentials go in this payload, since the version was settled in the
		// setup exchange.
		payload.setAuthenticationData(authData.getAuthenticationData());

		CommPacket outPkt = new CommPacket(
				"Authentication-Request", dstEpcOa);
		outPkt.setPayload(payload);
		sendImmediately(outPkt);
	}

	private CommPacket recvPkt_AuthenticationResponse() throws IOException,
			InterruptedException, TimeoutException {
		ConnectionManager conMgr = ConnectionManager.getInstance();
		int tout = conMgr
				.getTimeOutValue("Authentication-Response");

		// Each wait uses the timeout that ConnectionManager holds for the expected message type,
		// and a packet of any other type aborts setup.
		CommPacket inPkt = waitPacketAddressedToEndPoint(tout);
		String msgType = inPkt.getMessageType();
		if (!msgType
				.equals("Authentication-Response")) {
			IOException ex = new IOException(String.format(
					FSTR_ERR_IN_SETTING_UP, peerName));
			throw ex;
		}
		return inPkt;
	}

	private void checkAuthenticationResult(CommPacket inPkt) throws IOException {
		ResponseResult payload = inPkt.getPayload(ResponseResult.class);
		// A failure result turns into an IOException naming the peer, which skips storing the
		// credentials in establish.
		if (payload.isFailure()) {
			IOException ex = new IOException(String.format(
					FSTR_FAILED_TO_AUTH_TO, peerName));
			throw ex;
		}
	}
}
