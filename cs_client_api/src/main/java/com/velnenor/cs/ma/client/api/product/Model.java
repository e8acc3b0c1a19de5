package com.velnenor.cs.ma.client.api.product;

/**
 * A model of a {@link Product}.
 */
public class Model {

    private final String aModelId;

    /**
     * @param pModelId the model id
     */
    public Model(String pModelId) {
        aModelId = pModelId;
    }

    /**
     * @return the model id
     */
    public String getModelId() {
        return aModelId;
    }
}
