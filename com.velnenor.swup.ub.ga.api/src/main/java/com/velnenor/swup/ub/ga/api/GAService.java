package com.velnenor.swup.ub.ga.api;

import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.swup.ub.ga.api.exceptions.GAException;

import java.util.List;

/**
 * Interface provided for sending Google Analytics
 */
public interface GAService
{
    /**
     * Configure the Google Analytics. This will also connecting
     * to the server in background. Note that you need to configure before
     * you start sending analytics.
     * @param pTrackingID The identifier used to track a specific property
     * @param pApiVersion The used protocol version
     */
    void configure(String pTrackingID, int pApiVersion);

    /**
     * Sends User behavior info to Google Analytics.
     * @param pUserBehaviorInfo The User behavior info to send.
     * @return True if success; otherwise false.
     */
    boolean sendAnalytics(UserBehaviorInfo pUserBehaviorInfo) throws GAException;

    /**
     * Sends a List of User behavior infos to Google Analytics.
     * @param pUserBehaviorInfos the List of User behavior infos to send.
     * @return True if success; otherwise false.
     */
    boolean sendAnalytics(List<UserBehaviorInfo> pUserBehaviorInfos) throws GAException;

    /**
     * Shutdown the GAService. This will also shutdown all connections and thread pools.
     */
    void shutdown();

    /**
     * Starts the GAService again if <code>shutdown</code> has been called,
     * otherwise nothing. Note that only shutdown calls will be
     * affected by this call, not GAService calls that modifies the service
     * configuration (such as <code>configure</code>).
     */
    void restart();
}
