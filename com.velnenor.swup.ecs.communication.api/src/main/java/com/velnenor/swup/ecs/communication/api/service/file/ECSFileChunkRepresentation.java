/*
 * Getter-only contract for one file chunk, exposing its size, link and chunk number.
 */
package com.velnenor.swup.ecs.communication.api.service.file;

import com.velnenor.cs.ma.domain.service.Link;

/**
 * Represents a file chunk entity
 */
public interface ECSFileChunkRepresentation
{
    Long getSize();

    Link getLink();

    Long getChunkNumber();

    @Override
    String toString();
}
