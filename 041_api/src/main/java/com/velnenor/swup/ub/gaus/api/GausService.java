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
     * @param baseUrl
     *            The base url needed to assemble the full GaA server url
     * @param trackingUrl
     *            The tracking url for sending GaA tracking information
     * @param clientId
     *            The name of this client to be included when sending requests to the GaA server
     * @param clientVersion
     *            The version of the client to be included when sending requests to the GaA server
     * @param clientLocale
     *            The language code of the client to be included when sending requests to the GaA server
     * @param country
     *            The region code of the client to be included when sending requests to the GaA server
     * @param modelName
     *            The name of the device model to be included when sending requests to the GaA server
     * @param categories
     *            The categories to be used by the GaA service
     * @return True if all parameters were accepted false otherwise.
     */
    boolean init(String baseUrl, String trackingUrl, String clientId, String clientVersion, String clientLocale,
        String country, String modelName, List<String> categories);

    /**
     * Build a GaA information object and transfer it.
     *
     * @param trackingCode
     *            Tracking code.
     * @param offerId
     *            Offer id.
     * @throws GausException
     *             On any error.
     */
    void doReportTracking(String trackingCode, String offerId) throws GausException;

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
