package com.velnenor.cs.ma.fc.domain.filedownload.factory;

import com.velnenor.cs.ma.fc.domain.filedownload.HttpFileDownloader;
import com.velnenor.swup.communication.manager.CommunicationManager;

/**
 * Makes the downloaders of a session.
 */
public class HttpFileDownloaderFactory {

    /**
     * @param pCommunicationManager the manager that holds the backend session the files' chunk
     *        lists come from
     * @return a new downloader
     */
    public HttpFileDownloader create(CommunicationManager pCommunicationManager) {
        return new HttpFileDownloader(pCommunicationManager);
    }
}
