package com.velnenor.cs.device.io.s1;

import static com.velnenor.cs.device.io.s1.S1Constants.CMD_CLOSE_TA;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_CONFIGURE;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_DATA;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_GET_VERSION;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_HEADER;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_OPEN_TA;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_READ_TA;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_SHUTDOWN;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_WRITE_TA;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The S1 protocol: commands to a phone in S1 mode and its answers (see {@link S1Packet} and
 * {@link S1Constants}), over the {@link S1Channel} attached to the device's channel. One instance
 * serves every phone; it is registered as OSGi service under {@link S1Constants#PROTOCOL_NAME}.
 */
public class S1Protocol {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final Pattern VERSION_PAIR = Pattern.compile("([A-Za-z0-9_]+)=\"([^\"]*)\"");

    /** Per thread: each phone's service runs on a thread of its own, and its setting is its own. */
    private final ThreadLocal<Boolean> aSeparateHeaderAndPayload = ThreadLocal.withInitial(() -> false);

    /**
     * @param pChannel the device's channel
     * @return the loader's version answer, asked of the phone only the first time
     * @throws IOException if the phone could not be asked
     */
    public byte[] getCachedVersionResponseBytes(GenericChannel pChannel) throws IOException {
        S1Channel vChannel = getS1Channel(pChannel);
        if (vChannel.getVersionResponse() == null) {
            vChannel.setVersionResponse(exchange(vChannel, CMD_GET_VERSION, new byte[0]));
        }
        return vChannel.getVersionResponse().clone();
    }

    /**
     * @param pChannel the device's channel
     * @return the KEY="VALUE" pairs of the loader's version answer, in their order
     * @throws IOException if the phone could not be asked
     */
    public Map<String, String> getVersionValues(GenericChannel pChannel) throws IOException {
        Map<String, String> vValues = new LinkedHashMap<>();
        Matcher vMatcher = VERSION_PAIR.matcher(
            new String(getCachedVersionResponseBytes(pChannel), StandardCharsets.US_ASCII));
        while (vMatcher.find()) {
            vValues.put(vMatcher.group(1), vMatcher.group(2));
        }
        return vValues;
    }

    /**
     * Sets how images are sent from now on, by the service run of the calling thread.
     *
     * @param pSendSeparated true to send an image's header alone, then its data; false to send
     *            the first data with the header
     */
    public void setSeparateHeaderAndPayload(boolean pSendSeparated) {
        aSeparateHeaderAndPayload.set(pSendSeparated);
    }

    /**
     * @param pChannel the device's channel
     * @param pStart true to start a service session, in which the phone takes writes; false to
     *            end it
     * @throws IOException if the phone refused or could not be reached
     */
    public void configure(GenericChannel pChannel, boolean pStart) throws IOException {
        exchange(getS1Channel(pChannel), CMD_CONFIGURE, new byte[] {(byte) (pStart ? 1 : 0)});
    }

    /**
     * @param pChannel the device's channel
     * @param pPartition the TA partition to open
     * @throws IOException if the phone refused or could not be reached
     */
    public void openTA(GenericChannel pChannel, int pPartition) throws IOException {
        exchange(getS1Channel(pChannel), CMD_OPEN_TA, new byte[] {(byte) pPartition});
    }

    /**
     * @param pChannel the device's channel
     * @throws IOException if the phone refused or could not be reached
     */
    public void closeTA(GenericChannel pChannel) throws IOException {
        exchange(getS1Channel(pChannel), CMD_CLOSE_TA, new byte[0]);
    }

    /**
     * @param pChannel the device's channel
     * @param pUnit a unit of the open TA partition
     * @return its data
     * @throws IOException if the phone refused (e.g. no such unit) or could not be reached
     */
    public byte[] readTA(GenericChannel pChannel, int pUnit) throws IOException {
        return exchange(getS1Channel(pChannel), CMD_READ_TA, ByteBuffer.allocate(4).putInt(pUnit).array());
    }

    /**
     * @param pChannel the device's channel
     * @param pUnit a unit of the open TA partition
     * @param pData its new data
     * @throws IOException if the phone refused or could not be reached
     */
    public void writeTA(GenericChannel pChannel, int pUnit, byte[] pData) throws IOException {
        exchange(getS1Channel(pChannel), CMD_WRITE_TA,
            ByteBuffer.allocate(4 + pData.length).putInt(pUnit).put(pData).array());
    }

    /**
     * Writes an image to a partition of the phone, in transfers of the channel's buffer size.
     *
     * @param pChannel the device's channel
     * @param pPartition the partition's name
     * @param pSize the image's size in bytes
     * @param pData the image, read to its end
     * @throws IOException if the phone refused or could not be reached, or the image not read
     */
    public void sendImage(GenericChannel pChannel, String pPartition, long pSize, InputStream pData)
        throws IOException {
        S1Channel vChannel = getS1Channel(pChannel);
        aLogger.debug("Sending image " + pPartition + " (" + pSize + " bytes)");
        byte[] vName = pPartition.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream vHeader = new ByteArrayOutputStream();
        vHeader.write(ByteBuffer.allocate(2 + vName.length + 8).putShort((short) vName.length).put(vName)
            .putLong(pSize).array());
        if (!aSeparateHeaderAndPayload.get()) {
            vHeader.write(pData.readNBytes(vChannel.getBufferSize()));
        }
        exchange(vChannel, CMD_HEADER, vHeader.toByteArray());
        byte[] vChunk = pData.readNBytes(vChannel.getBufferSize());
        while (vChunk.length > 0) {
            exchange(vChannel, CMD_DATA, vChunk);
            vChunk = pData.readNBytes(vChannel.getBufferSize());
        }
    }

    /**
     * Ends the S1 session.
     *
     * @param pChannel the device's channel
     * @param pRestart true to restart the phone, false to turn it off
     * @throws IOException if the phone refused or could not be reached
     */
    public void shutdown(GenericChannel pChannel, boolean pRestart) throws IOException {
        exchange(getS1Channel(pChannel), CMD_SHUTDOWN, new byte[] {(byte) (pRestart ? 1 : 0)});
    }

    private static S1Channel getS1Channel(GenericChannel pChannel) throws ProtocolException {
        S1Channel vChannel = pChannel.getSubChannel(S1Channel.class);
        if (vChannel == null) {
            throw new ProtocolException("No S1 channel to the device");
        }
        return vChannel;
    }

    /**
     * Sends one request and takes its answer.
     *
     * @return the answer's payload
     * @throws RemoteErrorException if the phone answered with an error
     */
    private static byte[] exchange(S1Channel pChannel, int pCommand, byte[] pPayload) throws IOException {
        S1Packet vAnswer;
        synchronized (pChannel) {
            S1Transport vTransport = pChannel.getTransport();
            vTransport.write(new S1Packet(pCommand, 0, pPayload).toBytes());
            byte[] vHeader = readFully(vTransport, S1Packet.HEADER_LENGTH);
            byte[] vRest = readFully(vTransport, S1Packet.remainingLength(vHeader));
            vAnswer = S1Packet.parse(ByteBuffer.allocate(vHeader.length + vRest.length).put(vHeader)
                .put(vRest).array());
        }
        if (vAnswer.getCommand() != pCommand) {
            throw new ProtocolException("S1 answer to command " + vAnswer.getCommand() + " for command " + pCommand);
        }
        if (vAnswer.getStatus() != 0) {
            throw new RemoteErrorException("S1 command " + pCommand + " refused with error " + vAnswer.getStatus()
                + ": " + new String(vAnswer.getPayload(), StandardCharsets.UTF_8));
        }
        return vAnswer.getPayload();
    }

    private static byte[] readFully(S1Transport pTransport, int pLength) throws IOException {
        ByteBuffer vBuffer = ByteBuffer.allocate(pLength);
        while (vBuffer.hasRemaining()) {
            vBuffer.put(pTransport.read(vBuffer.remaining()));
        }
        return vBuffer.array();
    }
}
