package com.velnenor.cs.device.io.s1;

/**
 * The S1 layer of a device's channel, attached to its
 * {@link com.velnenor.cs.ma.fc.device.channel.GenericChannel} as sub-channel: the transport, how
 * much data one transfer may carry, and the version answer once read.
 */
public class S1Channel {

    private final S1Transport aTransport;
    private volatile int aBufferSize = S1Constants.DEFAULT_USB_BUFFER_SIZE;
    private volatile byte[] aVersionResponse;

    /**
     * @param pTransport the bulk channel to the phone
     */
    public S1Channel(S1Transport pTransport) {
        aTransport = pTransport;
    }

    /**
     * @return the bulk channel to the phone
     */
    public S1Transport getTransport() {
        return aTransport;
    }

    /**
     * @return the most payload bytes one data transfer carries
     */
    public int getBufferSize() {
        return aBufferSize;
    }

    /**
     * @param pBufferSize the most payload bytes one data transfer carries
     */
    public void setBufferSize(int pBufferSize) {
        aBufferSize = pBufferSize;
    }

    byte[] getVersionResponse() {
        return aVersionResponse;
    }

    void setVersionResponse(byte[] pVersionResponse) {
        aVersionResponse = pVersionResponse;
    }
}
