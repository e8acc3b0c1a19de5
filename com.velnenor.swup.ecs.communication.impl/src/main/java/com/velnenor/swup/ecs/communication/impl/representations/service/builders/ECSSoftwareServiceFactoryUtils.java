/*
 * Software-specific conversion helpers layered on ECSGenericFactoryUtils. createCustomizations
 * builds a domain Customization from its CDF id, its name and its sales items, delegating each
 * item to createSalesItems. createSWComponents turns the explicit software component list into
 * SoftwareComponent objects.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.builders;

import com.velnenor.cs.ess.dist.representation.customization.CustomizationRepresentation;
import com.velnenor.cs.ess.dist.representation.customization.SalesItemRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareComponentRepresentation;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ECSSoftwareServiceFactoryUtils extends ECSGenericFactoryUtils {

    public static Customization createCustomizations(CustomizationRepresentation pCustomizationRepresentation) {

        // Sales items default to an empty list when the source has none, so the customization
        // always receives a non-null list.
        final List<SalesItem> vSalesItems = new ArrayList<SalesItem>();
        if (pCustomizationRepresentation.getSalesItems() != null) {
            for (SalesItemRepresentation vRepresentation : pCustomizationRepresentation.getSalesItems()) {
                vSalesItems.add(createSalesItems(vRepresentation));
            }
        }

        return new Customization(
                pCustomizationRepresentation.getCDFId(),
                pCustomizationRepresentation.getCustomizationName(),
                vSalesItems);
    }

    /**
     * Copies the part id, the product code and the description one to one.
     */
    public static SalesItem createSalesItems(SalesItemRepresentation pItemRepresentation) {
        return new SalesItem(
                pItemRepresentation.getPartId(),
                pItemRepresentation.getSonyProductCode(),
                pItemRepresentation.getDescription());
    }

    /**
     * Transforms the software component representation to {@link SoftwareComponent}.
     * @param pServerComponents the {@link com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareComponentRepresentation} to transform.
     * @return list of software components.
     */
    public static List<SoftwareComponent> createSWComponents(List<SoftwareComponentRepresentation> pServerComponents) {
        // A null list gives an immutable empty list, which ECSSoftwareServiceFactory treats as its
        // signal to derive components from the file resources instead.
        if (pServerComponents == null) {
            return Collections.emptyList();
        }
        final List<SoftwareComponent> vSoftwareComponentList = new ArrayList<SoftwareComponent>();
        for (SoftwareComponentRepresentation vSWCompRep : pServerComponents) {
            String vId = vSWCompRep.getPartId();
            // The component type is the enum constant's name, and the part id becomes the
            // component id. Every entry must have a non-null type.
            String vType = vSWCompRep.getType().name();
            String vVersion = vSWCompRep.getVersion();
            SoftwareComponent vSoftwareComponent = new SoftwareComponent(vType, vId, vVersion);
            vSoftwareComponentList.add(vSoftwareComponent);
        }
        return vSoftwareComponentList;
    }

}
