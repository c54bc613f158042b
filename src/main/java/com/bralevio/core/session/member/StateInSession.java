/*
 * Member state that reports IN_SESSION and forwards each overridden event (leave, add or remove a
 * source stream, set up a sink stream, take shared mixer control, send an inter-member message,
 * ring a remote bell) straight to the matching act method on the member. evtAddSourceStream hands
 * back the object id that actAddSourceStream returns.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.session.SessionMemberState;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.protocol.SourcePerformerInfo;

public class StateInSession extends MemberStateAction {

	StateInSession(SessionMemberImpl member) {
		super(member);
	} // constructor

	@Override
	SessionMemberState getSesMemberState() {
		return SessionMemberState.IN_SESSION;
	} // getSesMemberState

	@Override
	void evtLeaveSession() {
		member.actLeaveSession();
	} // evtLeaveSession

	@Override
	String evtAddSourceStream(SegmentIo segIo) {
		String objId = member.actAddSourceStream(segIo);
		return objId;
	}

	@Override
	void evtRemoveSourceStream(String objId) {
		member.actRemoveSourceStream(objId);
	}

	@Override
	void evtSetupSinkStream(SourcePerformerInfo srcPfmrInf) {
		member.actSetupSinkStream(srcPfmrInf);
	}

	@Override
	void evtGetSharedMixerControl() {
		member.actGetSharedMixerControl();
	}

	@Override
	void evtSendInterMemberMessage(String dstId, String text) {
		member.actSendInterMemberMessage(dstId, text);
	}

	@Override
	void evtRingRemoteBell(String dstId) {
		member.actRingRemoteBell(dstId);
	}

}
