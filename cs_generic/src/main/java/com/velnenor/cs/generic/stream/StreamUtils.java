package com.velnenor.cs.generic.stream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for streams.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Closes a stream, ignoring null and any error on close.
     *
     * @param pCloseable
     *            the stream to close, may be null.
     */
    public static void closeQuietly(Closeable pCloseable) {
        if (pCloseable == null) {
            return;
        }
        try {
            pCloseable.close();
        } catch (IOException vEx) {
            // Nothing to do, the stream is given up anyway.
        }
    }

    /**
     * Copies all remaining bytes of an input stream to an output stream.
     *
     * @param pInput
     *            the stream to read until its end.
     * @param pOutput
     *            the stream to write to; flushed after the copy.
     * @param pBufferSize
     *            the size of the copy buffer in bytes.
     * @param pClose
     *            true to close both streams afterwards, also when the copy fails.
     * @throws IOException
     *             if reading or writing fails.
     */
    public static void inputToOutput(InputStream pInput, OutputStream pOutput, int pBufferSize,
            boolean pClose) throws IOException {
        try {
            byte[] vBuffer = new byte[pBufferSize];
            int vRead;
            while ((vRead = pInput.read(vBuffer)) != -1) {
                pOutput.write(vBuffer, 0, vRead);
            }
            pOutput.flush();
        } finally {
            if (pClose) {
                closeQuietly(pInput);
                closeQuietly(pOutput);
            }
        }
    }

    /**
     * Reads from a stream until the array is full or the stream ends.
     *
     * @param pInput
     *            the stream to read.
     * @param pArray
     *            the array to fill from its start.
     * @return the number of bytes read; less than the array length only at the end of the stream,
     *         0 when the stream had already ended.
     * @throws IOException
     *             if reading fails.
     */
    public static int fillArray(InputStream pInput, byte[] pArray) throws IOException {
        int vTotal = 0;
        while (vTotal < pArray.length) {
            int vRead = pInput.read(pArray, vTotal, pArray.length - vTotal);
            if (vRead == -1) {
                break;
            }
            vTotal += vRead;
        }
        return vTotal;
    }
}
