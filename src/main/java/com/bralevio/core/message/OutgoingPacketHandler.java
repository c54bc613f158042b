package com.bralevio.core.message;

import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.PacketIoException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

/**
 ******************************************************************************
 * An instance of the class represents outgoing packet handler of a
 * MessageConnection object. This handler stores packets to be transmitted
 * in the outgoing queue. The stored packets are sent in order when the data
 * can be written to the connection.
 ******************************************************************************
 *
 */
public class OutgoingPacketHandler {

	/*
	 * Constants
	 */
	// String for error message
	private static final String STR_FAILED_IN_OUTGOING =
			Messages.getString("OutgoingPacketHandler.0");		//$NON-NLS-1$

	/*
	 * Instance variables
	 */
	private MessageConnection msgCon = null;
	private LinkedList<CommPacket> outPktList = null;
	/**
	 * outgoingPacket and outgoingBuffer are non-null only while a packet is partly written. That
	 * packet must finish before the next is polled, which keeps packets in queue order.
	 */
	private CommPacket outgoingPacket = null;
	private ByteBuffer outgoingBuffer = null;
	/**
	 * Counts every completed write, including direct writes through write().
	 */
	private int outPktCnt = 0;
	private PacketSerializer serializer = null;


	/*
	 * Instance methods
	 */
	/**
	 * The constructor of this class.
	 * @param msgCon MessageConnection object
	 * @throws IOException if any IO error occurs
	 */
	OutgoingPacketHandler(MessageConnection msgCon) throws IOException {
		// Initialization of instance variables.
		this.msgCon = msgCon;

		this.outPktList = new LinkedList<CommPacket>();
		this.outgoingPacket = null;
		this.outgoingBuffer = null;

		this.outPktCnt = 0;

		this.serializer = new PacketSerializer();
		this.serializer.init();
	}


	/**
	 * Deletes this object.
	 */
	void delete() {
		this.serializer.delete();
	}


	/**
	 * Adds specified outgoing packet to outgoing packet list.<br>
	 * This method is thread safe.
	 * @param outPkt a CommPacket to add
	 */
	synchronized void addPacketToOutgoingPacketList(CommPacket outPkt) {
		// Synchronized with pollAndWrite, so packets added by other threads do not race the
		// selector thread's poll.
		outPktList.add(outPkt);
	}


	/**
	 * Polls an outgoing packet from outgoing packet list and writes the
	 * packet to specified SelectionKey, then delete output interest flag
	 * from interest set of the SelectionKey. If an outgoing packet is
	 * still being sent, this method writes the packet.<br>
	 * This method is thread safe.
	 * @param key SelectionKey with which outgoing packet is sent
	 * @return always 0
	 * @throws PacketIoException if any error occurs during an IO process
	 */
	synchronized int pollAndWrite(SelectionKey key)
			throws PacketIoException {

		int result = 0;

		try {
			// Output the remaining part of the outgoing packet.
			if (outgoingBuffer != null) {
				SocketChannel sktCh = (SocketChannel)key.channel();

				boolean completed = writePacket(sktCh, outgoingBuffer);

				// OP_WRITE is still set, so the selector calls again when the socket can accept
				// more bytes.
				if (!completed) {
					// Continue in the next pollAndWrite call to finish
					// sending existing part of the packet.
					return result;
				}

				// The packet has been sent completely.
				outgoingPacket = null;
				outgoingBuffer = null;
			}

			// Check whether there is any outgoing packet to send.
			int nOutPkts = outPktList.size();

			// Dropping OP_WRITE when the queue is empty stops the selector from reporting a
			// writable socket over and over with nothing to send.
			if (nOutPkts <= 0) {
				// There is no more outgoing packet.
				key.interestOps(SelectionKey.OP_READ);
				return result;
			}

			// Get a new packet to be transmitted.
			outgoingPacket = outPktList.pollFirst();

			// Serialize the outgoing packet.
			byte[] array = serializer.serialize(outgoingPacket);
			outgoingBuffer = ByteBuffer.wrap(array);


			// Now, output the new packet.
			SocketChannel sktCh = (SocketChannel)key.channel();

			boolean completed = writePacket(sktCh, outgoingBuffer);

			if (completed) {
				// The packet has been sent completely.
				outgoingPacket = null;
				outgoingBuffer = null;

				// Check whether there is any outgoing packet left in list.
				nOutPkts = outPktList.size();

				if (nOutPkts <= 0) {
					// There is no more outgoing packet left.
					key.interestOps(SelectionKey.OP_READ);
				}
			}

		} catch (IOException ex) {
			throw new PacketIoException(
					STR_FAILED_IN_OUTGOING,outgoingPacket);
		}

		return result;
	}


	/**
	 * Writes directly specified outgoing packet to the destination.<br>
	 * This method is thread safe.
	 * @param key a SelectionKey associated with the destination
	 * @param outPkt a CommPacket to be sent
	 * @return true: CommPacket is sent, or it or its remainder is left to pollAndWrite
	 * @throws IOException if any IO error occurs
	 */
	synchronized boolean write(SelectionKey key, CommPacket outPkt)
			throws IOException {

		// A partly sent packet must finish first, so this one is sent next by pollAndWrite.
		if (outgoingBuffer != null) {
			outPktList.addFirst(outPkt);
			return true;
		}

		// Serialize the outgoing packet.
		byte[] array = serializer.serialize(outPkt);
		ByteBuffer outBuffer = ByteBuffer.wrap(array);

		// Output the packet.
		SocketChannel sktCh = (SocketChannel)key.channel();

		boolean completed = writePacket(sktCh, outBuffer);

		if (!completed) {
			// The rest of the packet is sent by pollAndWrite.
			outgoingPacket = outPkt;
			outgoingBuffer = outBuffer;
			key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
			key.selector().wakeup();
			completed = true;
		}

		return completed;
	}


	/**
	 * Gets value of outgoing packet counter, which shows number of outgoing
	 * packets processed in this object.
	 * @return value of outgoing packet counter
	 */
	int getNumOutgoingPackets() {
		return outPktCnt;
	}


	/**
	 * Writes specified ByteBuffer to specified SocketChannel.<br>
	 * The position and limit of specified ByteBuffer are used internally
	 * in this method for controlling send actions.
	 * @param sktCh SocketChannel
	 * @param buffer ByteBuffer packet to be sent
	 * @return true if ByteBuffer is sent, false if not sent
	 * @throws IOException if IO error occurs
	 */
	private boolean writePacket(SocketChannel sktCh, ByteBuffer buffer)
			throws IOException {

		boolean completed = true;

		// An empty buffer counts as a completed packet and is counted.
		int remaining = buffer.remaining();

		if (remaining > 0) {
			// One write on the selector-registered channel may send only part of the buffer. The
			// position advances, so the next call resumes where this one stopped.
			sktCh.write(buffer);
			remaining = buffer.remaining();
			if (remaining > 0) {
				completed = false;
			}
		}

		if (completed) {
			outPktCnt++;
			// Each completed packet restarts the idle countdown, so a connection that is only
			// sending is not treated as idle.
			msgCon.resetLifeTime();
		}

		return completed;
	}
}
