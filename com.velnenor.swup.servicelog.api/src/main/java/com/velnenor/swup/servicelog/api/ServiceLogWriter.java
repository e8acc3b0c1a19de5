package com.velnenor.swup.servicelog.api;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a {@link ServiceLog} to a stream, and creates the file it is to be written to.
 */
public interface ServiceLogWriter {

    /**
     * Creates, if it does not exist yet, the file the given log is to be written to.
     *
     * @param pLog
     *            the log to be written
     * @param pPath
     *            the path of the file or of its directory, as the implementation defines
     * @return the file
     * @throws IOException
     *             if the file cannot be created
     */
    File createFile(ServiceLog pLog, String pPath) throws IOException;

    /**
     * Writes the given log to the given stream.
     *
     * @param pLog
     *            the log to write, must not be null
     * @param pDestination
     *            the stream to write to, must not be null
     * @throws IOException
     *             if writing fails
     */
    void write(ServiceLog pLog, OutputStream pDestination) throws IOException;
}
