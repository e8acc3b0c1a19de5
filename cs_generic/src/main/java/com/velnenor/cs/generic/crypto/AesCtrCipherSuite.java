package com.velnenor.cs.generic.crypto;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

/**
 * AES-256 in counter mode ("AES/CTR/NoPadding"); the 16-byte nonce is the initial counter block.
 * Gives no integrity protection.
 */
public class AesCtrCipherSuite extends AesCipherSuite {

    private static final int NONCE_LENGTH = 16;

    /**
     * Creates the suite.
     */
    public AesCtrCipherSuite() {
        super("AES/CTR/NoPadding", NONCE_LENGTH);
    }

    @Override
    AlgorithmParameterSpec createParameterSpec(byte[] pNonce) {
        return new IvParameterSpec(pNonce);
    }
}
