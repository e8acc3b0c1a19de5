package com.velnenor.cs.generic.crypto;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.GCMParameterSpec;

/**
 * AES-256 in Galois/counter mode ("AES/GCM/NoPadding") with a 12-byte nonce and a 128-bit
 * authentication tag appended to the cipher text.
 */
public class AesGcmCipherSuite extends AesCipherSuite {

    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;

    /**
     * Creates the suite.
     */
    public AesGcmCipherSuite() {
        super("AES/GCM/NoPadding", NONCE_LENGTH);
    }

    @Override
    AlgorithmParameterSpec createParameterSpec(byte[] pNonce) {
        return new GCMParameterSpec(TAG_BITS, pNonce);
    }
}
