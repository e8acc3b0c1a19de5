package com.velnenor.swup.device.io.fxtool.servicelogic.sm8450;

/**
 * Constants for the FXT SM8450 service logic.
 *
 */
public final class FXTSM8450Constants {

    // Update XML
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    static final String UPDATE_XML_NOERASE = "NOERASE";
    /**
     * The value contains an underscore but the constant name does not.
     */
    static final String UPDATE_XML_FACTORYONLY = "FACTORY_ONLY";
    static final String UPDATE_XML_BOOT = "BOOT";
    static final String UPDATE_XML_CARRIER = "CARRIER";
    static final String UPDATE_XML_RESETNONSECUREADB = "RESETNONSECUREADB";
    static final String UPDATE_XML_BUILDPROPS = "BUILDPROPS";
    /**
     * User-facing prompt text, not an update XML name like the constants above.
     */
    static final String MULTI_SELECT_MESSAGE = "Please select color of the connected device.";
    // Below is the command to set slot A as active.
    static final String SET_ACTIVE_SLOT_A = "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";";

    /**
     * Hidden utility constructor.
     */
    private FXTSM8450Constants() {
        // Nothing to do here.
    }
}
