package com.velnenor.cs.ma.domain.ta;

/**
 * One unit of a device's trim area (TA): its number and its data.
 */
public class TAUnit {

    private final long aUnitNumber;
    private final byte[] aUnitData;

    /**
     * @param pUnitNumber the unit number
     * @param pUnitData the unit data
     */
    public TAUnit(long pUnitNumber, byte[] pUnitData) {
        aUnitNumber = pUnitNumber;
        aUnitData = pUnitData;
    }

    /**
     * @return the unit number
     */
    public long getUnitNumber() {
        return aUnitNumber;
    }

    /**
     * @return the unit data
     */
    public byte[] getUnitData() {
        return aUnitData;
    }

    @Override
    public String toString() {
        return "TA unit " + aUnitNumber + " (" + aUnitData.length + " bytes)";
    }
}
