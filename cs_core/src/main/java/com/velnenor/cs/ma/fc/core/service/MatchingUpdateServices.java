package com.velnenor.cs.ma.fc.core.service;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.domain.service.EssService;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The services the backend matched to a device.
 */
public class MatchingUpdateServices {

    private final List<EssService> aServices;

    /**
     * @param pServices the matched services
     */
    public MatchingUpdateServices(List<EssService> pServices) {
        aServices = List.copyOf(pServices);
    }

    /**
     * @param pTypes the service types wanted
     * @param pFilter a further test the services must pass, or null for none
     * @return the matched services of those types that pass the test, in match order
     */
    public List<EssService> getServices(Collection<ServiceType> pTypes, Predicate<EssService> pFilter) {
        return aServices.stream()
            .filter(vService -> pTypes.contains(vService.getServiceType()))
            .filter(pFilter == null ? vService -> true : pFilter)
            .collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return "MatchingUpdateServices " + aServices;
    }
}
