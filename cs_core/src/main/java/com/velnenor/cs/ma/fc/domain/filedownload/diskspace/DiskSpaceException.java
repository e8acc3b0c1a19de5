package com.velnenor.cs.ma.fc.domain.filedownload.diskspace;

import com.velnenor.cs.ma.client.core.EmmaException;

/**
 * A download was refused because the disk lacks the space for it.
 */
public class DiskSpaceException extends EmmaException {

    private static final long serialVersionUID = 1L;

    private final long aRequiredBytes;
    private final long aUsableBytes;

    /**
     * @param pRequiredBytes the bytes the download still has to write
     * @param pUsableBytes the bytes usable on the disk
     */
    public DiskSpaceException(long pRequiredBytes, long pUsableBytes) {
        super("Not enough disk space: " + pRequiredBytes + " bytes needed, " + pUsableBytes + " usable");
        aRequiredBytes = pRequiredBytes;
        aUsableBytes = pUsableBytes;
    }

    /**
     * @return how many more bytes must be freed on the disk before the download fits
     */
    public long getAdditionalBytesNeeded() {
        return aRequiredBytes - aUsableBytes;
    }
}
