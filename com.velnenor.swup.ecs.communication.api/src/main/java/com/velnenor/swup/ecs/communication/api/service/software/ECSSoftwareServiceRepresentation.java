package com.velnenor.swup.ecs.communication.api.service.software;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;

import java.util.List;
import java.util.Set;

/**
 * The Service Version representation of the whole JSON or the summarized response.
 */
public interface ECSSoftwareServiceRepresentation extends ECSSoftwareServiceInfoRepresentation
{
    /**
     * @return A list of file resources related to the Service Version.
     */
    List<FileResource> getFileResources();

    /**
     * @return A list of {@link SoftwareComponent}s defining the Service Version.
     */
    List<SoftwareComponent> getSoftwareComponents();

    /**
     * @return The HW customization keys.
     */
    Set<String> getHWCustomizationKeys();

    /**
     * @return The HW setup key.
     */
    String getHwSetupKey();

    /**
     * This accessor and the file, component and HW key accessors above are what this view adds
     * over ECSSoftwareServiceInfoRepresentation.
     */
    SecurityStateType getSecurityStateType();

}
