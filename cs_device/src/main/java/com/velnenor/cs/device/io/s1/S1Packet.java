package com.velnenor.cs.device.io.s1;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * One S1 message, the same both ways: command (1 byte), status (1 byte: 0 in requests and in
 * answers that succeeded, else the device's error code), payload length (4 bytes, big endian),
 * payload, and the CRC-32 of everything before it (4 bytes, big endian). An answer repeats the
 * command of its request.
 */
public final class S1Packet {

    /** The bytes before the payload. */
    public static final int HEADER_LENGTH = 6;
    /** The bytes after the payload. */
    public static final int TRAILER_LENGTH = 4;

    private final int aCommand;
    private final int aStatus;
    private final byte[] aPayload;

    /**
     * @param pCommand the command, 0 to 255
     * @param pStatus 0, or the device's error code, 1 to 255
     * @param pPayload the payload
     */
    public S1Packet(int pCommand, int pStatus, byte[] pPayload) {
        aCommand = pCommand;
        aStatus = pStatus;
        aPayload = pPayload;
    }

    /**
     * @return the command
     */
    public int getCommand() {
        return aCommand;
    }

    /**
     * @return 0, or the device's error code
     */
    public int getStatus() {
        return aStatus;
    }

    /**
     * @return the payload
     */
    public byte[] getPayload() {
        return aPayload;
    }

    /**
     * @return the message as sent
     */
    public byte[] toBytes() {
        ByteBuffer vBuffer = ByteBuffer.allocate(HEADER_LENGTH + aPayload.length + TRAILER_LENGTH);
        vBuffer.put((byte) aCommand).put((byte) aStatus).putInt(aPayload.length).put(aPayload);
        vBuffer.putInt(crc(vBuffer.array(), vBuffer.position()));
        return vBuffer.array();
    }

    /**
     * @param pHeader the first {@link #HEADER_LENGTH} bytes of a message
     * @return how many bytes of payload and trailer follow them
     * @throws ProtocolException if the length is negative
     */
    public static int remainingLength(byte[] pHeader) throws ProtocolException {
        int vLength = ByteBuffer.wrap(pHeader, 2, 4).getInt();
        if (vLength < 0) {
            throw new ProtocolException("S1 message length " + vLength);
        }
        return vLength + TRAILER_LENGTH;
    }

    /**
     * @param pMessage one whole message
     * @return the message read
     * @throws ProtocolException if its length or checksum is wrong
     */
    public static S1Packet parse(byte[] pMessage) throws ProtocolException {
        if (pMessage.length < HEADER_LENGTH + TRAILER_LENGTH
            || remainingLength(pMessage) != pMessage.length - HEADER_LENGTH) {
            throw new ProtocolException("S1 message of wrong length: " + pMessage.length + " bytes");
        }
        int vEnd = pMessage.length - TRAILER_LENGTH;
        if (ByteBuffer.wrap(pMessage, vEnd, TRAILER_LENGTH).getInt() != crc(pMessage, vEnd)) {
            throw new ProtocolException("S1 message with wrong checksum");
        }
        return new S1Packet(pMessage[0] & 0xFF, pMessage[1] & 0xFF,
            Arrays.copyOfRange(pMessage, HEADER_LENGTH, vEnd));
    }

    private static int crc(byte[] pBytes, int pLength) {
        CRC32 vCrc = new CRC32();
        vCrc.update(pBytes, 0, pLength);
        return (int) vCrc.getValue();
    }
}
