/*
 * Extends the shared service info contract with software-specific getters: identifier,
 * customization, software and Android versions, owner, tracking link and category.
 */
package com.velnenor.swup.ecs.communication.api.service.software;

import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;

/**
 * The Service Version representation of the whole JSON or the summarized response.
 */
public interface ECSSoftwareServiceInfoRepresentation extends ECSAbstractServiceInfoRepresentation
{

    String getId();

    Customization getCustomization();

    String getSoftwareVersion();

    String getMetaServiceKey();

    String getOwner();

    /**
     * Returned as a String, not a boolean.
     */
    String getSimlockCustomized();

    String getSpc();

    /**
     * A second link, separate from the inherited getLink.
     */
    Link getTrackLink();

    String getSoftwareCategory();

    String getAndroidVersion();

    /**
     * A typed value, separate from the plain string returned by getAndroidVersion.
     */
    AndroidVersionUpdateType getAndroidVersionUpdateType();

}
