package com.bralevio.core.message;

import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.MessageConnectionStatus;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.PacketIoException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.StandardSocketOptions;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 ******************************************************************************
 * An object of this class performs as a TCP connection to communicate
 * with other node.<br>
 * This class is not multi-thread safe.
 ******************************************************************************
 *
 */
public class MessageConnection
			implements PacketIoHandler, MessageConnectionStatus {

	/*
	 * Constants
	 */
	// Strings for log messages
	private static final String STR_CONNECTED =
			Messages.getString("MessageConnection.0");		//$NON-NLS-1$

	private static final String STR_ACCEPTED =
			Messages.getString("MessageConnection.1");		//$NON-NLS-1$

	// Format string for variable value
	private static final String FSTR_NODE_NAME_AND_ID =
			Messages.getString("MessageConnection.2");		//$NON-NLS-1$

	// Log item format string
	private static final String FSTR_USER_NAME =
			Messages.getString("MessageConnection.3");		//$NON-NLS-1$

	/*
	 * Instance variables
	 */
	private String type = null;
	private UUID peerNodeId = null;
	private String peerNodeAddr = "";		//$NON-NLS-1$
	private SocketChannel sktCh = null;
	private SelectionKey selectionKey = null;
	private IncomingPacketHandler inPktHandler = null;
	private OutgoingPacketHandler outPktHandler = null;
	private String userName = null;
	private String password = null;
	/**
	 * lifeTime is the idle limit and countDownTimer the count still remaining; getIdleTime is the
	 * difference between them.
	 */
	private int lifeTime = 0;
	private int countDownTimer = 0;

	/*
	 * Instance methods
	 */

	/**
	 * Returns the password associated with this connection.
	 *
	 * @return the password associated with this connection
	 */
	public String getPassword() {
		return password;
	}


	/**
	 * Sets life time of this connection.
	 * @param lifeTime life time of this connection
	 */
	public void setLifeTime(int lifeTime) {
		this.lifeTime = lifeTime;

		// Setting a new life time also restarts the countdown, so getIdleTime returns 0 right
		// afterwards.
		this.countDownTimer = this.lifeTime;
	}


	/*
	 * PacketIoHandler interface methods
	 */

	/**
	 * Gets an appropriate SelectableChannel object which can provides IO
	 * capability needed by this PacketIoHandler.
	 * @return an appropriate SelectableChannel object
	 */
	@Override
	public SelectableChannel getSelectableChannel() {
		return sktCh;
	}


	/**
	 * Gets a set of interest flags (interest set) needed by this
	 * PacketIoHandler.<br>
	 * The returned interest flags must be valid as both the first argument of
	 * SelectableChannel.register and the argument of SelectionKey.
	 * interestOps.
	 * @return a set of interest flags needed by this PacketIoHandler
	 */
	@Override
	public int interestOps() {
		return SelectionKey.OP_READ;
	}


	/**
	 * Sets an appropriate SelectionKey object for this PacketIoHandler.
	 * @param key an appropriate SelectionKey object
	 */
	@Override
	public void setSelectionKey(SelectionKey key) {
		this.selectionKey = key;
	}


	/**
	 * Handles IO ready event for specified SelectionKey.
	 * @param key specified SelectionKey
	 * @return 0 if successful, a non-zero value if this connection was
	 *         closed because of the result
	 * @throws PacketIoException if any IO error occurred
	 */
	@Override
	public int handle(SelectionKey key)
				throws PacketIoException {

		int result = 0;

		// Perform any tasks specified by selection key.
		try {
			// Reading is handled before writing in the same call; if reading causes the connection
			// to close, the write step is skipped.
			if (key.isReadable()) {
				// Read and dispatch incoming packet.
				result = inPktHandler.readAndDispatch(key);

				// A non-zero result closes this connection through ConnectionManager before the
				// result is passed back to the selector.
				if (result != 0) {
					ConnectionManager conMgr = ConnectionManager.getInstance();
					conMgr.closeMessageConnection(this);
					return result;
				}
			}

			if (key.isWritable()) {
				// Poll and output outgoing packet first in list.
				result = outPktHandler.pollAndWrite(key);

				if (result != 0) {
					ConnectionManager conMgr = ConnectionManager.getInstance();
					conMgr.closeMessageConnection(this);
					return result;
				}
			}

		} catch (PacketIoException ex) {
			// The connection is closed with the cause attached before the exception reaches the
			// caller.
			ConnectionManager conMgr = ConnectionManager.getInstance();
			conMgr.closeMessageConnection(this, ex);
			throw ex;
		}

		return result;
	}


	/*
	 * Other methods
	 */

	/**
	 * Returns a connection type of this connection.<br>
	 * Abstract method of MessageConnectionStatus
	 * @return string value of "CLIENT" or "SERVER"
	 */
	@Override
	public String getType() {
		return type;
	}


	/**
	 * Returns a ID of a node that is connected by this connection.<br>
	 * Abstract method of MessageConnectionStatus
	 * @return a node ID, or null for unknown node ID
	 */
	@Override
	public UUID getNodeId() {
		return peerNodeId;
	}


	/**
	 * Returns a node name of a connected node or a node address if not
	 * found that.<br>
	 * Abstract method of MessageConnectionStatus
	 * @return a node name or a node address
	 */
	@Override
	public String getNodeNameOrAddress() {
		ConnectionManager conMgr = ConnectionManager.getInstance();
		String nameOrAddr = conMgr.getNodeName(peerNodeAddr);

		return nameOrAddr;
	}


	/**
	 * Returns a node address of a connected node.<br>
	 * Abstract method of MessageConnectionStatus
	 * @return a node address
	 */
	@Override
	public String getPeerNodeAddress() {
		return peerNodeAddr;
	}


	/**
	 * Returns an user name used by this connection.<br>
	 * Abstract method of MessageConnectionStatus
	 * @return an user name used by this connection
	 */
	@Override
	public String getUserName() {
		return userName;
	}


	/**
	 * Returns a number of incoming packets this connection received.<br>
	 * Abstract method of MessageConnectionStatus
	 * @return a number of incoming packets
	 */
	@Override
	public int getNumIncomingPackets() {
		int pkts = inPktHandler.getNumIncomingPackets();

		return pkts;
	}


	/**
	 * Returns a number of outgoing packets this connection sent.<br>
	 * Abstract method of MessageConnectionStatus
	 * @return a number of outgoing packets
	 */
	@Override
	public int getNumOutgoingPackets() {
		int pkts = outPktHandler.getNumOutgoingPackets();

		return pkts;
	}


	/**
	 * Returns a time length that this connection has been left idle.<br>
	 * Abstract method of MessageConnectionStatus
	 * @return a time length that this connection has been left idle
	 */
	@Override
	public int getIdleTime() {
		// For example, lifeTime 60 and countDownTimer 45 give an idle time of 15. The countdown
		// has no floor, so this value can exceed lifeTime.
		int idle = lifeTime - countDownTimer;

		return idle;
	}


	/**
	 * Returns a string representation of this connection.
	 */
	@Override
	public String toString() {
		ConnectionManager conMgr = ConnectionManager.getInstance();

		// Get node name or node address
		String peerName = getPeerNodeAddress();
		peerName = conMgr.getNodeName(peerName);

		// Get node ID
		UUID peerID = getNodeId();

		// Return string descriptor consisting above two values.
		String desc =
				String.format(FSTR_NODE_NAME_AND_ID, peerName, peerID.toString());

		return desc;
	}


	/**
	 * The client side constructor of this class.
	 * @param svrAddr specified peer node address
	 * @param selector specified PacketIoSelector
	 * @throws IOException if any IO errors occur
	 * @throws TimeoutException if connect operation time-out
	 * @throws InterruptedException if current thread is interrupted
	 */
	MessageConnection(String svrAddr, PacketIoSelector selector)
			throws IOException, TimeoutException, InterruptedException {

		// The peer address is set before connecting so that delete() can report it to AsyncManager
		// if the connection fails.
		this.peerNodeAddr = svrAddr;
		this.type = "CLIENT";		//$NON-NLS-1$

		// This local shadows the field; the field is only assigned in initialize.
		SocketChannel sktCh = null;

		try {
			// Setup a TCP connection to a specified server.
			sktCh = setupTcpConnection(svrAddr, selector);

			// Initialize this connection.
			initialize(sktCh);

		} catch (IOException | TimeoutException | InterruptedException ex) {
			// Partial state is released and the exception rethrown, so no half-built connection
			// reaches the caller.
			delete();

			throw ex;
		}
	}


	/**
	 * The server side constructor of this class.
	 * @param sktCh specified SocketChannel
	 * @throws IOException if any IO errors occur
	 */
	MessageConnection(SocketChannel sktCh)
			throws IOException, TimeoutException, InterruptedException {

		InetAddress iaPeer = sktCh.socket().getInetAddress();
		// On the server side, the peer address is the textual IP of the accepted socket.
		this.peerNodeAddr = iaPeer.getHostAddress();
		this.type = "SERVER";		//$NON-NLS-1$

		try {
			// Initialize this connection.
			initialize(sktCh);

		} catch (IOException | TimeoutException | InterruptedException ex) {
			delete();

			throw ex;
		}
	}


	/**
	 * Deletes this object.
	 */
	synchronized void delete() {
		try {
			// The return sits inside try, so the finally block still runs: AsyncManager is
			// notified on every call, including repeated calls and calls where no socket was ever
			// set.
			if (sktCh == null) {
				// This connection has already deleted.
				return;
			}

			// Release resource.
			userName = null;
			password = null;

			// Cancel a registration of old SelectionKey.
			if (selectionKey != null) {
				// Cancelling the key removes the channel from its selector, so no further IO
				// events are dispatched to this connection.
				selectionKey.cancel();
			}

			// Delete InputHandler and OutputHandler.
			if (inPktHandler != null) {
				inPktHandler.delete();
			}
			if (outPktHandler != null) {
				outPktHandler.delete();
			}

			// Close SocketChannel.
			if (sktCh.isOpen()) {
				sktCh.close();
			}

		} catch (IOException ioEx) {
			Log.error(ioEx);

		} finally {
			// Cleared even if close throws, so any later delete() returns early.
			sktCh = null;

			// Notify AsyncManager that the connection has been closed.
			AsyncManager.notifyConnectionClosed(peerNodeAddr);
		}
	}


	/**
	 * Establish this message connection to the node with peer node address
	 * of this message connection.<br>
	 * This method sends first packet to a peer node and receive first packet
	 * from the peer node before return. This behavior acts as establishing a
	 * virtual connection for upper layer to send/receive packets.
	 * @throws IOException if any IO error occurs
	 * @throws TimeoutException if timeout
	 * @throws InterruptedException if current thread is interrupted
	 */
	void establish()
			throws IOException, TimeoutException, InterruptedException {

		try {
			String peerAddr = getPeerNodeAddress();
			Endpoint endpoint = null;

			// The type decides the role: a client connects, a server accepts. Both exchange the
			// first packets before establish returns.
			if (type.equals("CLIENT")) {			//$NON-NLS-1$
				endpoint = new EndpointConnector(this, peerAddr);

			} else {
				endpoint = new EndpointAcceptor(this, peerAddr);
			}

			endpoint.establish();

			// Log state of this message connection.
			if (type.equals("CLIENT")) {			//$NON-NLS-1$
				logStateOfMessageConnection(STR_CONNECTED);

			} else {
				logStateOfMessageConnection(STR_ACCEPTED);
			}

		} catch (IOException | TimeoutException | InterruptedException ex) {
			delete();

			throw ex;
		}
	}


	/**
	 * Sends a CommPacket to peer node immediately.
	 * @param outPkt a CommPacket
	 * @throws IOException if any IO error occurs
	 */
	void sendImmediately(CommPacket outPkt) throws IOException {
		// This bypasses the outgoing queue and writes on the calling thread, under the same
		// handler lock as pollAndWrite.
		outPktHandler.write(selectionKey, outPkt);
	}


	/**
	 * Waits and returns a packet that will be addressed to a specified
	 * end point. Packets except for the specified packet type will be
	 * distributed to each end point.
	 * @param tout time-out count
	 * @return a CommPacket
	 * @throws TimeoutException if time-out occurs.
	 * @throws InterruptedException if a current thread is interrupted.
	 */
	CommPacket waitPacketAddressedToEndPoint(int tout)
			throws InterruptedException, TimeoutException {

		CommPacket inPkt = inPktHandler.waitPacketAddressedToEndPoint(tout);

		return inPkt;
	}


	/**
	 * Request to send specified packet to the destination connected
	 * to this message connection.<br>
	 * This method just set the OP_WRITE to the interest set, and will return
	 * immediately to a caller. The caller must not use specified packet for
	 * anything else until such as there are no need to use it.
	 * @param outPkt packet to send to a destination
	 */
	void sendPacket(CommPacket outPkt) {
		try {
			// Put the packet to outgoing packet list.
			outPktHandler.addPacketToOutgoingPacketList(outPkt);

			// Set OP_WRITE flag.
			selectionKey.interestOps(
					SelectionKey.OP_READ | SelectionKey.OP_WRITE);

			// Wake up select method blocked in PacketIoSelector.
			Selector selector = selectionKey.selector();
			// The wakeup is needed so that a select already blocked sees the new interest set
			// instead of waiting for a read event.
			selector.wakeup();

		} catch (RuntimeException ex) {
			// Nothing to do here
			Log.error(ex);
		}
	}


	/**
	 * Sets a specified user name and password to this message connection.
	 * @param userName specified user name
	 * @param password specified password
	 */
	void setAuthInfo(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}


	/**
	 * Sets connected node ID to this message connection
	 * from sender id of specified CommPacket.
	 *
	 * @param inPkt CommPacket partially returned from peer node
	 */
	void setConnectedNodeId(CommPacket inPkt) {
		ObjectId srcId = inPkt.getSourceObjectId();

		// The peer ID comes from the source object ID of a packet received from the peer.
		this.peerNodeId = srcId.getNodeId();
	}


	/**
	 * Resets life time and count down value of this connection.
	 */
	void resetLifeTime() {
		SystemProperty sp = SystemProperty.getCurrentProperty();
		// The limit is read again from the current system property on each reset. Every completed
		// outgoing packet triggers a reset.
		lifeTime = sp.getSysToutIdleConnection();

		countDownTimer = lifeTime;
	}


	/**
	 * Decrements count of countDownTimer in this connection.
	 * @return count of timer remaining
	 */
	int countDownLifeTime() {
		// There is no lower bound; the value goes negative if this is called after it reaches
		// zero.
		countDownTimer--;

		return countDownTimer;
	}


	/**
	 * Perform a setup of TCP connection to a specified server.
	 * @param svrAddr server address of a TCP server
	 * @return a SocketChannel object connected the TCP server.
	 * @throws TimeoutException if operation is time-out
	 * @throws IOException if any IO error occurs
	 * @throws InterruptedException if the current thread is interrupted
	 */
	private SocketChannel setupTcpConnection(
			String svrAddr, PacketIoSelector selector)
				throws IOException, TimeoutException, InterruptedException {

		// Create a TcpConnector and register it to specified selector.
		TcpConnector connector = new TcpConnector(this, svrAddr);
		selector.addPacketIoHandler(connector);

		// Wait establishing a TCP connection.
		SocketChannel sktCh = connector.getConnectedSocketChannel();

		return sktCh;
	}


	/**
	 * Initializes class variables.
	 * @param sktCh specified SocketChannel
	 * @throws IOException if any IO error happens
	 * @throws TimeoutException if timeout
	 * @throws InterruptedException if current thread is interrupted
	 */
	private void initialize(SocketChannel sktCh)
			throws IOException, TimeoutException, InterruptedException {

		// Initialize class variables.
		this.sktCh = sktCh;
		// TCP_NODELAY sends small message packets at once instead of holding them to be combined.
		this.sktCh.setOption(StandardSocketOptions.TCP_NODELAY, Boolean.TRUE);

		// The peer ID stays unknown until setConnectedNodeId runs with a packet from the peer.
		this.peerNodeId = ObjectId.UNKNOWN_NODE_ID;

		this.outPktHandler = new OutgoingPacketHandler(this);
		this.inPktHandler = new IncomingPacketHandler(this);

		resetLifeTime();

		// Only accepted (server-side) connections register themselves here; the client constructor
		// does not.
		if (type.equals("SERVER")) {		//$NON-NLS-1$
			// Register this object to ConnectionManager.
			ConnectionManager conMgr = ConnectionManager.getInstance();
			conMgr.addPacketIoHandler(this);
		}
	}


	/**
	 * Logs state data of this message connection.
	 * @param statInf information about state
	 */
	private void logStateOfMessageConnection(String statInf) {
		// Locks Log.class for logging.
		synchronized (Log.class) {
			// Holding the Log.class lock keeps these lines together, as long as other writers also
			// lock Log.class.
			Log.message(statInf);
			Log.message(Log.ITEM_POINT, toString());

			String userName = getUserName();
			if (userName != null) {
				Log.message(
						Log.ITEM_POINT,
						String.format(FSTR_USER_NAME, userName));
			}

			Log.message();
		}
	}
}
