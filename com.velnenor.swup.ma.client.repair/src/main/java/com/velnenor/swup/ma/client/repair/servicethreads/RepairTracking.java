package com.velnenor.swup.ma.client.repair.servicethreads;

import com.sonyericsson.cs.logging.TrackingLogHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.swup.ecs.tracking.api.TrackingService;
import com.velnenor.swup.ecs.tracking.api.xml.ConnectedDeviceTrackingRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.DeviceInfoRepresentation.IdentifierRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.EnvironmentInfoRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation.LogRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.UpdateInfoRepresentation.FileRepresentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The tracking report of one service run that the program started: the client and its
 * environment, the device's identifiers, the service and its files, how the run ended and the log
 * lines kept since the last report. The tracking service is set working before the report is
 * handed to it, so that the repair's end waits for its sending.
 */
final class RepairTracking {

    /** The exit state of a run that ended well. */
    static final String SUCCESS = "SUCCESS";
    /** The exit state of a run that failed. */
    static final String FAILED = "FAILED";
    /** The exit state of a run that the user cancelled. */
    static final String CANCELLED = "CANCELLED";
    /** The exit state of a failed identification, which the tracking service throttles. */
    static final String IDENTIFICATION_FAILED = "IDENTIFICATION_FAILED";

    private RepairTracking() {
    }

    /**
     * Sends the report of a run.
     *
     * @param pSession the device's session, or null if the device was not found
     * @param pService the service that ran, or null if none was chosen
     * @param pExitState how the run ended
     * @param pResultCode the code of the failure, 0 on success
     * @param pDescription what the user was told, or null
     */
    static void send(DeviceUnitSession pSession, EssService pService, String pExitState, int pResultCode,
        String pDescription) {
        TrackingService vTrackingService = LookupServices.getServiceFromBundle(RepairTracking.class,
            TrackingService.class);
        if (vTrackingService == null) {
            return;
        }
        TrackingRepresentation vReport = new TrackingRepresentation();
        ConnectedDeviceTrackingRepresentation vRun = vReport.getConnectedDeviceTracking();
        vRun.setUpdateId(UUID.randomUUID().toString());
        vRun.setClientEndTime(System.currentTimeMillis());

        ClientInfo vClientInfo = ClientInfoHelper.getClientInfo();
        vRun.getClientInfo().setUEClientId(vClientInfo.getApplicationId());
        vRun.getClientInfo().setUEClientVersion(vClientInfo.getVersion().getVersion());
        vRun.getClientInfo().setLoginName(SessionProperties.getInstance().getUserName());
        vRun.getClientInfo().setLocale(Locale.getDefault().toString());
        vRun.getClientInfo().setTimezone(TimeZone.getDefault().getID());
        EnvironmentInfoRepresentation vEnvironment = vRun.getEnvironmentInfo();
        vEnvironment.setHardwareId(SessionProperties.getInstance().getHardwareId());
        vEnvironment.setCpuArchitecture(System.getProperty("os.arch"));
        vEnvironment.setCpuCores(Runtime.getRuntime().availableProcessors());
        vEnvironment.setOs(System.getProperty("os.name"));
        vEnvironment.setOsVersion(System.getProperty("os.version"));
        vEnvironment.setJavaVersion(System.getProperty("java.version"));

        if (pSession != null) {
            vRun.setSessionId(pSession.getDeviceSessionID());
            vRun.getDeviceInfo().setModel(pSession.getDeviceUnit().getDescriptor().getModelName());
            IdentificationResult vIdentification;
            try {
                vIdentification = pSession.getIdentificationResult();
            } catch (IllegalStateException pEx) {
                // Not identified: no identifiers.
                vIdentification = new IdentificationResult(List.of(), List.of());
            }
            vRun.getDeviceInfo().setDeviceId(vIdentification.getIMEI());
            List<IdentifierRepresentation> vIdentifiers = new ArrayList<>();
            for (Identifier vIdentifier : vIdentification.getIdentifiers()) {
                IdentifierRepresentation vRepresentation = new IdentifierRepresentation();
                vRepresentation.setName(vIdentifier.getName());
                vRepresentation.setValue(vIdentifier.getValue());
                vIdentifiers.add(vRepresentation);
            }
            vRun.getDeviceInfo().getDeviceIdentifiers().setDeviceIdentifiers(vIdentifiers);
        }

        if (pService != null) {
            vRun.getUpdateInfo().setId(pService.getId().getAsString());
            vRun.getUpdateInfo().setServiceType(pService.getServiceType().name());
            for (FileResource vResource : pService.getFileResources()) {
                FileRepresentation vFile = new FileRepresentation();
                vFile.setId(vResource.getContentId());
                vFile.setType(vResource.getFileKey());
                vFile.setSize(vResource.getSize());
                vFile.setName(vResource.getName());
                vRun.getUpdateInfo().getFiles().getUpdateInfoFiles().add(vFile);
            }
        }

        vRun.getExecutionInfo().setExitState(pExitState);
        vRun.getExecutionInfo().setResultCode(pResultCode);
        vRun.getExecutionInfo().setResultDescription(pDescription);
        LogRepresentation vLog = new LogRepresentation();
        vLog.setViewable(true);
        vLog.setExtension("log");
        vLog.setData(TrackingLogHandler.getInstance().takeLines());
        vRun.getExecutionInfo().getLogs().getLogs().add(vLog);

        vTrackingService.startWorking();
        vTrackingService.sendTrackingData(vReport);
    }
}
