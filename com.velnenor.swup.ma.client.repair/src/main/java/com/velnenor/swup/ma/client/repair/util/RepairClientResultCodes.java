package com.velnenor.swup.ma.client.repair.util;

/**
 * Interface for result/error codes of the repair client.
 * 
 */
public interface RepairClientResultCodes {

    /**
     * Grouped by range: 1xx internal, 2xx connection, 3xx phone, 4xx firmware, 11xx
     * authentication, 12xx network, 13xx offline, 14xx cancel, 15xx target, 16xx upgrades, 17xx
     * connection procedure, 18xx download, 2xxx validation, 3000 and up other. 101 also appears as
     * a dialog and activity code in RepairClientCodes.
     */
    int UNSPECIFIED_ERROR = 101;

    int INTERNAL_ERROR_DEVICE_IDENTIFICATION = 103;

    int INTERNAL_ERROR_LOGIN = 104;

    int INTERNAL_ERROR_LOGIN_AND_CHANGE_PASSWORD = 105;

    int CONNECTION_BUSY = 200;

    int PHONE_NOT_FOUND = 300;

    int PHONE_NOT_RECOGNIZED = 302;

    int FIRMWARE_NOT_FOUND = 400;

    int HIGHLEVEL_UPDATE_NOT_SUPPORTED = 401;

    /** Wrong username, password, network problems etc. */
    int AUTHENTICATION_FAILED = 1100;

    int OTHER_SESSIONS_ACTIVE = 1101;

    int PASSWORD_EXPIRED = 1102;

    int INVALID_PASSWORD = 1103;

    int PASSWORD_NOT_CHANGEABLE = 1104;

    int INVALID_USERNAME_OR_EMAIL_ADDRESS = 1105;

    /**
     * 1200 to 1203 name the phase that hit the network error; the 1210 to 1219 block splits conf
     * login and password change by cause.
     */
    int NETWORK_ERROR_DEV_INFO = 1200;

    int NETWORK_ERROR_PERFORM = 1201;

    int NETWORK_ERROR_DOWNLOAD = 1202;

    int NETWORK_ERROR_PASSW_CHANGE = 1203;

    /** Case: conf:login. Problems connecting to the server (conf), generic cause. */
    int NETWORK_ERROR_CONF_LOGIN = 1210;

    /** Case: conf:login:SSLException. Problems on SSL layer, possibly due to missing certificates. */
    int NETWORK_ERROR_CONF_SSL_LOGIN = 1211;

    /** Case: conf:login:ProxyException. Problems with proxy. */
    int NETWORK_ERROR_CONF_PROXY_LOGIN = 1212;

    /**
     * Case: conf:login:OperationException. General operation problem. This includes most generic request
     * error return codes and message responses.
     */
    int NETWORK_ERROR_CONF_GENERAL_LOGIN = 1213;

    /** Case: conf:login:AuthFailed. Authentication failed for some reason returned from the server. */
    int NETWORK_ERROR_CONF_AUTH_FAILED_LOGIN = 1214;

    /** Case: conf:changePSW:SSLException. Problems on SSL layer, possibly due to missing certificates. */
    int NETWORK_ERROR_CONF_SSL_CHANGE_PWD = 1215;

    /** Case: conf:changePSW:ProxyException. Problems with proxy. */
    int NETWORK_ERROR_CONF_PROXY_CHANGE_PWD = 1216;

    /** Case: conf:changePSW:CrsSessionException. Problems with session while changing password. */
    int NETWORK_ERROR_CONF_CHANGE_PWD = 1217;

    /**
     * Case: conf:changePSW:OperationException. Problems connecting to the server, generic cause. This
     * includes most generic request error return codes and message responses.
     */
    int NETWORK_ERROR_CONF_GENERAL_CHANGE_PWD = 1218;

    /** Case: conf:changePSW:AuthFailed. Authentication failed for some reason returned from the server. */
    int NETWORK_ERROR_CONF_AUTH_FAILED_CHANGE_PWD = 1219;
    
    /**
     * Placed directly after the conf block, so a new conf code cannot take 1220.
     */
    int NETWORK_ERROR_SYNC = 1220;
    
    /** Action not supported offline. */
    int NOT_SUPPORTED_IN_OFFLINE_MODE = 1300;

    /**
     * 1400 and 1401 mean the cancel did not happen; 1402 and up mean the action was canceled.
     */
    int ACTION_NOT_IN_CANCELABLE_STATE = 1400;

    int ACTION_COULD_NOT_BE_CANCELED = 1401;

    int ACTION_CANCELED_PERFORM_OPERATION = 1402;

    int ACTION_CANCELED_PRE_DOWNLOAD = 1403;

    /** Action could not be completed due to disconnected device. */
    int ACTION_CANCELED_DEVICE_DISCONNECTED = 1404;

    /** Nothing to cancel. */
    int TARGET_ACTION_NOT_FOUND = 1500;

    int MODULE_UPGRADE_REQUIRED = 1601;

    int DRIVER_UPGRADE_REQUIRED = 1602;

    /** Failure in CM-specfic validation. */
    int CONNECTION_PROCEDURE_NOT_AVAILABLE = 1700;

    /** Failure during download. */
    int SOFTWARE_DOWNLOAD_FAILED = 1800;

    /** Failure during download due to missing disk space. */
    int SOFTWARE_DOWNLOAD_FAILED_INSUFFICIENT_DISK_SPACE = 1801;

    /**
     * Codes from 2000 represent failures due to inconsistencies or failure during data validation.
     */
    int INVALID_PARAMETER = 2001;

    /**
     * 2002 is not defined, so the validation codes are not contiguous.
     */
    int BOOT_LOADER_UNLOCKED = 2003;

    int OSV_RESTRICTED = 2004;

    int PERFORM_OPERATION_ERROR = 2005;

    int XPERIA_CUSTOM_SOFTWARE_DEVICE = 2006;

    int BATTERY_BELOW_THRESHOLD = 2007;

    int BLOCKED_TAC = 2008;

    int END_OF_SUPPORT = 2009;

    /**
     * Codes [3000-*[ represent failures not covered by the main codes
     */
    int FUNCTION_NOT_SUPPORTED = 3000;
}
