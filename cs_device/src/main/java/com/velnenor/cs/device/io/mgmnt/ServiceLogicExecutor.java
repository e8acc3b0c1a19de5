package com.velnenor.cs.device.io.mgmnt;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.domain.service.BatteryLowException;
import com.velnenor.cs.ma.fc.domain.service.ExecutionCallback;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceFailedException;
import com.velnenor.swup.communication.manager.CommunicationManager;

/**
 * Runs one service on an identified device with a new service logic from the factory
 * registered for the device's hardware platform and the service type.
 */
class ServiceLogicExecutor implements ServiceExecutor {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Below this battery level (percent) a run may be refused. */
    private static final int LOW_BATTERY_PERCENT = 30;

    private final DefaultServiceLogicFactory aFactory;
    private final ExecutingServiceConfig aConfig;
    private final GenericChannel aChannel;
    private final IdentificationResult aIdentificationResult;
    private final boolean aSkipActivation;
    private final CommunicationManager aCommunicationManager;
    private final Runnable aOnCompleted;

    /**
     * @param pFactory makes the service logic
     * @param pConfig the service's files and settings
     * @param pChannel the channel to the device
     * @param pIdentificationResult what the device's identification read
     * @param pSkipActivation true if the service shall not activate the device on-line
     * @param pCommunicationManager the backend, or null
     * @param pOnCompleted called when the service ran to its end
     */
    ServiceLogicExecutor(DefaultServiceLogicFactory pFactory, ExecutingServiceConfig pConfig,
        GenericChannel pChannel, IdentificationResult pIdentificationResult, boolean pSkipActivation,
        CommunicationManager pCommunicationManager, Runnable pOnCompleted) {
        aFactory = pFactory;
        aConfig = pConfig;
        aChannel = pChannel;
        aIdentificationResult = pIdentificationResult;
        aSkipActivation = pSkipActivation;
        aCommunicationManager = pCommunicationManager;
        aOnCompleted = pOnCompleted;
    }

    @Override
    public void executeService(ExecutionCallback pCallback, ProgressMonitor pProgress, boolean pRestartDevice,
        String pCurrentBatteryLevel, boolean pBlockOnLowBattery, boolean pForced)
        throws BatteryLowException, ServiceFailedException {
        if (pBlockOnLowBattery && !pForced && isLow(pCurrentBatteryLevel)) {
            throw new BatteryLowException("Battery too low to run " + aConfig.getServiceType(), pCurrentBatteryLevel);
        }
        ExecutingContext vContext = new ExecutingContext(aChannel, aIdentificationResult, pCallback, pRestartDevice,
            aSkipActivation, aCommunicationManager);
        ServiceResult vResult;
        try {
            vResult = aFactory.createServiceLogic().runService(vContext, aConfig);
        } catch (Exception pEx) {
            aLogger.error("Service " + aConfig.getServiceType() + " failed", pEx);
            throw new ServiceFailedException(aConfig.getServiceType() + " failed: " + pEx.getMessage(), pEx);
        }
        aLogger.info("Service " + aConfig.getServiceType() + " ended: " + vResult);
        if (vResult.getResultType() != ServiceResultType.SUCCESSFUL) {
            throw new ServiceFailedException(aConfig.getServiceType() + " ended " + vResult, vResult.getCause());
        }
        aOnCompleted.run();
    }

    private static boolean isLow(String pBatteryLevel) {
        try {
            return pBatteryLevel != null && Integer.parseInt(pBatteryLevel.trim()) < LOW_BATTERY_PERCENT;
        } catch (NumberFormatException pEx) {
            return false;
        }
    }
}
