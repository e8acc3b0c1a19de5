/*
 * Holds string keys, a prompt message and a device command shared by the MT6762 service logics in
 * this package. The private constructor keeps the class from being instantiated.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.mt6762;

public final class FXTMT6762Constants {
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
     * Command string passed to setActivePartition to select slot a, carrying a timeout value of
     * 10000.
     */
    static final String SET_ACTIVE_PARTITION_A = "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";TIMEOUT=\"10000\";";

    private FXTMT6762Constants() {}
}
