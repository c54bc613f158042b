/*
 * Member state that reports LEAVING and overrides no event handlers, leaving them to
 * MemberStateAction.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.session.SessionMemberState;

public class StateLeaving extends MemberStateAction {

	StateLeaving(SessionMemberImpl member) {
		super(member);
	} // constructor

	@Override
	SessionMemberState getSesMemberState() {
		return SessionMemberState.LEAVING;
	} // getSesMemberState

}
