/*
 * Member state that reports OUT_OF_SESSION and overrides only evtJoinSession, forwarding it to the
 * member's actJoinSession and letting any SessionException reach the caller.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.session.SessionException;
import com.bralevio.api.session.SessionMemberState;

public class StateOutOfSession extends MemberStateAction {

	StateOutOfSession(SessionMemberImpl member) {
		super(member);
	} // constructor

	@Override
	SessionMemberState getSesMemberState() {
		return SessionMemberState.OUT_OF_SESSION;
	} // getSesMemberState

	@Override
	void evtJoinSession() throws SessionException {
		member.actJoinSession();
	}

}
