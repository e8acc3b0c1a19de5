/*
 * Holds one chunk of a file: its size, its link and its chunk number. All three are fixed at
 * construction, have no setters and are not checked, so any of them may be null.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.file;

import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkRepresentation;

/**
 * Equals is not overridden, so the chunk list's duplicate check treats two separate chunks with
 * equal values as different.
 */
public class ECSFileChunkRepresentationImpl implements ECSFileChunkRepresentation {
    
    private Link aLink;
    private Long aSize;
    private Long aChunkNumber;

    /**
     * Size and chunk number are both Long, so swapping those two arguments still compiles.
     */
    public ECSFileChunkRepresentationImpl(Long pSize, Link pLink, Long pChunkNumber) {
        super();
        aSize = pSize;
        aLink = pLink;
        aChunkNumber = pChunkNumber;
    }

    public Long getSize() {
        return aSize;
    }

    public Link getLink() {
        return aLink;
    }

    public Long getChunkNumber() {
        return aChunkNumber;
    }
    
    @Override
    public String toString() {
        return "FileChunkRepresentation [getSize()=" + getSize() + ", getLink()=" + getLink() + ", getChunkNumber()="
                + getChunkNumber() + "]";
    }

}
