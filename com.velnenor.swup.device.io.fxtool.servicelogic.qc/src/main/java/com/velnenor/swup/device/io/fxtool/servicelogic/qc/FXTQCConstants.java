/*
 * Package-private string constants for the QC service logic classes, held in a final class whose
 * private constructor keeps it from being instantiated.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.qc;

public final class FXTQCConstants {

    private FXTQCConstants() {
    }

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
     * Passed by FXTQCCust to setActivePartition; it is a semicolon-terminated list of KEY="value"
     * pairs.
     */
    static final String SET_ACTIVE_SLOT_A =
            "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";";
}
