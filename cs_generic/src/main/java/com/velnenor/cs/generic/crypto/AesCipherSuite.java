/*
 * Holds the parts the AES suites share. Each subclass passes its transformation and nonce length,
 * and supplies the parameter spec built from a nonce. Keys are 256-bit AES keys and nonces are
 * random bytes, both drawn from one shared SecureRandom. createEncryptCipher joins these pieces.
 */
package com.velnenor.cs.generic.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The part the AES suites share: 256-bit keys and random nonces.
 */
abstract class AesCipherSuite implements SymmetricCipherSuite {

    private static final String KEY_ALGORITHM = "AES";
    private static final int KEY_SIZE = 256;
    /**
     * One generator serves key and nonce generation for every instance and thread.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String aTransformation;
    /**
     * Set by the subclass: 12 bytes for GCM, 16 for CTR.
     */
    private final int aNonceLength;

    AesCipherSuite(String pTransformation, int pNonceLength) {
        aTransformation = pTransformation;
        aNonceLength = pNonceLength;
    }

    /**
     * @param pNonce
     *            the nonce.
     * @return the cipher parameters made from the nonce.
     */
    abstract AlgorithmParameterSpec createParameterSpec(byte[] pNonce);

    @Override
    public SecretKey generateKey() throws GeneralSecurityException {
        KeyGenerator vGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
        vGenerator.init(KEY_SIZE, RANDOM);
        return vGenerator.generateKey();
    }

    @Override
    public byte[] generateNonce() {
        byte[] vNonce = new byte[aNonceLength];
        RANDOM.nextBytes(vNonce);
        return vNonce;
    }

    @Override
    public String getKeyAlgorithm() {
        return KEY_ALGORITHM;
    }

    @Override
    public Cipher createEncryptCipher(SecretKey pKey, byte[] pNonce) throws GeneralSecurityException {
        // Cipher.getInstance returns a new Cipher on each call, so callers never share cipher
        // state.
        Cipher vCipher = Cipher.getInstance(aTransformation);
        vCipher.init(Cipher.ENCRYPT_MODE, pKey, createParameterSpec(pNonce));
        return vCipher;
    }
}
