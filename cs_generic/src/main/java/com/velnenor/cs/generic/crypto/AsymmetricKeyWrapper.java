package com.velnenor.cs.generic.crypto;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

import javax.crypto.SecretKey;

/**
 * Encrypts a symmetric key with a public key, so that only the holder of the private key can use
 * it.
 */
public interface AsymmetricKeyWrapper {

    /**
     * @param pPublicKey
     *            the public key to encrypt with.
     * @param pKey
     *            the symmetric key to protect.
     * @return the encrypted key.
     * @throws GeneralSecurityException
     *             if the public key does not fit the wrapper.
     */
    byte[] wrapKey(PublicKey pPublicKey, SecretKey pKey) throws GeneralSecurityException;
}
