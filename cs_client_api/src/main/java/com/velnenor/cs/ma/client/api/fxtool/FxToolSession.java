package com.velnenor.cs.ma.client.api.fxtool;

import com.velnenor.cs.ma.domain.ta.TAUnit;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;

/**
 * A connection to one device through the FxTool library. Calls on a closed session throw
 * {@link com.velnenor.cs.ma.client.api.exception.InvalidFxToolSessionException}.
 */
public interface FxToolSession {

    /** Values of the device's system information. */
    enum SystemIdentifier {
        /** IMEI. */
        IMEI,
        /** UFS storage information. */
        UFS_INFO,
        /** eMMC storage information. */
        EMMC_INFO,
        /** Phone id. */
        PHONE_ID,
        /** Rooting status. */
        ROOTING_STATUS,
        /** Default security. */
        DEFAULT_SECURITY,
        /** Security state. */
        SECURITY_STATE,
        /** Loader version. */
        LOADER_VERSION,
        /** Battery. */
        BATTERY
    }

    /** Values of the device's boot information. */
    enum BootIdentifier {
        /** Authentication level. */
        AUTL_LEVEL,
        /** Boot loader version. */
        BOOTLOADER_VERSION,
        /** Device id. */
        DEVICE_ID,
        /** Platform id. */
        PLATFORM_ID,
        /** Product. */
        PRODUCT,
        /** RAM information. */
        RAM_INFO,
        /** Device serial number. */
        DEVICE_SERIAL_NR,
        /** Subsystem id. */
        SUBSYSTEM_ID,
        /** Protocol version. */
        PROT_VERSION,
        /** ASIC version. */
        ASIC_VERSION,
        /** Vendor version. */
        VERSION_SONY
    }

    /** Kinds of loader. */
    enum LoaderType {
        /** Fastboot based loader. */
        SOMC_FASTBOOT,
        /** No loader. */
        NO_LOADER,
        /** S1 loader. */
        S1_LOADER
    }

    /** FxTool log levels, from none to everything. */
    enum LogLevel {
        /** Nothing. */
        NONE,
        /** Errors. */
        ERR,
        /** Warnings. */
        WRN,
        /** Information. */
        INFO,
        /** Debug. */
        DEB,
        /** Log. */
        LOG,
        /** Dumps. */
        DUMP
    }

    /** Authentication levels. */
    enum AuthLevel {
        /** Activation. */
        LEVEL_ACTIVATION,
        /** Customer service. */
        LEVEL_CUSTOMER_SERVICE,
        /** Production. */
        LEVEL_PRODUCTION,
        /** None. */
        LEVEL_NONE
    }

    /** Authentication protocols. */
    enum AuthProtocol {
        /** SAKE. */
        PROTOCOL_SAKE
    }

    /**
     * @return the native FxTool handle
     */
    int getHandle();

    /**
     * @return the device's boot information
     * @throws IOException on failure
     */
    String getBootInfo() throws IOException;

    /**
     * @param pBootIdentifier a boot information value
     * @return its value, empty when the device does not give it
     * @throws IOException on failure
     */
    Optional<String> getBootIdentifierValue(BootIdentifier pBootIdentifier) throws IOException;

    /**
     * @param pRefresh true to read it again from the device
     * @return the device's system information
     * @throws IOException on failure
     */
    String getSystemInfo(boolean pRefresh) throws IOException;

    /**
     * @param pSystemIdentifier a system information value
     * @param pRefresh true to read the system information again from the device
     * @return its value, empty when the device does not give it
     * @throws IOException on failure
     */
    Optional<String> getSystemIdentifierValue(SystemIdentifier pSystemIdentifier, boolean pRefresh)
            throws IOException;

    /**
     * @param pLoaderConfig the loader configuration
     * @throws IOException on failure
     */
    void setLoaderConfig(byte[] pLoaderConfig) throws IOException;

    /**
     * @param pFilePathAndName the loader file
     * @param pLoaderType the kind of loader
     * @return the answer of the loader
     * @throws IOException on failure
     */
    String transferLoader(String pFilePathAndName, LoaderType pLoaderType) throws IOException;

    /**
     * @param pParameters what to dump
     * @param pBufferSize the size of the buffer
     * @return the dumped bytes
     * @throws IOException on failure
     */
    byte[] dumpFlashToBuffer(String pParameters, int pBufferSize) throws IOException;

    /**
     * @param pVersion the version of the partition information
     * @return the partition information lines
     * @throws IOException on failure
     */
    List<String> getPartitionInfoData(byte pVersion) throws IOException;

    /**
     * @param pPartitionNumber the TA partition to open
     * @throws IOException on failure
     */
    void openTAPartition(byte pPartitionNumber) throws IOException;

    /**
     * @param pTAUnitNumber the unit number
     * @return the unit read from the open TA partition
     * @throws IOException on failure
     */
    TAUnit readTAUnit(int pTAUnitNumber) throws IOException;

    /**
     * @param pTAUnit the unit to write to the open TA partition
     * @throws IOException on failure
     */
    void writeTAUnit(TAUnit pTAUnit) throws IOException;

    /**
     * Closes the open TA partition.
     *
     * @throws IOException on failure
     */
    void closeTAPartition() throws IOException;

    /**
     * @param pProgrammerFileName the file to flash
     * @return the handle of the prepared flash
     * @throws IOException on failure
     */
    int prepareFlash(String pProgrammerFileName) throws IOException;

    /**
     * @param pFlashHandle the handle of a prepared flash
     * @throws IOException on failure
     */
    void startFlash(int pFlashHandle) throws IOException;

    /**
     * @param pFlashHandle the handle of a started flash
     * @return the bytes flashed so far
     * @throws IOException on failure
     */
    long getBytesFlashed(int pFlashHandle) throws IOException;

    /**
     * @param pFlashHandle the handle of a started flash
     * @throws IOException on failure
     */
    void abortFlash(int pFlashHandle) throws IOException;

    /**
     * Closes the session.
     *
     * @throws IOException on failure
     */
    void close() throws IOException;

    /**
     * @param pShutdownBehavior how the device shuts down
     * @throws IOException on failure
     */
    void shutdown(byte pShutdownBehavior) throws IOException;

    /**
     * @param pFilePathAndName the name of the stream
     * @throws IOException on failure
     */
    void openStream(String pFilePathAndName) throws IOException;

    /**
     * @param pInputStream the data to write to the open stream
     * @throws IOException on failure
     */
    void writeStream(InputStream pInputStream) throws IOException;

    /**
     * Closes the open stream.
     *
     * @throws IOException on failure
     */
    void closeStream() throws IOException;

    /**
     * @param pTimeoutInMillis how long to wait for the device
     * @throws IOException on failure
     */
    void synch(long pTimeoutInMillis) throws IOException;

    /**
     * @param pParameters what to ask
     * @return the loader's answer
     * @throws IOException on failure
     */
    byte[] getLoaderInfo(String pParameters) throws IOException;

    /**
     * @param pPlatformConfig the platform configuration
     * @throws IOException on failure
     */
    void writePlatformConfig(String pPlatformConfig) throws IOException;

    /**
     * @return the loader's logs, empty when none could be read
     */
    Optional<String> getLoaderLogs();

    /**
     * @param pProtocol the authentication protocol
     * @param pLevel the authentication level
     * @return the device's challenge
     * @throws IOException on failure
     */
    byte[] initAuthentication(AuthProtocol pProtocol, AuthLevel pLevel) throws IOException;

    /**
     * @param pChallengeResponse the response to the device's challenge
     * @throws IOException on failure
     */
    void challengeResponse(byte[] pChallengeResponse) throws IOException;
}
