package com.velnenor.swup.ecs.communication.impl.representations.securitystate;

import com.velnenor.cs.ma.domain.security.SecurityState;
import com.velnenor.swup.ecs.communication.api.securitystate.ECSSecurityStateContainer;

import java.util.List;

/**
 * {@link ECSSecurityStateContainer} implementation.
 * Package private constructor since this is only intended to be instantiated by the factory class.
 * Clients of this interface is not meant to instantiate this object,
 * rather to use the one created by the factory class.
 */
public class ECSSecurityStateContainerImpl implements ECSSecurityStateContainer {
    /**
     * Creation time in milliseconds, set by the factory from the system clock; it is returned as
     * the synchronization date.
     */
    private final long aDate;
    private final List<SecurityState> aSecurityStates;
    private final String aLastModified;

    /**
     * Package private so only the factory in this package creates instances. The list is stored
     * and returned as passed, without a copy.
     */
    ECSSecurityStateContainerImpl(final long pDate,
                                  final List<SecurityState> pSecurityStates,
                                  final String pLastModified) {
        aDate = pDate;
        aSecurityStates = pSecurityStates;
        aLastModified = pLastModified;
    }

    @Override
    public List<SecurityState> getSecurityStates() {
        return aSecurityStates;
    }

    @Override
    public long getSynchronizationDate() {
        return aDate;
    }

    @Override
    public String getLastModified() {
        return aLastModified;
    }
}
