/*
 * Callback base for a device update: the caller stores the device info and matching updates
 * through the setters, then returnInfo starts run on a new thread to read them.
 */
package com.velnenor.swup.ma.client.repair.events;

import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;

public abstract class UpdateDeviceCallback implements Runnable {
    private DeviceUnitDescriptor aDeviceUnitDescriptor;
    private MatchingUpdateServices aMatchingUpdateServices;

    public DeviceUnitDescriptor getDeviceInfo() {
        return aDeviceUnitDescriptor;
    }

    public void setDeviceinfo(DeviceUnitDescriptor pDeviceUnitDescriptor) {
        aDeviceUnitDescriptor = pDeviceUnitDescriptor;
    }

    public MatchingUpdateServices getMatchingUpdates() {
        return aMatchingUpdateServices;
    }

    public void setMatchingUpdates(MatchingUpdateServices pMatchingUpdates) {
        aMatchingUpdateServices = pMatchingUpdates;
    }

    /**
     * Call this after the setters so the new thread sees both values; each call starts a separate
     * thread.
     */
    public void returnInfo() {
        new Thread(this).start();
    }

    /**
     * Progress and failure reporting is left wholly to the subclass.
     */
    public abstract void reportProgress(int pStage, int pComplete, int pTotal);

    public abstract void reportFailure(int pCode, String pMessage);
}
