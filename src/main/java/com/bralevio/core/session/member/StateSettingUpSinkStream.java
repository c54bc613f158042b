/*
 * Member state that reports SETTING_UP_RELAY_CONNECTION, not a sink-stream value, and overrides no
 * event handlers, leaving them to MemberStateAction.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.session.SessionMemberState;

public class StateSettingUpSinkStream extends MemberStateAction {

	StateSettingUpSinkStream(SessionMemberImpl member) {
		super(member);
	} // constructor

	@Override
	SessionMemberState getSesMemberState() {
		return SessionMemberState.SETTING_UP_RELAY_CONNECTION;
	} // getSesMemberState

}
