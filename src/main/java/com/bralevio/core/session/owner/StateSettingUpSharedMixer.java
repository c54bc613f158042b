/*
 * Owner state action whose only own behavior is reporting SETTING_UP_SHARED_MIXER; the owner is
 * passed straight to OwnerStateAction.
 */
package com.bralevio.core.session.owner;

import com.bralevio.api.session.SessionOwnerState;

public class StateSettingUpSharedMixer extends OwnerStateAction
{
    StateSettingUpSharedMixer(SessionOwnerImpl owner)
    {
        super(owner);
    }
    
    @Override
    SessionOwnerState getSesOwnerState()
    {
        return SessionOwnerState.SETTING_UP_SHARED_MIXER;
    }
}
