package com.velnenor.cs.device.io.s1;

import java.io.Closeable;
import java.io.IOException;

/**
 * The bulk channel to a phone in S1 mode: what {@link S1Protocol} writes its requests to and reads
 * the answers from. Each {@link #write} is one bulk transfer out; {@link #read} is one bulk
 * transfer in, which may hold less than a whole message.
 */
public interface S1Transport extends Closeable {

    /**
     * @param pData the bytes of one transfer to the phone
     * @throws IOException if the transfer failed
     */
    void write(byte[] pData) throws IOException;

    /**
     * Waits for the phone's next transfer.
     *
     * @param pMaxLength the most bytes to take
     * @return between 1 and pMaxLength bytes
     * @throws IOException if the transfer failed or the phone is gone
     */
    byte[] read(int pMaxLength) throws IOException;
}
