package com.velnenor.cs.ma.domain.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;

/**
 * The name of a model whose support has ended.
 */
public class EOSModelName implements ModelIdentifier {

    private final String aValue;

    /**
     * @param pValue the value as the server sends it.
     */
    public EOSModelName(String pValue) {
        aValue = pValue;
    }

    @Override
    public String getValue() {
        return aValue;
    }
}
