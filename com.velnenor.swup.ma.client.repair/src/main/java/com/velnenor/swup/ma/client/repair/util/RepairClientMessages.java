/*
 * Holds user-facing texts in public static String fields, none of which is assigned anywhere in
 * this class. They stay null until class initialization runs the static block. That block loads
 * the resource bundle with base name messages and passes it, together with this class, to a
 * MessageBinder, which is where the fields get their values. Any first access to a field therefore
 * triggers the bundle load.
 */
package com.velnenor.swup.ma.client.repair.util;

import com.velnenor.cs.generic.bind.MessageBinder;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class RepairClientMessages {
    
    /**
     * Base name passed to the bundle lookup, which resolves it for the default locale; if no
     * bundle is found, the lookup throws MissingResourceException and class initialization fails.
     */
    private static final String MESSAGES_FILE = "messages";
    
    /**
     * Fields are non-final so they can be assigned after declaration, which here happens through
     * the binder at class load.
     */
    public static String ACTION_FAILED_INTERNAL_MODULE_ERROR;

    public static String ACTION_FAILED_UNSPECIFIED_ERROR;

    public static String ACTION_FAILED_CONNECTION_NOT_FOUND;

    public static String ACTION_FAILED_PHONE_NOT_FOUND;

    public static String ACTION_FAILED_PHONE_NOT_RECOGNIZED;

    public static String ACTION_FAILED_DEVICE_NOT_FOUND;

    public static String ACTION_FAILED_DRIVERS_OUTDATED;

    public static String ACTION_FAILED_CONNECTION_BUSY;

    public static String ACTION_FAILED_AUTHENTICATION_FAILED;

    public static String ACTION_FAILED_OTHER_SESSIONS_ACTIVE;

    public static String ACTION_FAILED_PASSWORD_EXPIRED;

    public static String ACTION_FAILED_INVALID_PASSWORD;

    public static String ACTION_FAILED_PASSWORD_NOT_CHANGEABLE;
    
    public static String ACTION_FAILED_INVALID_USERNAME_OR_EMAIL_ADDRESS;

    public static String ACTION_FAILED_NETWORK_ERROR;

    public static String ACTION_FAILED_FIRMWARE_NOT_FOUND;

    public static String ACTION_FAILED_NO_VALID_SESSION;

    public static String ACTION_FAILED_NOT_SUPPORTED_IN_OFFLINE_MODE;

    public static String ACTION_FAILED_UPDATING;

    public static String ACTION_FAILED_UPDATE_REQUIRED;

    public static String ACTION_FAILED_FUNCTION_NOT_SUPPORTED;

    public static String ACTION_FAILED_CANCEL_ACTION;

    public static String ACTION_FAILED_TARGET_ACTION_NOT_FOUND;

    public static String ACTION_FAILED_ACTION_NOT_IN_CANCELABLE_STATE;

    public static String ACTION_FAILED_MAX_NUMBER_OF_SESSIONS_REACHED;

    public static String ACTION_FAILED_ANOTHER_THREAD_IS_LOGGING_IN;


    /**
     * Stands apart from the ACTION_FAILED_ texts above it, as the text for a cancelled action
     * rather than a failure.
     */
    public static String ACTION_CANCELED;

    // Progress messages
    public static String PROGRESS_LOGGING_IN;

    public static String PROGRESS_GETTING_PHONE_INFO;

    public static String PROGRESS_GETTING_ALL_PHONE_MODELS;

    public static String PROGRESS_REQUESTING_NEW_PASSWORD;

    public static String PROGRESS_CHANGING_PASSWORD;

    static {
        // The static getBundle is inherited from ResourceBundle, so this is the usual bundle
        // lookup and not a PropertyResourceBundle-only call.
        ResourceBundle vResourceBundle = PropertyResourceBundle.getBundle(MESSAGES_FILE);
        initialize(vResourceBundle);
    }

    private static void initialize(final ResourceBundle pResourceBundle) {
        MessageBinder vBinder = new MessageBinder();
        vBinder.bind(RepairClientMessages.class, pResourceBundle);
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private RepairClientMessages() {
    }
}
