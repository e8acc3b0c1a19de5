package com.velnenor.cs.ma.domain.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.cs.ma.domain.device.ModelNumber;

/**
 * An eight digit type allocation code, the first part of an IMEI.
 */
public class TAC8 implements ModelIdentifier, ModelNumber {

    private final String aValue;

    /**
     * @param pValue the value as the server sends it.
     */
    public TAC8(String pValue) {
        aValue = pValue;
    }

    @Override
    public String getValue() {
        return aValue;
    }
}
