/*
 * Holds a customization's name, its sales items and a CDF id. All three are set once in the
 * constructor and returned exactly as given.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.software;

import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.swup.ecs.communication.api.service.software.ECSCustomizationRepresentation;

import java.util.List;

public class ECSCustomizationRepresentationImpl implements ECSCustomizationRepresentation {

    private final String aCustomizationName;
    private final List<SalesItem> aSalesItemList;
    private final String aCDFId;

    public ECSCustomizationRepresentationImpl(String pCustomizationName, List<SalesItem> pSalesItems, String pCDFId) {
        aCustomizationName = pCustomizationName;
        aCDFId = pCDFId;
        // The list is stored by reference, not copied, and getSalesItems returns that same
        // reference. Changes made to it by the creator or by any getter caller therefore show in
        // this object.
        aSalesItemList = pSalesItems;
    }

    public String getCustomizationName() {
        return aCustomizationName;
    }

    public List<SalesItem> getSalesItems() {
        return aSalesItemList;
    }

    public String getCDFId() {
        return aCDFId;
    }

}
