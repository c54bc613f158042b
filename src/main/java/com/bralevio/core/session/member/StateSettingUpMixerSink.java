/*
 * Member state that reports SETTING_UP_MIXER_SINK and overrides no event handlers, leaving them to
 * MemberStateAction.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.session.SessionMemberState;

public class StateSettingUpMixerSink extends MemberStateAction {

	StateSettingUpMixerSink(SessionMemberImpl member) {
		super(member);
	} // constructor

	@Override
	SessionMemberState getSesMemberState() {
		return SessionMemberState.SETTING_UP_MIXER_SINK;
	} // getSesMemberState

}
