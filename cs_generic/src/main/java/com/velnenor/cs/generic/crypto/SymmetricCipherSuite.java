package com.velnenor.cs.generic.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * A symmetric cipher together with the way its keys and nonces are made.
 */
public interface SymmetricCipherSuite {

    /**
     * @return a new random key for this suite.
     * @throws GeneralSecurityException
     *             if the platform lacks the key algorithm.
     */
    SecretKey generateKey() throws GeneralSecurityException;

    /**
     * @return a new random nonce of the length this suite takes.
     */
    byte[] generateNonce();

    /**
     * @return the name of the key algorithm, for building keys of this suite from raw bytes.
     */
    String getKeyAlgorithm();

    /**
     * Creates a cipher set up to encrypt.
     *
     * @param pKey
     *            the key.
     * @param pNonce
     *            the nonce; never use the same nonce twice with one key.
     * @return the cipher in encrypt mode.
     * @throws GeneralSecurityException
     *             if the key or nonce does not fit the suite.
     */
    Cipher createEncryptCipher(SecretKey pKey, byte[] pNonce) throws GeneralSecurityException;
}
