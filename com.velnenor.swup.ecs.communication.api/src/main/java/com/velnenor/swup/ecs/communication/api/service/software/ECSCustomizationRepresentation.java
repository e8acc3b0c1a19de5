package com.velnenor.swup.ecs.communication.api.service.software;

import com.velnenor.cs.ma.domain.service.SalesItem;

import java.util.List;

/**
 * The customization of a software service.
 */
public interface ECSCustomizationRepresentation {

    /**
     * @return the name of the customization.
     */
    String getCustomizationName();

    /**
     * @return the sales items of the customization.
     */
    List<SalesItem> getSalesItems();

    /**
     * @return the id of the customization's CDF.
     */
    String getCDFId();
}
