package com.velnenor.cs.ma.domain.sw;

/**
 * A file of a service on the server: where it is, how big, and which content and version it is.
 */
public class FileResource {

    private final String aName;
    private final String aHref;
    private final long aSize;
    private final String aFileKey;
    private final long aContentId;
    private final String aFileId;
    private final String aFileVersion;
    private final String aReleaseState;

    /**
     * @param pName the file name.
     * @param pHref the address of the file's chunk list.
     * @param pSize the size in bytes.
     * @param pFileKey the key naming what the file is for.
     * @param pContentId the id of the file's content.
     * @param pFileId the id of the file.
     * @param pFileVersion the version of the file.
     * @param pReleaseState the release state's name.
     */
    public FileResource(String pName, String pHref, long pSize, String pFileKey, long pContentId,
            String pFileId, String pFileVersion, String pReleaseState) {
        aName = pName;
        aHref = pHref;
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
     * @return the address of the file's chunk list.
     */
    public String getHref() {
        return aHref;
    }

    /**
     * @return the size in bytes.
     */
    public long getSize() {
        return aSize;
    }

    /**
     * @return the file key.
     */
    public String getFileKey() {
        return aFileKey;
    }

    /**
     * @return the content id.
     */
    public long getContentId() {
        return aContentId;
    }

    /**
     * @return the file id.
     */
    public String getFileId() {
        return aFileId;
    }

    /**
     * @return the file version.
     */
    public String getFileVersion() {
        return aFileVersion;
    }

    /**
     * @return the release state's name.
     */
    public String getReleaseState() {
        return aReleaseState;
    }
}
