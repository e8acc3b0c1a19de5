package com.velnenor.cs.ma.domain.service;

/**
 * A sales item of a customization: the part that is sold, with its product code (SPC).
 */
public class SalesItem {

    private final String aId;
    private final String aSpc;
    private final String aDescription;

    /**
     * @param pId the part id of the item.
     * @param pSpc the product code of the item.
     * @param pDescription the description of the item.
     */
    public SalesItem(String pId, String pSpc, String pDescription) {
        aId = pId;
        aSpc = pSpc;
        aDescription = pDescription;
    }

    /**
     * @return the part id.
     */
    public String getId() {
        return aId;
    }

    /**
     * @return the product code.
     */
    public String getSpc() {
        return aSpc;
    }

    /**
     * @return the description.
     */
    public String getDescription() {
        return aDescription;
    }
}
