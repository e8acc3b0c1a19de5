package com.velnenor.cs.ma.domain.sw;

import com.velnenor.cs.ess.shared.service.FileKey;

import java.io.File;

/**
 * A file of a service, downloaded to this computer, with what it is for.
 */
public class ServiceFile {

    private final FileKey aFileKey;
    private final File aFile;

    /**
     * @param pFileKey what the file is for
     * @param pFile the downloaded file
     */
    public ServiceFile(FileKey pFileKey, File pFile) {
        aFileKey = pFileKey;
        aFile = pFile;
    }

    /**
     * @return what the file is for
     */
    public FileKey getFileKey() {
        return aFileKey;
    }

    /**
     * @return the downloaded file
     */
    public File getFile() {
        return aFile;
    }

    @Override
    public String toString() {
        return aFileKey + " " + aFile.getName();
    }
}
