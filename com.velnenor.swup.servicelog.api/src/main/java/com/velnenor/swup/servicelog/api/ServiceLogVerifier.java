package com.velnenor.swup.servicelog.api;

import java.security.SignatureException;

/**
 * Verifies the signature stored in a {@link ServiceLog} by a {@link ServiceLogSigner}.
 */
public interface ServiceLogVerifier {

    /**
     * Verifies the signature of the given log against its content.
     *
     * @param pLog
     *            the log to verify
     * @return true if the signature matches the content, false otherwise
     * @throws SignatureMissingException
     *             if the log holds no signature
     * @throws SignatureException
     *             if the verification itself fails
     */
    boolean verify(ServiceLog pLog) throws SignatureMissingException, SignatureException;
}
