/*
 * The CLOSED state, where the owner starts and ends; only an open request is acted on here.
 */
package com.bralevio.core.session.owner;

import com.bralevio.api.session.SessionException;
import com.bralevio.api.session.SessionOwnerState;
import com.bralevio.api.system.SystemException;

/**
 * An implementation class of the CLOSED state.<br>
 * 
 */
public class StateClosed extends OwnerStateAction {

	// ========================================
	// Constructors
	// ========================================
	//
	StateClosed(SessionOwnerImpl owner) {
		
		super(owner);
	}
	
	// ========================================
	// Override Methods
	// ========================================
	//
	@Override
	SessionOwnerState getSesOwnerState() {

		return SessionOwnerState.CLOSED;
	}

	@Override
	void evtOpenSession() throws SystemException, SessionException {

		// Opening may pass through shared-mixer setup; if that throws, the owner returns here and
		// rethrows.
		owner.actOpenSession();
	}
}
