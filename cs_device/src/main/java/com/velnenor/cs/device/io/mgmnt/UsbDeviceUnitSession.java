/*
 * Keeps the state of one plugged-in USB device unit through its session. The protocol is chosen by
 * vendor/product id: identify either fills the identification result and replaces the device unit
 * with one that names the hardware platform, or marks the session failed. Matching and preparing
 * both need a successful identify first, because they call getIdentificationResult, which throws
 * while nothing was identified. Preparing uses the platform recorded in the device unit to find
 * the service logic factory. The executor it returns moves the state to SERVICE_COMPLETED, and end
 * closes whichever protocol sub-channels were attached. The device unit is never changed in place:
 * each step builds a new one around the same ServiceableUnit.
 */
package com.velnenor.cs.device.io.mgmnt;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolConstants;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificationException;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificator;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.device.io.s1.S1Channel;
import com.velnenor.cs.device.io.s1.S1Constants;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.S1TransportFactory;
import com.velnenor.cs.ess.shared.service.DeviceProblem;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession.SystemIdentifier;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.DeviceIdentifiedEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.StateMachineFinishedEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ValidDeviceConnectedEvent;
import com.velnenor.cs.ma.domain.identifier.Flag;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.core.equipment.session.SessionState;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.USBLocation;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnit;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma.fc.domain.deviceunit.ServiceableUnit;
import com.velnenor.cs.ma.fc.domain.filedownload.factory.HttpFileDownloaderFactory;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.EssServiceId;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.ECSMatchResult;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceInfoRepresentation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The session of a device unit that the device management took up on a USB device node. Its
 * channel reaches the node. A device of one of {@link FxToolConstants#FXTOOL_VIDPIDS} is served
 * through the FxTool protocol: identification opens an FxTool channel to it, reads its boot and
 * system information and finds its hardware platform through the platform keys the platform
 * bundles configured; its services are matched by the backend, downloaded to the local service
 * repository and run by the service logic registered for the platform and the service type.
 * A device of one of {@link S1Constants#S1_VIDPIDS} is served likewise through the S1 protocol.
 * Other devices stay unidentified. The lifecycle hears of it through events: valid device
 * connected when identification begins, device identified on success, state machine finished
 * when identification fails or the session ends.
 */
class UsbDeviceUnitSession implements DeviceUnitSession {

    /** A service parameter: the product code (SPC) of the service's sales item. */
    static final String PARAMETER_SPC = "SPC";
    /** A service parameter: "true" to run a service without activating the device on-line. */
    static final String PARAMETER_SKIP_ACTIVATION = "SKIP_ACTIVATION";

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The boot and system information are TAG="value"; pairs. */
    private static final Pattern INFO_VALUE = Pattern.compile("([^=;\\s]+)=\"([^\"]*)\";");

    /**
     * Every event posted by this session carries this random id, so event listeners can tell which
     * session it came from.
     */
    private final String aDeviceSessionID = UUID.randomUUID().toString();
    private final DeviceNode aDeviceNode;
    private final DeviceConfig aDeviceConfig;
    private final GenericChannel aChannel;
    /**
     * Replaced by identify (to add the platform) and by matching (to add the blocked flag and
     * model name). It is volatile so other threads see the latest one.
     */
    private volatile DeviceUnit aDeviceUnit;
    /**
     * Moves from CONNECTED to IDENTIFIED or FAILED in identify, to SERVICE_COMPLETED through the
     * executor's callback, and to DISCONNECTED in end.
     */
    private volatile SessionState aState = SessionState.CONNECTED;
    /**
     * Null until an identification succeeds; getIdentificationResult throws while it is null.
     */
    private volatile IdentificationResult aIdentificationResult;

    /**
     * @param pDeviceNode the node the device unit is on
     * @param pDeviceConfig how the device unit is connected
     */
    UsbDeviceUnitSession(DeviceNode pDeviceNode, DeviceConfig pDeviceConfig) {
        aDeviceNode = pDeviceNode;
        aDeviceConfig = pDeviceConfig;
        // The generic channel only knows the USB location. identify attaches the protocol
        // sub-channel (FxTool or S1) to it later, and end closes that sub-channel.
        aChannel = new GenericChannel(new USBLocation(pDeviceNode.getLocationId(), pDeviceNode.getUSBDeviceSpeed()));
        // The first descriptor has no platform and is not blocked. The ServiceableUnit created
        // here is reused by every later DeviceUnit, so the channel and battery reading stay the
        // same for the whole session.
        aDeviceUnit = new DeviceUnit(new DeviceUnitDescriptor(null, false), new ServiceableUnit() {
            @Override
            public GenericChannel getChannel() {
                return aChannel;
            }

            @Override
            public String getCurrentBatteryLevel() throws IOException {
                // The battery level can only be read once an FxTool sub-channel is attached, so
                // before FxTool identification, or for an S1 device, this throws IOException.
                FxToolChannel vChannel = aChannel.getSubChannel(FxToolChannel.class);
                if (vChannel == null) {
                    throw new IOException("No protocol to read the battery level of " + aDeviceNode);
                }
                // An empty Optional, meaning the device reported no battery value, is turned into
                // an IOException rather than null.
                return vChannel.getSession().getSystemIdentifierValue(SystemIdentifier.BATTERY, true)
                    .orElseThrow(() -> new IOException(aDeviceNode + " gives no battery level"));
            }
        });
    }

    @Override
    public String getDeviceSessionID() {
        return aDeviceSessionID;
    }

    @Override
    public SessionState getState() {
        return aState;
    }

    @Override
    public DeviceUnit getDeviceUnit() {
        return aDeviceUnit;
    }

    @Override
    public void identify(ProgressMonitor pProgress) throws EmmaException {
        // S1 ids are checked first, so an id listed in both sets is served through S1. The S1 path
        // posts its own events.
        if (S1Constants.S1_VIDPIDS.contains(aDeviceNode.getVidPid())) {
            identifyS1();
            return;
        }
        // An unknown id fails at once, without any event. The later failures post
        // StateMachineFinishedEvent.
        if (!FxToolConstants.FXTOOL_VIDPIDS.contains(aDeviceNode.getVidPid())) {
            aState = SessionState.FAILED;
            throw new EmmaException("No protocol to identify " + aDeviceNode);
        }
        // Posted before the device is touched, so the lifecycle knows identification has begun
        // even if it then fails.
        post(new ValidDeviceConnectedEvent(aDeviceSessionID));
        try {
            FxToolProtocol vProtocol = getProtocol();
            FxToolChannel vChannel = aChannel.getSubChannel(FxToolChannel.class);
            // An FxTool sub-channel that is already attached is reused, so a repeated identify
            // does not open a second channel to the node.
            if (vChannel == null) {
                vChannel = vProtocol.openChannel(aDeviceNode.getLocationId());
                aChannel.addSubChannel(vChannel);
            }
            Map<String, String> vInfo = new HashMap<>();
            // Boot info is read first and system info second into one map, so a tag present in
            // both keeps the system info's value.
            readValues(vProtocol.getBootInfo(vChannel), vInfo);
            readValues(vProtocol.getSystemInfo(vChannel, true), vInfo);
            List<Identifier> vIdentifiers = new ArrayList<>();
            // Every tag that was read becomes an identifier, and none of these is a match
            // criterion.
            vInfo.forEach((vName, vValue) -> vIdentifiers.add(new Identifier(vName, vValue, false)));
            // A missing IMEI tag gives the empty string, which is still added under
            // IdentificationResult.IMEI. Only an IMEI of at least 8 characters yields a TAC: a
            // 15-digit IMEI gives its first 8 digits. The TAC is the match criterion that matching
            // sends to the backend.
            String vImei = vInfo.getOrDefault("IMEI", "");
            addIdentifier(vIdentifiers, IdentificationResult.IMEI, vImei, false);
            if (vImei.length() >= 8) {
                addIdentifier(vIdentifiers, "TAC", vImei.substring(0, 8), true);
            }
            // addIdentifier skips null, so a tag the device did not report adds nothing here.
            addIdentifier(vIdentifiers, IdentificationResult.BOOT, vInfo.get("BOOTLOADER_VERSION"), false);
            addIdentifier(vIdentifiers, IdentificationResult.XFL_VERSION, vInfo.get("LOADER_VERSION"), false);
            addIdentifier(vIdentifiers, IdentificationResult.SECURITY_STATE, vInfo.get("SECURITY_STATE"), false);

            // The product tag is upper-cased before lookup, so "yoshino" and "YOSHINO" both find
            // the key configured as "YOSHINO". A missing tag gives the empty key.
            String vPlatformKey = vInfo.getOrDefault("product", "").toUpperCase();
            HWPlatformDescriptionService vDescriptions = lookup(HWPlatformDescriptionService.class);
            // With no description service registered, or no entry for the key, an EmmaException is
            // thrown. The catch below turns it into the FAILED state.
            String vHWPlatform = vDescriptions == null ? null : vDescriptions.getHWPlatform(vPlatformKey);
            if (vHWPlatform == null) {
                throw new EmmaException("No hardware platform for platform key " + vPlatformKey);
            }
            List<Flag> vFlags = new ArrayList<>();
            // A platform identificator is optional. When one is registered, it receives the whole
            // channel with the FxTool sub-channel already attached.
            PlatformIdentificator vIdentificator = getServiceLogicUtility().getPlatformIdentificator(vHWPlatform);
            if (vIdentificator != null) {
                IdentifiersAndFlags vPlatformSpecific = vIdentificator.getIdentifiersAndFlags(aChannel);
                vIdentifiers.addAll(vPlatformSpecific.getIdentifiers());
                vFlags.addAll(vPlatformSpecific.getFlags());
            }
            // The result and the new device unit are set before the state and the event, so
            // anything reacting to DeviceIdentifiedEvent already sees the platform and
            // identifiers.
            aIdentificationResult = new IdentificationResult(vIdentifiers, vFlags);
            aDeviceUnit = new DeviceUnit(new DeviceUnitDescriptor(vHWPlatform, false),
                aDeviceUnit.getServiceableUnit());
            aState = SessionState.IDENTIFIED;
            aLogger.info("Identified " + this + " as " + vHWPlatform + ": " + aIdentificationResult);
            post(new DeviceIdentifiedEvent(aDeviceSessionID));
        } catch (IOException | PlatformIdentificationException | EmmaException pEx) {
            aState = SessionState.FAILED;
            post(new StateMachineFinishedEvent(aDeviceSessionID));
            throw pEx instanceof EmmaException vEmma ? vEmma
                : new EmmaException("Identification of " + aDeviceNode + " failed", pEx);
        }
    }

    /**
     * Identifies a device of one of {@link S1Constants#S1_VIDPIDS} through the S1 protocol, over
     * the S1 channel that the registered {@link S1TransportFactory} opens: the values of the
     * loader's version answer are its identifiers, PLATFORM_ID its platform key and the TAC of its
     * IMEI the match criterion.
     */
    private void identifyS1() throws EmmaException {
        post(new ValidDeviceConnectedEvent(aDeviceSessionID));
        try {
            // The S1 protocol is looked up in the OSGi registry under its protocol name, while the
            // transport factory is looked up through LookupServices. Both are needed before any
            // device access.
            S1Protocol vProtocol = new ProtocolServiceUtility(FrameworkUtil.getBundle(UsbDeviceUnitSession.class)
                .getBundleContext()).getProtocolService(S1Constants.PROTOCOL_NAME, S1Protocol.class);
            S1TransportFactory vTransports = lookup(S1TransportFactory.class);
            if (vProtocol == null || vTransports == null) {
                throw new EmmaException("No S1 protocol or transport to identify " + aDeviceNode);
            }
            // The S1 sub-channel is opened once from the channel's USB location and reused by
            // later identifications and by end.
            if (aChannel.getSubChannel(S1Channel.class) == null) {
                aChannel.addSubChannel(new S1Channel(vTransports.open(aChannel.getUSBLocation())));
            }
            // The S1 version answer is already a name-to-value map, so no TAG="value" parsing is
            // needed here.
            Map<String, String> vInfo = vProtocol.getVersionValues(aChannel);
            List<Identifier> vIdentifiers = new ArrayList<>();
            vInfo.forEach((vName, vValue) -> vIdentifiers.add(new Identifier(vName, vValue, false)));
            // On this path only the TAC is taken from the IMEI. The IMEI itself stays under the
            // device's own tag name, as added above.
            String vImei = vInfo.getOrDefault("IMEI", "");
            if (vImei.length() >= 8) {
                addIdentifier(vIdentifiers, "TAC", vImei.substring(0, 8), true);
            }
            addIdentifier(vIdentifiers, IdentificationResult.BOOT, vInfo.get("BOOT_VERSION"), false);
            addIdentifier(vIdentifiers, IdentificationResult.XFL_VERSION, vInfo.get("LOADER_VERSION"), false);
            addIdentifier(vIdentifiers, IdentificationResult.COLOR, vInfo.get("COLOR"), false);
            // S1 devices report their platform key as PLATFORM_ID, upper-cased as on the FxTool
            // path.
            String vPlatformKey = vInfo.getOrDefault("PLATFORM_ID", "").toUpperCase();
            HWPlatformDescriptionService vDescriptions = lookup(HWPlatformDescriptionService.class);
            String vHWPlatform = vDescriptions == null ? null : vDescriptions.getHWPlatform(vPlatformKey);
            if (vHWPlatform == null) {
                throw new EmmaException("No hardware platform for platform key " + vPlatformKey);
            }
            // No platform identificator is asked for S1 devices, so the result has no flags.
            aIdentificationResult = new IdentificationResult(vIdentifiers, List.of());
            aDeviceUnit = new DeviceUnit(new DeviceUnitDescriptor(vHWPlatform, false),
                aDeviceUnit.getServiceableUnit());
            aState = SessionState.IDENTIFIED;
            aLogger.info("Identified " + this + " as " + vHWPlatform + ": " + aIdentificationResult);
            post(new DeviceIdentifiedEvent(aDeviceSessionID));
        } catch (IOException | EmmaException pEx) {
            aState = SessionState.FAILED;
            post(new StateMachineFinishedEvent(aDeviceSessionID));
            throw pEx instanceof EmmaException vEmma ? vEmma
                : new EmmaException("Identification of " + aDeviceNode + " failed", pEx);
        }
    }

    /**
     * The backend matches the device by the identifiers that are match criteria (its TAC); a
     * software service comes as an update and as a reinstall (update with content erase), a
     * product service as the service type its first file is for.
     */
    @Override
    public MatchingUpdateServices getMatchingUpdateServices(boolean pIsServiceFilteringDisabled,
        ProgressMonitor pProgress) {
        // Throws IllegalStateException unless identify succeeded, before the backend is contacted.
        IdentificationResult vIdentification = getIdentificationResult();
        CommunicationManager vManager = lookup(CommunicationManager.class);
        if (vManager == null) {
            // A missing backend is reported outside the try, so it is not wrapped a second time by
            // the catch below.
            throw new BackendCommunicationException("No backend", null, null);
        }
        Map<String, String> vCriteria = new HashMap<>();
        // Only match-criterion identifiers are sent, such as the TAC. A device with a short or
        // missing IMEI and no criteria from its platform identificator sends an empty map.
        for (Identifier vIdentifier : vIdentification.getIdentifiers()) {
            if (vIdentifier.isMatchCriterion()) {
                vCriteria.put(vIdentifier.getName(), vIdentifier.getValue());
            }
        }
        List<EssService> vServices = new ArrayList<>();
        try {
            ECSMatchResult vMatch = vManager.match(vCriteria);
            // The model name comes from the first matched service only, and is null when nothing
            // matched.
            String vModelName = vMatch.getAbstractServices().isEmpty() ? null
                : vMatch.getAbstractServices().get(0).getModelName();
            // The descriptor keeps the platform and gets the blocked flag when the backend reports
            // BLOCKED_TAC. It is replaced before the service lists are fetched, so a later failure
            // keeps this new descriptor.
            aDeviceUnit = new DeviceUnit(new DeviceUnitDescriptor(aDeviceUnit.getDescriptor().getHWPlatform(),
                vMatch.getDeviceProblem() == DeviceProblem.BLOCKED_TAC, vModelName), aDeviceUnit.getServiceableUnit());
            for (ECSAbstractServiceInfoRepresentation vInfo : vMatch.getAbstractServices()) {
                if (vInfo instanceof ECSSoftwareServiceInfoRepresentation vSoftware) {
                    List<FileResource> vFiles =
                        vManager.listSoftwareService(vSoftware.getId(), vInfo.getLink(), false).getFileResources();
                    // Each software service yields two entries with the same id, name and files,
                    // differing only in service type.
                    for (ServiceType vType : List.of(ServiceType.UPDATE, ServiceType.UPDATE_CONTENT_ERASE)) {
                        vServices.add(new EssService(new EssServiceId(vSoftware.getId()), vInfo.getName(), vType,
                            vFiles));
                    }
                } else if (vInfo instanceof ECSProductServiceInfoRepresentation vProduct) {
                    List<FileResource> vFiles =
                        vManager.listProductService(vProduct.getId(), vInfo.getLink()).getFileResources();
                    // A product service gets the one type whose name equals its first file's key.
                    // For example, a first file keyed "UPDATE" gives an UPDATE service. A service
                    // with no files, or an unknown key, yields nothing.
                    for (ServiceType vType : ServiceType.values()) {
                        if (!vFiles.isEmpty() && vType.name().equals(vFiles.get(0).getFileKey())) {
                            vServices.add(new EssService(new EssServiceId(vProduct.getId()), vInfo.getName(), vType,
                                vFiles));
                        }
                    }
                }
            }
        } catch (Exception pEx) {
            // Any failure while matching or listing, runtime exceptions included, is reported as a
            // backend communication failure with the original as cause.
            throw new BackendCommunicationException("Matching services to " + aDeviceNode + " failed", null, pEx);
        }
        return new MatchingUpdateServices(vServices);
    }

    /**
     * Downloads the service's files to the local service repository; the parameters
     * {@link #PARAMETER_SPC} and {@link #PARAMETER_SKIP_ACTIVATION} are handed to the run.
     */
    @Override
    public ServiceExecutor prepareServiceExecution(EssService pService, Map<String, String> pServiceParameters,
        ProgressMonitor pProgress) throws ServiceSynchronizationException {
        IdentificationResult vIdentification = getIdentificationResult();
        // The platform recorded by identify, which the registry lookup for a service logic factory
        // needs.
        String vHWPlatform = aDeviceUnit.getDescriptor().getHWPlatform();
        DefaultServiceLogicFactory vFactory =
            getServiceLogicUtility().getServiceLogicFactory(vHWPlatform, pService.getServiceType());
        if (vFactory == null) {
            // A missing logic is found before anything is downloaded.
            throw new IllegalStateException("No service logic for " + pService.getServiceType() + " on " + vHWPlatform);
        }
        LocalServiceRepo vRepo = lookup(LocalServiceRepo.class);
        if (vRepo == null) {
            throw new ServiceSynchronizationException("No local service repository",
                ServiceSynchronizationException.STATUS_COMMUNICATION_FAILED, null);
        }
        CommunicationManager vManager = lookup(CommunicationManager.class);
        // The files are downloaded here, before the executor exists, so they are on disk when the
        // service logic runs.
        vRepo.addService(pService, new HttpFileDownloaderFactory().create(vManager), pProgress);
        File vFolder = vRepo.getFolder(pService);
        List<ServiceFile> vFiles = new ArrayList<>();
        for (FileResource vResource : pService.getFileResources()) {
            // A file is kept only when its key equals the name of a FileKey constant, and it is
            // placed at folder plus resource name. Files with other keys never reach the service
            // logic.
            for (FileKey vKey : FileKey.values()) {
                if (vKey.name().equals(vResource.getFileKey())) {
                    vFiles.add(new ServiceFile(vKey, new File(vFolder, vResource.getName())));
                }
            }
        }
        // Null parameters count as none. A missing SPC is passed on as null. parseBoolean gives
        // true only for "true" in any case, so "TRUE" skips activation while "yes" or a missing
        // value does not.
        Map<String, String> vParameters = pServiceParameters == null ? Map.of() : pServiceParameters;
        // The executor runs the completion callback only after a SUCCESSFUL result, so
        // SERVICE_COMPLETED means the service logic succeeded.
        return new ServiceLogicExecutor(vFactory,
            new ExecutingServiceConfig(pService.getServiceType(), vParameters.get(PARAMETER_SPC), vFiles), aChannel,
            vIdentification, Boolean.parseBoolean(vParameters.get(PARAMETER_SKIP_ACTIVATION)), vManager,
            () -> aState = SessionState.SERVICE_COMPLETED);
    }

    /**
     * @return how the device unit is connected
     */
    DeviceConfig getDeviceConfig() {
        return aDeviceConfig;
    }

    /**
     * Ends the session: the device unit was disconnected. Its FxTool session is closed.
     */
    void end() {
        // The state is set first. Each close failure is only logged, so the other sub-channel is
        // still closed and the event is still posted.
        aState = SessionState.DISCONNECTED;
        FxToolChannel vChannel = aChannel.getSubChannel(FxToolChannel.class);
        if (vChannel != null) {
            try {
                vChannel.getSession().close();
            } catch (IOException pEx) {
                aLogger.debug("Closing the FxTool session of " + this + " failed: " + pEx.getMessage());
            }
        }
        S1Channel vS1Channel = aChannel.getSubChannel(S1Channel.class);
        if (vS1Channel != null) {
            try {
                vS1Channel.getTransport().close();
            } catch (IOException pEx) {
                aLogger.debug("Closing the S1 channel of " + this + " failed: " + pEx.getMessage());
            }
        }
        // Posted on every end, even after a failed identification has already posted one.
        post(new StateMachineFinishedEvent(aDeviceSessionID));
    }

    @Override
    public String toString() {
        return "Session " + aDeviceSessionID + " of " + aDeviceNode;
    }

    @Override
    public IdentificationResult getIdentificationResult() {
        if (aIdentificationResult == null) {
            throw new IllegalStateException("Not identified: " + aDeviceNode);
        }
        return aIdentificationResult;
    }

    /**
     * Only TAG="value"; pairs are taken, and any other text is skipped. A tag cannot contain '=',
     * ';' or whitespace, and a value cannot contain a quote. For example,
     * product="yoshino";LOADER_VERSION="2"; gives two entries. A tag repeated later overwrites the
     * earlier value.
     */
    private static void readValues(String pInfo, Map<String, String> pValues) {
        Matcher vMatcher = INFO_VALUE.matcher(pInfo);
        while (vMatcher.find()) {
            pValues.put(vMatcher.group(1), vMatcher.group(2));
        }
    }

    private static void addIdentifier(List<Identifier> pIdentifiers, String pName, String pValue,
        boolean pMatchCriterion) {
        // Only null is skipped; an empty value is still added.
        if (pValue != null) {
            pIdentifiers.add(new Identifier(pName, pValue, pMatchCriterion));
        }
    }

    private FxToolProtocol getProtocol() throws EmmaException {
        Bundle vBundle = FrameworkUtil.getBundle(UsbDeviceUnitSession.class);
        // Outside OSGi, or with the bundle not started, there is no context. That case becomes an
        // EmmaException, which identify turns into the FAILED state.
        FxToolProtocol vProtocol = vBundle == null || vBundle.getBundleContext() == null ? null
            : new ProtocolServiceUtility(vBundle.getBundleContext())
                .getProtocolService(FxToolConstants.PROTOCOL_FXTOOL, FxToolProtocol.class);
        if (vProtocol == null) {
            throw new EmmaException("No FxTool protocol to identify " + aDeviceNode);
        }
        return vProtocol;
    }

    /**
     * A new utility is created on each call, bound to this bundle's context. Unlike getProtocol, a
     * missing context throws IllegalStateException rather than EmmaException.
     */
    private static ServiceLogicUtility getServiceLogicUtility() {
        Bundle vBundle = FrameworkUtil.getBundle(UsbDeviceUnitSession.class);
        if (vBundle == null || vBundle.getBundleContext() == null) {
            throw new IllegalStateException("Service logics are found only in OSGi");
        }
        return new ServiceLogicUtility(vBundle.getBundleContext());
    }

    /**
     * May return null; each caller here checks for that.
     */
    private static <T> T lookup(Class<T> pService) {
        return LookupServices.getService(UsbDeviceUnitSession.class, pService);
    }

    private static void post(Event pEvent) {
        // Without an EventService, events are dropped and the session carries on.
        EventService vEvents = lookup(EventService.class);
        if (vEvents != null) {
            vEvents.postEvent(pEvent);
        }
    }
}
