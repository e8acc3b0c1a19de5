package com.velnenor.swup.ma.client.repair.gui;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ecs.tracking.api.TrackingService;
import com.velnenor.swup.ma.client.repair.api.gui.GetPhoneInfoResult;
import com.velnenor.swup.ma.client.repair.events.DeviceConnectionChangeEvent;
import com.velnenor.swup.ma.client.repair.events.DeviceManagementEvent;
import com.velnenor.swup.ma.client.repair.events.GetAllConnectionsEvent;
import com.velnenor.swup.ma.client.repair.events.GetDeviceInfoEvent;
import com.velnenor.swup.ma.client.repair.events.UpdateDeviceEvent;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.util.RepairClientResultCodes;

import java.util.Optional;

import org.eclipse.jface.util.BidiUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * The base class for all supported device categories.
 * Implements the platform-independent communication through the event service.
 * This means identification of connected devices, requesting identification of the connected device, updating the
 * connected device and receiving information about the progress of the repair process.
 */
public abstract class DeviceBase implements IDeviceCategory {

    /**
     * Shared by all device categories and used for logging by the callback classes in this
     * package.
     */
    static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The result from the identification of the connected device needed for further steps.
     */
    GetPhoneInfoResult aDeviceInfoResult;

    /**
     * The path/string representation of the connected Device.
     */
    String aConnection;

    /**
     * How many devices are currently connected.
     */
    int aDevicesConnected;

    /**
     * The following classes uses the GUI from the ClientGUI class thus requires a reference to the one running.
     */
    protected ClientGUI aGUI;

    /**
     * The event listener used for getting notified about device changes.
     */
    private EventListener aDeviceChangedListener;

    /**
     * Stays null until getTrackingService first finds the service.
     */
    private TrackingService aTrackingService;

    /**
     * The instantiating of children.
     *
     * @param pGUI
     *            The ClientGUI instance running.
     */
    public DeviceBase(ClientGUI pGUI) {
        // Wizard and repair state live in the GUI. This class reads and drives that state but does
        // not own it.
        aGUI = pGUI;
    }

    /**
     * Creates a wizard in the class that implements this class.
     *
     * @param pComposite
     *            The top control parent.
     */
    @Override
    public abstract void createWizards(final Composite pComposite);

    /**
     * Executed from the class that implements this class after the user presses back on the GUI.
     *
     * @param pStep
     *            The current step of the wizard in the GUI.
     */
    @Override
    public abstract void previousStep(int pStep);

    /**
     * Executed from the class that implements this class after the user presses next on the GUI.
     *
     * @param pStep
     *            The current step of the wizard in the GUI.
     */
    @Override
    public abstract void nextStep(int pStep);

    /**
     * Post a request to the event service to update the connected device.
     */
    protected void updateDevice() {
        // syncExec blocks until the bars are reset and the back button is enabled again. Progress
        // reports for this update are queued later, so this reset cannot overwrite them.
        aGUI.aDisplay.syncExec(new Runnable() {

            @Override
            public void run() {
                aGUI.aDownloadProgress.setSelection(0);
                aGUI.aRepairProgress.setSelection(0);
                aGUI.aRepairingBackButton.setEnabled(true);
            }
        });

        // Identification must already have completed. If aDeviceInfoResult or its update
        // information is null, this throws before any event is posted.
        String vFirmwareUpdateId = aDeviceInfoResult.getUpdateInformation().getDefaultFirmwareVersionID();

        // Without an event service the request is only logged. The GUI keeps its reset state and
        // no update callback ever runs.
        getEventService().ifPresentOrElse(pEventService -> {
            pEventService.postEvent(new UpdateDeviceEvent(
                    aConnection,
                    vFirmwareUpdateId,
                    new DeviceUpdateCallback(this)));
        }, () -> {
            aLogger.warn("Could not get EventService");
        });
    }

    /**
     * Get the list of connected devices.
     */
    protected void getConnections() {
        getEventService()
                .ifPresentOrElse(pEventService -> pEventService
                        .postEvent(new GetAllConnectionsEvent(new DeviceConnectionsCallback(this))),
                        () -> aLogger.warn("Could not get EventService"));

    }

    /**
     * Get information about the device connected on the given connection.
     *
     * @param pConnection
     *            The connection name of the connected device.
     */
    protected void getDeviceInfo(String pConnection) {
        // The callback keeps a reference to this instance and stores its result in
        // aDeviceInfoResult.
        getEventService().ifPresentOrElse(pEventService ->
            pEventService.postEvent(new GetDeviceInfoEvent(pConnection, new DeviceInfoCallback(this))),
                () -> aLogger.warn("Could not get EventService"));
    }

    /**
     * Error handler for device identification.
     *
     * @param pErrorCode SWUP error code.
     * @param pErrorMessage Optional error message.
     */
    protected void handleDeviceInfoError(int pErrorCode, String pErrorMessage) {
        // pErrorMessage must not be null. An empty message with a negative code shows nothing at
        // all.
        aGUI.aDisplay.asyncExec(() -> {
            String vErrorTitle = Messages.Error_ConnectionTitleProblems;
            if (!pErrorMessage.isEmpty()) {
                // We got a SWUP error message, use it in our GUI error
                aGUI.fail(vErrorTitle, pErrorMessage);
            } else if (pErrorCode >= 0) {
                switch (pErrorCode) {
                // Code 302 gets its own connection hint. Every other non-negative code falls back
                // to the generic identification error.
                case RepairClientResultCodes.PHONE_NOT_RECOGNIZED:
                    aGUI.fail(vErrorTitle, Messages.Repair_Xperia_Connect);
                    break;
                default:
                    aLogger.warn("Unhandled error code " + pErrorCode + " during identification");
                    aGUI.fail(vErrorTitle, Messages.Error_InternalIdentification);
                }
            }
        });
    }

    /**
     * When a device is successfully identified its information is displayed along with the firmware version to download
     * and or install.
     */
    final void handleDeviceInformation() {
        // An empty string, never null, is passed when no update version is known. This happens
        // when update information is absent or its default version is null or empty.
        String vFirmwareUpdateVersion = "";
        if (aDeviceInfoResult.isUpdateInformationIncluded()) {
            String vFirmwareVersion = aDeviceInfoResult.getUpdateInformation().getDefaultFirmwareVersion();
            if (vFirmwareVersion != null && !vFirmwareVersion.isEmpty()) {
                vFirmwareUpdateVersion = vFirmwareVersion;
            }
        }
        // Called through asyncExec by DeviceInfoCallback, so it runs on the UI thread. The
        // firmware version of the phone information is dereferenced without a null check.
        aGUI.updateDeviceInfo(
                aDeviceInfoResult.getPhoneInformation().getModelName(),
                aDeviceInfoResult.getPhoneInformation().getFirmwareVersion().version(),
                vFirmwareUpdateVersion,
                aDeviceInfoResult.getPhoneInformation().getSecurityState()
        );
        // The wizard advances only after the device details have been handed to the GUI.
        aGUI.nextStep();
    }

    /**
     * Start an event listener which monitors the connections. Once a new devices is connected or a device is removed
     * an event will be triggered which is caught so the number of connections displayed in the GUI gets updated.
     * Or if none of connected devices is in the process of identification or repairing steps will be taken to return
     * to the first screen of the GUI for a device category.
     */
    protected void startDeviceChangedListener() {
        // The listener is created once and reused, so removeEventListener can remove it by
        // identity. Calling this method again registers the same instance again.
        if (aDeviceChangedListener == null) {
            aDeviceChangedListener = new EventListener() {
                @Override
                public void handleEvent(Event pEvent) {
                    if (pEvent instanceof DeviceConnectionChangeEvent vEvent) {
                        // The tracked device, blocked or not, takes the removal below, which steps
                        // the wizard back. A blocked device on any other connection only lowers the
                        // count.
                        if (vEvent.isBlocked() && !vEvent.getDeviceConnectionID().equals(aConnection)) {
                            aLogger.debug("Blocked device removed");
                            // The count never goes below zero, even for removals of devices that
                            // were never counted.
                            if (aDevicesConnected > 0) {
                                aDevicesConnected--;
                            }
                            aGUI.updateConnections(aDevicesConnected);
                            return;
                        } else if (vEvent.isDeviceConnected()) {
                            // Only a device arriving while nothing is tracked and nothing is
                            // counted is identified. In that case the connections label is not
                            // updated, because the identifying screen takes over.
                            boolean vUpdateConnectLabel = true;
                            if (aConnection == null) {
                                // If other devices are already counted but none is tracked, the
                                // new device is counted and not identified.
                                if (aDevicesConnected == 0) {
                                    vUpdateConnectLabel = false;
                                    aConnection = vEvent.getDeviceConnectionID();
                                    getDeviceInfo(aConnection);
                                    aGUI.setIdentifying(true);
                                }
                            } else {
                                aLogger.debug("A device is already connected. Ignoring additional devices");
                            }

                            // Ignored devices are counted too, so the count covers every attached
                            // device.
                            aDevicesConnected++;
                            if (vUpdateConnectLabel) {
                                aGUI.updateConnections(aDevicesConnected);
                            }
                        } else { // Device disconnected
                            if (vEvent.getDeviceConnectionID().equals(aConnection)) {
                                if (aDevicesConnected > 0) {
                                    aDevicesConnected --;
                                }

                                // If the tracked device is removed before repair starts, the
                                // wizard rolls back. If it is removed during repair, listening
                                // stops and the update callback reports the outcome.
                                if (!aGUI.aIsRepairing) {
                                    // We should be getting back to the device selection screen if we are
                                    // in the middle of identification
                                    aLogger.debug("Target device removed before repairing");

                                    // aConnection is released at once so a device plugged in
                                    // before this queued task runs can be identified.
                                    aConnection = null;
                                    aGUI.aDisplay.asyncExec(() -> {
                                        boolean vNoNewDevice = aConnection == null;
                                        if (vNoNewDevice) {
                                            aGUI.setIdentifying(false);
                                        }

                                        // Restore the previous page in the GUI and clear device info
                                        if (aDeviceInfoResult != null) {
                                            aGUI.previousStep();
                                        }
                                        if (vNoNewDevice) {
                                            clearConnectedDeviceInfo();
                                        }
                                    });
                                } else {
                                    aLogger.debug("Target device removed during repairing");
                                    removeEventListener();
                                }
                            } else if (aDevicesConnected > 0) {
                                aLogger.debug("Other device removed");
                                aDevicesConnected--;
                                if (aConnection == null) {
                                    aGUI.updateConnections(aDevicesConnected);
                                }
                            }
                        }
                        aLogger.debug("Devices connected: " + aDevicesConnected);
                    }
                }
            };
        }
        // Only DeviceConnectionChangeEvent is delivered to this listener.
        getEventService()
                .ifPresentOrElse(pEventService -> pEventService
                        .addEventListener(aDeviceChangedListener, DeviceConnectionChangeEvent.class),
                        () -> aLogger.warn("Could not get EventService"));
    }

    /**
     * Send a {@link DeviceManagementEvent} to indicate whenever the device management component is working with a
     * device.
     *
     * @param pNewState The new state, if true device management is about to start and the component needs further
     *            input,if false any current work with the component is declared as done and it should get back to
     *            listening state.
     */
    @Override
    public void setDeviceManagementState(boolean pNewState) {
        getEventService().ifPresentOrElse(pEventService ->
            pEventService.postEvent(new DeviceManagementEvent(pNewState)),
                () -> aLogger.warn("Could not get EventService"));
    }

    /**
     * Retrieve the OSGi framework context.
     *
     * @return An optional with the OSGi framework context if it exists, else an empty optional.
     */
    private Optional<BundleContext> getContext() {
        // getBundle returns null when the class was not loaded by an OSGi bundle. getBundleContext
        // returns null when the bundle is not active.
        Bundle vBundle = FrameworkUtil.getBundle(getClass());
        if (vBundle == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(vBundle.getBundleContext());
    }

    /**
     * Find a reference to the {@link EventService}.
     *
     * @return EventService if a reference could be found.
     */
    private Optional<EventService> getEventService() {
        // The service is looked up again on every call and never cached.
        Optional<BundleContext> vContext = getContext();
        if (vContext.isPresent()) {
            return Optional.ofNullable(new OSGiServiceLookUpUtil(
                    vContext.get()).getService(EventService.class));
        }
        return Optional.empty();
    }

    /**
     * Remove an active listener if it exists.
     */
    protected void removeEventListener() {
        if (aDeviceChangedListener != null) {
            getEventService().ifPresentOrElse(pEventService ->
                pEventService.removeEventListener(aDeviceChangedListener),
                    () -> aLogger.warn("Could not get EventService"));
            // No further events update the count once the listener is removed, so it restarts from
            // zero. getConnections can set it again.
            aDevicesConnected = 0;
            clearConnectedDeviceInfo();
        }
    }

    /**
     * Clear device information and update the number of connections shown in the GUI.
     */
    protected void clearConnectedDeviceInfo() {
        // With aConnection cleared, DeviceInfoCallback discards an identification result that
        // arrives late.
        aConnection = null;
        aDeviceInfoResult = null;

        aGUI.updateConnections(aDevicesConnected);
    }

    /**
     * Sets the given control as top control for the StackLayout, in other words, the current layout being shown.
     *
     * @param pControl
     *            The given control to be set top control.
     */
    protected void setTopControl(Control pControl) {
        aGUI.aStackLayout.topControl = pControl;
        BidiUtils.applyTextDirection(aGUI.aStackLayout.topControl, "default");
    }

    /**
     * Return the tracking service instance, looking it up on first use.
     *
     * @return A reference to the tracking service.
     */
    final TrackingService getTrackingService() {
        // A null lookup result is not kept, so the lookup is retried on the next call.
        if (aTrackingService == null) {
            aTrackingService = LookupServices.getService(getClass(), TrackingService.class);
        }
        return aTrackingService;
    }
}
