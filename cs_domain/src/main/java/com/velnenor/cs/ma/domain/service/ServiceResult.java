package com.velnenor.cs.ma.domain.service;

/**
 * How a service run on a device ended.
 */
public class ServiceResult {

    private final ServiceType aServiceType;
    private final ServiceResultType aResultType;
    private final String aMessage;
    private final Throwable aCause;

    /**
     * @param pResultType how the run ended
     */
    public ServiceResult(ServiceResultType pResultType) {
        this(null, pResultType, null, null);
    }

    /**
     * @param pResultType how the run ended
     * @param pCause why it failed
     */
    public ServiceResult(ServiceResultType pResultType, Throwable pCause) {
        this(null, pResultType, pCause.getMessage(), pCause);
    }

    /**
     * @param pServiceType the service type the result is reported as
     * @param pResultType how the run ended
     * @param pMessage what to tell about it
     */
    public ServiceResult(ServiceType pServiceType, ServiceResultType pResultType, String pMessage) {
        this(pServiceType, pResultType, pMessage, null);
    }

    private ServiceResult(ServiceType pServiceType, ServiceResultType pResultType, String pMessage,
        Throwable pCause) {
        aServiceType = pServiceType;
        aResultType = pResultType;
        aMessage = pMessage;
        aCause = pCause;
    }

    /**
     * @return the service type the result is reported as, or null for the service's own
     */
    public ServiceType getServiceType() {
        return aServiceType;
    }

    /**
     * @return how the run ended
     */
    public ServiceResultType getResultType() {
        return aResultType;
    }

    /**
     * @return what to tell about it, or null
     */
    public String getMessage() {
        return aMessage;
    }

    /**
     * @return why it failed, or null
     */
    public Throwable getCause() {
        return aCause;
    }

    @Override
    public String toString() {
        return aResultType + (aServiceType == null ? "" : " as " + aServiceType)
            + (aMessage == null ? "" : ": " + aMessage);
    }
}
