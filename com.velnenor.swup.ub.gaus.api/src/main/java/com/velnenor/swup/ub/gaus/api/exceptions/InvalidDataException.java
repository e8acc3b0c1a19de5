package com.velnenor.swup.ub.gaus.api.exceptions;

/**
 * Exception for indicating invalid data, for example when supplied JSON object is not constructed properly.
 */
public class InvalidDataException extends GausException {

    /**
     * Each serializable subclass needs its own serialVersionUID; the parent's value does not
     * apply.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception with message.
     *
     * @param pMessage
     *            A message.
     */
    public InvalidDataException(final String pMessage) {
        super(pMessage);
    }
}
