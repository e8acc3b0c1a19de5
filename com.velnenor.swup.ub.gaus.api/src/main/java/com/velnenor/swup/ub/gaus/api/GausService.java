package com.velnenor.swup.ub.gaus.api;

import com.google.gson.JsonObject;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.swup.ub.gaus.api.exceptions.GausException;

import java.util.List;

/**
 * The GaA service interface for sending usage information to the server, handling RUM data and doing update checks.
 */
public interface GausService {

    /**
     * Init needed parameters for usage of the GaA service.
     *
     * @param pAccessKey
     *            The access key of the product credentials
     * @param pSecretKey
     *            The secret key of the product credentials
     * @param pKeyId
     *            The id of the client public key
     * @param pPublicKey
     *            The client public key
     * @param pClientName
     *            The name of this client to be included when sending requests to the GaA server
     * @param pClientVersion
     *            The version of the client to be included when sending requests to the GaA server
     * @param pEnvironment
     *            The GaA environment, used in the name of the local storage
     * @param pSupportedLanguages
     *            The language codes the client supports; the client language is taken from them
     * @return True if all parameters were accepted false otherwise.
     */
    boolean init(String pAccessKey, String pSecretKey, String pKeyId, String pPublicKey, String pClientName,
        String pClientVersion, String pEnvironment, List<String> pSupportedLanguages);

    /**
     * Build a GaA information object and transfer it.
     *
     * @param pJson
     *            The tracking data as JSON.
     * @param pTimestamp
     *            The ISO-8601 timestamp of the tracking data.
     * @throws GausException
     *             On any error.
     */
    void doReportTracking(String pJson, String pTimestamp) throws GausException;

    /**
     * Forwards the supplied Real User Monitoring data to the GaA server.
     *
     * @param pGausEvents
     *            The JSON data containing the collected RUM information.
     * @param userBehaviorInfos
     *            A list of information regarding a user behaviour that occurred during the session.
     * @throws GausException
     *             On any error.
     */
    void doReportRUMData(JsonObject[] pGausEvents, List<UserBehaviorInfo> userBehaviorInfos) throws GausException;

    /**
     * Checks GaA server for update information of the current installed version of the GaA service.
     */
    void doCheckForUpdate();

    /**
     * Applies the configuration.
     */
    void configure();

    /**
     * Get the current GaA server configuration.
     *
     * @return The current configuration.
     */
    GausConfiguration getConfiguration();

    /**
     * Sends a single user behavior info as RUM data.
     *
     * @param pUserBehaviorInfo
     *            The userBehaviorInfo to send.
     * @return Whether the push is done or not
     * @throws GausException
     *             On any error.
     */
    boolean sendRUM(UserBehaviorInfo pUserBehaviorInfo) throws GausException;

    /**
     * Sends a list of user behavior infos as RUM data.
     *
     * @param pUserBehaviorInfos
     *            The list of userBehaviorInfos to send.
     * @return Whether the push is done or not
     * @throws GausException
     *             On any error.
     */
    boolean sendRUM(List<UserBehaviorInfo> pUserBehaviorInfos) throws GausException;

    /**
     * Handles a shutdown.
     */
    void shutdown();

    /**
     * Handles a restart. Call this method after configuration parameters has been update.
     */
    void restart();

    /**
     * Check if there is a update currently in progress.
     *
     * @return True if an update is in progress.
     */
    boolean isUpdating();
}
