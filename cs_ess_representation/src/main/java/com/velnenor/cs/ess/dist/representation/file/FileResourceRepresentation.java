package com.velnenor.cs.ess.dist.representation.file;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.shared.service.ReleaseState;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * A file of a service.
 */
public class FileResourceRepresentation {

    @XmlElement(name = "name")
    private String aName;

    @XmlElement(name = "link")
    private Link aLink;

    @XmlElement(name = "size")
    private Long aSize;

    @XmlElement(name = "fileKey")
    private String aFileKey;

    @XmlElement(name = "contentId")
    private Long aContentId;

    @XmlElement(name = "fileId")
    private String aFileId;

    @XmlElement(name = "fileVersion")
    private String aFileVersion;

    @XmlElement(name = "releaseState")
    private ReleaseState aReleaseState;

    /**
     * For JAXB.
     */
    private FileResourceRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pName the file name.
     * @param pLink the link to the file's chunk list.
     * @param pSize the size in bytes.
     * @param pFileKey the key naming what the file is for.
     * @param pContentId the id of the file's content.
     * @param pFileId the id of the file.
     * @param pFileVersion the version of the file.
     * @param pReleaseState the release state of the file.
     */
    public FileResourceRepresentation(String pName, Link pLink, Long pSize, String pFileKey, Long pContentId,
            String pFileId, String pFileVersion, ReleaseState pReleaseState) {
        aName = pName;
        aLink = pLink;
        aSize = pSize;
        aFileKey = pFileKey;
        aContentId = pContentId;
        aFileId = pFileId;
        aFileVersion = pFileVersion;
        aReleaseState = pReleaseState;
    }

    /**
     * @return the file name.
     */
    public String getName() {
        return aName;
    }

    /**
     * @return the link to the file's chunk list.
     */
    public Link getLink() {
        return aLink;
    }

    /**
     * @return the size in bytes.
     */
    public Long getSize() {
        return aSize;
    }

    /**
     * @return the key naming what the file is for.
     */
    public String getFileKey() {
        return aFileKey;
    }

    /**
     * @return the id of the file's content.
     */
    public Long getContentId() {
        return aContentId;
    }

    /**
     * @return the id of the file.
     */
    public String getFileId() {
        return aFileId;
    }

    /**
     * @return the version of the file.
     */
    public String getFileVersion() {
        return aFileVersion;
    }

    /**
     * @return the release state of the file.
     */
    public ReleaseState getReleaseState() {
        return aReleaseState;
    }
}
