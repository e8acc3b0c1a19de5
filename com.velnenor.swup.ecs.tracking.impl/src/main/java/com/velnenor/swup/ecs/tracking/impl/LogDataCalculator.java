package com.velnenor.swup.ecs.tracking.impl;

import com.google.common.base.Charsets;
import com.google.common.io.BaseEncoding;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation.LogRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation.LogsRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;

import java.nio.charset.Charset;
import java.util.List;

public class LogDataCalculator {

    public static enum CharsetsEnum {

        UTF8 (Charsets.UTF_8),
        /**
         * UTF16 writes a byte order mark when encoding, so decoding must use the same constant as
         * encoding.
         */
        UTF16 (Charsets.UTF_16),
        US_ASCII (Charsets.US_ASCII),
        ISO_8859_1 (Charsets.ISO_8859_1);

        private final Charset aCharset;

        private CharsetsEnum (Charset pCharset) {
            aCharset = pCharset;
        }

        private Charset getCharset() {
            return aCharset;
        }
    }

    /**
     * Method that encodes all log information into base64
     *
     * @param pLogs - logs to encode
     * @param pCharset - character set to use
     * @return the logs encoded
     */
    public static LogsRepresentation encodeListToBase64(final LogsRepresentation pLogs, final CharsetsEnum pCharset) {

        // A null list is returned as is. Otherwise each log is rewritten in place.
        if (pLogs != null) {
            for (LogRepresentation vLog : pLogs.getLogs()) {
                encodeBase64(vLog, pCharset);
            }
        } else {
            return pLogs;
        }
        return pLogs;
    }

    /**
     * Method that handles the encoding of log data
     *
     * @param pLog
     *            the log representation
     * @param pCharset - character set to use
     */
    public static LogRepresentation encodeBase64(LogRepresentation pLog, CharsetsEnum pCharset) {

        // vLog is the same object as pLog, so the caller's log is changed too. A log with null
        // data is left unchanged, as decoding leaves it.
        LogRepresentation vLog = pLog;

        if (pLog.getData() != null) {
            vLog.setData(encodeDataToBase64(pLog.getData(), pCharset));
        }
        return vLog;
    }

    /**
     * Method that handles the encoding of data
     *
     * @param pData
     *            the data to encode
     * @param pCharset
     *            character set to be used
     */
    public static String encodeDataToBase64(String pData, CharsetsEnum pCharset) {

        // Example: "ab" in UTF8 gives the bytes 0x61 0x62, which encode to "YWI=".
        byte [] vBytes = pData.getBytes(pCharset.getCharset());
        return BaseEncoding.base64().encode(vBytes);
    }

    /**
     * Method that decodes all log information from base64
     *
     * @param pTrackingRep - tracking data to decode
     * @param pCharset - character set to use
     * @return the tracking rep decoded
     */
    public static TrackingRepresentation decodeDataFromBase64 (final TrackingRepresentation pTrackingRep,
            final CharsetsEnum pCharset) {

        // Every object along this chain must be non-null.
        List<LogRepresentation> vLogs =
                pTrackingRep.getConnectedDeviceTracking().getExecutionInfo().getLogs().getLogs();

        for (LogRepresentation vlog : vLogs) {
            String vData = vlog.getData();
            // Logs with null data are left unchanged.
            if (vData != null) {
                vlog.setData(decodeDataFromBase64(vlog.getData(), pCharset));
            }
        }
        // The logs were already changed in place, so this stores the same list back.
        pTrackingRep.getConnectedDeviceTracking().getExecutionInfo().getLogs().setLogs(vLogs);

        return pTrackingRep;
    }

    /**
     * Method that handles the decoding of data
     *
     * @param pData
     *            the data to decode
     * @param pCharset
     *            character set to be used
     */
    public static String decodeDataFromBase64(String pData, CharsetsEnum pCharset) {

        // Empty input returns "" without calling the decoder. Text that is not valid base64 makes
        // Guava throw IllegalArgumentException.
        if (!pData.isEmpty()) {
            byte [] vBytes = BaseEncoding.base64().decode(pData);
            return new String(vBytes, pCharset.getCharset());
        }
        return "";
    }
}
