/*
 * Member state that reports REMOVING_SOURCE_NODE and overrides no event handlers, leaving them to
 * MemberStateAction.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.session.SessionMemberState;

public class StateRemovingSourceStream extends MemberStateAction {

	StateRemovingSourceStream(SessionMemberImpl member) {
		super(member);
	} // constructor

	@Override
	SessionMemberState getSesMemberState() {
		return SessionMemberState.REMOVING_SOURCE_NODE;
	} // getSesMemberState

}
