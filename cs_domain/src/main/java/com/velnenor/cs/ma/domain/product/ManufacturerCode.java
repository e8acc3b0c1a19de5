package com.velnenor.cs.ma.domain.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.cs.ma.domain.device.ModelNumber;

/**
 * A manufacturer's code for a device model.
 */
public class ManufacturerCode implements ModelIdentifier, ModelNumber {

    private final String aValue;

    /**
     * @param pValue the value as the server sends it.
     */
    public ManufacturerCode(String pValue) {
        aValue = pValue;
    }

    @Override
    public String getValue() {
        return aValue;
    }
}
