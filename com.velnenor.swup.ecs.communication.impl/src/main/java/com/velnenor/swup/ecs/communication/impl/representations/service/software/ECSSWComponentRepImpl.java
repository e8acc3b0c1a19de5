/*
 * Holds a software component's part id, type and version. All three are fixed at construction,
 * have one getter each and are not checked.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.software;

import com.velnenor.cs.ess.shared.software.SoftwareComponentType;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSWComponentsRepresentation;

public class ECSSWComponentRepImpl implements ECSSWComponentsRepresentation {

    private final String aPartId;
    private final SoftwareComponentType aType;
    private final String aVersion;

    /**
     * Stores each value as passed; null is accepted for any of the three.
     */
    public ECSSWComponentRepImpl(String pPartId, SoftwareComponentType pType, String pVersion) {
        this.aPartId = pPartId;
        this.aType = pType;
        this.aVersion = pVersion;
    }

    public String getPartId() {
        return this.aPartId;
    }

    public SoftwareComponentType getType() {
        return this.aType;
    }

    public String getVersion() {
        return this.aVersion;
    }
}
