package com.velnenor.swup.ecs.communication.api.service.product;

import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;

import java.util.List;

/**
 * The Service Version representation of the whole JSON or the summarized response.
 */
public interface ECSProductServiceRepresentation extends ECSProductServiceInfoRepresentation
{
    /**
     * @return A list of file resources related to the Service Version.
     */
    List<FileResource> getFileResources();

    /**
     * @return A list of {@link SoftwareComponent}s defining the Service Version.
     */
    List<SoftwareComponent> getSoftwareComponents();
}
