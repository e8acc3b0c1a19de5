package com.velnenor.cs.ma.domain.service.exception;

/**
 * A service lacks files or settings its logic needs.
 */
public class ServiceMisconfiguredException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what is missing
     */
    public ServiceMisconfiguredException(String pMessage) {
        super(pMessage);
    }
}
