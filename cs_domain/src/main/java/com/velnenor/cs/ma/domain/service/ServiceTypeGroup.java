package com.velnenor.cs.ma.domain.service;

import java.util.Set;

/**
 * Groups of service types that the user picks between.
 */
public enum ServiceTypeGroup {
    /** Reinstalling the software, erasing the user's content. */
    Reinstall(Set.of(ServiceType.UPDATE_CONTENT_ERASE)),
    /** Updating the software, keeping the user's content. */
    Update(Set.of(ServiceType.UPDATE));

    private final Set<ServiceType> aTypes;

    ServiceTypeGroup(Set<ServiceType> pTypes) {
        aTypes = pTypes;
    }

    /**
     * @return the service types of the group
     */
    public Set<ServiceType> getTypes() {
        return aTypes;
    }
}
