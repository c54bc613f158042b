package com.bralevio.core.message;

import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.PacketIoException;
import com.bralevio.api.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This handles the incoming packets to a message connection.
 */
public class IncomingPacketHandler {
	private static final String STR_TIME_OUT_WAITING_PACKET = Messages
			.getString("IncomingPacketHandler.0"); //$NON-NLS-1$
	private static final String STR_FAILED_IN_INGOMING = Messages
			.getString("IncomingPacketHandler.1"); //$NON-NLS-1$
	private static final String STR_ZERO_BYTE_READ = Messages
			.getString("IncomingPacketHandler.2"); //$NON-NLS-1$
	private static final String FSTR_CANT_DISPATCH_PACKET = Messages
			.getString("IncomingPacketHandler.3"); //$NON-NLS-1$

	/**
	 * Queue size of a blocking queue for an end point.
	 */
	private static final int QUEUE_SIZE_FOR_END_POINT = 8;
	/**
	 * This is the time, in ms, to wait for space in the full end point queue. The result of offer
	 * is not checked, so a packet that still finds the queue full is discarded.
	 */
	private static final int TIME_OUT_VALUE_FOR_OFFERING_PACKET = 1000;
	/**
	 * The size of byte buffer.
	 */
	private static final int BYTE_BUFFER_SIZE = 8192;

	protected static volatile int newNumber = 0;

	// The message connection which owns this incoming packet handler.
	private MessageConnection msgCon = null;

	private int inPktCnt = 0;
	private ArrayBlockingQueue<CommPacket> blockingQueue = null;
	private ByteBuffer buffer = null;
	private PacketDeserializer deserializer = null;

	/**
	 * The constructor.
	 * 
	 * @param msgCon
	 *            the message connection which owns this incoming packet
	 *            handler.
	 */
	IncomingPacketHandler(MessageConnection msgCon) {
		this.msgCon = msgCon;
		inPktCnt = 0;
		blockingQueue = new ArrayBlockingQueue<CommPacket>(
				QUEUE_SIZE_FOR_END_POINT);
		buffer = ByteBuffer.allocate(BYTE_BUFFER_SIZE);
		deserializer = new PacketDeserializer();
		// The deserializer is initialised before any read. delete() must be called to release it.
		deserializer.init();
	}

	void delete() {
		deserializer.delete();
	}

	/**
	 * Returns a packet which is addressed to an end point when the packet
	 * arrives.
	 * 
	 * @param tout
	 *            time out value in milliseconds
	 * @return the first packet in the queue
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	CommPacket waitPacketAddressedToEndPoint(int tout) throws TimeoutException,
			InterruptedException {
		// A null result means the timeout elapsed. It is turned into an exception, so callers
		// never get null.
		CommPacket pkt = blockingQueue.poll(tout, TimeUnit.MILLISECONDS);
		if (pkt == null) {
			throw new TimeoutException(STR_TIME_OUT_WAITING_PACKET);
		}
		return pkt;
	}

	/**
	 * This method is called when the selector of the message connection
	 * notifies a state of reading data from a socket channel connected to the
	 * peer node. This method composes packets from the read bytes and
	 * dispatches the packets to the packet receivers.
	 * 
	 * @param key
	 *            key of the message connection.
	 * @return -1 if an end of stream was detected, otherwise 0
	 */
	int readAndDispatch(SelectionKey key) throws PacketIoException {
		int result = 0;
		try {
			// The buffer is reused for every read, and clear discards whatever was left from the
			// previous one.
			buffer.clear();
			SocketChannel sktCh = (SocketChannel) key.channel();
			int n = sktCh.read(buffer);
			// A zero-byte read is only warned about, and the connection stays open (result 0).
			if (n == 0) {
				Log.warning(STR_ZERO_BYTE_READ);
				return result;
			}
			// End of stream is reported as -1 without processing any bytes.
			if (n == -1) {
				result = -1;
				return result;
			}
			buffer.flip();
			// Each deserialize call must consume bytes, or this loop never ends.
			while (buffer.remaining() > 0) {
				CommPacket inPkt = deserializer.deserialize(buffer);
				// A null result means no complete packet yet. Only complete packets are
				// dispatched.
				if (inPkt != null) {
					dispatchPacket(inPkt);
				}
			}
		} catch (IOException ex) {
			throw new PacketIoException(STR_FAILED_IN_INGOMING, ex);
		}
		return result;
	}

	/**
	 * @return number of incoming packets.
	 */
	int getNumIncomingPackets() {
		return inPktCnt;
	}

	/**
	 * Dispatches an incoming packet according to its destination object name.
	 * 
	 * @param inPkt
	 *            incoming packet
	 */
	private void dispatchPacket(CommPacket inPkt) {
		/*
		 * Increment the number of incoming packets.
		 */
		++inPktCnt;

		/*
		 * Reset the life time of this connection.
		 */
		msgCon.resetLifeTime();

		/*
		 * If the destination object name is an end point, pass the packet to
		 * its blocking queue. Otherwise, dispatch the packet to an applicable
		 * receiver.
		 */
		ObjectId dstId = inPkt.getDestinationObjectId();
		String coName = dstId.getObjectName();
		// This is the same name Endpoint uses for its object ids, so handshake packets go to the
		// waiting end point. All other packets go to AsyncManager.
		if (coName.equals(Endpoint.STR_END_POINT)) {
			try {
				blockingQueue.offer(inPkt, TIME_OUT_VALUE_FOR_OFFERING_PACKET,
						TimeUnit.MILLISECONDS);
			} catch (InterruptedException ex) {
				ConnectionManager conMgr = ConnectionManager.getInstance();
				String peerAddr = msgCon.getPeerNodeAddress();
				String peerName = conMgr.getNodeName(peerAddr);
				Log.error(String.format(FSTR_CANT_DISPATCH_PACKET, peerName),
						ex);
			}
		} else {
			AsyncManager.dispatchPacket(inPkt);
		}
	}
}
