package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.ma.client.core.EmmaException;

/**
 * A service's files could not be brought to this computer. The status code tells why.
 */
public class ServiceSynchronizationException extends EmmaException {

    /** The backend could not be reached or refused the files. */
    public static final int STATUS_COMMUNICATION_FAILED = 1;
    /** The user cancelled. */
    public static final int STATUS_USER_ABORT = 6;
    /** The disk lacks space; the cause is the DiskSpaceException. */
    public static final int STATUS_DISK_SPACE = 27;

    private static final long serialVersionUID = 1L;

    private final int aStatusCode;

    /**
     * @param pMessage what failed
     * @param pStatusCode why it failed, one of the STATUS_ values
     * @param pCause the failure, may be null
     */
    public ServiceSynchronizationException(String pMessage, int pStatusCode, Throwable pCause) {
        super(pMessage, pCause);
        aStatusCode = pStatusCode;
    }

    /**
     * @return why it failed, one of the STATUS_ values
     */
    public int getStatusCode() {
        return aStatusCode;
    }
}
