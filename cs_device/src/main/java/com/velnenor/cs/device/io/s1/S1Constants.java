package com.velnenor.cs.device.io.s1;

import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.util.List;

/**
 * Constants of the S1 protocol: the USB ids of phones in S1 mode, the commands, and the trim area
 * (TA) units that the service logics read and write.
 */
public final class S1Constants {

    /** The VID/PIDs of phones in S1 mode. */
    public static final List<VidPid> S1_VIDPIDS = List.of(new VidPid(0x0FCE, 0xADDE));

    /** The name the protocol is registered under. */
    public static final String PROTOCOL_NAME = "PROTOCOL_S1";

    /** Payload bytes per data transfer until the service asks for the most. */
    public static final int DEFAULT_USB_BUFFER_SIZE = 0x10000;
    /** The most payload bytes per data transfer. */
    public static final int MAX_USB_BUFFER_SIZE = 0x80000;

    /** Asks for the loader's version answer: text of KEY="VALUE"; pairs. */
    public static final int CMD_GET_VERSION = 0x01;
    /** Starts (payload 1) or ends (0) a service session; writes are refused outside one. */
    public static final int CMD_CONFIGURE = 0x02;
    /** Opens the TA partition given by the payload's one byte. */
    public static final int CMD_OPEN_TA = 0x03;
    /** Closes the open TA partition. */
    public static final int CMD_CLOSE_TA = 0x04;
    /** Reads the TA unit given by the payload (4 bytes); the answer is its data. */
    public static final int CMD_READ_TA = 0x05;
    /** Writes the TA unit given by the first 4 payload bytes with the rest. */
    public static final int CMD_WRITE_TA = 0x06;
    /**
     * Announces an image: name length (2 bytes), partition name (UTF-8), image size (8 bytes),
     * then, unless header and payload are sent separately, the image's first bytes.
     */
    public static final int CMD_HEADER = 0x07;
    /** Carries the next bytes of the announced image. */
    public static final int CMD_DATA = 0x08;
    /** Ends the session and restarts the phone (payload 1) or turns it off (0). */
    public static final int CMD_SHUTDOWN = 0x09;

    private S1Constants() {
    }
}
