package com.velnenor.swup.servicelog.api;

import java.security.Signature;
import java.security.SignatureException;

/**
 * Signs a {@link ServiceLog} by adding a signature entry to it.
 */
public interface ServiceLogSigner {

    /**
     * Signs the log with the given signature object and stores the signature in the log.
     *
     * @param pLog
     *            the log to sign
     * @param pSignature
     *            a signature object initialized for signing, must not be null
     * @throws SignatureException
     *             if signing fails
     */
    void sign(ServiceLog pLog, Signature pSignature) throws SignatureException;
}
