/*
 * Holds string constants shared by the SM6350 service logics. The class cannot be instantiated,
 * and the constants are package-private, so only classes in this package read them.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6350;

/**
 * Container for constants.
 */
public final class FXTSM6350Constants {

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
     * Command string handed as-is to setActivePartition at the end of a customize run, selecting
     * slot a.
     */
    static final String SET_ACTIVE_SLOT_A = "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";";

    private FXTSM6350Constants() {
        // Hide constructor
    }
}
