package com.velnenor.cs.ma.domain.sw;

import com.velnenor.cs.ma.domain.service.SalesItem;

import java.util.List;

/**
 * The customization a software service carries: its CDF id, its name and its sales items.
 */
public class Customization {

    private final String aCdfId;
    private final String aName;
    private final List<SalesItem> aSalesItems;

    /**
     * @param pCdfId the id of the customization's CDF.
     * @param pName the name of the customization.
     * @param pSalesItems the sales items; kept as given.
     */
    public Customization(String pCdfId, String pName, List<SalesItem> pSalesItems) {
        aCdfId = pCdfId;
        aName = pName;
        aSalesItems = pSalesItems;
    }

    /**
     * @return the CDF id.
     */
    public String getCdfId() {
        return aCdfId;
    }

    /**
     * @return the name.
     */
    public String getName() {
        return aName;
    }

    /**
     * @return the sales items.
     */
    public List<SalesItem> getSalesItems() {
        return aSalesItems;
    }
}
