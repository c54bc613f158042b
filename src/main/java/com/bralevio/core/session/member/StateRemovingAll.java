/*
 * Member state that reports REMOVING_ALL and overrides no event handlers, leaving them to
 * MemberStateAction.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.session.SessionMemberState;

public class StateRemovingAll extends MemberStateAction {

	StateRemovingAll(SessionMemberImpl member) {
		super(member);
	} // constructor

	@Override
	SessionMemberState getSesMemberState() {
		return SessionMemberState.REMOVING_ALL;
	} // getSesMemberState

}
