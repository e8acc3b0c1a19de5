/*
 * Stand-in for the USB bulk channel to a phone in S1 mode: not a real transport, made for this
 * project's tests and local runs on machines without phones.
 */
package com.velnenor.swup.stub.s1;

import static com.velnenor.cs.device.io.s1.S1Constants.CMD_CLOSE_TA;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_CONFIGURE;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_DATA;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_GET_VERSION;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_HEADER;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_OPEN_TA;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_READ_TA;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_SHUTDOWN;
import static com.velnenor.cs.device.io.s1.S1Constants.CMD_WRITE_TA;

import com.velnenor.cs.device.io.s1.S1Packet;
import com.velnenor.cs.device.io.s1.S1Transport;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * One phone in S1 mode, answering each request written to it (see the README for the folder and
 * the error codes). Its loader's version answer is the file version.txt, its TA units are the
 * files ta/&lt;partition&gt;/&lt;unit&gt;.bin, its partitions the files
 * partitions/&lt;name&gt;.img (only those can be flashed); shutting down writes the file power.
 */
public class VirtualS1Phone implements S1Transport {

    /** The phone does not know the command. */
    static final int ERROR_UNKNOWN_COMMAND = 1;
    /** A write came outside a service session. */
    static final int ERROR_NOT_IN_SESSION = 2;
    /** A TA unit was used with no (or no such) TA partition open. */
    static final int ERROR_TA_NOT_OPEN = 3;
    /** The TA unit does not exist. */
    static final int ERROR_NO_SUCH_UNIT = 4;
    /** The partition does not exist. */
    static final int ERROR_NO_SUCH_PARTITION = 5;
    /** The request's payload does not fit the command or the image announced. */
    static final int ERROR_BAD_DATA = 6;

    private final Path aFolder;
    private ByteBuffer aAnswer = ByteBuffer.allocate(0);
    private boolean aInSession;
    private Path aOpenTA;
    private OutputStream aImage;
    private long aImageRemaining;

    /**
     * @param pFolder the phone's folder
     */
    public VirtualS1Phone(Path pFolder) {
        aFolder = pFolder;
    }

    @Override
    public synchronized void write(byte[] pData) throws IOException {
        S1Packet vRequest = S1Packet.parse(pData);
        S1Packet vAnswer;
        try {
            vAnswer = new S1Packet(vRequest.getCommand(), 0, answer(vRequest.getCommand(), vRequest.getPayload()));
        } catch (Refusal pRefusal) {
            vAnswer = new S1Packet(vRequest.getCommand(), pRefusal.aCode,
                pRefusal.getMessage().getBytes(StandardCharsets.UTF_8));
        }
        aAnswer = ByteBuffer.wrap(vAnswer.toBytes());
    }

    @Override
    public synchronized byte[] read(int pMaxLength) throws IOException {
        if (!aAnswer.hasRemaining()) {
            throw new IOException("The virtual S1 phone has no answer to send");
        }
        byte[] vBytes = new byte[Math.min(pMaxLength, aAnswer.remaining())];
        aAnswer.get(vBytes);
        return vBytes;
    }

    @Override
    public synchronized void close() throws IOException {
        if (aImage != null) {
            aImage.close();
        }
    }

    private byte[] answer(int pCommand, byte[] pPayload) throws IOException, Refusal {
        ByteBuffer vPayload = ByteBuffer.wrap(pPayload);
        switch (pCommand) {
            case CMD_GET_VERSION:
                return Files.readAllBytes(aFolder.resolve("version.txt"));
            case CMD_CONFIGURE:
                aInSession = vPayload.get() == 1;
                return new byte[0];
            case CMD_OPEN_TA:
                aOpenTA = aFolder.resolve("ta").resolve(Integer.toString(vPayload.get()));
                if (!Files.isDirectory(aOpenTA)) {
                    aOpenTA = null;
                    throw new Refusal(ERROR_TA_NOT_OPEN, "No TA partition " + pPayload[0]);
                }
                return new byte[0];
            case CMD_CLOSE_TA:
                aOpenTA = null;
                return new byte[0];
            case CMD_READ_TA:
                return Files.readAllBytes(unit(vPayload.getInt(), true));
            case CMD_WRITE_TA:
                checkSession();
                Files.write(unit(vPayload.getInt(), false), Arrays.copyOfRange(pPayload, 4, pPayload.length));
                return new byte[0];
            case CMD_HEADER:
                checkSession();
                startImage(vPayload);
                return new byte[0];
            case CMD_DATA:
                if (aImage == null) {
                    throw new Refusal(ERROR_BAD_DATA, "No image announced");
                }
                writeImage(pPayload);
                return new byte[0];
            case CMD_SHUTDOWN:
                Files.writeString(aFolder.resolve("power"), pPayload[0] == 1 ? "restart" : "off");
                aInSession = false;
                return new byte[0];
            default:
                throw new Refusal(ERROR_UNKNOWN_COMMAND, "Unknown command " + pCommand);
        }
    }

    private void checkSession() throws Refusal {
        if (!aInSession) {
            throw new Refusal(ERROR_NOT_IN_SESSION, "Not in a service session");
        }
    }

    private Path unit(int pUnit, boolean pExisting) throws Refusal {
        if (aOpenTA == null) {
            throw new Refusal(ERROR_TA_NOT_OPEN, "No TA partition open");
        }
        Path vUnit = aOpenTA.resolve(pUnit + ".bin");
        if (pExisting && !Files.isRegularFile(vUnit)) {
            throw new Refusal(ERROR_NO_SUCH_UNIT, "No TA unit " + pUnit);
        }
        return vUnit;
    }

    private void startImage(ByteBuffer pHeader) throws IOException, Refusal {
        byte[] vName = new byte[pHeader.getShort()];
        pHeader.get(vName);
        String vPartition = new String(vName, StandardCharsets.UTF_8);
        Path vFile = aFolder.resolve("partitions").resolve(vPartition + ".img");
        if (!vPartition.matches("[A-Za-z0-9_.-]+") || !Files.isRegularFile(vFile)) {
            throw new Refusal(ERROR_NO_SUCH_PARTITION, "No partition " + vPartition);
        }
        aImageRemaining = pHeader.getLong();
        aImage = Files.newOutputStream(vFile);
        writeImage(Arrays.copyOfRange(pHeader.array(), pHeader.position(), pHeader.limit()));
    }

    private void writeImage(byte[] pData) throws IOException, Refusal {
        if (pData.length > aImageRemaining) {
            throw new Refusal(ERROR_BAD_DATA, "More data than announced");
        }
        aImage.write(pData);
        aImageRemaining -= pData.length;
        if (aImageRemaining == 0) {
            aImage.close();
            aImage = null;
        }
    }

    /**
     * The phone refuses a request: answered with the error code and the message.
     */
    private static final class Refusal extends Exception {

        private static final long serialVersionUID = 1L;
        private final int aCode;

        Refusal(int pCode, String pMessage) {
            super(pMessage);
            aCode = pCode;
        }
    }
}
