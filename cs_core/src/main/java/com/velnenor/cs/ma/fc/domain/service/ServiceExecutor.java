package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.generic.progress.ProgressMonitor;

/**
 * Runs a service, whose files are in place, on a device.
 */
public interface ServiceExecutor {

    /**
     * @param pCallback what the service may ask of the program
     * @param pProgress the progress of the run
     * @param pRestartDevice true to restart the device afterwards
     * @param pCurrentBatteryLevel the device's battery level, or null if unknown
     * @param pBlockOnLowBattery true to refuse the run when the battery is low
     * @param pForced true to run the service even where its checks would skip it
     * @throws BatteryLowException if the run was refused for a low battery
     * @throws ServiceFailedException if the service failed
     */
    void executeService(ExecutionCallback pCallback, ProgressMonitor pProgress, boolean pRestartDevice,
        String pCurrentBatteryLevel, boolean pBlockOnLowBattery, boolean pForced)
        throws BatteryLowException, ServiceFailedException;
}
