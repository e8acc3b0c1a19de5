package com.velnenor.swup.client.fxtool.service;

/**
 * Enumeration of FxTool error codes.
 */
public enum FXT_Stat_ErrorCodes_t {
    //CHECKSTYLE:OFF
    FXTOOL_ERROR_UNDEFINED_CODE(0xFFFF),
    /**
     * Codes run without gaps from 0x1010 here to 0x1087 at the end, in declaration order, so a new
     * constant takes the next free value. UNDEFINED_CODE above is the only value outside this
     * range, and it is also what getCode returns for any unknown number.
     */
    FXTOOL_ERROR_SERIAL_INSTANCE_INIT(0x1010),
    /**
     * Success is 0x1011, not zero. A status of 0 maps to UNDEFINED_CODE through getCode, not to
     * this constant, so success must be tested by comparing against this value.
     */
    FXTOOL_ERROR_NO_ERROR(0x1011),
    FXTOOL_ERROR_READ_SERIAL(0x1012),                           ///< Could not read from serial port
    FXTOOL_ERROR_SEND_SERIAL(0x1013),                           ///< Could not send to serial port
    FXTOOL_ERROR_INIT_COMMUNICATION_CHANNEL(0x1014),
    FXTOOL_ERROR_BAD_INDEX(0x1015),
    FXTOOL_ERROR_PASSED_NULL_POINTER(0x1016),                   ///< A NULL Pointer was passed as an input parameter
    FXTOOL_ERROR_GDFS_WRITE(0x1017),                            ///< Error when write to file on phone (GDFS)
    FXTOOL_ERROR_GDFS_READ(0x1018),                             ///< Error when read from file on phone (GDFS)
    FXTOOL_ERROR_GDFS_FORMAT(0x1019),                           ///< Error when formatting phone filesystem
    FXTOOL_ERROR_PROTOCOL_ERROR(0x101A),                        ///< Error on Flashtool protocol
    FXTOOL_ERROR_PACKET_FORMAT(0x101B),
    FXTOOL_ERROR_SSW_ENTERED_FAILED(0x101C),
    FXTOOL_ERROR_ABORTED_OPERATION(0x101D),
    FXTOOL_ERROR_PROLOGUE_RECEIVE_ERROR(0x101E),
    FXTOOL_ERROR_PROLOGUE_EXEC_ERROR(0x101F),
    FXTOOL_ERROR_EMP_HEADER_VERIFICATION_FAILED(0x1020),
    FXTOOL_ERROR_PROTOCOL_ERROR_NACK(0x1021),
    FXTOOL_ERROR_UNKNOWN_ERROR(0x1022),                         ///< Unknown error
    FXTOOL_ERROR_TIMEOUT_SERIAL(0x1023),                        ///< Timeout on communication channel
    FXTOOL_ERROR_WRONG_BAUDRATE(0x1024),
    FXTOOL_ERROR_SIGNED_HEADER_VERIFICATION_FAILED(0x1025),
    FXTOOL_ERROR_BLOCK_VERIFICATION_FAILED(0x1026),
    FXTOOL_ERROR_LOADER_ON_LOADER_RESPONSE_READ(0x1027),        ///< Error when reading response on loader on a loader command (challenge, response)
    FXTOOL_ERROR_LOADER_ON_LOADER_HEADER_VERIFICATION_FAILED(0x1028),   ///< Error when validate the header of the loader on loader
    FXTOOL_ERROR_LOADER_ON_LOADER_OTHER_HEADER_ERROR(0x1029),   ///< Error when validate the header of the loader on loader but not
                                                                //  FXTOOL_ERROR_LL_HEADER_VERIFICATION_FAILED
    FXTOOL_ERROR_LOADER_ON_LOADER_PROLOGUE_VERIFICATION_FAILED(0x102A), ///< Error when validate the prologue of the loader on loader
    FXTOOL_ERROR_LOADER_ON_LOADER_OTHER_PROLOGUE_ERROR(0x102B), ///< Error when validate the prologue of the loader on loader but not
                                                                //  FXTOOL_ERROR_LL_PROLOGUE_VERIFICATION_FAILED
    FXTOOL_ERROR_LOADER_ON_LOADER_PAYLOAD_VERIFICATION_FAILED(0x102C), ///< Error when validate the payload of the loader on loader
    /**
     * A second success value, used for SIM lock calls. Code that treats only NO_ERROR as success
     * will report this one as a failure.
     */
    FXTOOL_E_SIM_LOCK_SUCCESS(0x102D),                                   ///< The call was successfully performed.
    FXTOOL_E_SIM_LOCK_ACCESS_DENIED(0x102E),                             ///< Denied access to unit, probably loader is write protected
    FXTOOL_E_SIM_LOCK_UNIT_TOO_BIG(0x102F),                              ///< The data for the unit is too big
    FXTOOL_E_SIM_LOCK_UNIT_MISSING(0x1030),                              ///< The data for the unit is missing in the provided customer image
    FXTOOL_E_SIM_LOCK_UNKNOWN_ERROR(0x1031),                             ///< Unknown error
    FXTOOL_E_SIM_LOCK_OTP_FAILED(0x1032),                                ///< Otp processing failed
    FXTOOL_E_SIM_LOCK_GDFS_NOT_FORMATTED(0x1033),                        ///< GDFS not formatted
    /**
     * Separate from LOADER_ON_LOADER_PAYLOAD_VERIFICATION_FAILED (0x102C). The two must keep
     * distinct values for getCode to tell them apart.
     */
    FXTOOL_ERROR_LOADER_PAYLOAD_VERIFICATION_FAILED(0x1034),                        ///< Loader is corrupted, Must reflash loader
    FXTOOL_ERROR_MEMORYSTICK_NOT_FOUND(0x1035),                           ///< Upgrade memory stick is not found!
    FXTOOL_ERROR_ONLY_ONE_ASYNCH_FLASH_OPERATION_AT_A_TIME_ALLOWED(0x1036),  ///< Only one asynch flash operation at a time allowed
    FXTOOL_ERROR_ASYNCH_FLASH(0x1037),                                  ///< Error from asynch flash operation
    FXTOOL_ERROR_DEVICE_TYPE_MISMATCH_ERROR(0x1038),
    FXTOOL_ERROR_CUST_SIGN_IMAGE(0x1039),
    /**
     * Lower-case hex digits give the same int values. getErrorCodeHex still prints them in upper
     * case, for example 0x103a as "0x103A".
     */
    FXTOOL_ERROR_CUST_NO_FILE_ACCESS(0x103a),
    FXTOOL_ERROR_CUST_ERROR_READING_VARIANT_FILE(0x103b),
    FXTOOL_ERROR_CUST_NOT_SUPPORTED_COLOR(0x103c),
    FXTOOL_ERROR_CUST_ERROR_OPEN_LOG_FILE(0x103D),                      ///< Failed to open log file.
    FXTOOL_ERROR_CUST_ERROR_EXTRACT_SIMLOCK_FROM_FILE(0x103E),          ///< Failed to extract simlock info from file.
    FXTOOL_ERROR_CUST_ERROR_CREATE_CUSTOM_IMAGE(0x103F),                ///< Failed to create customer image.
    FXTOOL_ERROR_INTERNAL_LOADER_ERROR(0x1040),                         ///< Internal loader error.
    FXTOOL_ERROR_CHANGE_BAUDRATE_FAILED(0x1041),                        ///< Failed to change baudrate
    FXTOOL_ERROR_BAD_CERTIFICATE(0x1042),                               ///< Bad certificate
    FXTOOL_ERROR_LOADING_SW_COMPONENT(0x1043),                          ///< Error loading SW component
    FXTOOL_ERROR_NO_CARD_IN_READER(0x1044),                             ///< No smart card found in reader
    FXTOOL_ERROR_GET_SERIAL_NUMBER(0x1045),                             ///< Error getting serial number from card
    FXTOOL_ERROR_GET_PIN_AND_KEY_FROM_SERIAL(0x1046),                   ///< Error getting pin and key from serial number
    FXTOOL_ERROR_VERIFY_PIN(0x1047),                                    ///< Incorrect PIN
    FXTOOL_ERROR_SELECT_KEY(0x1048),                                    ///< Incorrect KEY selected
    FXTOOL_ERROR_AUTHENTICATION_RESPONSE_ERROR(0x1049),                 ///< Authentication Response error
    FXTOOL_ERROR_NOT_SUPPORTED_LOADER_TYPE(0x104A),                     ///< Not supported loader type
    FXTOOL_ERROR_PUT_CERTIFICATE_ERROR(0x104B),                         ///< Error putting the certificate to loader
    FXTOOL_ERROR_CERTIFICATE_DATA_NOT_FOUND(0x104C),                    ///< Certificate data not found
    FXTOOL_ERROR_CERTIFICATE_DATA_UNKNOWN_ERROR(0x104D),                ///< Certificate data unknown error
    FXTOOL_ERROR_PATH_NOT_FOUND(0x104E),                               ///< Path not found on device
    FXTOOL_ERROR_TOO_MANY_OPEN_FILES(0x104F),                          ///< Number of maximum files are opened
    FXTOOL_ERROR_NOT_CORRECT_HEADER_AND_CHIPSET(0x1050),
    FXTOOL_ERROR_LOAD_SFA_ARCHIVE_FAILED(0x1051),
    FXTOOL_ERROR_FILESYTEM_SERVICE_START_FAILURE(0x1052),
    FXTOOL_ERROR_FILE_NOT_FOUND(0x1053),                                ///< File not found
    FXTOOL_ERROR_NOT_ENOUGH_SPACE(0x1054),                              ///< Not enough space
    FXTOOL_ERROR_ACCESS_DENIED(0x1055),                                 ///< Access is denied
    FXTOOL_ERROR_NOT_A_DIRECTORY(0x1056),                               ///< Not a directory
    FXTOOL_ERROR_NAME_ALREADY_EXIST(0x1057),                            ///< Name already exist
    FXTOOL_ERROR_FILESYSTEM_GENERAL_FAILURE(0x1058),                    ///< General filesystem failure
    FXTOOL_ERROR_THREADTABLE_NOT_INITIALIZED(0x1059),
    FXTOOL_ERROR_LOADEROBJ_NOT_INITIALIZED(0x105A),
    FXTOOL_ERROR_LOADERTYPE_NOT_INITIALIZED(0x105B),
    FXTOOL_ERROR_BAD_RESPONSE_ERROR(0x105C),                            ///< Bad response error
    FXTOOL_ERROR_NOT_SUPPORTED_LOADER_COMMAND(0x105D),                  ///< Not supported loader command
    FXTOOL_ERROR_NO_COMPRESSION_SUPPORT_IN_LOADER(0x105E),              ///< No compression support in loader
    FXTOOL_ERROR_DISCONTINUED_FUNCTION(0x105F),                         ///< Discontinued function
    FXTOOL_ERROR_GENERAL_RESPONSE_ERROR(0x1060),                        ///< General response error
    FXTOOL_ERROR_BAD_INPUT_PARAMETER(0x1061),                           ///< Bad input parameter
    FXTOOL_ERROR_INPUT_TOO_LARGE(0x1062),                               ///< Input too large
    FXTOOL_ERROR_OUTPUT_TOO_LARGE(0x1063),                              ///< Output too large
    FXTOOL_ERROR_NO_MEMORY(0x1064),                                     ///< No memory
    FXTOOL_ERROR_BAD_CHECKSUM(0x1065),                                  ///< Bad checksum
    FXTOOL_ERROR_READ_SERIAL_TOO_MUCH_DATA(0x1066),                     ///< Response is larger than expected
    FXTOOL_ERROR_SECS(0x1067),                                          ///< SECS error
    FXTOOL_ERROR_AUTHENTICATION_ERROR(0x1068),                          ///< Authentication error
    FXTOOL_ERROR_OUTPUT_SIZE(0x1069),                                   ///< Invalid output size
    FXTOOL_ERROR_COMPRESSION_ERROR(0x106A),                             ///< Compression error
    FXTOOL_ERROR_BAD_PACKET_SIZE(0x106B),                               ///< Bad packet size
    FXTOOL_ERROR_UNKNOWN_ROM_ERROR(0x106C),                             ///< Unknown rom error
    FXTOOL_ERROR_ROM_INVALID_START_ADDRESS(0x106D),                     ///< Invalid start address
    FXTOOL_ERROR_ROM_INVALID_CERTIFICATE(0x106E),                       ///< Invalid certificate
    FXTOOL_ERROR_ROM_DOWNLOAD_LOADER_ADDRESS_ERROR(0x106F),             ///< Hash address error
    FXTOOL_ERROR_ROM_DOWNLOAD_BAD_BLOCK_ERROR(0x1070),                  ///< Bad block length
    FXTOOL_ERROR_ROM_DOWNLOAD_FIRST_BLOCK_ADDRESS_ERROR(0x1071),        ///< Header address error
    FXTOOL_ERROR_ROM_DOWNLOAD_HASH_SIGNATURE_ERROR(0x1072),             ///< Bad signature length
    FXTOOL_ERROR_ROM_DOWNLOAD_CODE_SIZE_ERROR(0x1073),                  ///< Error in the code size
    FXTOOL_ERROR_ROM_DOWNLOAD_HASHING_ERROR(0x1074),                    ///< Hash error
    FXTOOL_ERROR_CRC_MISMATCH_ERROR(0x1075),                            ///< Crc mismatch
    FXTOOL_ERROR_SERIAL_SET_TIMEOUT(0x1076),                            ///< Could not set serial timeout
    FXTOOL_ERROR_IMAGE_FORMAT(0x1077),                                  ///< Wrong input image format
    FXTOOL_ERROR_THREAD_CONCURRENCY_BLOCKED(0x1078),                    ///< Erroneous concurrent access to the same FxTool thread
    FXTOOL_ERROR_IMAGE_NOT_FOUND(0x1079),                               ///< Image file not found
    FXTOOL_ERROR_TIMEOUT_PROTOCOL(0x107A),                              ///< No answer from the phone, reset phone and reprogram loader
    FXTOOL_ERROR_NOT_IMPLEMENTED_COMMAND(0x107B),                       ///< Not implemented command
    FXTOOL_ERROR_NO_RESOURCE(0x107C),                                   ///< Do not exist enough resources to carry out the command
    FXTOOL_ERROR_BAD_SEQUENCE(0x107D),                                  ///< Command out of sequence
    FXTOOL_ERROR_BAD_DATA(0x107E),                                      ///< Command return data fail
    FXTOOL_ERROR_PROGRAMMING_LOGIC(0x107F),
    FXTOOL_ERROR_FILE_WRITE(0x1080),
    FXTOOL_ERROR_FILE_READ(0x1081),
    FXTOOL_ERROR_SECS_CLIENT_NOT_FOUND(0x1082),                         ///< MNP_TC_LOADER_SERVICE_NAME service could not be found
    FXTOOL_ERROR_SECS_CLIENT_INIT_ERROR(0x1083),                        ///< The SECS client could not be initialized
    FXTOOL_ERROR_SECS_API_NOT_IMPLEMENTED(0x1084),                      ///< The called SECS client API is not implemented - MNP_TC_LOADER_SERVICE_NAME not loaded
    FXTOOL_ERROR_EMMC_READ_ONLY(0x1085),                                ///< Erro returned in writeback during restore in case eMMC is in read only mode
    FXTOOL_ERROR_NOT_SUPPORTED_API_DEPRECIATED(0x1086),                 ///< Depreciated api not supported
    FXTOOL_ERROR_NOT_SUPPORTED_PROTOCOL_DEPRECIATED(0x1087)             ///< Depreciated protocol not supported
    //CHECKSTYLE:ON
    ;
    /**
     * The numeric code as used by the native library. The constructor sets it once and nothing
     * changes it afterwards.
     */
    private int aErrorCode;

    FXT_Stat_ErrorCodes_t(int errorCode) {
        aErrorCode = errorCode;
    }

    /**
     * Linear scan over values(), which copies the constant array on every call. If two constants
     * ever shared a code, the one declared first would win. Any number not in the table, including
     * 0 and negatives, yields FXTOOL_ERROR_UNDEFINED_CODE rather than null, so callers need no
     * null check.
     */
    public static FXT_Stat_ErrorCodes_t getCode(int id) {
        for (FXT_Stat_ErrorCodes_t code : FXT_Stat_ErrorCodes_t.values()) {
            if (code.getId() == id) {
                return code;
            }
        }
        return FXTOOL_ERROR_UNDEFINED_CODE;
    }

    /**
     * The width in %02X is only a minimum, so every code here prints as four upper-case hex
     * digits. For example, 0x101A gives "0x101A" and UNDEFINED_CODE gives "0xFFFF".
     */
    public String getErrorCodeHex() {
        return String.format("0x%02X", aErrorCode);
    }

    /**
     * Private, and getCode is its only user. Outside this enum the numeric code is visible only as
     * the hex string.
     */
    private int getId() {
        return aErrorCode;
    }

}
