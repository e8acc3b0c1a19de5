package com.velnenor.swup.ma.client.repair.servicethreads;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceTypeGroup;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.core.equipment.session.SessionState;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.swup.ma.client.repair.api.gui.GetPhoneInfoResult;
import com.velnenor.swup.ma.client.repair.api.types.ArrayOfFirmwareVersions;
import com.velnenor.swup.ma.client.repair.api.types.FirmwareVersion;
import com.velnenor.swup.ma.client.repair.api.types.PhoneIdentifier;
import com.velnenor.swup.ma.client.repair.api.types.PhoneInformation;
import com.velnenor.swup.ma.client.repair.api.types.UpdateInformation;
import com.velnenor.swup.ma.client.repair.events.GetDeviceInfoCallback;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.lifecycle.RepairClientLifecycleController;
import com.velnenor.swup.ma.client.repair.progress.RepairClientProgressManager;
import com.velnenor.swup.ma.client.repair.progress.RepairClientProgressMonitor;
import com.velnenor.swup.ma.client.repair.util.RepairClientActivityCodes;
import com.velnenor.swup.ma.client.repair.util.RepairClientErrorCodes;
import com.velnenor.swup.ma.client.repair.util.RepairClientResultCodes;
import com.velnenor.swup.ma.client.repair.util.RepairClientMessages;

import java.util.List;

/**
 * Worker thread for the "Get phone information" API: waits until the device on the connection is
 * identified, looks up the services that match it and delivers the phone and update information.
 */
public class GetPhoneInfoThread extends AbstractLoggedInWorkThread {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** How often the identification state is polled, in milliseconds. */
    private static final long IDENTIFICATION_POLL_MILLIS = 100;
    /** The identifier of the serial number that an FxTool phone reports in its boot information. */
    private static final String SERIAL_NUMBER = "DEVICE_SERIAL_NBR";
    /** The identifier of the software version, where the phone reports it. */
    private static final String SOFTWARE_VERSION = "SW_VERSION";

    private final String aConnection;
    private final RepairClientProgressManager aProgressManager;
    private final String aCeParam;
    private final String aCategory;
    private final RepairClientLifecycleController aLifecycleController;
    private final GetDeviceInfoCallback aCallback;

    /**
     * Creates the thread.
     *
     * @param pConnection the connection id of the device
     * @param pProgressManager callback for all progress related events
     * @param pCeParam the CE parameter of the request
     * @param pCategory the categories of services asked for
     * @param pLifecycleController the life cycle, which holds the phones and the start arguments
     * @param pCallback receives the result or the failure
     */
    public GetPhoneInfoThread(String pConnection, RepairClientProgressManager pProgressManager,
        String pCeParam, String pCategory, RepairClientLifecycleController pLifecycleController,
        GetDeviceInfoCallback pCallback) {
        aConnection = pConnection;
        aProgressManager = pProgressManager;
        aCeParam = pCeParam;
        aCategory = pCategory;
        aLifecycleController = pLifecycleController;
        aCallback = pCallback;
        setName("RC GetPhoneInfo");
    }

    @Override
    protected void doWork() {
        aLogger.debug("Get phone info on " + aConnection + " (" + aCeParam + ", " + aCategory + ")");
        DeviceUnitSession vSession = aLifecycleController.getPhoneManager().getPhone(aConnection);
        if (vSession == null) {
            reportFailure(RepairClientResultCodes.PHONE_NOT_FOUND, Messages.Error_DeviceNotFound);
            return;
        }
        aLogger.bindToSession(vSession.getDeviceSessionID());
        RepairClientProgressMonitor vProgress =
            aProgressManager.create(RepairClientActivityCodes.CONTACTING_PHONE, false);
        vProgress.beginTask(RepairClientMessages.PROGRESS_GETTING_PHONE_INFO, RepairClientProgressMonitor.UNKNOWN_STATUS, false);
        SessionState vState = waitForIdentification(vSession);
        switch (vState) {
            case IDENTIFIED:
                // A non-commercial phone is served in its own access area.
                aLifecycleController.setAccessPath(
                    vSession.getIdentificationResult().getSecurityStateType().orElse(null));
                MatchingUpdateServices vServices = getServices(vSession);
                aProgressManager.done(vProgress, vServices != null);
                if (vServices != null) {
                    deliver(vSession, vServices);
                }
                break;
            case FAILED:
                aProgressManager.done(vProgress, false);
                RepairTracking.send(vSession, null, RepairTracking.IDENTIFICATION_FAILED,
                    RepairClientResultCodes.INTERNAL_ERROR_DEVICE_IDENTIFICATION, Messages.Error_InternalIdentification);
                reportFailure(RepairClientResultCodes.INTERNAL_ERROR_DEVICE_IDENTIFICATION, Messages.Error_InternalIdentification);
                break;
            default:
                aProgressManager.done(vProgress, false);
                reportFailure(RepairClientResultCodes.PHONE_NOT_RECOGNIZED, Messages.Error_DeviceNotRecognized);
                break;
        }
        aLogger.removeSessionBindings();
    }

    /**
     * The device is identified on its own thread when it connects; this waits while it is still
     * only connected.
     */
    private static SessionState waitForIdentification(DeviceUnitSession pSession) {
        SessionState vState = pSession.getState();
        while (vState == SessionState.CONNECTED) {
            try {
                Thread.sleep(IDENTIFICATION_POLL_MILLIS);
            } catch (InterruptedException pEx) {
                Thread.currentThread().interrupt();
                break;
            }
            vState = pSession.getState();
        }
        return vState;
    }

    private MatchingUpdateServices getServices(DeviceUnitSession pSession) {
        try {
            return pSession.getMatchingUpdateServices(aLifecycleController.isServiceFilteringDisabled(), null);
        } catch (BackendCommunicationException pEx) {
            aLogger.error(RepairClientErrorCodes.EC_A5_050,
                "Failed to find the matching updates: " + pEx.getMessage(), pEx);
            reportFailure(1201, Messages.Error_NetworkProblem);
            return null;
        }
    }

    /**
     * Builds the result: the phone as its identification and the backend's match know it (an
     * unknown security state counts as commercial), the reinstall services (SUCE) and then the
     * update services (SUCR) as firmware versions, the first of them the default.
     */
    private void deliver(DeviceUnitSession pSession, MatchingUpdateServices pServices) {
        IdentificationResult vIdentification = pSession.getIdentificationResult();
        DeviceUnitDescriptor vDescriptor = pSession.getDeviceUnit().getDescriptor();
        PhoneInformation vPhoneInfo = new PhoneInformation();
        vPhoneInfo.setPhoneID(new PhoneIdentifier(vIdentification.getIMEI(), null, null));
        vPhoneInfo.setHardwareID(getValueOrDefault(vDescriptor.getHWPlatform()));
        vPhoneInfo.setModelName(getValueOrDefault(vDescriptor.getModelName()));
        vPhoneInfo.setSerialNumber(getValueOrDefault(vIdentification.getIdentifier(SERIAL_NUMBER)));
        String vVersion = getValueOrDefault(vIdentification.getIdentifier(SOFTWARE_VERSION));
        vPhoneInfo.setFirmwareVersion(new FirmwareVersion(UNKNOWN, vVersion, UNKNOWN, vVersion, UNKNOWN));
        vPhoneInfo.setSecurityState(vIdentification.getSecurityStateType().orElse(SecurityStateType.COMMERCIAL)
            == SecurityStateType.COMMERCIAL);

        ArrayOfFirmwareVersions vVersions = new ArrayOfFirmwareVersions();
        addVersions(vVersions, pServices.getServices(ServiceTypeGroup.Reinstall.getTypes(), null), SUCE);
        addVersions(vVersions, pServices.getServices(ServiceTypeGroup.Update.getTypes(), null), SUCR);
        List<FirmwareVersion> vAll = vVersions.getFirmwareversionElement();
        logGreetings(vAll.size());

        UpdateInformation vUpdateInfo = new UpdateInformation();
        vUpdateInfo.setFirmwareVersions(vVersions);
        if (!vAll.isEmpty()) {
            vUpdateInfo.setDefaultFirmwareVersionID(vAll.get(0).firmwareVersionID());
            vUpdateInfo.setDefaultFirmwareVersion(vAll.get(0).version());
        }
        deliverPhoneInfoResult(pSession.getDeviceSessionID(), vPhoneInfo, vUpdateInfo, !vAll.isEmpty());
    }

    private static void addVersions(ArrayOfFirmwareVersions pVersions, List<EssService> pServices,
        String pCategory) {
        for (EssService vService : pServices) {
            pVersions.getFirmwareversionElement().add(new FirmwareVersion(vService.getId().getAsString(),
                getValueOrDefault(vService.getName()), UNKNOWN, getValueOrDefault(vService.getName()), pCategory));
        }
    }

    @Override
    protected void deliverPhoneInfoResult(String pActionID, PhoneInformation pPhoneInfo,
        UpdateInformation pUpdateInfo, boolean pUpdateInformationIncluded) {
        GetPhoneInfoResult vResult = new GetPhoneInfoResult();
        vResult.setActionID(pActionID);
        vResult.setPhoneInformation(pPhoneInfo);
        vResult.setUpdateInformation(pUpdateInfo);
        vResult.setUpdateInformationIncluded(pUpdateInformationIncluded);
        aCallback.notifyResult(vResult);
    }

    private void reportFailure(int pErrorCode, String pMessage) {
        aLogger.warn("Error: " + pErrorCode + " - " + pMessage);
        aCallback.reportFailure(pErrorCode, pMessage);
    }
}
