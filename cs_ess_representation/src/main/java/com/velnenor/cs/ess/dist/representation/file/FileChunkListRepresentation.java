package com.velnenor.cs.ess.dist.representation.file;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The chunks a file is downloaded in, the answer of a file's link: {@code <fileChunkList>}.
 */
@XmlRootElement(name = "fileChunkList")
public class FileChunkListRepresentation {

    @XmlElement(name = "contentId")
    private Long aContentId;

    @XmlElement(name = "fileChunk")
    private List<FileChunkRepresentation> aFiles = new ArrayList<>();

    /**
     * For JAXB.
     */
    private FileChunkListRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pContentId the id of the file's content.
     * @param pFiles the chunks in order.
     */
    public FileChunkListRepresentation(Long pContentId, List<FileChunkRepresentation> pFiles) {
        aContentId = pContentId;
        aFiles = pFiles;
    }

    /**
     * @return the id of the file's content.
     */
    public Long getContentId() {
        return aContentId;
    }

    /**
     * @return the chunks in order.
     */
    public List<FileChunkRepresentation> getFiles() {
        return aFiles;
    }
}
