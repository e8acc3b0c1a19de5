/*
 * Holds shared string constants for the SM6125 service logics; the private constructor prevents
 * instantiation.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6125;

public final class FXTSM6125Constants {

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
     * Command text made of quoted key-value pairs, each ended by a semicolon; FXTSM6125Cust passes
     * it to setActivePartition to select slot a.
     */
    static final String SET_ACTIVE_SLOT_A = "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";";

    private FXTSM6125Constants() {
        // empty private constructor
    }
}
