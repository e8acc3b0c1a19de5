package com.velnenor.swup.ecs.tracking.impl;

import com.google.common.base.CharMatcher;
import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class that combines params in the tracking data and calculates an HMAC checksum used for verification of the tracking
 * data
 */
final class ChecksumCalculator {

    private static final String CHECKSUM_START_TAG = "<checksum>";

    private static final String CHECKSUM_END_TAG = "</checksum>";

    private static final String CHECKSUM_REGEXP = "<checksum>.*?</checksum>";

    private static final String CHECKSUM_START_JSON = "\"checksum\": \"";

    private static final String CHECKSUM_END_JSON = "\"";

    private static final String CHECKSUM_REGEXP_JSON = "\"checksum\": \".*?\"";

    private final String aAlgorithm;

    private final String aEncryptionKey;

    /**
     * The algorithm must be a Mac algorithm name such as HmacSHA1. The key string is UTF-8 encoded
     * into the MAC key on every call.
     */
    ChecksumCalculator(String pAlgorithm, String pEncryptionKey) {
        aAlgorithm = pAlgorithm;
        aEncryptionKey = pEncryptionKey;
    }

    /**
     * Calculates a checksum for the tracking XML, checksum field should be empty String "" when method called
     * @param pTrackingData used to calculate checksum
     * @return a base64 encoded String
     */
    String calculateChecksum(String pTrackingData) {
        try {
            SecretKeySpec vKey = new SecretKeySpec(aEncryptionKey.getBytes(StandardCharsets.UTF_8), aAlgorithm);
            Mac vMac = Mac.getInstance(aAlgorithm);
            vMac.init(vKey);

            // XML checksum elements and all whitespace are removed before hashing, so the result
            // ignores formatting and any existing XML checksum value. For example, "<a> 1
            // </a><checksum>x</checksum>" is hashed as "<a>1</a>". A verifier must strip the same
            // way.
            String vStrippedData = CharMatcher.whitespace().removeFrom(pTrackingData.replaceAll(CHECKSUM_REGEXP, ""));

            byte[] vBytes = vMac.doFinal(vStrippedData.getBytes(StandardCharsets.UTF_8));
            // A 20-byte HmacSHA1 result becomes 28 base64 characters, including padding.
            return BaseEncoding.base64().encode(vBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(aAlgorithm + " not supported on system", e);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException("Invalid encryption key", e);
        }
    }

    /**
     * Updates an already existing checksum with a new value
     * @param pTrackingData to be updated
     * @param pChecksum sets the new checksum within the tracking data
     * @return the updated tracking data
     */
    String updateChecksum(String pTrackingData, String pChecksum) {
        // Every match is replaced. The JSON form only matches with exactly one space after the
        // colon. pChecksum is used as a regex replacement, so "$" or "\" in it would be
        // interpreted; base64 contains neither.
        return pTrackingData.replaceAll(CHECKSUM_REGEXP, CHECKSUM_START_TAG + pChecksum + CHECKSUM_END_TAG)
        .replaceAll(CHECKSUM_REGEXP_JSON, CHECKSUM_START_JSON + pChecksum + CHECKSUM_END_JSON);
    }

}
