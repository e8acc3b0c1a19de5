package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.ma.client.core.EmmaException;

/**
 * A service was not run because the device's battery is too low.
 */
public class BatteryLowException extends EmmaException {

    private static final long serialVersionUID = 1L;

    private final String aBatteryLevel;

    /**
     * @param pMessage why the service was not run
     * @param pBatteryLevel the device's battery level
     */
    public BatteryLowException(String pMessage, String pBatteryLevel) {
        super(pMessage);
        aBatteryLevel = pBatteryLevel;
    }

    /**
     * @return the device's battery level
     */
    public String getBatteryLevel() {
        return aBatteryLevel;
    }
}
