/*
 * Runs one firmware update of a connected device on a worker thread and reports the outcome
 * through a callback, repair tracking and, when an event service is registered, flash analytics
 * events. doWork checks the session state, fetches the matching services and picks the one whose
 * id equals the requested firmware id. updateAllFW then runs two steps while a caffeinate process
 * keeps macOS awake: a download step whose monitor is created with 0 and 20, then an execution
 * step created with 20 and 100. Each reported failure goes through reportFailure, which sends
 * tracking before it notifies the callback. The selected service is kept in a field so that later
 * failures are tracked against it.
 */
package com.velnenor.swup.ma.client.repair.servicethreads;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.os.OsTools;
import com.velnenor.cs.generic.os.UnsupportedOsException;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.flash.FlashEndEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.flash.FlashStartEvent;
import com.velnenor.cs.ma.domain.service.ServiceTypeGroup;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.core.equipment.session.SessionState;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.core.service.UpdateRecommendation;
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceException;
import com.velnenor.cs.ma.fc.domain.service.BatteryLowException;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceFailedException;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ma.client.repair.events.UpdateDeviceCallback;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.progress.RepairClientProgressManager;
import com.velnenor.swup.ma.client.repair.progress.RepairClientProgressMonitor;
import com.velnenor.swup.ma.client.repair.progress.TaskSuppressingProgressMonitor;
import com.velnenor.swup.ma.client.repair.util.RepairClientActivityCodes;
import com.velnenor.swup.ma.client.repair.util.RepairClientErrorCodes;
import com.velnenor.swup.ma.client.repair.util.RepairClientResultCodes;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;
import com.velnenor.swup.ma.client.repair.util.UpdateEngineExecutionCallback;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Worker thread for the operations executed from the "Update device" API
 */
public class UpdatePhoneThread extends AbstractLoggedInWorkThread {
    /**
     * Hardware platforms on which service executions are blocked when the battery is low
     */
    private enum BatteryLowBlockingPlatforms {
        /**
         * The constructor compares these constants by name with the hardware platform string in
         * the device descriptor; only a listed platform can turn on low-battery blocking.
         */
        HW_PLATFORM_S1_BCM23550,
        HW_PLATFORM_S1_MSM8936,
        HW_PLATFORM_S1_MSM8974AB,
        HW_PLATFORM_S1_MSM8994,
        HW_PLATFORM_S1_MT6582,
        HW_PLATFORM_FXT_MSM8998,
        HW_PLATFORM_FXT_MT6762,
        HW_PLATFORM_FXT_SDM845,
        HW_PLATFORM_FXT_SM6125,
        HW_PLATFORM_FXT_SM8150,
        HW_PLATFORM_FXT_SM8250,
        HW_PLATFORM_FXT_SM8250R2,
        HW_PLATFORM_S1_MSM8996,
        HW_PLATFORM_S1_MT6737T,
        HW_PLATFORM_S1_MT6752,
        HW_PLATFORM_S1_MT6755,
        HW_PLATFORM_S1_MT6755SM30,
        HW_PLATFORM_S1_MT6757,
        HW_PLATFORM_S1_MT6795;

        /**
         * Uses exact, case-sensitive string equality on each constant's name, so a null platform
         * or any spelling that differs, even in letter case, gives false.
         */
        private static boolean isIncluded(String pPlatform) {
            return Arrays.stream(BatteryLowBlockingPlatforms.values())
                .anyMatch(pAllowingPlatform -> pAllowingPlatform.name().equals(pPlatform));
        }

    }

    /**
     * Compared for exact string equality with each matching service's id in updateAllFW; no
     * partial or case-insensitive matching is done.
     */
    private String aFirmwareVersionID;

    private boolean aDeviceRestart;

    private boolean aDeleteUseCaseOnSuccess;

    private LocalServiceRepo aLocalServiceRepo;

    /**
     * Stays null until updateAllFW finds the requested service, so failures reported before that
     * point send tracking with no service attached.
     */
    private EssService aSelectedService;

    /**
     * The three UPDATE_RECOMMENDATION values are what translateUpdateRecommendation returns; they
     * are plain ints, not tied to any enum ordinal.
     */
    public static final int UPDATE_RECOMMENDATION_YES = 1;

    public static final int UPDATE_RECOMMENDATION_NO = 2;

    public static final int UPDATE_RECOMMENDATION_UNKNOWN = 3;

    public static final int UPDATE_FIRMWARE_IF_NECESSARY = 1;

    public static final int UPDATE_FIRMAWARE_ALL = 2;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final RepairClientProgressManager aProgressManager;

    private final DeviceUnitSession aDeviceSession;

    /**
     * Receives failures from reportFailure, progress through both monitors, and returnInfo at the
     * end of every run that starts in the IDENTIFIED state.
     */
    private UpdateDeviceCallback aCallback;

    /**
     * Fixed at construction and passed to the service executor, which may then refuse to run and
     * throw BatteryLowException.
     */
    private final boolean aBlockOperationOnLowBattery;

    private final boolean aIsServiceFilteringDisabled;

    /**
     * Divides a millisecond duration into whole seconds for the flash-end analytics event.
     */
    private static final long MILLIS_TO_SECONDS_DENOMINATOR = 1000L;

    /**
     * Creates the update thread.
     *
     * @param pDeviceSession A reference to a device session.
     * @param pFirmwareVersionID Id of the service that should be executed on the device.
     * @param pDeviceRestart Restart the device after the service has been executed
     * @param pDeleteUseCaseOnSuccess Deletes the currently downloaded service after the phone has
     *            been flashed successfully
     * @param pProgressManager Callback for all progress related events
     * @param pBlockOperationOnLowBattery Block operation on low battery
     * @param pIsServiceFilteringDisabled Disable service filtering
     * @param pCallback Receives the result and failures of the update
     */
    public UpdatePhoneThread(final DeviceUnitSession pDeviceSession, String pFirmwareVersionID,
        final boolean pDeviceRestart, final boolean pDeleteUseCaseOnSuccess,
        final RepairClientProgressManager pProgressManager, final boolean pBlockOperationOnLowBattery,
        final boolean pIsServiceFilteringDisabled,
        final UpdateDeviceCallback pCallback) {
        super();
        aDeviceSession = pDeviceSession;
        aProgressManager = pProgressManager;
        setName("RC UpdatePhone");
        aFirmwareVersionID = pFirmwareVersionID;
        aDeviceRestart = pDeviceRestart;
        aDeleteUseCaseOnSuccess = pDeleteUseCaseOnSuccess;
        // True only when the caller asks for blocking, a session exists and its hardware platform
        // is listed in BatteryLowBlockingPlatforms. The null check must come before the descriptor
        // lookup, because && stops at the first false operand and so never dereferences a missing
        // session.
        aBlockOperationOnLowBattery =
            pBlockOperationOnLowBattery && pDeviceSession != null
                && BatteryLowBlockingPlatforms.isIncluded(
                    pDeviceSession.getDeviceUnit().getDescriptor().getHWPlatform());
        aIsServiceFilteringDisabled = pIsServiceFilteringDisabled;
        aCallback = pCallback;
    }

    /**
     * The worker method for update phone
     */
    @Override
    protected void doWork() {
        aLogger.debug("Starting RC UpdatePhoneThread.");
        // A null session means no device was passed in; that case logs against all sessions and
        // reports PHONE_NOT_FOUND without calling returnInfo.
        if (aDeviceSession != null) {
            aLogger.bindToSession(aDeviceSession.getDeviceSessionID());
            switch (aDeviceSession.getState()) {
                case CONNECTED:
                case SERVICE_COMPLETED:
                    // A session that is merely connected, or that has already completed a service,
                    // is not ready for an update and is reported as not recognized.
                    reportFailure(RepairClientResultCodes.PHONE_NOT_RECOGNIZED,
                        Messages.Error_DeviceNotRecognized);
                    break;
                case IDENTIFIED: {
                    /* Look up the matching services before updating */
                    MatchingUpdateServices vMatchingUpdates = getServices();
                    // A null result means getServices has already reported a network failure.
                    // returnInfo below is still called, whether the update succeeded, failed or
                    // never started.
                    if (vMatchingUpdates != null) {
                        updateAllFW(aDeviceSession, vMatchingUpdates);
                    }

                    aCallback.returnInfo();
                    break;
                }
                case FAILED:
                    reportFailure(RepairClientResultCodes.INTERNAL_ERROR_DEVICE_IDENTIFICATION,
                        Messages.Error_InternalIdentification);
                    break;
                default:
                    // Any other state is reported with the raw result code 200 and the generic
                    // repair-failed message.
                    reportFailure(200, Messages.Error_RepairFailed);
                    break;
            }
            // Removing the binding after the switch keeps later log lines on this thread from
            // being tagged with this device session.
            aLogger.removeSessionBindings();
        } else {
            /* Device not connected */
            aLogger.bindToAllSessions();
            reportFailure(RepairClientResultCodes.PHONE_NOT_FOUND, Messages.Error_DeviceNotFound);
            aLogger.removeSessionBindings();
        }
        aLogger.debug("UpdatePhoneThread finishing.");
    }

    private void reportFailure(final int pErrorCode, final String pMessage) {
        aLogger.warn("Error: " + pErrorCode + " - " + pMessage);
        // Only ACTION_CANCELED_PERFORM_OPERATION is tracked as CANCELLED. Every other code,
        // including the disconnect cancellation, is tracked as FAILED. Tracking is sent before the
        // callback is notified.
        RepairTracking.send(aDeviceSession, aSelectedService,
            pErrorCode == RepairClientResultCodes.ACTION_CANCELED_PERFORM_OPERATION ? RepairTracking.CANCELLED
                : RepairTracking.FAILED, pErrorCode, pMessage);
        aCallback.reportFailure(pErrorCode, pMessage);
    }

    private MatchingUpdateServices getServices() {
        try {
            // The filtering flag from the constructor decides whether the backend narrows the list
            // of services that are offered.
            return aDeviceSession.getMatchingUpdateServices(aIsServiceFilteringDisabled, null);
        } catch (BackendCommunicationException pEx) {

            // Builds a log text that starts with the status code when there is one. For example, a
            // status of 503 gives "HTTP = 503 :: Message = Failed to find the matching updates: "
            // followed by the exception message.
            String vErrMsg = "";
            Integer vHttpStatusCode = pEx.getHttpStatusCode();
            if (vHttpStatusCode != null) {
                vErrMsg += "HTTP = " + vHttpStatusCode + " :: ";
            }

            vErrMsg += "Message = Failed to find the matching updates: "
                + pEx.getMessage();

            aLogger.error(RepairClientErrorCodes.EC_A5_050, vErrMsg, pEx);
            reportFailure(RepairClientResultCodes.NETWORK_ERROR_PERFORM, Messages.Error_NetworkProblem);
            // Returning null tells doWork to skip the update; the failure has already gone to the
            // callback and to tracking.
            return null;
        }
    }

    private void updateAllFW(final DeviceUnitSession pDeviceUnitSession,
        MatchingUpdateServices pMatchingServices) {

        // Reinstall services come before update services in the combined stream. Because findAny
        // is used, if several services share the requested id, which one is chosen is not defined.
        List<EssService> vAllRepairServices =
            pMatchingServices.getServices(ServiceTypeGroup.Reinstall.getTypes(), null);
        List<EssService> vAllUpdateServices =
            pMatchingServices.getServices(ServiceTypeGroup.Update.getTypes(), null);
        Optional<EssService> vSelectedService = Stream.concat(
            vAllRepairServices.stream(), vAllUpdateServices.stream())
            .filter(vService -> aFirmwareVersionID.equals(
                vService.getId().getAsString()))
            .findAny();
        if (vSelectedService.isPresent()) {
            aSelectedService = vSelectedService.get();
            // Caffeinate starts before preparation, so both the download and the flash are
            // covered, and the finally block stops it even when an exception escapes.
            Process vCaffeinateProcess = null;
            try {
                vCaffeinateProcess = startCaffeinateProcess();
                ServiceExecutor vServiceExecutor =
                    prepareServiceExecution(pDeviceUnitSession, vSelectedService.get());
                // A null executor means preparation failed or was cancelled and has already been
                // reported, so nothing is flashed.
                if (vServiceExecutor != null) {
                    executeService(pDeviceUnitSession, vServiceExecutor, vSelectedService.get(),
                        getCurrentBatteryLevel(pDeviceUnitSession));
                }
            } finally {
                destroyCaffeinateProcess(vCaffeinateProcess);
            }
        } else {
            aLogger.debug("Found " + pMatchingServices
                + ". Requested firmware not applicable, reporting failure.");
            // The requested id matched no reinstall or update service, so the run ends as
            // FIRMWARE_NOT_FOUND and aSelectedService stays null.
            reportFailure(RepairClientResultCodes.FIRMWARE_NOT_FOUND, Messages.Error_RepairFailed);
        }
    }

    private ServiceExecutor prepareServiceExecution(DeviceUnitSession pDeviceUnitSession,
        EssService pSelectedService) {
        ServiceExecutor vServiceExecutor;
        // The download monitor is created with 0 and 20 as its bounds; the execution monitor in
        // executeService continues from 20 to 100.
        final RepairClientProgressMonitor vDownloadProgress =
            aProgressManager.create(RepairClientActivityCodes.DOWNLOADING_FILES,
                0,
                20, true, aCallback);

        // Stays false on every exception path, so the finally block closes the monitor as
        // unsuccessful.
        boolean vCompletedOk = false;
        vDownloadProgress.beginTask("Downloading files", RepairClientProgressMonitor.UNKNOWN_STATUS, true);
        try {
            /* Only want to update the main task - suppress sub tasks. */
            final TaskSuppressingProgressMonitor vProgress = new TaskSuppressingProgressMonitor(vDownloadProgress);
            vServiceExecutor =
                pDeviceUnitSession.prepareServiceExecution(pSelectedService, null, vProgress);
            // Set before done() so that the monitor is reported as successful only when
            // preparation returned an executor.
            vCompletedOk = true;

            vDownloadProgress.done();
        } catch (final UserCanceledException pCanceledEx) {
            // A user cancellation is reported as ACTION_CANCELED_PERFORM_OPERATION with an empty
            // message, which reportFailure tracks as CANCELLED.
            aLogger.info("Xperia Companion synchronize service canceled by user.", pCanceledEx);

            reportFailure(RepairClientResultCodes.ACTION_CANCELED_PERFORM_OPERATION, "");
            return null;
        } catch (final ServiceSynchronizationException pSSEx) {
            aLogger.warn(
                RepairClientErrorCodes.EC_A5_016,
                "Error occurred when synchronizing the service", pSSEx);

            int vStatusCode = pSSEx.getStatusCode();
            // The status code of the synchronization exception decides which result code the
            // caller gets; each branch returns null after reporting.
            switch (vStatusCode) {
                case ServiceSynchronizationException.STATUS_USER_ABORT:
                    aLogger.info("ServiceSynchronizationException caused by User Abort");
                    reportFailure(RepairClientResultCodes.ACTION_CANCELED_PERFORM_OPERATION, "");
                    return null;
                // Status 19 is reported as a device-disconnect cancellation, which reportFailure
                // tracks as FAILED, not CANCELLED.
                case 19:
                    aLogger.info("ServiceSynchronizationException caused by Device Disconnected");
                    reportFailure(RepairClientResultCodes.ACTION_CANCELED_DEVICE_DISCONNECTED,
                        Messages.Error_RepairFailed);
                    return null;
                case ServiceSynchronizationException.STATUS_DISK_SPACE:
                    aLogger.info(
                        "ServiceSynchronizationException caused by insufficient disk space");
                    // For STATUS_DISK_SPACE the cause is cast to DiskSpaceException, and its count
                    // of additional bytes needed goes into the message the user sees.
                    final DiskSpaceException vDSE = (DiskSpaceException) pSSEx.getCause();
                    aLogger.warn("Insufficient disk space", vDSE);
                    reportFailure(RepairClientResultCodes.SOFTWARE_DOWNLOAD_FAILED_INSUFFICIENT_DISK_SPACE,
                        RepairClientUtils.getDiskSpaceErrorMessage(vDSE.getAdditionalBytesNeeded()));
                    return null;
                // Any status code not handled above is reported as a download failure with the
                // network-problem message.
                default:
                    aLogger.info("ServiceSynchronizationException caused by an Network error");
                    reportFailure(RepairClientResultCodes.SOFTWARE_DOWNLOAD_FAILED, Messages.Error_NetworkProblem);
                    return null;
            }
        } finally {
            // Runs even after the return statements in the catch blocks, so the manager closes the
            // download monitor on every path.
            aProgressManager.done(vDownloadProgress, vCompletedOk);
        }

        return vServiceExecutor;
    }

    /**
     * Returns null when the device cannot be read. The null is still passed to the executor, and
     * the update is not aborted here.
     */
    private static String getCurrentBatteryLevel(DeviceUnitSession pDeviceUnitSession) {

        String vCurrentBatteryLevel = null;
        try {
            vCurrentBatteryLevel =
                pDeviceUnitSession.getDeviceUnit().getServiceableUnit().getCurrentBatteryLevel();
        } catch (final IOException pIoe) {
            aLogger.error("Could not read battery level from device", pIoe);
        }
        return vCurrentBatteryLevel;
    }

    private void executeService(DeviceUnitSession pDeviceUnitSession,
        ServiceExecutor pServiceExecutor, EssService pSelectedService, String pCurrentBatteryLevel) {
        // A shared static flag marks a flash in progress; the finally block below clears it
        // whether or not the flash succeeded.
        RepairClientUtils.REPAIR_ONGOING = true;
        final RepairClientProgressMonitor vExecutionProgress =
            aProgressManager.create(RepairClientActivityCodes.PROGRAMMING_MEMORY,
                20,
                100, true, aCallback);
        // Zero is the marker for "flash never started" that reportAnalyticsFlashEnd checks, for
        // example when an exception is thrown before the timestamp below is taken.
        long vFlashStartTime = 0;

        boolean vCompletedOk = false;
        vExecutionProgress
            .beginTask("Updating firmware", RepairClientProgressMonitor.UNKNOWN_STATUS, false);
        try {

            /* Only want to update the main task - suppress sub tasks. */
            final TaskSuppressingProgressMonitor vProgress =
                new TaskSuppressingProgressMonitor(vExecutionProgress);

            // Timestamped just before the start event is posted, so the measured duration also
            // covers reading the USB speed and posting that event.
            vFlashStartTime = System.currentTimeMillis();
            reportAnalyticsFlashStart(pDeviceUnitSession.getDeviceUnit().getServiceableUnit()
                .getChannel().getUSBLocation().getUSBDeviceSpeed());

            // Passes the restart choice, the battery level read before execution and the
            // low-battery blocking flag. This call throws BatteryLowException or
            // ServiceFailedException when the flash cannot be done.
            pServiceExecutor.executeService(new UpdateEngineExecutionCallback(), vProgress,
                aDeviceRestart, pCurrentBatteryLevel, aBlockOperationOnLowBattery, false);

            vCompletedOk = true;

            vExecutionProgress.done();

            // The local copy of the service is removed only after a flash without exceptions, and
            // only when the caller asked for it.
            if (aDeleteUseCaseOnSuccess) {
                aLogger.info("The following service will be deleted on shutdown: "
                    + pSelectedService.getName());
                LocalServiceRepo vLocalServiceRepo = getLocalServiceRepo();
                vLocalServiceRepo.deleteService(pSelectedService);
            } else {
                aLogger.info("Will not delete the following service: "
                    + pSelectedService.getName());
            }

            aLogger.debug("Phone successfully updated!");
            // Success tracking is sent only when every earlier step in the try block completed
            // without an exception.
            RepairTracking.send(pDeviceUnitSession, pSelectedService, RepairTracking.SUCCESS, 0, null);

        } catch (BatteryLowException pBLE) {
            aLogger.warn(RepairClientErrorCodes.EC_A5_000,
                "Operation not performed: " + pBLE.getMessage() + " Level: "
                    + pBLE.getBatteryLevel(),
                pBLE);
            // A battery below the threshold is reported through reportFailure with
            // BATTERY_BELOW_THRESHOLD and the battery-low message.
            reportFailure(RepairClientResultCodes.BATTERY_BELOW_THRESHOLD, Messages.Error_RepairFailedBatteryLow);
        } catch (final ServiceFailedException pEx) {
            aLogger.warn(RepairClientErrorCodes.EC_A5_017,
                "Error occurred when executing the service.", pEx);
            reportFailure(RepairClientResultCodes.PERFORM_OPERATION_ERROR, Messages.Error_RepairFailed);
        } finally {
            aProgressManager.done(vExecutionProgress, vCompletedOk);
            // The flash-end event is decided by the session state after execution, not by
            // vCompletedOk, so any failure path gets it too.
            reportAnalyticsFlashEnd(aDeviceSession.getState(),
                vFlashStartTime, System.currentTimeMillis());
            RepairClientUtils.REPAIR_ONGOING = false;
        }
    }

    private void reportAnalyticsFlashEnd(SessionState pState, long pStartTime, long pEndTime) {
        int vRunningTime = 0;
        boolean vFlashStarted = false;
        // Computes the duration in whole seconds, rounded down. For example, a start at 1000 ms
        // and an end at 7999 ms gives 6999 / 1000 = 6. Math.toIntExact throws instead of wrapping
        // if the result does not fit in an int.
        if (pStartTime != 0) {
            vFlashStarted = true;
            vRunningTime = Math.toIntExact((pEndTime - pStartTime) / MILLIS_TO_SECONDS_DENOMINATOR);
        }
        Optional<EventService> vEventService = getEventService();
        if (vEventService.isPresent()) {
            // Only SERVICE_COMPLETED and FAILED produce an event; any other state is logged and no
            // event is sent. Nothing is posted when no event service is registered.
            switch (pState) {
                case SERVICE_COMPLETED:
                    vEventService.get().postEvent(
                        new FlashEndEvent(FlashEndEvent.Status.SUCCESS,
                            vRunningTime,
                            vFlashStarted));
                    break;
                case FAILED:
                    vEventService.get().postEvent(
                        new FlashEndEvent(FlashEndEvent.Status.FAIL,
                            vRunningTime,
                            vFlashStarted));
                    break;
                default:
                    aLogger.warn(
                        "Can't send analytics for flash end when status is: " + pState.toString());
                    break;
            }
        }
    }

    /**
     * The start event carries the USB speed of the channel the device is attached through.
     */
    private void reportAnalyticsFlashStart(String pUSBSpeed) {
        Optional<EventService> vEventService = getEventService();
        if (vEventService.isPresent()) {
            vEventService.get().postEvent(new FlashStartEvent(true, pUSBSpeed, false));
        }
    }

    /**
     * The repository is looked up through OSGi on first use and then cached in the field; this
     * only happens when a service is to be deleted.
     */
    private LocalServiceRepo getLocalServiceRepo() {
        if (aLocalServiceRepo == null) {
            OSGiServiceLookUp vOsGiServiceLookUp =
                new OSGiServiceLookUpUtil(
                    UpdatePhoneThread.class);
            aLocalServiceRepo = vOsGiServiceLookUp
                .getService(LocalServiceRepo.class);
        }
        return aLocalServiceRepo;
    }

    /**
     * Maps UPDATE_AVAILABLE to YES and PRODUCT_UP_TO_DATE to NO; every other recommendation value
     * becomes UNKNOWN.
     */
    static int translateUpdateRecommendation(UpdateRecommendation pUpdateRecommendation) {
        switch (pUpdateRecommendation) {
            case UPDATE_AVAILABLE:
                return UPDATE_RECOMMENDATION_YES;
            case PRODUCT_UP_TO_DATE:
                return UPDATE_RECOMMENDATION_NO;
            default:
                return UPDATE_RECOMMENDATION_UNKNOWN;
        }
    }

    /**
     * Package-visible read of the flag computed in the constructor, so callers can see whether
     * blocking applies to this device.
     */
    boolean isBlockingOnLowBattery() {
        return aBlockOperationOnLowBattery;
    }

    /**
     * Looks up the service anew on each call, without caching it; an absent registration gives an
     * empty Optional, so analytics are skipped.
     */
    private Optional<EventService> getEventService() {
        OSGiServiceLookUp vOsGiServiceLookUp =
            new OSGiServiceLookUpUtil(
                UpdatePhoneThread.class);
        return Optional
            .ofNullable(vOsGiServiceLookUp.getService(EventService.class));
    }

    /**
     * Start caffeinate process on macOS to prevent sleep during long-running updates.
     * Uses: -i prevent idle sleep, -m prevent disk idle sleep, -t 3600 timeout (safety)
     *
     * @return process if started successfully, null otherwise
     */
    private static Process startCaffeinateProcess() {
        // Stays null on other operating systems or when starting caffeinate fails; either way the
        // update goes on without it.
        Process vCaffeinateProcess = null;
        try {
            if (OsTools.getInstance().isMacOS()) {
                try {
                    aLogger.debug("Starting Caffeinate process");
                    vCaffeinateProcess = new ProcessBuilder("caffeinate", "-im", "-t", "3600")
                        .start();
                    aLogger.debug("Caffeinate process started");
                } catch (IOException | UnsupportedOperationException pEx) {
                    aLogger.warn("Caffeinate failed to start, macOS may sleep. Continuing anyway.",
                        pEx);
                }
            }
        } catch (UnsupportedOsException pEx) {
            aLogger.warn("Failed to detect supported OS for Caffeinate, continuing without it.",
                pEx);
        }
        return vCaffeinateProcess;
    }

    private static void destroyCaffeinateProcess(Process pCaffeinateProcess) {
        // A process that has already exited, for example after its own timeout, is left alone.
        if (pCaffeinateProcess != null && pCaffeinateProcess.isAlive()) {
            pCaffeinateProcess.destroy();
            aLogger.debug("Caffeinate process found and destroyed");
            try {
                // Waits up to 500 ms for a normal exit before it kills the process forcibly.
                if (!pCaffeinateProcess.waitFor(500, TimeUnit.MILLISECONDS)) {
                    pCaffeinateProcess.destroyForcibly();
                    aLogger.warn("Caffeinate process found after destroy and was now forcibly" +
                        " destroyed");
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that code further up the thread can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
    }
}
