package com.velnenor.cs.ess.dist.representation.secs;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A unit of device security data (SECS), named, with its bytes (base64 in JSON).
 */
public class SecsUnit {

    @JsonProperty("unitName")
    private String aUnitName;

    @JsonProperty("unitData")
    private byte[] aUnitData;

    /**
     * For Jackson.
     */
    private SecsUnit() {
        // Filled in by Jackson.
    }

    /**
     * Creates the representation to send.
     *
     * @param pUnitName the name of the unit.
     * @param pUnitData the bytes of the unit.
     */
    public SecsUnit(String pUnitName, byte[] pUnitData) {
        aUnitName = pUnitName;
        aUnitData = pUnitData;
    }

    /**
     * @return the name of the unit.
     */
    public String getUnitName() {
        return aUnitName;
    }

    /**
     * @return the bytes of the unit.
     */
    public byte[] getUnitData() {
        return aUnitData;
    }
}
