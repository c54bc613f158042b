/*
 * Keeps one process-wide registry of communication objects keyed by id string, created once in the
 * static initializer and guarded by synchronized methods, so threads see consistent puts, removals
 * and lookups.
 */
package com.bralevio.core.system.manager;

import com.bralevio.api.system.CommObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CommObjectMap {
	private static CommObjectMap theInstance;

	public static synchronized CommObjectMap getInstance() {
		return theInstance;
	}

	static {
		theInstance = new CommObjectMap();
	}

	/**
	 * TreeMap keeps keys in ascending string order, so the array and id list come out sorted by
	 * key, and putting a null key throws NullPointerException.
	 */
	private Map<String, CommObject> comObjMap;

	public synchronized void putCommObject(String objId, CommObject comObj) {
		comObjMap.put(objId, comObj);
	}

	public synchronized CommObject removeCommObject(String objId) {
		CommObject comObj = comObjMap.remove(objId);
		return comObj;
	}

	public synchronized CommObject getCommObject(String objId) {
		CommObject comObj = null;
		// The null check matters because TreeMap rejects null keys; a null id simply yields null.
		if (objId != null) {
			comObj = comObjMap.get(objId);
		}
		return comObj;
	}

	public synchronized CommObject[] getCommObjectArray() {
		Collection<CommObject> colComObj = comObjMap.values();
		int size = colComObj.size();
		CommObject[] comObjs = new CommObject[size];
		colComObj.toArray(comObjs);
		return comObjs;
	}

	public synchronized List<String> getObjectIdList() {
		List<String> lsObjId = new ArrayList<String>();
		Collection<CommObject> colComObj = comObjMap.values();
		for (CommObject comObj : colComObj) {
			// Ids come from each object itself, not from the map key it was stored under.
			String objID = comObj.getObjectIdAsString();
			lsObjId.add(objID);
		}
		return lsObjId;
	}

	 synchronized void clear() {
		comObjMap.clear();
	}

	private CommObjectMap() {
		comObjMap = new TreeMap<String, CommObject>();
	}
}
