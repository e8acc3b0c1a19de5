package com.velnenor.swup.servicelog;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.security.Verifier;
import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogEntry;
import com.velnenor.swup.servicelog.api.ServiceLogVerifier;
import com.velnenor.swup.servicelog.api.SignatureMissingException;

import java.security.SignatureException;
import java.util.Enumeration;

/**
 * Default implementation of {@link ServiceLogVerifier}.
 * 
 * @see ServiceLogVerifier
 * 
 */
public class DefaultServiceLogVerifier implements ServiceLogVerifier {

    /** Signature entry key in statistics. */
    private static final String SIGNATURE_KEY = DefaultServiceLogSigner.LOG_SIGNATURE_KEY;

    private Verifier aVerifier;

    /**
     * Create a new verifier which will use the provided {@link Verifier} to verify the signature of
     * a log.
     * 
     * @param pVerifier
     *            the {@link Verifier} to use for the verification.
     */
    public DefaultServiceLogVerifier(Verifier pVerifier) {
        // The verifier is stored as given and is only used in verify.
        aVerifier = pVerifier;
    }

    /**
     * {@inheritDoc}
     */
    public boolean verify(ServiceLog pLog) throws SignatureMissingException, SignatureException {

        // A log without a signature is reported by exception, not by returning false.
        if (pLog.get(SIGNATURE_KEY) == null) {
            throw new SignatureMissingException("Found no signature to validate");
        }
        // Extract the signature from the statistics
        ServiceLogEntry vSignatureEntry = pLog.get(SIGNATURE_KEY);
        // The value is expected to be a String holding the hex produced by
        // DefaultServiceLogSigner.
        String vSignatureValue = (String) vSignatureEntry.getValue();
        byte[] vSignatureData = ByteUtils.decodeHex(vSignatureValue);

        // Build the digest data of the statistics, excluding the signature
        String vUnsignedLogData = buildDigestData(pLog);

        // Verify the signature
        return aVerifier.verify(vSignatureData, vUnsignedLogData.getBytes());
    }

    /**
     * Build a string for digesting representing all data in the log excluding 'signature'. The
     * format is key-value-key-value...
     * 
     * @return data used to calculate digest
     */
    private String buildDigestData(ServiceLog pLog) {
        // Kept identical to DefaultServiceLogSigner.buildDigestData. Any change to one must be
        // made in both.
        Enumeration<?> vList = pLog.list();
        StringBuilder vStrBuilder = new StringBuilder();

        while (vList.hasMoreElements()) {
            ServiceLogEntry vStatisticsEntry = pLog.get(String.valueOf(vList.nextElement()));
            if (!(vStatisticsEntry.getName()).equals(SIGNATURE_KEY)) {
                vStrBuilder.append(String.valueOf(vStatisticsEntry.getName()));
                vStrBuilder.append(String.valueOf(vStatisticsEntry.getValue()));
            }
        }

        return vStrBuilder.toString();
    }

}
