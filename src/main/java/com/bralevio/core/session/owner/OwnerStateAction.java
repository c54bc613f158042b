/*
 * Base of the session owner's state objects. Each event method defaults to logging a debug message
 * naming the current state, so a subclass overrides just the events valid in its state and every
 * other event is only logged.
 */
package com.bralevio.core.session.owner;

import com.bralevio.api.session.SessionException;
import com.bralevio.api.session.SessionOwnerState;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.util.Log;

public
abstract class OwnerStateAction
{
private static final String STR_INCORRECT_METHOD_CALL;

	static
	{
		// Loaded once per class; a missing key logs as "!StateAction.0!".
		STR_INCORRECT_METHOD_CALL	= Messages.getString("StateAction.0");
	}

protected
	SessionOwnerImpl	owner	= null;

	@Override
	public
	String toString()
	{
		// Subclasses need to return a non-null state, since its toString is called directly.
		SessionOwnerState stat	= getSesOwnerState();

		return stat.toString();
	}

	OwnerStateAction(SessionOwnerImpl owner)
	{
		this.owner	= owner;
	}

	abstract SessionOwnerState getSesOwnerState();

	void	evtOpenSession()
	throws
		SystemException,
		SessionException
	{
		Log.debug(STR_INCORRECT_METHOD_CALL, this.getSesOwnerState());
	}

	void	evtCloseSession()
	{
		Log.debug(STR_INCORRECT_METHOD_CALL, this.getSesOwnerState());
	}

	void	evtJoinMember(CommPacket inPkt)
	{
		Log.debug(STR_INCORRECT_METHOD_CALL, this.getSesOwnerState());
	}

	void	evtLeaveMember(CommPacket inPkt)
	{
		Log.debug(STR_INCORRECT_METHOD_CALL, this.getSesOwnerState());
	}

	void	evtAddSourcePerformer(CommPacket inPkt)
	{
		Log.debug(STR_INCORRECT_METHOD_CALL, this.getSesOwnerState());
	}

	void	evtRemoveSourcePerformer(CommPacket inPkt)
	{
		Log.debug(STR_INCORRECT_METHOD_CALL, this.getSesOwnerState());
	}

	public
	void	evtRemoveInactivePerformer(CommPacket inPkt)
	{
		Log.debug(STR_INCORRECT_METHOD_CALL, this.getSesOwnerState());
	}
}
