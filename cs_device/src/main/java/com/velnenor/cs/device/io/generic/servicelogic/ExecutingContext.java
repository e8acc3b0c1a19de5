package com.velnenor.cs.device.io.generic.servicelogic;

import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.domain.service.ExecutionCallback;
import com.velnenor.swup.communication.manager.CommunicationManager;

import java.util.List;

/**
 * The device and the program around one service run: the channel to the device, what its
 * identification read, the user (through the execution callback) and the backend.
 */
public class ExecutingContext {

    private final GenericChannel aChannel;
    private final IdentificationResult aIdentificationResult;
    private final ExecutionCallback aCallback;
    private final boolean aDeviceRestartRequested;
    private final boolean aSkipActivation;
    private final CommunicationManager aCommunicationManager;

    /**
     * @param pChannel the channel to the device
     * @param pIdentificationResult what the device's identification read
     * @param pCallback logs and asks the user
     * @param pDeviceRestartRequested true if the device shall restart after the service
     * @param pSkipActivation true if a service shall not activate the device on-line
     * @param pCommunicationManager the backend, or null if there is none
     */
    public ExecutingContext(GenericChannel pChannel, IdentificationResult pIdentificationResult,
        ExecutionCallback pCallback, boolean pDeviceRestartRequested, boolean pSkipActivation,
        CommunicationManager pCommunicationManager) {
        aChannel = pChannel;
        aIdentificationResult = pIdentificationResult;
        aCallback = pCallback;
        aDeviceRestartRequested = pDeviceRestartRequested;
        aSkipActivation = pSkipActivation;
        aCommunicationManager = pCommunicationManager;
    }

    /**
     * @return the channel to the device
     */
    public GenericChannel getChannel() {
        return aChannel;
    }

    /**
     * @return what the device's identification read
     */
    public IdentificationResult getIdentficationResult() {
        return aIdentificationResult;
    }

    /**
     * @return true if the device shall restart after the service
     */
    public boolean isDeviceRestartRequested() {
        return aDeviceRestartRequested;
    }

    /**
     * @return true if a service shall not activate the device on-line
     */
    public boolean shouldSkipActivation() {
        return aSkipActivation;
    }

    /**
     * @return true if the backend is reachable now
     */
    public boolean checkOnline() {
        return aCommunicationManager != null && aCommunicationManager.isOnline(false);
    }

    /**
     * @return the backend, or null if there is none
     */
    public CommunicationManager getCommunicationManager() {
        return aCommunicationManager;
    }

    /**
     * @param pMessage a line for the service's log
     */
    public void log(String pMessage) {
        aCallback.log(pMessage);
    }

    /**
     * Asks the user to pick one of the choices.
     *
     * @param pMessage the question
     * @param pChoices the choices
     * @param pDefaultChoice the choice picked at first, or null
     * @return the picked choice, or null if the user picked none
     */
    public String makeSelection(String pMessage, List<String> pChoices, String pDefaultChoice) {
        return aCallback.makeSelection("Selection", pMessage, pChoices, pDefaultChoice, true);
    }

    /**
     * Asks the user to touch the security key (dongle), which types its one-time password.
     *
     * @param pMessage what the password is for
     * @return the one-time password
     * @throws UserCanceledException if the user cancelled
     */
    public String readSecurityKeyPassword(String pMessage) throws UserCanceledException {
        aCallback.setDonglePrompting(true);
        try {
            return getTextInput("Security key", pMessage, "");
        } finally {
            aCallback.setDonglePrompting(false);
        }
    }

    /**
     * Asks the user to enter a text.
     *
     * @param pTitle the question's title
     * @param pMessage what to enter
     * @param pDefaultValue the text shown at first
     * @return the entered text
     * @throws UserCanceledException if the user cancelled
     */
    public String getTextInput(String pTitle, String pMessage, String pDefaultValue) throws UserCanceledException {
        return aCallback.getTextInput(pTitle, pMessage, pDefaultValue);
    }
}
