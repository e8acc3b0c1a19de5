/*
 * Finds the PAC script URL over DHCP. It broadcasts a DHCPINFORM request asking for the WPAD
 * option and waits for a reply carrying the same transaction id. getScriptURL drives
 * getURLinternal, which builds and sends the request and then filters replies. handleOptions
 * parses the options area of a matching reply. Parsing the main options sets the two overload
 * flags, and these flags decide whether the file and sname fields are parsed as extra options. The
 * result is null when nothing is found, and an empty string when the local host address is not
 * IPv4.
 */
package com.velnenor.swup.network.proxy.win32;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Random;

/**
 * Implement WPADv2 DHCP resolution for getting the URL of the PAC script.
 */
final class DHCP {
    private static final int READ_3 = 3;
    private static final int OPTIONS_BUFFER_SIZE = 2000;
    private static final int BYTES_16 = 16;
    private static final int BYTES_4 = 4;
    private static final int BYTES_2 = 2;
    private static final int HTYPE_HLEN_HOPS = 3;
    private static final int MAX_RECEIVE_ATTEMPTS = 100;
    private static final int RECEIVE_TIMEOUT_MILLIS = 5000;
    private static final int DHCP_CLIENT_PORT = 68;
    private static final int DHCP_SERVER_PORT = 67;
    private static final int END_OPTION = 255;
    private static final int CONVERT_TO_SIGNED = 256;
    private static final int WPAD = 252;
    private static final int PARAM_REQUEST_LIST = 55;
    private static final int DHCPINFORM = 8;
    private static final int TYPE_DHCPINFORM = 53;
    private static final int FILE_FIELD_LENGTH = 128;
    private static final int SNAME_LENGTH = 64;
    private static final int LEN_16 = 16;
    private static final int RETRIES = 1;
    private static final int PACKET_SIZE = 1500;
    private static final int DHCP_MAGIC_COOKIE = 1669485411;
    private static final byte OPTION_END = (byte)END_OPTION;
    private static final byte OPTION_WPAD = (byte) WPAD;
    private static final byte OPTION_OPTION_OVERLOAD = (byte) 52;

    /**
     * Set by an option-overload option seen in handleOptions. The flags are read after the main
     * options of a reply have been parsed.
     */
    private boolean aFileFieldContainsOptions;
    private boolean aSnameFieldContainsOptions;

    private final Random aRandom = new Random();

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    String getScriptURL() throws IOException {
        String vWpadUrl = null;
        // With RETRIES at 1 this makes a single attempt, and any non-null result ends the loop,
        // including the empty string returned for a non-IPv4 host.
        for (int vRetry = 1; vWpadUrl == null && vRetry <= RETRIES; vRetry++) {
            vWpadUrl = getURLinternal();
        }
        return vWpadUrl;
    }

    private String getURLinternal() throws IOException {
        byte[] vReceiveBuffer;
        int vRetry;
        // A random transaction id; replies whose xid differs are ignored as meant for another
        // client.
        int vXid = aRandom.nextInt();
        // build message
        ByteArrayOutputStream vByteOutput = new ByteArrayOutputStream();
        DataOutputStream vOutput = new DataOutputStream(vByteOutput);

        // op
        vOutput.writeByte(1);
        // htype
        vOutput.writeByte(0);
        // hlen
        vOutput.writeByte(BYTES_16);
        // hops
        vOutput.writeByte(0);
        // xid
        vOutput.writeInt(vXid);
        // secs
        vOutput.writeShort(0);
        // flags
        vOutput.writeShort(0);
        // The ciaddr field must hold exactly four bytes, so only an IPv4 local address can fill
        // it; any other address ends the attempt with an empty string.
        InetAddress local = InetAddress.getLocalHost();
        if (local instanceof Inet4Address) {
            // ciaddr
            vOutput.write(local.getAddress());
        } else {
            return "";
        }
        // yiaddr
        vOutput.writeInt(0);
        // siaddr
        vOutput.writeInt(0);
        // giaddr
        vOutput.writeInt(0);
        // chaddr
        vOutput.write(new byte[BYTES_16]);
        // sname
        vOutput.write(new byte[SNAME_LENGTH]);
        // file
        vOutput.write(new byte[FILE_FIELD_LENGTH]);

        // DHCP magic cookie
        vOutput.writeInt(DHCP_MAGIC_COOKIE);

        // WPADv2 + DHCPINFORM options
        // DHCP message type option
        vOutput.writeByte(TYPE_DHCPINFORM);
        vOutput.writeByte(1); // length
        vOutput.writeByte(DHCPINFORM);

        // Parameter request list option
        vOutput.writeByte(PARAM_REQUEST_LIST);
        // The list holds a single code, so its length byte is 1.
        vOutput.writeByte(1);
        vOutput.writeByte(OPTION_WPAD);

        vOutput.writeByte(OPTION_END);

        byte[] vSendBuffer = vByteOutput.toByteArray();
        // Sent to the limited broadcast address on the server port, since no server address is
        // known.
        DatagramPacket vSendPacket = new DatagramPacket(vSendBuffer, vSendBuffer.length, InetAddress
                .getByName("255.255.255.255"), DHCP_SERVER_PORT);
        DatagramSocket vSocket = null;
        try {
            // Binding the fixed client port fails with BindException when another process holds
            // it; that case is logged and yields null.
            vSocket = new DatagramSocket(DHCP_CLIENT_PORT);
            vSocket.send(vSendPacket);
            vReceiveBuffer = new byte[PACKET_SIZE];
            DatagramPacket vReceivedPacket = new DatagramPacket(vReceiveBuffer, PACKET_SIZE);
            // Each receive waits at most five seconds. A timeout on any of the up to 100 receives
            // ends the whole attempt with null, even after packets that were skipped.
            vSocket.setSoTimeout(RECEIVE_TIMEOUT_MILLIS);
            for (vRetry = 1; vRetry <= MAX_RECEIVE_ATTEMPTS; vRetry++) {
                vSocket.receive(vReceivedPacket);
                final DataInputStream vInput = new DataInputStream(new ByteArrayInputStream(vReceiveBuffer));
                int vOp = vInput.readByte();
                // Only boot replies, op 2, are considered; requests seen on the port are skipped.
                if (vOp != 2) { // not bootreply
                    continue;
                }
                vInput.skipBytes(HTYPE_HLEN_HOPS);
                int vReceivedXid = vInput.readInt();

                if (vReceivedXid != vXid) { // not for us
                    continue;
                }

                // Skips secs and flags (2 + 2), ciaddr, yiaddr, siaddr and giaddr (4 × 4) and
                // chaddr (16), 36 bytes in all. Together with the 8 bytes already read, this puts
                // the stream at offset 44, where sname begins.
                vInput.skipBytes(BYTES_2 + BYTES_2 + BYTES_4 + BYTES_4 + BYTES_4 + BYTES_4 + BYTES_16);
                byte[] vSnameBuffer = new byte[SNAME_LENGTH];
                vInput.read(vSnameBuffer);
                byte[] vFileBuffer = new byte[FILE_FIELD_LENGTH];
                vInput.read(vFileBuffer);
                int vMagicCookie = vInput.readInt();

                // A matching reply without the cookie stops the search at once rather than waiting
                // for another packet.
                if (vMagicCookie != DHCP_MAGIC_COOKIE) {
                    return null;
                }

                byte[] vOptionsBuffer = new byte[OPTIONS_BUFFER_SIZE];
                // Options start at offset 240, so this reads the remaining 1260 bytes of the
                // 1500-byte receive buffer.
                int vOptionsBufferLength = vInput.read(vOptionsBuffer);
                String vProxyURL = handleOptions(vOptionsBuffer, vOptionsBufferLength);
                // The main options must be parsed first, because that pass sets the overload flags
                // checked here; file is tried before sname.
                if (vProxyURL == null && aFileFieldContainsOptions) {
                    vProxyURL = handleOptions(vFileBuffer, FILE_FIELD_LENGTH);
                }
                if (vProxyURL == null && aSnameFieldContainsOptions) {
                    vProxyURL = handleOptions(vSnameBuffer, SNAME_LENGTH);
                }
                // The first reply that passes the op, xid and cookie checks decides the result,
                // even when no WPAD option is in it.
                return vProxyURL;
            }
        } catch (BindException pException) {
            aLogger.info("Port is already used. " + pException.getMessage());
            aLogger.trace(pException);
            return null;
        } catch (SocketTimeoutException pSocketTimeoutException) {
            aLogger.debug("Ignoring socket timeout exception, this is not an error");
            aLogger.trace(pSocketTimeoutException);
            return null;
        } finally {
            // Runs on every exit path, including the IOException thrown by an option buffer that
            // ends without an end marker.
            if (vSocket != null) {
                vSocket.disconnect();
                vSocket.close();
            }
        }
        // Reached only when all 100 receives got packets that were not replies to this request.
        return null;
    }

    /**
     * Walks code/length/value options until the end code or the WPAD option. It returns the WPAD
     * text, or null on the end code or a malformed overload option. A buffer that ends without
     * either throws EOFException out of readByte.
     */
    private String handleOptions(byte[] pBuffer, int pLength) throws IOException {

        DataInputStream vInput = new DataInputStream(new ByteArrayInputStream(pBuffer, 0, pLength));

        try {
            while (true) {
                byte vOption = vInput.readByte();
                if (vOption == OPTION_END) {
                    return null;
                }
                // The length is read unsigned, so values 128 to 255 are not treated as negative.
                int vOptionLength = vInput.readUnsignedByte();
                if (vOption == OPTION_WPAD) {
                    byte[] vBuffer = new byte[vOptionLength];
                    vInput.read(vBuffer);

                    int vFirstZero;

                    // The value is cut at the first zero byte; for example, bytes for "abc"
                    // followed by 0 and padding give the 3-character string "abc".
                    for (vFirstZero = 0; vFirstZero < vBuffer.length && vBuffer[vFirstZero] != 0; vFirstZero++) {
                        // empty
                    }

                    // Decoded with the platform default charset.
                    return new String(vBuffer, 0, vFirstZero);

                } else if (vOption == OPTION_OPTION_OVERLOAD) {
                    // An overload option must carry exactly one byte; any other length abandons
                    // parsing with null.
                    if (vOptionLength != 1) {
                        return null;
                    }

                    int vOverload = vInput.readUnsignedByte();

                    // Overload value 1 marks the file field, 2 marks the sname field, and 3 marks
                    // both.
                    aFileFieldContainsOptions = (vOverload == 1 || vOverload == HTYPE_HLEN_HOPS);
                    aSnameFieldContainsOptions = (vOverload == 2 || vOverload == HTYPE_HLEN_HOPS);

                } else {
                    vInput.skipBytes(vOptionLength);
                }
            }
        } finally {
            vInput.close();
        }

    }
}
