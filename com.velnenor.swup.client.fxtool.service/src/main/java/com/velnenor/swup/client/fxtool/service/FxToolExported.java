package com.velnenor.swup.client.fxtool.service;

import com.sun.jna.Callback;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;
import java.util.List;

/**
 * Contains the expored API functions from the FXTOOL library 'fxtool' to call using JNA.
 */
public class FxToolExported {
    static {
        // Direct mapping binds every static native method of this class to the library named
        // "fxtool" when the class is first initialized, that is, on the first call to any of them.
        // JNA searches jna.library.path, so FxToolNativeController.initialize must run before that
        // first call. If the library is not found, class initialization fails and the class stays
        // unusable for the rest of the run. Each method name must equal the exported C symbol
        // exactly, and parameter types are not checked against the C side. They pass as follows:
        // int and byte as 32- and 8-bit values, long as 64-bit, and String as a NUL-terminated
        // char* converted from Java. A byte[] goes as a temporary native copy that is written back
        // after the call. Memory and Pointer pass as raw addresses, and IntByReference as an int*.
        // A Structure argument passes as a pointer to the struct, written to native memory before
        // the call and read back after it.
        Native.register("fxtool");
    }

    /**
     * Holds only static bindings and is never instantiated.
     */
    private FxToolExported() {

    }

    // MAIN
    /**
     * @param device name
     * @param loader Type NFXT_LOADER_NORMAL, NFXT_LOADER_SECS_GENESIS,
     * NFXT_LOADER_ST_BOOTLOADER, NFXT_LOADER_COLD_BOOT_BOOTLOADER,
     * NFXT_LOADER_EMMC_FASTBOOT
     * @param logLevel NFXT_LOGLEVEL_OFF -> 0 to CLI -23, NFXT_LOGLEVEL_ALL
     * -> 6 to CLI 6
     * @return Returns a handle to the internal variable instance FxTool
     */
    public static native int FXT_Main_GetHandleEx(String device, int loader, int logLevel);
    /**
     * Removes handle
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Main_ReleaseHandle(int handle);
    /**
     * Sets the line logger callback for FxTool logging
     * @param logger
     * @param refcon
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Main_SetLogCallback(Callback logger, Pointer refcon, int handle);

    /**
     * Open with time out.
     *
     * @param port name of the COM port to open
     * @param readTimeout read timeout in milliseconds. FXT_INFINITE for infinite.
     * @param writeTimeout write timeout in milliseconds. FXT_INFINITE for infinite.
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Comm_OpenWithTimeout(String port,
            int readTimeout,
            int writeTimeout,
            int handle);
    /**
     * Close current handle
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Comm_Close(int handle);
    /**
     * Used to shutdown the phone when in servicemode.
     * @param shutdownBehaviour Shutdown behaviour 0=IO, 1=non IO.
     * @param handle FXTool handle
     * @return FXTool error codes
     */
    public static native int FXT_Comm_ShutdownMSWithBehaviour(byte shutdownBehaviour, int handle);
    //LOADER
    /**
     * Gets current boot info.
     *
     * @param buffer Buffer containing the data pointed by the char array in the struct
     * @param bufferSize Size of the buffer
     * @param handle FXTool handle
     * @return FXTool error codes
     */
    public static native int FXT_Loader_GetBootInfo(Memory buffer, int bufferSize, int handle);
    /**
     * Returns information about the SYSTEM handled by the currently running loader
     * @param buffer Buffer containing the data pointed by the char array in the struct
     * @param bufferSize Size of the buffer
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Loader_GetSystemInfo(Memory buffer, int bufferSize, int handle);
    /**
     * Get loader info
     *
     * @param request the information asked for, for example TYPE="LOG";
     * @param buffer buffer the information is written to
     * @param size size of the buffer on input, length of the information on output
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Loader_GetInfo(String request, Pointer buffer, Pointer size, int handle);
    /**
     *
     * @param filename
     * @param platformNo Byte array containing platform numbers
     * @param numberOfBytes
     * @param statusCode FXTOOL error output code
     * @param statusStringCode error message from loader
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Loader_WritePlatformConfig(String filename,
            Pointer platformNo,
            long numberOfBytes,
            Pointer statusCode,
            Pointer statusStringCode,
            int handle);
    /**
     * Set the loader configuration(board configuration)
     *
     * @param loaderConfig This parameter contains the board configuration.
     * @param length Length of the board configuration in bytes
     * @param handle FXTool handle
     * @return FXTool error codes
     */
    public static native int FXT_Loader_SetLoaderConfiguration(byte[] loaderConfig,
            int length,
            int handle);
    /**
     * Downloads and executes a loader of the given type from file.
     *
     * @param loaderFilePath
     * @param loaderType
     * @param baudrate
     * @param buffer
     * @param size
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Loader_DownloadAndExecuteWithTypeFromFileW(String loaderFilePath,
            int loaderType,
            String baudrate,
            Memory buffer,
            int size,
            int handle);

    //FASTBOOT
    /**
     *
     * @param data for bin files as byte stream, in the right order
     * @param writtenByte to write
     * @param partition volume name
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Flash_DumpFlashToBufferWithParameters(Pointer data,
            Pointer writtenByte,
            String partition,
            int handle);
    /**
     * Set setting value for a specific api
     *
     * @param setting
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Setting_Set(String setting, int handle);


    /**
     * Opens TA units.
     * @param option Options
     * @param handle The FXTool instance handle.
     * @return Returns an FXTOOL error code.
     */
    public static native int FXT_TA_Open(byte option, int handle);
    /**
     * Reads TA unit
     * @param unit TA unit
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_TA_ReadUnit(FXT_TA_Unit_t unit,
            int handle);
    /**
     * Writes to TA unit
     * @param unit TA unit
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_TA_WriteUnit(FXT_TA_Unit_t unit, int handle);
    /**
     * Closes TA unit
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_TA_Close(int handle);
    /**
     * Used to upload a file stream to device.
     * @param path path to device
     * @param handle FXT_FlashFileHandle just there to pass some info regarding the streams
     * @param errorMessageDataBuffer if nonzero, points to data buffer for error message
     * @param bufferSize buffer size for data
     * @param handleInstance FXTool handle
     * @return
     */
    public static native int FXT_Flash_OpenStream(String path,
            Pointer handle,
            String errorMessageDataBuffer,
            int bufferSize,
            int handleInstance);
    /**
     *
     * @param data Input block of data to write to the stream.
     * @param length Input size of the block data.
     * @param userData user data
     * @param fileInfo file info
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Flash_WriteStream(byte[] data,
            long length,
            Pointer userData,
            String fileInfo,
            int handle);
    /**
     *
     * @param volumeName
     * @param reason used for abort. Use 0 for normal close
     * @param handleInstance FXTool handle
     * @return
     */
    public static native int FXT_Flash_CloseStream(String volumeName,
            int reason,
            int handleInstance);
    /**
     * Upload image from file to server
     * @param fileNameWithPartition struct FXT_Flash_UploadInfo file_name partition
     * @return
     */
    public static native int FXT_Flash_UploadImageFromFileWV2(String fileNameWithPartition);
    /**
     *
     * @param imageHandle
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Flash_ProgramImageFromHandle(int imageHandle, int handle);
    /**
     *
     * @param imageProgramHandle
     * @return
     */
    public static native int FXT_Flash_ReleaseImage(int imageProgramHandle);
    /**
     * For filesystem info ext partition size for erase/bxchange info
     * @param buffer struct FXT_FS_PartitionInfo_t
     * @param size size of the buffer on input, length of the data on output
     * @param version layout version
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_FS_GetPartitionInfoData(Memory buffer,
            Pointer size,
            byte version,
            int handle);

    /**
     * Abort operation
     * returns TRUE if abort call succeeded
     * returns FALSE if abort call failed
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Comm_Abort(int handle);
    /**
     * Get number of flashed bytes v2
     * @param bytesFlashed in bytes
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Stat_GetBytesFlashedV2(Pointer bytesFlashed, int handle);
    /**
     *
     * @param syncParams partitions and area
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Flash_SyncWithParameters(String syncParams, int handle);
    /**
     *
     * @param errorCode Error from FXTool
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Stat_ReadErrorCode(IntByReference errorCode,
            int handle);
    /**
     *
     * @param protocol
     * @param level
     * @param buffer
     * @param size
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Auth_InitWithResponseAndLevel(int protocol,
            int level,
            Pointer buffer,
            IntByReference size,
            int handle);
    /**
     * Response based on authentication level
     *
     * @param response challenge response
     * @param length length of the response
     * @param handle FXTool handle
     * @return
     */
    public static native int FXT_Auth_ChallengeResponse(byte[] response,
            int length,
            int handle);

    /** FXTool Unit. */
    public static class FXT_TA_Unit_t extends Structure {
        /** Number of the TA unit. */
        public int TAUnitNumber;
        /** Size of the TA unit.  */
        public int TAUnitSize;
        /** The TA unit data.   */
        public Pointer TAUnitData;

        /**
         * JNA lays out the native struct in exactly this order, so it must match the C definition.
         * The names must equal the public field names, or JNA throws when the structure is first
         * used.
         */
        @Override
        protected List getFieldOrder() {
            // Worked size: two 4-byte ints put the pointer at offset 8 with no padding. The struct
            // is 16 bytes with 8-byte pointers and 12 bytes with 4-byte pointers. TAUnitData is a
            // raw address, so the memory it points to is not owned by this struct and must stay
            // valid while native code reads or writes through it.
            return Arrays.asList("TAUnitNumber", "TAUnitSize", "TAUnitData");
        }

        /** ByReference. */
        public static class ByReference extends FXT_TA_Unit_t
            implements com.sun.jna.Structure.ByReference {
        }
    }
}
