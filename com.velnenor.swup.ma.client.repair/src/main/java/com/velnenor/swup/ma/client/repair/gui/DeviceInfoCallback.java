/*
 * Receives the identification result for the device on DeviceBase's tracked connection, stores it
 * in that DeviceBase and hands the outcome to the UI thread. A result with phone information goes
 * to handleDeviceInformation, which shows it and advances the wizard. A result without it, or a
 * reported failure, removes the connection listener and shows an identification error.
 */
package com.velnenor.swup.ma.client.repair.gui;

import com.velnenor.swup.ma.client.repair.events.GetDeviceInfoCallback;
import com.velnenor.swup.ma.client.repair.internal.Messages;

/**
 * Implements the interface used for receiving information about the connected device.
 */
class DeviceInfoCallback extends GetDeviceInfoCallback {
    final DeviceBase aDeviceBase;

    /**
     * Creates the callback for the given device category.
     *
     * @param pDeviceBase
     *            The DeviceBase implementer instance running.
     */
    DeviceInfoCallback(DeviceBase pDeviceBase) {
        aDeviceBase = pDeviceBase;
    }

    @Override
    public void run() {
        // A null connection means the tracked device has been released, for example removed before
        // repair, so a late result is dropped.
        if (aDeviceBase.aConnection != null) {
            aDeviceBase.aDeviceInfoResult = getResult();
            aDeviceBase.aGUI.aDisplay.asyncExec(() -> {
                if (aDeviceBase.aDeviceInfoResult.getPhoneInformation() != null) {
                    aDeviceBase.handleDeviceInformation();
                } else {
                    // Removing the listener resets the connection count and clears the stored
                    // connection and result before the failure page appears.
                    aDeviceBase.removeEventListener();
                    aDeviceBase.aGUI.fail(Messages.Error_ConnectionTitleProblems,
                            Messages.Error_InternalIdentification);
                }
            });
        }
    }

    @Override
    public void reportFailure(int pErrorCode, String pErrorMessage) {
        // The listener is removed before the error page, which handleDeviceInfoError shows later
        // through asyncExec.
        aDeviceBase.removeEventListener();
        aDeviceBase.handleDeviceInfoError(pErrorCode, pErrorMessage);
    }
}
