package com.velnenor.swup.rca.impl;

import com.velnenor.swup.rca.api.RCARepresentation;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

/**
 * RCA storage.
 */
public interface RCAStorage {

    /**
     * File path for stored RCA data.
     *
     * @param pRCARep RCA representation.
     *
     * @return Path to stored RCA data, else null in case of failure.
     */
    File storeRCAData(RCARepresentation pRCARep);

    /**
     * Get RCA data in encrypted compressed format.
     *
     * @param pRCARep RCA representation.
     *
     * @return Encrypted compressed RCA data.
     * @throws IOException              In case of IO failure.
     * @throws JAXBException            In case of marshal failure.
     * @throws GeneralSecurityException In case of encryption failure.
     */
    byte[] getRCAData(RCARepresentation pRCARep) throws IOException, JAXBException, GeneralSecurityException;

    /**
     * Load RCA files to be sent.
     *
     * @return Loaded RCA data.
     */
    List<File> loadUnsentRCAFiles();

    /**
     * Delete RCA files.
     *
     * @param pRCAFiles RCA files to be deleted.
     */
    void deleteRCAFile(File... pRCAFiles);

    /**
     * Check if max size has been reached.
     *
     * @return True if max size has been reached, otherwise false if more space.
     */
    boolean isMaxSize();

}
