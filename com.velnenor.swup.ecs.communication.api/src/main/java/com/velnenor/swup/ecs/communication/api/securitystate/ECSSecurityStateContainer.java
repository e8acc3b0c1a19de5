/*
 * Getter-only contract for security states, their synchronization date and a version string.
 */
package com.velnenor.swup.ecs.communication.api.securitystate;

import com.velnenor.cs.ma.domain.security.SecurityState;

import java.util.List;

public interface ECSSecurityStateContainer
{

    List<SecurityState> getSecurityStates();

    /**
     * A primitive long, so no null can signal an absent date.
     */
    long getSynchronizationDate();

    /**
     * @return Representation of this object's version.
     */
    String getLastModified();

}
