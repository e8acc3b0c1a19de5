package com.velnenor.swup.ub.gaus.api.exceptions;

/**
 * Exception for indicating that GaA service is not configured yet.
 */
public class NotConfiguredException extends GausException {

    /**
     * Own serialVersionUID, since the one in GausException does not cover subclasses.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception with message.
     *
     * @param pMessage
     *            A message.
     */
    public NotConfiguredException(final String pMessage) {
        super(pMessage);
    }
}
