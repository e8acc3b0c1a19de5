package com.velnenor.cs.generic.security;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Checks signatures made with the private key that belongs to a public key.
 */
public class Verifier {

    private final PublicKey aPublicKey;
    private final String aAlgorithm;

    /**
     * @param pPublicKey
     *            the key to check signatures with.
     * @param pAlgorithm
     *            the signature algorithm, a {@link java.security.Signature} name such as
     *            "SHA256withRSA".
     */
    public Verifier(PublicKey pPublicKey, String pAlgorithm) {
        aPublicKey = pPublicKey;
        aAlgorithm = pAlgorithm;
    }

    /**
     * Checks a signature of some data.
     *
     * @param pSignature
     *            the signature.
     * @param pData
     *            the data that was signed.
     * @return true if the signature belongs to the data and the key, false if not.
     * @throws SignatureException
     *             if the signature is malformed, or the algorithm is unknown or does not fit the
     *             key.
     */
    public boolean verify(byte[] pSignature, byte[] pData) throws SignatureException {
        try {
            java.security.Signature vSignature = java.security.Signature.getInstance(aAlgorithm);
            vSignature.initVerify(aPublicKey);
            vSignature.update(pData);
            return vSignature.verify(pSignature);
        } catch (SignatureException vEx) {
            throw vEx;
        } catch (GeneralSecurityException vEx) {
            throw new SignatureException("Cannot verify with " + aAlgorithm, vEx);
        }
    }
}
