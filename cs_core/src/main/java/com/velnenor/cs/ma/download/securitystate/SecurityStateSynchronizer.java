package com.velnenor.cs.ma.download.securitystate;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.download.StoredFile;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.ESSException;
import com.velnenor.swup.ecs.communication.api.securitystate.ECSSecurityStateContainer;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Keeps the backend's security states in a JSON file, fetched again only when the backend has
 * newer ones.
 */
public class SecurityStateSynchronizer {

    private final CommunicationManager aCommunicationManager;
    private final StoredFile aStoredFile;

    /**
     * @param pCommunicationManager the manager that holds the backend session
     * @param pFile the file the security states are kept in
     */
    public SecurityStateSynchronizer(CommunicationManager pCommunicationManager, File pFile) {
        aCommunicationManager = pCommunicationManager;
        aStoredFile = new StoredFile(pFile.toPath());
    }

    /**
     * Asks the backend for the security states, If-Modified-Since the Last-Modified value they
     * were kept with ("" the first time), and keeps them if the backend sent them.
     *
     * @return true if the backend sent security states, false if the kept ones are up to date
     * @throws SecurityStateSynchException if the backend could not be asked or the file not
     *         written
     */
    public boolean synchronize() throws SecurityStateSynchException {
        ECSSecurityStateContainer vContainer;
        try {
            vContainer = aCommunicationManager.listSecurityStates(aStoredFile.getLastModified());
        } catch (ESSException | IOException | IllegalStateException pEx) {
            throw new SecurityStateSynchException("Security states could not be fetched", pEx);
        }
        if (vContainer == null) {
            return false;
        }
        try {
            aStoredFile.write(new SecurityStates(vContainer.getLastModified(), vContainer.getSynchronizationDate(),
                vContainer.getSecurityStates().stream()
                    .map(vState -> new SecurityState(vState.getName(), vState.getType()))
                    .collect(Collectors.toList())));
        } catch (IOException pEx) {
            throw new SecurityStateSynchException("Security states could not be kept", pEx);
        }
        return true;
    }

    private record SecurityStates(String lastModified, long synchronizationDate, List<SecurityState> states) {
    }

    private record SecurityState(String name, SecurityStateType type) {
    }
}
