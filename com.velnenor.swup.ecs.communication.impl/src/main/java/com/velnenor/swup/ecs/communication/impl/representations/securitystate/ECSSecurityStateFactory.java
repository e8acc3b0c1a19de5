/*
 * Converts a security state list representation into an ECSSecurityStateContainer. The create
 * method copies each entry's name and type into a new SecurityState, keeping the source order. It
 * stamps the container with the current time as its synchronization date and passes the
 * last-modified string through unchanged.
 */
package com.velnenor.swup.ecs.communication.impl.representations.securitystate;

import com.velnenor.cs.ess.dist.representation.securitystate.SecurityStateListRepresentation;
import com.velnenor.cs.ess.dist.representation.securitystate.SecurityStateRepresentation;
import com.velnenor.cs.ma.domain.security.SecurityState;
import com.velnenor.swup.ecs.communication.api.securitystate.ECSSecurityStateContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory to create {@link ECSSecurityStateContainer}.
 */
public class ECSSecurityStateFactory {

    public static ECSSecurityStateContainer create(final SecurityStateListRepresentation pListRepresentation,
                                                   final String pLastModified) {
        List<SecurityState> vList = new ArrayList<SecurityState>();
        for (SecurityStateRepresentation vRepresentation : pListRepresentation.getRepresentations()) {
            vList.add(new SecurityState(vRepresentation.getName(), vRepresentation.getType()));
        }
        // The synchronization date is epoch milliseconds from the local clock at the moment of
        // conversion.
        return new ECSSecurityStateContainerImpl(System.currentTimeMillis(), vList, pLastModified);
    }
}
