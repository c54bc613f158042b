/*
 * Holds the session properties registered with this manager in a synchronized list and answers
 * lookups by studio id, owner id or node, handing out copies of the list rather than the list
 * itself.
 */
package com.bralevio.core.system.manager;

import com.bralevio.api.system.ObjectId;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.StudioInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class RegisteredSessionPropertyList {
	private List<SessionProperty> lsRegProp;

	RegisteredSessionPropertyList() {
		lsRegProp = new ArrayList<SessionProperty>();
	}

	/**
	 * Duplicates are allowed; remove drops only the first equal element.
	 */
	synchronized void add(SessionProperty sesProp) {
		lsRegProp.add(sesProp);
	}

	synchronized void remove(SessionProperty sesProp) {
		lsRegProp.remove(sesProp);
	}

	// Removes every property owned by an object on the given node
	synchronized void removeSessionProperty(UUID nodeId) {
		// Removing through the iterator avoids ConcurrentModificationException while scanning.
		Iterator<SessionProperty> itSesProp = lsRegProp.iterator();
		while (itSesProp.hasNext()) {
			SessionProperty sesProp = itSesProp.next();
			// The owner's node is found by parsing the owner id string back into an ObjectId.
			ObjectId ownId = new ObjectId(sesProp.getOwnerIdAsString());
			UUID ownNodeId = ownId.getNodeId();
			if (ownNodeId.equals(nodeId)) {
				itSesProp.remove();
			}
		}
	}
	
	synchronized void clear() {
		lsRegProp.clear();
	}

	synchronized List<SessionProperty> getSessionPropertyList() {
		List<SessionProperty> result = new ArrayList<SessionProperty>(lsRegProp);
		return result;
	}

	synchronized List<SessionProperty> getOpenSpacePropertyList() {
		List<SessionProperty> lsOsSesProp = new ArrayList<SessionProperty>();
		String openSpaceID = StudioInfo.getOpenStudioInfo().getStudioId();
		for (SessionProperty regProp : lsRegProp) {
			String regID = regProp.getStudioId();
			if (regID.equals(openSpaceID)) {
				lsOsSesProp.add(regProp);
			}
		}
		return lsOsSesProp;
	}

	/**
	 * Returns the first registered property for the studio, or null when none matches; open-space
	 * sessions, which can be several, are listed by getOpenSpacePropertyList.
	 */
	synchronized SessionProperty getByStudioID(String studioID) {
		SessionProperty sesProp = null;
		for (SessionProperty regProp : lsRegProp) {
			String regID = regProp.getStudioId();
			if (regID.equals(studioID)) {
				sesProp = regProp;
				break;
			}
		}
		return sesProp;
	}

	synchronized SessionProperty getByOwnerObjectId(String ownId) {
		SessionProperty result = null;
		for (SessionProperty regProp : lsRegProp) {
			String target = regProp.getOwnerIdAsString();
			if (target.equals(ownId)) {
				result = regProp;
				break;
			}
		}
		return result;
	}

}
