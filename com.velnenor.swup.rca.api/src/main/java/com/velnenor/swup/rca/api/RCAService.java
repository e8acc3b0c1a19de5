package com.velnenor.swup.rca.api;

import com.velnenor.swup.rca.api.exceptions.RCAHttpRequestException;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * RCA Service.
 */
public interface RCAService {
    /**
     * Checks RCA configuration.
     * @return True if the check passed, false otherwise
     */
    boolean checkConfig();

    /**
     * Sends representation of RCA data.
     * @param pRepresentation RCA representation object
     */
    void sendRCAData(RCARepresentation pRepresentation);

    /**
     * Sends representation of RCA data.
     * @param pRepresentation RCA representation object
     * @throws IOException General IO exception
     * @throws RCAHttpRequestException Indicates a failing HTTP request response code
     * @throws JAXBException General JAXB exception
     * @throws GeneralSecurityException Security exception
     */
    void sendRCADataSynchronous(RCARepresentation pRepresentation) throws IOException, RCAHttpRequestException, JAXBException, GeneralSecurityException;

    /**
     * @return TRUE if maximum storage size is reached.
     */
    boolean isStorageMaxSize();

    /**
     * Checking if the communication client is shutdown.
     *
     * @return true if the client has been shutdown.
     */
    boolean isCommunicationClientShutdown();

    /**
     * Stops storing and uploading RCA data and stops listening for events.
     */
    void shutdown();
}
