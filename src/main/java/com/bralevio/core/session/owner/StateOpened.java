/*
 * The OPENED state, passing close, join, leave and performer requests straight to the matching
 * owner actions, each called under the owner's lock.
 */
package com.bralevio.core.session.owner;

import com.bralevio.api.session.SessionOwnerState;
import com.bralevio.api.system.CommPacket;

/**
 * An implementation class of the OPENED state of a SessionOwner.<br>
 * 
 */
public class StateOpened extends OwnerStateAction {
	
	// ========================================
	// Constructors
	// ========================================
	//
	StateOpened(SessionOwnerImpl owner) {
		super(owner);
	}

	// ========================================
	// Override Methods
	// ========================================
	//
	@Override
	SessionOwnerState getSesOwnerState() {
		return SessionOwnerState.OPENED;
	}
	
	@Override
	void evtCloseSession() {
		// Closing ends in the CLOSED state, so events arriving after it are handled by
		// StateClosed.
		owner.actCloseSession();
	}
	
	@Override
	void evtJoinMember(CommPacket inPkt) {
		// Private mixer setup switches the owner to its setup state and back to OPENED, even when
		// setup fails.
		owner.actJoinMember(inPkt);
	}

	@Override
	void evtLeaveMember(CommPacket inPkt) {
		owner.actLeaveMember(inPkt);
	}
	
	@Override
	void evtAddSourcePerformer(CommPacket inPkt) {
		owner.actAddSourcePerformer(inPkt);
	}
	
	@Override
	void evtRemoveSourcePerformer(CommPacket inPkt) {
		owner.actRemoveSourcePerformer(inPkt);
	}
	
	@Override
	public void evtRemoveInactivePerformer(CommPacket inPkt) {
		owner.actRemoveInactivePerformer(inPkt);
	}
}
