package com.velnenor.swup.servicelog.api;

import java.io.InputStream;

/**
 * Reads a {@link ServiceLog} back from the form a {@link ServiceLogWriter} wrote.
 */
public interface ServiceLogReader {

    /**
     * Reads a service log from the given source.
     *
     * @param pSource
     *            the stream to read from, must not be null
     * @return the log read
     * @throws ServiceLogReadException
     *             if the source cannot be read or is not in the expected format
     */
    ServiceLog read(InputStream pSource) throws ServiceLogReadException;
}
