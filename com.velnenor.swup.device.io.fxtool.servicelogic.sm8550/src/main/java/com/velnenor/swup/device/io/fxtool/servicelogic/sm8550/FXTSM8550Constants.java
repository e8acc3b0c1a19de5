/*
 * Holds string constants shared by the SM8550 service logics: keys used in update XML, the colour
 * selection prompt, and the command that sets the active slot.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8550;

public final class FXTSM8550Constants
{
    static final String UPDATE_XML_SIMLOCK = "SIMLOCK";
    static final String UPDATE_XML_SYSTEMPARTITIONIMAGE = "SYSTEMPARTITIONIMAGE";
    static final String UPDATE_XML_NOERASE = "NOERASE";
    static final String UPDATE_XML_FACTORYONLY = "FACTORY_ONLY";
    static final String UPDATE_XML_BOOT = "BOOT";
    static final String UPDATE_XML_CARRIER = "CARRIER";
    static final String UPDATE_XML_RESETNONSECUREADB = "RESETNONSECUREADB";
    static final String UPDATE_XML_BUILDPROPS = "BUILDPROPS";

    static final String MULTI_SELECT_MESSAGE = "Please select color of the connected device.";

    /**
     * The escaped quotes produce the literal text TYPE="SET_ACTIVE_SLOT";SLOT="a"; and
     * FXTSM8550Cust passes it to setActivePartition.
     */
    static final String SET_ACTIVE_SLOT_A = "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";";

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private FXTSM8550Constants()
    {
    }
}
