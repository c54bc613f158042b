/*
 * Member state that reports ADDING_SOURCE_NODE and overrides no event handlers, leaving them to
 * MemberStateAction.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.session.SessionMemberState;

public class StateAddingSourceStream extends MemberStateAction {

	StateAddingSourceStream(SessionMemberImpl member) {
		super(member);
	} // constructor

	@Override
	SessionMemberState getSesMemberState() {
		return SessionMemberState.ADDING_SOURCE_NODE;
	} // getSesMemberState

}
