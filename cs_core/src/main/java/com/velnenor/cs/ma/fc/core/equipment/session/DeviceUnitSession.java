package com.velnenor.cs.ma.fc.core.equipment.session;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnit;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;

import java.util.Map;

/**
 * The work with one connected device unit, from its connection to its disconnection.
 */
public interface DeviceUnitSession {

    /**
     * @return the id of this session, unique among all sessions; the log binds to it
     */
    String getDeviceSessionID();

    /**
     * @return where the session is in its life
     */
    SessionState getState();

    /**
     * @return the device unit of this session
     */
    DeviceUnit getDeviceUnit();

    /**
     * Identifies the device unit. On success the state is {@link SessionState#IDENTIFIED}, on
     * failure {@link SessionState#FAILED}.
     *
     * @param pProgress the progress of the identification
     * @throws EmmaException if the device unit could not be identified
     */
    void identify(ProgressMonitor pProgress) throws EmmaException;

    /**
     * @return what the identification read from the device unit (IMEI, serial number, security
     *         state and the other values it reported)
     * @throws IllegalStateException if the device unit is not identified
     */
    IdentificationResult getIdentificationResult();

    /**
     * Asks the backend for the services that match the identified device unit.
     *
     * @param pIsServiceFilteringDisabled true to get the services unfiltered
     * @param pProgress the progress of the request, or null
     * @return the matching services
     * @throws BackendCommunicationException if the backend could not be asked
     */
    MatchingUpdateServices getMatchingUpdateServices(boolean pIsServiceFilteringDisabled,
        ProgressMonitor pProgress);

    /**
     * Fetches the files of a service and readies its run on the identified device unit.
     *
     * @param pService the service to run
     * @param pServiceParameters parameters for the run, or null for none
     * @param pProgress the progress of the preparation
     * @return the executor that runs the service
     * @throws UserCanceledException if the user cancelled the preparation
     * @throws ServiceSynchronizationException if the files could not be fetched
     */
    ServiceExecutor prepareServiceExecution(EssService pService, Map<String, String> pServiceParameters,
        ProgressMonitor pProgress) throws UserCanceledException, ServiceSynchronizationException;
}
