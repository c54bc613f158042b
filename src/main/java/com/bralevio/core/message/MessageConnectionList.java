package com.bralevio.core.message;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 ******************************************************************************
 * A MessageConnectionList class provides a thread safe way to store
 * a list of MessageConnection used by a node.
 ******************************************************************************
 *
 */
public class MessageConnectionList {

	/*
	 * Instance variables
	 */
	private List<MessageConnection> lsMsgCon = null;


	/*
	 * Instance methods
	 */
	/**
	 * A constructor of this class.
	 */
	MessageConnectionList() {
		// All access is synchronized on this object, and the list itself is never handed out.
		lsMsgCon = new ArrayList<MessageConnection>();
	}


	/**
	 * Returns number of MessageConnections.
	 * @return number of MessageConnections
	 */
	synchronized int getNumberOfMessageConnections() {
		int num = lsMsgCon.size();

		return num;
	}


	/**
	 * Clears message connection list.
	 */
	synchronized void clear() {
		lsMsgCon.clear();
	}


	/**
	 * Adds a MessageConnection to this list as the top most of list.
	 * @param msgCon specified MessageConnection
	 */
	synchronized void addMessageConnection(MessageConnection msgCon) {
		// Newest first, so when several connections share an ID or address, lookups return the
		// most recently added one.
		lsMsgCon.add(0, msgCon);
	}


	/**
	 * Removes specified MessageConnection from list.
	 * @param msgCon specified MessageConnection
	 * @return <code>true</code> if successful, <code>false</code> if failed
	 */
	synchronized boolean removeMessageConnection(MessageConnection msgCon) {
		// Only the first matching entry is removed; the result is false if the connection was not
		// in the list.
		boolean isOk = lsMsgCon.remove(msgCon);

		return isOk;
	}


	/**
	 * Converts list of MessageConnection to array of MessageConnection.
	 * @return array of MessageConnection
	 */
	synchronized MessageConnection[] getMessageConnectionArray() {
		int size = lsMsgCon.size();
		MessageConnection[] msgConArray = new MessageConnection[size];

		// The array is a snapshot. Callers can iterate it without the lock, and later changes to
		// the list do not appear in it.
		lsMsgCon.toArray(msgConArray);

		return msgConArray;
	}


	/**
	 * Gets a MessageConnection which is connected to a node which have
	 * specified node ID.
	 * @param nodeId a node ID
	 * @return found MessageConnection, or null for not found
	 */
	synchronized MessageConnection getByNodeId(UUID nodeId) {
		MessageConnection result = null;

		for (MessageConnection msgCon : lsMsgCon) {
			UUID id = msgCon.getNodeId();

			// Until a peer ID is set, every connection holds ObjectId.UNKNOWN_NODE_ID, so a lookup
			// for that value matches the newest unidentified connection.
			if (id.equals(nodeId)) {
				result = msgCon;
				break;
			}
		}

		return result;
	}


	/**
	 * Gets a MessageConnection which is connected to a node which have
	 * specified node address.
	 * @param nodeAddr a node address
	 * @return found MessageConnection, or null for not found
	 */
	synchronized MessageConnection getByNodeAddress(String nodeAddr) {
		MessageConnection result = null;

		for (MessageConnection msgCon : lsMsgCon) {
			String peerAddr = msgCon.getPeerNodeAddress();

			if (peerAddr.equals(nodeAddr)) {
				result = msgCon;
				break;
			}
		}

		return result;
	}


	/**
	 * Gets a node address of a node which have specified node ID.
	 * @param nodeId a node ID
	 * @return found node address, or null for not found
	 */
	synchronized String getNodeAddress(UUID nodeId) {
		String result = null;

		for (MessageConnection msgCon : lsMsgCon) {
			UUID id = msgCon.getNodeId();

			if (id.equals(nodeId)) {
				result = msgCon.getPeerNodeAddress();
				break;
			}
		}

		return result;
	}


	/**
	 * Gets a node ID of a node which have specified node address.
	 * @param nodeAddr a node address
	 * @return found node ID, or null for not found
	 */
	synchronized UUID getNodeId(String nodeAddr) {
		UUID result = null;

		for (MessageConnection msgCon : lsMsgCon) {
			String peerAddr = msgCon.getPeerNodeAddress();

			if (peerAddr.equals(nodeAddr)) {
				result = msgCon.getNodeId();
				break;
			}
		}

		return result;
	}
}
