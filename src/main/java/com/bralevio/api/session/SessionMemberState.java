/*
 * Lists the states a session member can be in. Each state prints as a fixed bracketed label
 * instead of its constant name.
 */
package com.bralevio.api.session;

public enum SessionMemberState {

	OUT_OF_SESSION,
	JOINING,
	SETTING_UP_MIXER_SINK,
	IN_SESSION,
	ADDING_SOURCE_NODE,
	REMOVING_SOURCE_NODE,
	SETTING_UP_RELAY_CONNECTION,
	REMOVING_ALL,
	LEAVING;

	/**
	 * The labels are fixed English text marked NON-NLS, so string externalization leaves them out
	 * of translation.
	 */
	private static final String STR_OUT_OF_SESSION = "[Out of Session State]"; //$NON-NLS-1$
	private static final String STR_JOINING = "[Joining State]"; //$NON-NLS-1$
	private static final String STR_SETTING_UP_MIXER_SINK = "[Setting Up Mixer Sink State]"; //$NON-NLS-1$
	private static final String STR_IN_SESSION = "[In Session State]"; //$NON-NLS-1$
	private static final String STR_ADDING_SOURCE_NODE = "[Adding Source Node State]"; //$NON-NLS-1$
	private static final String STR_REMOVING_SOURCE_NODE = "[Removing Source Node State]"; //$NON-NLS-1$
	private static final String STR_SETTING_UP_RELAY_CONNECTION = "[Setting Up Relay Connection State]"; //$NON-NLS-1$
	private static final String STR_REMOVING_ALL = "[Removing All State]"; //$NON-NLS-1$
	private static final String STR_LEAVING = "[Leaving State]"; //$NON-NLS-1$
	private static final String STR_UNKNOWN = "[Unknown Session Member State]"; //$NON-NLS-1$
	
	/**
	 * Only the printed form changes: name() on IN_SESSION still gives "IN_SESSION", while toString
	 * gives "[In Session State]". Logs and string concatenation use toString.
	 */
	@Override
	public String toString() {
		
		// Starts as the unknown label. Every constant has its own case below, so this label and
		// the default branch are reached only if a constant is added without a matching case.
		String ret = STR_UNKNOWN;
		
		switch (this) {
		
		case OUT_OF_SESSION: ret = STR_OUT_OF_SESSION; break;
		case JOINING: ret = STR_JOINING; break;
		case SETTING_UP_MIXER_SINK: ret = STR_SETTING_UP_MIXER_SINK; break;
		case IN_SESSION: ret = STR_IN_SESSION; break;
		case ADDING_SOURCE_NODE: ret = STR_ADDING_SOURCE_NODE; break;
		case REMOVING_SOURCE_NODE: ret = STR_REMOVING_SOURCE_NODE; break;
		case SETTING_UP_RELAY_CONNECTION: ret = STR_SETTING_UP_RELAY_CONNECTION; break;
		case REMOVING_ALL: ret = STR_REMOVING_ALL; break;
		case LEAVING: ret = STR_LEAVING; break;		
		default: break;
		}
		
		return ret;
	}
}
