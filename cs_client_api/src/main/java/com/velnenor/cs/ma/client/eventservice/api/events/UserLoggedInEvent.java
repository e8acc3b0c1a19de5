package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * A user has logged in.
 */
public class UserLoggedInEvent extends AbstractEvent {

    private final String aUserName;
    private final String aDataPath;
    private final ClientInfo aClientInfo;

    /**
     * @param pUserName the user's name
     * @param pDataPath the folder of the client's data
     * @param pClientInfo the running client
     */
    public UserLoggedInEvent(String pUserName, String pDataPath, ClientInfo pClientInfo) {
        aUserName = pUserName;
        aDataPath = pDataPath;
        aClientInfo = pClientInfo;
    }

    /**
     * @return the user's name
     */
    public String getUserName() {
        return aUserName;
    }

    /**
     * @return the folder of the client's data
     */
    public String getDataPath() {
        return aDataPath;
    }

    /**
     * @return the running client
     */
    public ClientInfo getClientInfo() {
        return aClientInfo;
    }
}
