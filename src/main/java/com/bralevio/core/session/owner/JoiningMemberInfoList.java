/*
 * Holds the members that have joined a session, at most one entry per member id, and gives
 * snapshot arrays and counts under the instance lock.
 */
package com.bralevio.core.session.owner;

import com.bralevio.protocol.JoiningMemberInfo;

import java.util.ArrayList;
import java.util.List;

class JoiningMemberInfoList {
	private List<JoiningMemberInfo> lsJmInf = null;

	JoiningMemberInfoList() {
		lsJmInf = new ArrayList<JoiningMemberInfo>();
	}

	synchronized JoiningMemberInfo[] getJoiningMemberInfoArray() {
		int size = lsJmInf.size();
		JoiningMemberInfo[] jmInfArray = new JoiningMemberInfo[size];
		lsJmInf.toArray(jmInfArray);
		return jmInfArray;
	}

	synchronized int numMembers() {
		int numMembers = lsJmInf.size();
		return numMembers;
	}

	JoiningMemberInfo getJoiningMemberInfo(String memId) {
		JoiningMemberInfo result = null;

		for (JoiningMemberInfo jmInf : lsJmInf) {
			String target = jmInf.getMemberIdAsString();

			if (target.equals(memId)) {
				result = jmInf;
				break;
			}
		}

		return result;
	}

	synchronized void addJoiningMemberInfo(JoiningMemberInfo jmInf) {
		String memId = jmInf.getMemberIdAsString();
		// An entry with the same member id is replaced, not duplicated, and the new entry is
		// stamped with the current time in milliseconds as its last keep-alive.
		JoiningMemberInfo elem = getJoiningMemberInfo(memId);
		if (elem != null)
			lsJmInf.remove(elem);

		jmInf.setLastKeepAliveTime(System.currentTimeMillis());
		lsJmInf.add(jmInf);
	}

	synchronized JoiningMemberInfo removeJoiningMemberInfo(String memId) {
		JoiningMemberInfo delInf = null;
		// Returns the removed entry, or null when the id was not present.
		delInf = getJoiningMemberInfo(memId);
		if (delInf != null)
			lsJmInf.remove(delInf);

		return delInf;
	}
}
