/*
 * Wraps one native FxTool session handle and turns each device operation (loader transfer, boot
 * and system info, TA units, flash programming and streaming, authentication) into a call on
 * FxToolExported, converting failure returns into typed IOExceptions. Every public method is
 * synchronized, and most first pass checkValidHandleAndNotStreaming, so nothing runs after close
 * sets the handle to -1, or while a stream opened by openStream has not yet been closed by
 * closeStream. Failures go through readErrorAndThrowException, which reads the native error code,
 * stores loader logs for getLoaderLogs and picks the exception type. Boot info is fetched once and
 * cached, both raw and as a tag/value map, while system info is fetched again whenever refresh is
 * requested.
 */
package com.velnenor.swup.client.fxtool.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.client.api.exception.InvalidFxToolSessionException;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.sun.jna.Callback;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Mutable state is read and written only inside synchronized methods or in private helpers called
 * from them, so each native call on the handle runs alone.
 */
class FxToolSessionImpl implements FxToolSession {

    // These values represent values returned from FXT usually indicating success
    // or failure of some operation.
    private static final int FXTOOL_INVALID_HANDLE = -1;

    /**
     * Checks against this value treat any other return as success, while close, shutdown,
     * openStream, writeStream, closeStream and synch compare against FXTOOL_SUCCESS and so reject
     * every value other than 1.
     */
    private static final int FXTOOL_FAILURE = 0;

    private static final int FXTOOL_SUCCESS = 1;

    // Parameter used to request the loader logs
    private static final String LOADER_LOGS = "TYPE=\"LOG\";";

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Raw boot info text, set together with aBootInfo by getBootInfoInternal and never cleared, so
     * the device is asked only until one read succeeds.
     */
    private Optional<String> aRawBootInfo = Optional.empty();

    /**
     * Raw system info text, replaced on each read that a refresh request or an empty cache
     * triggers.
     */
    private Optional<String> aRawSystemInfo = Optional.empty();

    /**
     * Tag to value map parsed from aRawBootInfo, with values still quoted; getBootInfoInternal
     * tests its presence to skip the device call.
     */
    private Optional<Map<String, String>> aBootInfo = Optional.empty();

    private Optional<Map<String, String>> aSystemInfo = Optional.empty();

    /**
     * Loader log text from the last error report whose log request succeeded; a failed later
     * request leaves the earlier text in place.
     */
    private Optional<String> aLoaderLogs = Optional.empty();

    //Buffer size should be 1 MB
    private static final int GENERAL_BUFFER_SIZE = 1024 * 1024;

    /**
     * Size of each chunk handed to FXT_Flash_WriteStream; an input stream is sent in as many
     * chunks as it takes to drain it.
     */
    private static final int STREAM_BUFFER_SIZE = 1024 * 1024;

    // Buffer size used when writing an empty TA unit
    private static final int WRITE_TA_LOADER_COMMAND_MAX_SIZE = 128 * 1024;

    // Baudrate used when transferring the loader
    private static final String BAUDRATE = "921600";

    /**
     * Authentication data length that initAuthentication takes to mean the device does not support
     * the requested protocol.
     */
    private static final int DEVICE_DOESNT_SUPPORT_INIT_AUTH = 0;

    /**
     * Native session handle; close sets it to FXTOOL_INVALID_HANDLE, after which every guarded
     * method throws InvalidFxToolSessionException.
     */
    private int aFxToolHandle;

    /**
     * True from openStream until closeStream; while it is set, checkValidHandleAndNotStreaming
     * rejects every guarded operation, including the error-code read.
     */
    private boolean aIsStreaming = false;

    /**
     * Held so the JNA callback object stays reachable while native code may call it; close drops
     * it only after the handle has been released.
     */
    private Callback aLineLoggerCallback;

    // Public methods
    // ----------------------------------------------------------------------------------
    FxToolSessionImpl(int pFxToolHandle, Callback pLineLoggerCallback) {
        super();
        // The handle is taken as already opened and is not checked here, so a handle of -1 gives a
        // session on which every guarded call fails at once.
        aFxToolHandle = pFxToolHandle;
        aLineLoggerCallback = pLineLoggerCallback;
    }

    @Override
    public synchronized int getHandle() {
        return aFxToolHandle;
    }

    @Override
    public synchronized String getBootInfo() throws IOException{
        // Check if we have retrieved the info earlier
        if (!aRawBootInfo.isPresent()) {
            // Fills both the raw text and the parsed map, and throws on every failure path, so the
            // get() below always finds a value.
            getBootInfoInternal();
        }
        return aRawBootInfo.get();
    }

    @Override
    public synchronized Optional<String> getBootIdentifierValue(BootIdentifier bootIdentifier)
            throws IOException {
        // The identifier is mapped to its tag name, looked up in the cached map and stripped of
        // its quotes; a missing tag gives an empty Optional because removeQuotes passes null
        // through.
        return Optional.ofNullable(removeQuotes(getBootInfoInternal().get()
                .get(FxToolTypeMapper.getInstance().getBootIdentifierName(bootIdentifier))));
    }

    @Override
    public synchronized String getSystemInfo(boolean refresh) throws IOException {
        // Check if we have retrieved the info earlier
        if (!aRawSystemInfo.isPresent() || refresh) {
            // With refresh set, the device is read again even when text is already cached.
            getSystemInfoInternal(refresh);
        }
        return aRawSystemInfo.get();
    }

    @Override
    public synchronized Optional<String> getSystemIdentifierValue(SystemIdentifier systemIdentifier, boolean refresh) throws IOException {
        // With refresh false, the map from an earlier read is reused, so the value may predate
        // later device changes.
        return Optional.ofNullable(removeQuotes(getSystemInfoInternal(refresh).get()
                .get(FxToolTypeMapper.getInstance().getSystemIdentifierName(systemIdentifier))));
    }

    @Override
    public synchronized void setLoaderConfig(byte[] loaderConfig) throws IOException {
        checkValidHandleAndNotStreaming("setLoaderConfig");

        // The whole configuration array and its length go to the loader in one call.
        int result = FxToolExported.FXT_Loader_SetLoaderConfiguration(loaderConfig,
                loaderConfig.length,
                aFxToolHandle);

        if (result == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could not set loader configuration");
        }
    }

    @Override
    public synchronized String transferLoader(String filePathAndName, LoaderType loaderType) throws IOException {
        String resultDetails = "";
        checkValidHandleAndNotStreaming("transferLoader");

        // Receives the loader's reply text, which is read back below as a NUL-terminated string.
        Memory buffer = new Memory(GENERAL_BUFFER_SIZE);

        // The loader file is sent and started at the fixed BAUDRATE, with the loader type mapped
        // to its native integral value.
        int result = FxToolExported.FXT_Loader_DownloadAndExecuteWithTypeFromFileW(filePathAndName,
                FxToolTypeMapper.getInstance().getLoaderIntegral(loaderType),
                BAUDRATE,
                buffer,
                GENERAL_BUFFER_SIZE,
                aFxToolHandle);
        if (result == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could not transfer loader");
        }

        // The separate header/payload packet setting is applied only after the loader is running,
        // because a failed transfer has already thrown above.
        result = FxToolExported.FXT_Setting_Set("S1_PKT_SEPARATE_HDR_PAYLOAD=true",
                aFxToolHandle);
        if (result == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could not set separate header and payload");
        }

        resultDetails = buffer.getString(0);

        return resultDetails;
    }

    @Override
    public synchronized byte[] dumpFlashToBuffer(String paramString, int bufferSize)
            throws IOException {
        checkValidHandleAndNotStreaming("dumpFlashToBuffer");

        // The caller's bufferSize caps how much may be written; the size cell starts at that
        // capacity and is read back after the call as the number of bytes to copy.
        Memory buffer = new Memory(bufferSize);
        Memory bufferSizeBuffer = new Memory(64);
        bufferSizeBuffer.setLong(0, bufferSize);

        int result = FxToolExported.FXT_Flash_DumpFlashToBufferWithParameters(buffer,
                bufferSizeBuffer,
                paramString,
                aFxToolHandle);
        if (result == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could not dump flash to buffer");
        }

        // Copying only the reported count keeps the unused tail of the native buffer out of the
        // result, e.g. a 64 KB buffer with 4096 reported yields a 4096-byte array.
        return buffer.getByteArray(0, bufferSizeBuffer.getInt(0));
    }

    @Override
    public synchronized List<String> getPartitionInfoData(byte version) throws IOException {
        checkValidHandleAndNotStreaming("getPartitionInfoData");

        Memory buffer = new Memory(GENERAL_BUFFER_SIZE);
        Memory bufferSizeBuffer = new Memory(32);
        // The size cell goes in as the 1 MB capacity and comes back holding the length of the
        // reply.
        bufferSizeBuffer.setInt(0, GENERAL_BUFFER_SIZE);

        int result = FxToolExported.FXT_FS_GetPartitionInfoData(buffer,
                bufferSizeBuffer,
                version,
                aFxToolHandle);
        if (result == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could not get partition info data");
        }

        // The version argument only shapes the request; parsing uses the version written in the
        // reply's own header.
        return parsePartitionInfo(buffer.getByteArray(0, bufferSizeBuffer.getInt(0)));
    }

    /**
     * Reads a little-endian header of version (bytes 0-3) and entry count (bytes 4-7), then one
     * 72-byte UTF-16LE name per entry; only version 5 is understood, and any other version throws
     * ProtocolException.
     */
    private List<String> parsePartitionInfo(byte[] partitionInfo) throws ProtocolException {
        List<String> results = new ArrayList<>();

        // Both header fields are four-byte little-endian integers, which is why the two constants
        // share the same width.
        final int LONG_LENGTH = 4;
        final int INT_LENGTH = 4;
        // Each version 5 entry is a 56-byte id followed by a 72-byte name, 128 bytes in all.
        final int PARVS51_ENTRY_ID_LENGTH = 56;
        final int PARVS51_SEPARATOR_ENTRY_ID_LENGTH = 72;

        int partitionInfoDataStart = LONG_LENGTH + INT_LENGTH;

        int versionIndex = 0;
        int version = ByteBuffer.wrap(partitionInfo, versionIndex, LONG_LENGTH)
                .order(ByteOrder.LITTLE_ENDIAN).getInt();
        int countIndex = INT_LENGTH;
        // The view starts at byte 4 and getInt reads its first four bytes, which hold the entry
        // count.
        int count = ByteBuffer.wrap(partitionInfo, countIndex, partitionInfoDataStart)
                .order(ByteOrder.LITTLE_ENDIAN).getInt();

        switch(version) {
            case 5:
                // Entry i's name begins at 8 + (i+1)*56 + i*72, so entry 0 starts at 64, entry 1
                // at 192 and entry 2 at 320, each 128 bytes apart and past its own id; a count of
                // zero gives an empty list.
                for (int i = 0; i < count; i++) {
                    // Each name is a fixed size UTF-16LE string placed after the entry id
                    int nameStart = partitionInfoDataStart + (i + 1) * PARVS51_ENTRY_ID_LENGTH +
                            i * PARVS51_SEPARATOR_ENTRY_ID_LENGTH;
                    // A 72-byte field holds 36 UTF-16 chars; trim removes leading and trailing NUL
                    // and space characters, since both are at or below U+0020.
                    results.add(new String(partitionInfo, nameStart, PARVS51_SEPARATOR_ENTRY_ID_LENGTH,
                            StandardCharsets.UTF_16LE).trim());
                }
                break;
            default:
                throw new ProtocolException("Unsupported partition list version");
        }

        return results;
    }

    @Override
    public synchronized void openTAPartition(byte partitionNumber) throws IOException {
        checkValidHandleAndNotStreaming("openTAPartition");

        // The partition number is passed to the native side unchanged; the unit read and write
        // calls take no partition argument.
        int result = FxToolExported.FXT_TA_Open(partitionNumber, aFxToolHandle);
        if (result == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could not open TA partition: " + partitionNumber);
        }

    }

    @Override
    public synchronized TAUnit readTAUnit(int taUnitNumber) throws IOException {
        checkValidHandleAndNotStreaming("readTAUnit");

        Memory buffer = new Memory(GENERAL_BUFFER_SIZE);

        // TAUnitSize carries the capacity in and the actual size out; setAutoSynch(true) makes JNA
        // copy the fields to native memory before the call and back after it, so the updated size
        // is visible when the data is copied below.
        FxToolExported.FXT_TA_Unit_t unit = new FxToolExported.FXT_TA_Unit_t.ByReference();
        unit.setAutoSynch(true);
        unit.TAUnitNumber = taUnitNumber;
        unit.TAUnitSize = GENERAL_BUFFER_SIZE;
        unit.TAUnitData = buffer;

        int result = FxToolExported.FXT_TA_ReadUnit(unit, aFxToolHandle);
        if (result == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could not read TA unit: " + taUnitNumber);
        }

        // e.g. a 300-byte unit gives TAUnitSize 300 after the read and a 300-byte array, not the 1
        // MB capacity.
        byte[] unitData = unit.TAUnitData.getByteArray(0, unit.TAUnitSize);

        return new TAUnit(unit.TAUnitNumber, unitData);
    }

    @Override
    public synchronized void writeTAUnit(TAUnit taUnit) throws IOException {
        checkValidHandleAndNotStreaming("writeTAUnit");

        Memory buffer = null;
        // JNA Memory cannot be allocated with size zero, so an empty unit gets a 128 KB buffer,
        // while the size passed to the native call stays 0.
        if (taUnit.getUnitData().length <= 0) {
            // Minimum size is 128K
            buffer = new Memory(WRITE_TA_LOADER_COMMAND_MAX_SIZE);
        } else {
            buffer = new Memory(taUnit.getUnitData().length);
        }

        // For empty data this writes zero bytes, and the buffer serves only as a valid pointer.
        buffer.write(0, taUnit.getUnitData(), 0, taUnit.getUnitData().length);

        FxToolExported.FXT_TA_Unit_t unit = new FxToolExported.FXT_TA_Unit_t.ByReference();
        unit.setAutoSynch(true);
        // The unit number is narrowed to int to fit the native structure.
        unit.TAUnitNumber = (int)taUnit.getUnitNumber();
        unit.TAUnitSize = taUnit.getUnitData().length;
        unit.TAUnitData = buffer;

        int result = FxToolExported.FXT_TA_WriteUnit(unit, aFxToolHandle);
        if (result == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could not write TA unit: " + taUnit);
        }
    }

    @Override
    public synchronized void closeTAPartition() throws IOException {
        checkValidHandleAndNotStreaming("closeTAPartition");
        int result = FxToolExported.FXT_TA_Close(aFxToolHandle);
        if (result == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could not get a FxTool handle");
        }
    }

    @Override
    public synchronized int prepareFlash(String programmerFileName) throws IOException {
        checkValidHandleAndNotStreaming("prepareFlash");
        aLogger.debug("Preparing flash with FXT_Flash_UploadImageFromFileWV2...");

        // Loads the image file without the session handle; the returned image handle is what
        // startFlash, getBytesFlashed and abortFlash take.
        int flashHandle = FxToolExported.FXT_Flash_UploadImageFromFileWV2(programmerFileName);
        // Zero doubles as the failure value, so any nonzero number is returned as a usable image
        // handle.
        if (flashHandle == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could not prepare flash of: " + programmerFileName);
        }

        aLogger.info("...FXT_Flash_UploadImageFromFileWV2 ok. Handle: " + flashHandle);
        return flashHandle;
    }

    @Override
    public synchronized void startFlash(int flashHandle) throws IOException {
        checkValidHandleAndNotStreaming("startFlash");
        aLogger.info("FXT_Flash_ProgramImageFromHandle with handle: " + flashHandle + "...");
        // The image is released on both paths: on failure the finally runs as the exception
        // leaves, and on success the release after the if runs.
        int result = FxToolExported.FXT_Flash_ProgramImageFromHandle(flashHandle, aFxToolHandle);
        if (result == FXTOOL_FAILURE) {
            try {
                readErrorAndThrowException("Could not start flash for handle: " + flashHandle);
            } finally {
                FxToolExported.FXT_Flash_ReleaseImage(flashHandle);
            }
        }
        FxToolExported.FXT_Flash_ReleaseImage(flashHandle);
        aLogger.debug("...FXT_Flash_ProgramImageFromHandle ok");
    }

    @Override
    public synchronized long getBytesFlashed(int flashHandle) throws IOException {
        checkValidHandleAndNotStreaming("getBytesFlashed");

        // Eight bytes receive the 64-bit count of bytes flashed that the native call reports for
        // the image handle.
        Memory buffer = new Memory(8);

        int result = FxToolExported.FXT_Stat_GetBytesFlashedV2(buffer, flashHandle);
        if (result == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could get bytes flashed for handle: " + flashHandle);
        }

        return buffer.getLong(0);
    }

    @Override
    public synchronized void abortFlash(int flashHandle) throws IOException {
        checkValidHandleAndNotStreaming("abortFlash");

        // The abort is keyed by the image handle, not the session handle.
        int result = FxToolExported.FXT_Comm_Abort(flashHandle);

        if (result == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could abort flash for handle: " + flashHandle);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        checkValidHandleAndNotStreaming("close");
        // Both the close and the handle release must return exactly FXTOOL_SUCCESS; if either
        // fails, the handle stays set and close can be called again.
        int result = FxToolExported.FXT_Comm_Close(aFxToolHandle);
        if (result != FXTOOL_SUCCESS) {
            readErrorAndThrowException("Could not close FxTool session");
        }
        result = FxToolExported.FXT_Main_ReleaseHandle(aFxToolHandle);
        if (result != FXTOOL_SUCCESS) {
            // A failed release throws a plain IOException, without reading an error code from the
            // handle being released.
            throw new IOException("Could not release FxTool handle");
        }

        aLineLoggerCallback = null;
        // Once the handle is invalid, any guarded call made afterwards throws
        // InvalidFxToolSessionException.
        aFxToolHandle = FXTOOL_INVALID_HANDLE;
    }

    @Override
    public synchronized void shutdown(byte shutdownBehavior) throws IOException {
        checkValidHandleAndNotStreaming("shutdown");
        int result = FXTOOL_SUCCESS;
        if (aFxToolHandle != FXTOOL_INVALID_HANDLE) {
            // The handle is not invalidated here; releasing it is left to close.
            result = FxToolExported.FXT_Comm_ShutdownMSWithBehaviour(shutdownBehavior,
                    aFxToolHandle);
            if (result != FXTOOL_SUCCESS) {
                readErrorAndThrowException("Could not shutdown device");
            }
        }
    }

    /**
     * Later calls return the cached map without touching the device, and unlike the system info
     * path there is no refresh option.
     */
    private Optional<Map<String, String>> getBootInfoInternal() throws IOException {
        if (!aBootInfo.isPresent()) {
            checkValidHandleAndNotStreaming("getBootInfoInternal");
            Memory buffer = new Memory(GENERAL_BUFFER_SIZE);
            int result = FxToolExported.FXT_Loader_GetBootInfo(buffer,
                    GENERAL_BUFFER_SIZE,
                    aFxToolHandle);

            if (result == FXTOOL_FAILURE) {
                readErrorAndThrowException("Could not read boot information");
            }
            // Memory.getString stops at the first NUL, so only the text up to the terminator
            // enters the cache.
            aRawBootInfo = Optional.of(buffer.getString(0));
            aLogger.info("Boot info response: " + aRawBootInfo.get());

            // A reply that fails the strict format check is still parsed; parseIdentifierString
            // drops only the parts that have no tag before the first '='.
            if (!validateSystemBootInfoFormat(aRawBootInfo.get())) {
                // only log the above error... if the boot info is printable we can still try to
                // parse it.
                aLogger.error("The boot info is invalid. Info may be lost.");
            }
            aBootInfo = Optional.of(parseIdentifierString(aRawBootInfo.get()));
        }

        return aBootInfo;
    }

    /**
     * Will retrieve system information and return a Map of attribute name / value pairs, as strings. If
     * aSystemInfo is not present or a refresh is requested, it will retrieve information and parse the response
     * before returning the map. If not, it will return aSystemInfo. E.g. given the string
     * DED="LIR21";MODGR="ACDP-MC07";PROJC="DAJC";PRANR="870367"; system info Map will contain the name/value pairs
     * ["DED", "\"LIR21\""], ["MODGR", "\"ACDP-MC07\""], ["PROJC", "\"DAJC\""] and ["PRANR", "\"870367\""]
     *
     * @param refresh true to retrieve the information from the device again
     * @return A map of attribute name / value pairs
     * @throws IOException
     */
    private Optional<Map<String, String>> getSystemInfoInternal(boolean refresh) throws IOException {
        // Both fields are overwritten only after a successful read; a failed read throws and
        // leaves the previous cache unchanged.
        if (!aSystemInfo.isPresent() || refresh) {
            checkValidHandleAndNotStreaming("getSystemInfoInternal");
            Memory buffer = new Memory(GENERAL_BUFFER_SIZE);
            int result = FxToolExported.FXT_Loader_GetSystemInfo(buffer,
                    GENERAL_BUFFER_SIZE,
                    aFxToolHandle);

            if (result == FXTOOL_FAILURE) {
                readErrorAndThrowException("Could not read system information");
            }
            aRawSystemInfo = Optional.of(buffer.getString(0));
            aLogger.info("System info response: " + aRawSystemInfo.get());

            if (!validateSystemBootInfoFormat(aRawSystemInfo.get())) {
                // only log the above error... if the system info is printable we can still try to
                // parse it.
                aLogger.error("The system info is invalid. Info may be lost.");
            }
            aSystemInfo = Optional.of(parseIdentifierString(aRawSystemInfo.get()));
        }

        return aSystemInfo;
    }

    private boolean validateSystemBootInfoFormat(String bootInfo) {
        if (bootInfo == null)
            return false;

        // Accepts only one or more TAG="value"; groups filling the whole string, with each tag
        // free of '=', ';', quotes and whitespace and each value free of quotes; e.g. DED="LIR21";
        // passes, while tag4=; fails, as does a reply missing its final ';'.
        Pattern regex = Pattern.compile("^(?:[^=;\\s\"]+=\"[^\"]*\";)+$");
        return regex.matcher(bootInfo).matches();
    }

    /**
     * Tag/value strings are returned in the form TAG="value", separated by ;. Every part containing = after at least
     * one character becomes a tag/value pair; the value keeps its quotes.
     * Assuming ; is never used in the value field.
     *
     * Input raw data of "tag0=\"value0\";tag1=\"value1\";tag2None;tag3=\"value3\";tag4=;tag5;tag6;" Will result in map with key/value pairs
     * [tag0, "value0"] [tag1, "value1"] [tag3, "value3"] [tag4, ]
     *
     * The parts tag2None, tag5 and tag6 are considered incomplete and thus ignored.
     *
     * @param valueList
     * @return
     */
    protected Map<String, String> parseIdentifierString(String valueList) {
        if (valueList == null) {
            aLogger.error("The tag/value list retrieved from the boot- or system info was null");
            // A null reply yields an empty map rather than an exception, so identifier lookups
            // then return empty Optionals.
            return new HashMap<>();
        }
        // String.split drops trailing empty strings, so a final ';' adds no empty part; an empty
        // reply still yields one empty part, which is logged as incomplete.
        List<String> identifierList = Arrays.asList(valueList.split(";"));

        // Test for corrupt pairs.
        Map<Boolean, List<String>> map =
                identifierList.stream().collect(Collectors.partitioningBy(s -> getKey(s) != null));
        // Print incomplete pairs
        map.get(false).stream().forEach(
                incompletePair -> aLogger.warn("The following tag/value is incomplete and will be ignored: " + incompletePair));

        Map<String, String> keyValueMap;
        // Collectors.toMap throws IllegalStateException on a repeated tag, so a reply that lists
        // the same tag twice fails here.
        keyValueMap = map.get(true).stream().collect(Collectors.toMap(this::getKey, this::getValue));

        return keyValueMap;
    }

    private String getKey(String pair) {
        // The tag is everything before the first '='; an '=' at index 0 also counts as missing, so
        // "=x" has no tag.
        int valueStart = pair.indexOf("=");
        if (valueStart > 0) {
            return pair.substring(0, valueStart);
        } else {
            return null;
        }
    }

    private String getValue(String pair) {
        // Only called on parts that getKey accepted, so '=' is present; e.g. PROJC="DAJC" gives
        // "DAJC" with its quotes, and any later '=' stays in the value.
        int valueStart = pair.indexOf("=");
        return pair.substring(valueStart + 1);
    }

    private String removeQuotes(String pair) {
        if (pair == null || pair.isEmpty())
            return pair;
        String pairRef = pair;
        // Strips every leading and then every trailing quote, so ""LIR21"" becomes LIR21 and ""
        // becomes empty; quotes inside the value are kept.
        while (pairRef.startsWith("\"")){
            pairRef = pairRef.substring(1);
        }

        while (pairRef.endsWith("\"")){
            pairRef = pairRef.substring(0,pairRef.length()-1);
        }

        return pairRef;
    }

    @Override
    public synchronized void openStream(String filePathAndName) throws IOException {
        checkValidHandleAndNotStreaming("openStream");
        // Set before the native open; every guarded call now fails until closeStream clears the
        // flag.
        aIsStreaming  = true;
        // Only the file path and handle are given; the remaining arguments are passed as null and
        // 0.
        int result = FxToolExported.FXT_Flash_OpenStream(filePathAndName,
                null,
                null,
                0,
                aFxToolHandle);
        if (result != FXTOOL_SUCCESS) {
            // closeStream clears the streaming flag before the error is read, because
            // readErrorCode refuses to run while the flag is set.
            closeStream();
            readErrorAndThrowException("Could not start a streaming session to the flash for handle " + aFxToolHandle);
        }
    }

    @Override
    public synchronized void writeStream(InputStream inputStream) throws IOException {
        // Checked here instead of through checkValidHandleAndNotStreaming, because this call needs
        // the stream to be open rather than closed.
        if (aFxToolHandle == FXTOOL_INVALID_HANDLE ) {
            throw new InvalidFxToolSessionException("Call to writeStream not possible. Invalid handle.");
        } else if (!aIsStreaming) {
            throw new ProtocolException("Attempt to write on stream that is not open");
        }

        int result;
        long sizeRead;
        Pointer userData = Pointer.NULL;
        String imageName = null;
        byte[] buffer = new byte[STREAM_BUFFER_SIZE];

        // The first chunk is read before the loop, so an empty input stream sends nothing; each
        // pass sends only the first sizeRead bytes of the reused buffer, so stale bytes from an
        // earlier chunk are never passed.
        sizeRead = StreamUtils.fillArray(inputStream, buffer);
        while (sizeRead > 0) {
            result = FxToolExported.FXT_Flash_WriteStream(buffer,
                    sizeRead,
                    userData,
                    imageName,
                    aFxToolHandle);
            if (result != FXTOOL_SUCCESS) {
                // Clears the streaming flag so that the error-code read that follows is allowed.
                closeStream();
                readErrorAndThrowException("Could not stream data to the flash for handle " + aFxToolHandle);
            }
            // The stream stays open after the input is drained; closeStream must be called before
            // any other guarded operation.
            sizeRead = StreamUtils.fillArray(inputStream, buffer);
        }
    }

    @Override
    public synchronized void closeStream() throws IOException {
        // There is no streaming check here, so closing when no stream is open still makes the
        // native close call.
        if (aFxToolHandle == FXTOOL_INVALID_HANDLE ) {
            throw new InvalidFxToolSessionException("Call to closeStream not possible. Invalid handle.");
        }
        try {
            int result = FxToolExported.FXT_Flash_CloseStream("", 0, aFxToolHandle);
            if (result != FXTOOL_SUCCESS) {
                // Cleared before the error report because readErrorCode refuses to run while
                // streaming; the finally alone would clear the flag only after that report had
                // already failed.
                aIsStreaming = false;
                readErrorAndThrowException("Could not end the streaming session to the flash for handle " + aFxToolHandle);
            }
        } finally {
            // Clears the flag on success and on any exception, so the session never stays locked
            // in streaming mode.
            aIsStreaming = false;
        }
    }

    @Override
    public synchronized void synch(long timeoutInMillis) throws IOException {
        checkValidHandleAndNotStreaming("synch");
        // e.g. a timeout of 5000 gives TIMEOUT="5000"; in the loader's tag/value syntax.
        String parameters = "TIMEOUT=" + "\"" + timeoutInMillis + "\";";
        aLogger.info("Performing sync/purge with parameters: " + parameters);
        int result = FxToolExported.FXT_Flash_SyncWithParameters(parameters,
                aFxToolHandle);

        if (result != FXTOOL_SUCCESS) {
            readErrorAndThrowException("Synch/purge failed for handle " + aFxToolHandle);
        }
    }

    @Override
    public synchronized byte[] getLoaderInfo(String parameters) throws IOException{
        checkValidHandleAndNotStreaming("getLoaderInfo");

        Memory buffer = new Memory(GENERAL_BUFFER_SIZE);
        Memory bufferSizeBuffer = new Memory(64);

        // The size cell goes in as the 1 MB capacity and is read back as the reply length.
        bufferSizeBuffer.setLong(0, GENERAL_BUFFER_SIZE);
        int result = FxToolExported.FXT_Loader_GetInfo(parameters,
                buffer,
                bufferSizeBuffer,
                aFxToolHandle);

        if (result == FXTOOL_FAILURE) {
            // Throws directly instead of through readErrorAndThrowException, so the log fetch that
            // method makes through here cannot start another error report.
            throw new IOException("Could not get loader info using parameter: " + parameters);
        }

        return buffer.getByteArray(0, bufferSizeBuffer.getInt(0));
    }

    @Override
    public synchronized void writePlatformConfig(String platformConfig) throws IOException {
        aLogger.info("Writing platform config with paramters: " + platformConfig);
        checkValidHandleAndNotStreaming("writePlatformConfig");

        // Only a size cell holding 1 MB is supplied; the data and output pointers are passed as
        // null with length 0.
        Memory bufferSizeBuffer = new Memory(64);
        bufferSizeBuffer.setLong(0, GENERAL_BUFFER_SIZE);
        int result = FxToolExported.FXT_Loader_WritePlatformConfig(platformConfig,
                null,
                0,
                null,
                bufferSizeBuffer,
                aFxToolHandle);

        if (result == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could not write platform config using parameter: " + platformConfig);
        }
    }

    /**
     * Called while an error is being reported; any IOException is logged and swallowed, so it
     * cannot replace the error about to be thrown.
     */
    private void retrieveAndSetLoaderLogs() {
        try {
            byte[] loaderInfo = getLoaderInfo(LOADER_LOGS);
            // The log bytes are decoded as UTF-8 and replace any logs stored earlier.
            aLoaderLogs = loaderInfo != null
                    ? Optional.of(new String(loaderInfo, "UTF-8"))
                    : Optional.empty();
        } catch (IOException e) {
            aLogger.warn("Could not retrieve loader logs: " + e);
        }
    }
    @Override
    public synchronized Optional<String> getLoaderLogs() {
        // Stays empty until an error report has fetched logs successfully.
        return aLoaderLogs;
    }

    /**
     * Always ends by throwing, so callers can rely on control not returning after a failed native
     * call; e.g. a serial read error becomes a ChannelException whose message gives the code name,
     * its hex form and the reason passed in.
     */
    private void readErrorAndThrowException(String msg) throws IOException {
        FXT_Stat_ErrorCodes_t errorCode = readErrorCode();
        msg = "Error from FxTool: " + errorCode.name() + "(" + errorCode.getErrorCodeHex() + "). Reason: " + msg;

        // Retrieve a copy of the logs from the device
        retrieveAndSetLoaderLogs();
        // Serial errors map to ChannelException, protocol errors to ProtocolException and general
        // response errors to RemoteErrorException; every other code becomes a plain IOException.
        switch (errorCode) {
            case FXTOOL_ERROR_READ_SERIAL:
            case FXTOOL_ERROR_SEND_SERIAL:
                throw new ChannelException(msg);
            case FXTOOL_ERROR_PROTOCOL_ERROR:
                throw new ProtocolException(msg);
            case FXTOOL_ERROR_GENERAL_RESPONSE_ERROR:
                throw new RemoteErrorException(msg);
            default:
                throw new IOException(msg);
        }
    }

    private FXT_Stat_ErrorCodes_t readErrorCode() throws IOException {
        // Because of this guard, callers must clear the streaming flag before reporting an error,
        // or the report itself ends in ProtocolException.
        checkValidHandleAndNotStreaming("readErrorCode");

        IntByReference rawErrorCode = new IntByReference();
        int getErrorCodeResult = FxToolExported.FXT_Stat_ReadErrorCode(rawErrorCode,
                aFxToolHandle);
        if (getErrorCodeResult == FXTOOL_FAILURE) {
            aLogger.error("Could not get error code for FxToolHandle: " + aFxToolHandle);
            // A failed read of the code is reported as the undefined code, so the error report
            // still goes ahead with a generic IOException.
            return FXT_Stat_ErrorCodes_t.FXTOOL_ERROR_UNDEFINED_CODE;
        }
        aLogger.info("Got raw error code from FxTool handle(" + aFxToolHandle + "): " + rawErrorCode.getValue());
        FXT_Stat_ErrorCodes_t errorCode = FXT_Stat_ErrorCodes_t.getCode(rawErrorCode.getValue());
        if (errorCode == FXT_Stat_ErrorCodes_t.FXTOOL_ERROR_UNDEFINED_CODE) {
            aLogger.error("Error code " + rawErrorCode.getValue()
                    + " not mapped in FXT_Stat_ErrorCodes_t. Please add it!");
        } else {
            aLogger.info("Error code read from FxTool handle(" + aFxToolHandle + "): " + errorCode.name() + "(" + errorCode.getErrorCodeHex() + ")");
        }
        return errorCode;
    }

    private void checkValidHandleAndNotStreaming(String methodName) throws InvalidFxToolSessionException, ProtocolException {
        // Handle validity is checked first, so a closed session reports
        // InvalidFxToolSessionException even while the streaming flag is set.
        if (aFxToolHandle == FXTOOL_INVALID_HANDLE) {
            throw new InvalidFxToolSessionException("Call to " + methodName + " not possible. Invalid handle.");
        } else if (aIsStreaming) {
            throw new ProtocolException("Attempt to " + methodName + " with stream open");
        }
    }

    // Authentication
    // ----------------------------------------------------------------------------------
    @Override
    public synchronized byte[] initAuthentication(AuthProtocol protocol, AuthLevel level) throws IOException {

        checkValidHandleAndNotStreaming("getInitAuthentication");

        // Both enums are mapped to the native integer values expected by the auth call.
        Integer authenticationProtocol = FxToolTypeMapper.getInstance().getAuthenticationProtocol(protocol);
        Integer authenticationLevel = FxToolTypeMapper.getInstance().getAuthenticationLevel(level);

        Memory authenticationData = new Memory(GENERAL_BUFFER_SIZE);
        IntByReference sizeOfAuthenticationData = new IntByReference();
        // The size reference goes in as the buffer capacity and comes back as the length of the
        // data written.
        sizeOfAuthenticationData.setValue(GENERAL_BUFFER_SIZE);

        int initAuthenticationResult = FxToolExported.FXT_Auth_InitWithResponseAndLevel(
                authenticationProtocol,
                authenticationLevel,
                authenticationData,
                sizeOfAuthenticationData,
                aFxToolHandle);
        if (initAuthenticationResult == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could perform a SAKE challenge with the device on handle: " +
                    aFxToolHandle);
        }

        // A returned length of 0 means the device lacks the protocol, which is reported as an
        // IOException instead of an empty array.
        if (sizeOfAuthenticationData.getValue() != DEVICE_DOESNT_SUPPORT_INIT_AUTH) {
            // The first 4 bytes are a header and are dropped, e.g. a 20-byte reply yields a
            // 16-byte payload taken from offset 4.
            byte[] responseArray = authenticationData.getByteArray(0, sizeOfAuthenticationData.getValue());
            // Reading only payload (skip header)
            return ByteUtils.getSubByteArray(responseArray , 4, responseArray.length - 4);
        } else {
            throw new IOException("Device dosent support" + protocol.name() + "authentication");
        }
    }

    @Override
    public synchronized void challengeResponse(byte [] challengeResponse) throws IOException {

        checkValidHandleAndNotStreaming("challengeResponse");
        // The whole array is sent, with its own length, in a single native call.
        int result = FxToolExported.FXT_Auth_ChallengeResponse(challengeResponse,
                challengeResponse.length,
                aFxToolHandle);
        if (result == FXTOOL_FAILURE) {
            readErrorAndThrowException("Could perform a SAKE challenge with the device on handle: " +
                    aFxToolHandle);
        }
    }
}
