package com.velnenor.cs.ma.fc.domain.service;

/**
 * The backend's id of a service.
 */
public class EssServiceId {

    private final String aId;

    /**
     * @param pId the id as the backend gives it
     */
    public EssServiceId(String pId) {
        aId = pId;
    }

    /**
     * @return the id as the backend gives it
     */
    public String getAsString() {
        return aId;
    }
}
