/*
 * Holds the single known RCA cipher suite, CURRENT, and maps algorithm IDs to suites. A lookup of
 * any ID other than 0x01 throws IllegalArgumentException.
 */
package com.velnenor.swup.rca.impl;

import com.velnenor.cs.generic.crypto.AesGcmCipherSuite;
import com.velnenor.cs.generic.crypto.RsaOaepKeyWrapper;

import java.util.HashMap;
import java.util.Map;

final class RCACipherSuiteRegistry {

    static final byte ALGO_ID_RSA_OAEP_SHA256_AES_256_GCM = 0x01;
    static final RCACipherSuite CURRENT = new RCACipherSuite(
            ALGO_ID_RSA_OAEP_SHA256_AES_256_GCM,
            new AesGcmCipherSuite(),
            new RsaOaepKeyWrapper());

    /**
     * Filled in by the static block below. That block runs after CURRENT is initialised because
     * static initialisers run in textual order, so CURRENT is never null when it is stored.
     */
    private static final Map<Byte, RCACipherSuite> BY_ALGO_ID = new HashMap<>();

    static {
        BY_ALGO_ID.put(CURRENT.getAlgoId(), CURRENT);
    }

    private RCACipherSuiteRegistry() {}

    static RCACipherSuite getByAlgoId(byte pAlgoId) {
        RCACipherSuite vCipherSuite = BY_ALGO_ID.get(pAlgoId);
        if (vCipherSuite == null) {
            throw new IllegalArgumentException("Unknown RCA package Algo ID: " + pAlgoId);
        }
        return vCipherSuite;
    }
}
