package com.velnenor.swup.servicelog;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogEntry;
import com.velnenor.swup.servicelog.api.ServiceLogSigner;

import java.security.Signature;
import java.security.SignatureException;
import java.util.Enumeration;

/**
 * Default implementation of {@link ServiceLogSigner}.
 * 
 * @see ServiceLogSigner
 * 
 */
public class DefaultServiceLogSigner implements ServiceLogSigner {

    /** Signature log entry key. The entry with this name will be ignored if already in log. */
    public static final String LOG_SIGNATURE_KEY = "SIGNATURE";

    /**
     * {@inheritDoc}
     */
    public void sign(ServiceLog pLog, Signature pSignature) throws SignatureException {
        if (pSignature == null) {
            throw new IllegalArgumentException("Signature cannot be null");
        }

        String vLogAsString = buildDigestData(pLog);
        // No data to sign, leave the log unsigned
        if (vLogAsString.length() <= 0) {
            return;
        }

        // getBytes uses the platform default charset. The verifier encodes the same way, so both
        // must run with matching charsets.
        pSignature.update(vLogAsString.getBytes());
        byte[] vDigest = pSignature.sign();

        // The signature is stored as hex under SIGNATURE. Because the digest excludes this key,
        // signing again replaces the old value in place.
        DefaultServiceLogEntry vSignatureEntry = new DefaultServiceLogEntry(LOG_SIGNATURE_KEY,
                                                                            ByteUtils.encodeHex(vDigest));
        pLog.add(vSignatureEntry);
    }

    /**
     * Build a string for digesting representing all data in the log excluding 'signature'. The
     * format is key-value-key-value...
     * 
     * @return data used to calculate digest
     */
    private String buildDigestData(ServiceLog pLog) {
        // Names and values are concatenated in list order with no separators, for example A=1, B=2
        // gives "A1B2". A null value adds "null". Hidden entries are included too. This must stay
        // identical to DefaultServiceLogVerifier.buildDigestData.
        Enumeration<?> vList = pLog.list();
        StringBuilder vStrBuilder = new StringBuilder();

        while (vList.hasMoreElements()) {
            ServiceLogEntry vStatisticsEntry = pLog.get(String.valueOf(vList.nextElement()));
            if (!(vStatisticsEntry.getName()).equals(LOG_SIGNATURE_KEY)) {
                vStrBuilder.append(String.valueOf(vStatisticsEntry.getName()));
                vStrBuilder.append(String.valueOf(vStatisticsEntry.getValue()));
            }
        }

        return vStrBuilder.toString();
    }
}
