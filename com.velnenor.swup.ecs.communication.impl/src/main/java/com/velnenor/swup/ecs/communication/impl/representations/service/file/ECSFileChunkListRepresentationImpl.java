/*
 * Collects the file chunk representations that belong to one content id. The no-argument
 * constructor starts with an empty list. Chunks are appended in call order, and duplicates are
 * skipped. The content id is set separately and stays null until setContentId is called.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.file;

import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkListRepresentation;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkRepresentation;

import java.util.ArrayList;
import java.util.List;

public class ECSFileChunkListRepresentationImpl implements ECSFileChunkListRepresentation {
    
    private List<ECSFileChunkRepresentation> aFiles;
    private Long                             aContentId;
    
    public ECSFileChunkListRepresentationImpl() {
        super();

        aFiles = new ArrayList<ECSFileChunkRepresentation>();
    }
    
    @Override
    public void addFileChunkRepresentation(ECSFileChunkRepresentation pFile) {
        // contains compares by equals, so adding a chunk the list already holds changes nothing.
        // Each call scans the whole list, so n additions cost on the order of n² comparisons.
        if (!aFiles.contains(pFile)) {
            aFiles.add(pFile);
        }
    }
    
    /**
     * Returns the internal list itself, so a caller who changes it alters this object's chunks and
     * bypasses the duplicate check.
     */
    public List<ECSFileChunkRepresentation> getFiles() {
        return aFiles;
    }
    
    public Long getContentId() {
        return aContentId;
    }

    @Override
    public void setContentId(Long pContentId) {
        aContentId = pContentId;
    }

    @Override
    public String toString() {
        return "FileChunkListRepresentation [getFiles()=" + getFiles() + ", getContentId()=" + getContentId() + "]";
    }

}
