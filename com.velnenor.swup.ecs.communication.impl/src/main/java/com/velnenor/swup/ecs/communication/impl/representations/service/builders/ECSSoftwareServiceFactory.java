/*
 * Maps software device service representations into ECS software service objects through two
 * create overloads. Both pass the whole source representation to the ECS constructor, together
 * with values derived here: the customization, a resolved software category, the converted service
 * and track links, and the rollback counter set. The full-service overload also builds software
 * components, preferring the explicit component list and falling back to components derived from
 * file resources. It also builds the file resource list and passes the security state type.
 * checkSoftwareCategory decides the category string for both paths.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.builders;

import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceRepresentation;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;
import com.velnenor.swup.ecs.communication.impl.representations.service.software.ECSSoftwareServiceInfoRepImpl;
import com.velnenor.swup.ecs.communication.impl.representations.service.software.ECSSoftwareServiceRepImpl;

import java.util.List;

/**
 * Factory to create software specific service- and info- representation.
 */

public class ECSSoftwareServiceFactory extends ECSSoftwareServiceFactoryUtils {

    /**
     * Maps the general software service info representation to a software service info representation for ECS.
     *
     * @param pInfoRepresentation the general service information.
     * @return this type of software service info representation for ECS.
     */
    public static ECSSoftwareServiceInfoRepresentation create(SoftwareDeviceServiceInfoRepresentation pInfoRepresentation) {

        // The source must carry a customization, because createCustomizations reads it without a
        // null check.
        Customization vCustomizationRepresentation = createCustomizations(pInfoRepresentation.getCustomization());

        return new ECSSoftwareServiceInfoRepImpl(
                pInfoRepresentation,
                vCustomizationRepresentation,
                checkSoftwareCategory(pInfoRepresentation),
                createLink(pInfoRepresentation.getLink()),
                createLink(pInfoRepresentation.getTrackLink()),
                createRollbackCounters(pInfoRepresentation.getAntiRollbackCounters()));
    }

    /**
     * Maps the general service representation to a software representation for ECS.
     *
     * @param pRepresentation the general service representation to map.
     * @return the software representation for ECS.
     */
    public static ECSSoftwareServiceRepresentation create(SoftwareDeviceServiceRepresentation pRepresentation){

        Customization vCustomizationRepresentation = createCustomizations(pRepresentation.getCustomization());
        List<SoftwareComponent> vSoftwareComponentsRepresentation = createSWComponents(pRepresentation.getSoftwareComponents());
        // The fallback runs whenever createSWComponents returns an empty list, which happens for
        // both a null and an empty component list. If the file resources are null as well, the
        // result stays empty.
        if (vSoftwareComponentsRepresentation.isEmpty()) {
            vSoftwareComponentsRepresentation = createSWComponentsFromFileResources(pRepresentation.getFileResources());
        }
        // The same file resource list feeds both this call and the fallback above, and here it
        // must not be null.
        List<FileResource> vFileResourceRepresentations = createFileResources(pRepresentation.getFileResources());

        final Link vServiceLink = createLink(pRepresentation.getLink());
        final Link vTrackLink = createLink(pRepresentation.getTrackLink());

        final SecurityStateType vSecurityStateType = pRepresentation.getSecurityStateType();

        // The full representation is accepted here because the category check only needs getters
        // from the info representation type.
        final String vSoftwareCategory = checkSoftwareCategory(pRepresentation);

        return new ECSSoftwareServiceRepImpl(
                pRepresentation,
                vCustomizationRepresentation,
                vSoftwareCategory,
                vServiceLink,
                vTrackLink,
                vSoftwareComponentsRepresentation,
                vFileResourceRepresentations,
                vSecurityStateType,
                createRollbackCounters(pRepresentation.getAntiRollbackCounters()));
    }

    /**
     * A non-empty category is kept, except that "NORMAL" together with an INTERMEDIATE update type
     * becomes "INTERMEDIATE". A null or empty category becomes "INTERMEDIATE" when the update type
     * is INTERMEDIATE, and "NORMAL" otherwise, including when the update type is null.
     */
    private static String checkSoftwareCategory(SoftwareDeviceServiceInfoRepresentation pRepresentation) {

        String vSoftwareCategory = pRepresentation.getCategory();
        if (vSoftwareCategory != null && !vSoftwareCategory.isEmpty()) {
            // Only the exact string "NORMAL" is promoted. Any other non-empty category is returned
            // unchanged, even when the update type is INTERMEDIATE.
            if ("NORMAL".equals(vSoftwareCategory)
                    && AndroidVersionUpdateType.INTERMEDIATE.equals(pRepresentation.getAndroidVersionUpdateType())) {
                return "INTERMEDIATE";
            } else {
                return vSoftwareCategory;
            }
        } else {
            return AndroidVersionUpdateType.INTERMEDIATE.equals(pRepresentation.getAndroidVersionUpdateType()) ? "INTERMEDIATE" : "NORMAL";
        }
    }
}
