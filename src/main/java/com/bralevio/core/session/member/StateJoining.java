/*
 * Member state that reports JOINING and overrides no event handlers, leaving them to
 * MemberStateAction.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.session.SessionMemberState;

public class StateJoining extends MemberStateAction {

	StateJoining(SessionMemberImpl member) {
		super(member);
	} // constructor

	@Override
	SessionMemberState getSesMemberState() {
		return SessionMemberState.JOINING;
	} // getSesMemberState

}
