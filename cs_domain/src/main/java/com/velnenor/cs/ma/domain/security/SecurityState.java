package com.velnenor.cs.ma.domain.security;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;

/**
 * A named security state that a device can be in, and whether it counts as commercial.
 */
public class SecurityState {

    private final String aName;
    private final SecurityStateType aType;

    /**
     * @param pName the name of the state, as the device reports it.
     * @param pType the kind of the state.
     */
    public SecurityState(String pName, SecurityStateType pType) {
        aName = pName;
        aType = pType;
    }

    /**
     * @return the name of the state.
     */
    public String getName() {
        return aName;
    }

    /**
     * @return the kind of the state.
     */
    public SecurityStateType getType() {
        return aType;
    }
}
