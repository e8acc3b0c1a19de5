package com.velnenor.cs.osdeviceservice.api;

/**
 * The USB vendor id and product id of a device, which tell what kind of device it is.
 */
public final class VidPid {

    private final int aVid;
    private final int aPid;

    /**
     * @param pVid the vendor id, 0 to 0xFFFF
     * @param pPid the product id, 0 to 0xFFFF
     */
    public VidPid(int pVid, int pPid) {
        aVid = pVid;
        aPid = pPid;
    }

    @Override
    public boolean equals(Object pOther) {
        return pOther instanceof VidPid vOther && vOther.aVid == aVid && vOther.aPid == aPid;
    }

    @Override
    public int hashCode() {
        return aVid << 16 | aPid;
    }

    /**
     * @return e.g. "0fce:adde"
     */
    @Override
    public String toString() {
        return String.format("%04x:%04x", aVid, aPid);
    }
}
