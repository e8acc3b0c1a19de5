/*
 * Contract for a growable list of file chunk representations tied to a content id.
 */
package com.velnenor.swup.ecs.communication.api.service.file;

import java.util.List;

/**
 * Represents a list of file chunk responses
 */
public interface ECSFileChunkListRepresentation
{

    void addFileChunkRepresentation( ECSFileChunkRepresentation pResponse );

    List<ECSFileChunkRepresentation> getFiles();

    /**
     * A boxed Long, so it may be null.
     */
    Long getContentId();

    void setContentId( Long pContentId );

    @Override
    String toString();
}
