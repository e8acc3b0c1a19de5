package com.velnenor.cs.ess.dist.representation.file;

import com.velnenor.cs.ess.dist.representation.Link;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * One downloadable chunk of a file.
 */
public class FileChunkRepresentation {

    @XmlElement(name = "size")
    private Long aSize;

    @XmlElement(name = "link")
    private Link aLink;

    @XmlElement(name = "chunkNumber")
    private Long aChunkNumber;

    /**
     * For JAXB.
     */
    private FileChunkRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pSize the size of the chunk in bytes.
     * @param pLink the link to the chunk's bytes.
     * @param pChunkNumber the number of the chunk, from 0.
     */
    public FileChunkRepresentation(Long pSize, Link pLink, Long pChunkNumber) {
        aSize = pSize;
        aLink = pLink;
        aChunkNumber = pChunkNumber;
    }

    /**
     * @return the size of the chunk in bytes.
     */
    public Long getSize() {
        return aSize;
    }

    /**
     * @return the link to the chunk's bytes.
     */
    public Link getLink() {
        return aLink;
    }

    /**
     * @return the number of the chunk, from 0.
     */
    public Long getChunkNumber() {
        return aChunkNumber;
    }
}
