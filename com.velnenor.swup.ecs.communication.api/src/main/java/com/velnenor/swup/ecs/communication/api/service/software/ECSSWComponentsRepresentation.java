package com.velnenor.swup.ecs.communication.api.service.software;

import com.velnenor.cs.ess.shared.software.SoftwareComponentType;

/**
 * A software component of a software service.
 */
public interface ECSSWComponentsRepresentation {

    /**
     * @return the part id of the component.
     */
    String getPartId();

    /**
     * @return the type of the component.
     */
    SoftwareComponentType getType();

    /**
     * @return the version of the component.
     */
    String getVersion();
}
