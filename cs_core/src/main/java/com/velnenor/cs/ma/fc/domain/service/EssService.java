package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.FileResource;

import java.util.List;

/**
 * A service from the backend that can be run on a device, with the files it needs.
 */
public class EssService {

    private final EssServiceId aId;
    private final String aName;
    private final ServiceType aServiceType;
    private final List<FileResource> aFileResources;

    /**
     * @param pId the backend's id of the service
     * @param pName the service's name
     * @param pServiceType what kind of service it is
     * @param pFileResources the files it needs
     */
    public EssService(EssServiceId pId, String pName, ServiceType pServiceType, List<FileResource> pFileResources) {
        aId = pId;
        aName = pName;
        aServiceType = pServiceType;
        aFileResources = List.copyOf(pFileResources);
    }

    /**
     * @return the backend's id of the service
     */
    public EssServiceId getId() {
        return aId;
    }

    /**
     * @return the service's name
     */
    public String getName() {
        return aName;
    }

    /**
     * @return what kind of service it is
     */
    public ServiceType getServiceType() {
        return aServiceType;
    }

    /**
     * @return the files it needs
     */
    public List<FileResource> getFileResources() {
        return aFileResources;
    }

    @Override
    public String toString() {
        return aName + " (" + aId.getAsString() + ", " + aServiceType + ")";
    }
}
