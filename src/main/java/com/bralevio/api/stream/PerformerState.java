package com.bralevio.api.stream;

/**
 * PerformerState (a.k.a. "Stream State") represents the state of StreamPerformer.<br>
 * State is "IDLE", "OPENED", "STARTED", "EXTENDING" or "FINAL".
 */
public enum PerformerState
{
	/** State indicates this StreamPerformer isn't open. */
	IDLE,

	/** State indicates this StreamPerformer is open but not yet STARTED. */
	OPENED,

	/** State indicates this StreamPerformer has started. */
	STARTED,

	/** State indicates this StreamPerformer is extending itself. */
	EXTENDING,

	/** State indicates this StreamPerformer is finalized. */
	FINAL;

	// ----- Messages for toString method ------
	/** Message displayed when PerformerState is "IDLE". */
	private static final String STR_IDLE      = "[Idle]";

	/** Message displayed when PerformerState is "OPENED". */
	private static final String STR_OPENED    = "[Opened]";

	/** Message displayed when PerformerState is "STARTED". */
	private static final String STR_STARTED   = "[Started]";

	/** Message displayed when PerformerState is "EXTENDING". */
	private static final String STR_EXTENDING = "[Extending]";

	/** Message displayed when PerformerState is "FINAL". */
	private static final String STR_FINAL     = "[Final]";

	/** The Message displayed when PerformerState is unknown. */
	private static final String STR_UNKNOWN   = "[Unknown stream state]";

	// ----- methods -----
	/**
	 * Gets the string/message corresponding to PerformerState.
	 *
	 * @return the string/message corresponding to PerformerState.
	 */
	@Override
	public String toString()
	{
		// The unknown label is reached only by a constant that has no case below.
		String ret = PerformerState.STR_UNKNOWN;
		// toString returns bracketed labels such as "[Idle]", so valueOf(toString()) fails. Use
		// name() when the constant's identifier is needed.
		switch( this )
		{
			case IDLE     : ret = PerformerState.STR_IDLE;      break;
			case OPENED   : ret = PerformerState.STR_OPENED;    break;
			case STARTED  : ret = PerformerState.STR_STARTED;   break;
			case EXTENDING: ret = PerformerState.STR_EXTENDING; break;
			case FINAL    : ret = PerformerState.STR_FINAL;     break;
			default :
				break;
		}

		return ret;
	}
}
