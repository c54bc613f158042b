/*
 * Lists the states a session owner can be in. Each state prints as a fixed bracketed label in
 * place of its constant name.
 */
package com.bralevio.api.session;

public enum SessionOwnerState {

	CLOSED,
	SETTING_UP_SHARED_MIXER,
	REGISTERING,
	OPENED,
	SETTING_UP_PRIVATE_MIXER,
	SETTING_UP_MIXER_INPUT,
	UNREGISTERING;

	private static final String STR_CLOSED = "[Closed State]"; //$NON-NLS-1$
	private static final String STR_SETTING_UP_SHARED_MIXER = "[Setting Up Shared Mixer State]"; //$NON-NLS-1$
	private static final String STR_REGISTERING = "[Registering State]"; //$NON-NLS-1$
	private static final String STR_OPENED = "[Opened State]"; //$NON-NLS-1$
	private static final String STR_SETTING_UP_PRIVATE_MIXER = "[Setting Up Private Mixer State]"; //$NON-NLS-1$
	private static final String STR_SETTING_UP_MIXER_INPUT = "[Setting Up Mixer Input State]"; //$NON-NLS-1$
	private static final String STR_UNREGISTERING = "[Unregistering State]"; //$NON-NLS-1$
	private static final String STR_UNKNOWN = "[Unknown Session Owner State]"; //$NON-NLS-1$
	
	/**
	 * Only the printed form changes: OPENED keeps the name "OPENED", but toString returns "[Opened
	 * State]".
	 */
	@Override
	public String toString() {
		
		// The unknown label stays only when no case matches. All seven constants have cases, so a
		// newly added constant would need its own case and label.
		String ret = STR_UNKNOWN;
		
		switch (this) {
		
		case CLOSED: ret = STR_CLOSED; break;
		case SETTING_UP_SHARED_MIXER: ret = STR_SETTING_UP_SHARED_MIXER; break;
		case REGISTERING: ret = STR_REGISTERING; break;
		case OPENED: ret = STR_OPENED; break;
		case SETTING_UP_PRIVATE_MIXER: ret = STR_SETTING_UP_PRIVATE_MIXER; break;
		case SETTING_UP_MIXER_INPUT: ret = STR_SETTING_UP_MIXER_INPUT; break;
		case UNREGISTERING: ret = STR_UNREGISTERING; break;
		default: break;
		}
		
		return ret;
	}
}
