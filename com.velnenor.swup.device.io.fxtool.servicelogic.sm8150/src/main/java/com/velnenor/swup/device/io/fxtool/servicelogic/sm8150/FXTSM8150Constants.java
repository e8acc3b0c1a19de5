package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

/**
 * Constant definitions for the FXTool services for platform FXTSM8150.
 */
public final class FXTSM8150Constants
{
    /**
     * Update.xml SIMLOCK string.
     */
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";

    /**
     * Update.xml SYSTEMPARTITIONIMAGE string.
     */
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";

    /**
     * Update.xml NOERASE string.
     */
    static final String UPDATE_XML_NOERASE = "NOERASE";

    /**
     * Update.xml FACTORYONLY string.
     */
    static final String UPDATE_XML_FACTORYONLY = "FACTORY_ONLY";

    /**
     * Update.xml BOOT string.
     */
    static final String UPDATE_XML_BOOT = "BOOT";

    /**
     * Update.xml CARRIER string.
     */
    static final String UPDATE_XML_CARRIER = "CARRIER";

    /**
     * Update.xml RESETNONSECUREADB string.
     */
    static final String UPDATE_XML_RESETNONSECUREADB = "RESETNONSECUREADB";

    /**
     * Update.xml BUILDPROPS string.
     */
    static final String UPDATE_XML_BUILDPROPS = "BUILDPROPS";

    /**
     * Select color multi select message.
     */
    static final String MULTI_SELECT_MESSAGE = "Please select color of the connected device.";

    /**
     * Command setting slot "a" as the active partition slot.
     */
    static final String SET_ACTIVE_PARTITION_A = "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";";

    /**
     * Holds static strings only, and the private constructor stops instantiation. The tag values
     * are compared against update.xml text. FACTORY_ONLY keeps an underscore that the constant
     * name lacks.
     */
    private FXTSM8150Constants()
    {
    }
}
