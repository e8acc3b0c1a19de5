/*
 * Runs the client's startup checks on a background thread before login and keeps the outcome for
 * whoever joins the thread. run calls runPreLoginMethods, which configures the network only when
 * the update handler service reports an application update URL. With a network it checks for a
 * newer client and applies it through RepairClientStartupUpdater, enables pinning through the
 * security service, and then verifies the drivers. A true result means shutdown and is stored in
 * aShutdownNeeded, which a signature failure also sets after offering the installer download.
 * Callers must join the thread before calling getResult, because the result object reads the
 * fields live.
 */
package com.velnenor.swup.ma.client.repair;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.security.InvalidSignatureException;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.SecurityService;
import com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.UpdateStatus;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.fc.core.startup.CoreStarter;
import com.velnenor.swup.ma.client.repair.dialogs.DialogBase;
import com.velnenor.swup.ma.client.repair.dialogs.RCMessageDialog;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.proxy.RepairClientProxyController;
import com.velnenor.swup.ma.client.repair.util.RepairClientErrorCodes;

import java.net.URL;
import java.util.Optional;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

class RepairClientPreLoginThread extends Thread {

    /** Logger */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final CoreStarter aCoreStarter;
    private final ProgressMonitor aProgressMonitor;
    private final Display aDisplay;
    /**
     * Written by this thread in run and read through PreloginResult; join gives the reader a
     * consistent view of the value.
     */
    private boolean aShutdownNeeded;
    private EmmaException aShutdownException;
    /**
     * Filled lazily by getSecurityService on first use.
     */
    private SecurityService aSecurityService;

    /**
     * Creates a new repair client pre-login thread.
     *
     * @param pCoreStarter
     *            the starter instance.
     * @param pProgressMonitor
     *            a progress monitor, used for task UI feedback.
     * @param pDisplay
     *            the display used for dialogs.
     */
    RepairClientPreLoginThread(
    		CoreStarter pCoreStarter,
            ProgressMonitor pProgressMonitor,
            Display pDisplay) {
        super("PreLoginThread");
        aCoreStarter = pCoreStarter;
        aProgressMonitor = pProgressMonitor;
        aDisplay = pDisplay;
    }

    @Override
    public void run() {
        try {
            // True means the client must shut down, either because a downloaded update needs a
            // restart or because the drivers are out of date.
            aShutdownNeeded = runPreLoginMethods(aProgressMonitor);
        } catch (InvalidSignatureException pEx) {
            aLogger.error(RepairClientErrorCodes.EC_A5_003,
                "InvalidSignatureException during prelogin", pEx);
            // Blocks this thread until the user picks a button; the returned value is the position
            // of that button in the array.
            int vChoice =
                RCMessageDialog.showQuestion(aDisplay, Messages.LifeCycleManager_UpdateSignatureError, new String[]{
                    Messages.Global_NavigationOK, "ICON:DOWNLOAD"}, true, DialogBase.ALWAYS_ON_TOP_AND_MODAL);
            // Index 1 is the second button, so the latest installer link is opened with the
            // system's default handler only for that choice.
            if (vChoice == 1) {
                try {
                    String vLinkAddress = ClientInfoHelper.getClientInfo().getLatestInstaller();
                    Program.launch(vLinkAddress);
                } catch (IllegalArgumentException ex) {
                    aLogger.debug("Failed to open external browser. " + ex.getMessage());
                    aLogger.trace(ex);
                }
            }
            // A rejected signature forces shutdown whichever button the user chose.
            aShutdownNeeded = true;
        } catch (Throwable pEx) {
            aLogger.error("Throwable caught during pre-login", pEx);
        } finally {
            // Ends progress feedback on every outcome, including both catch paths.
            aProgressMonitor.done();
        }
    }

    private UpdateApplicationHandlerService getUpdateApplicationHandlerService() {
        return LookupServices.getServiceFromBundle(getClass(), UpdateApplicationHandlerService.class);
    }

    /**
     * Returns true only when an update URL exists and the core starter reports success. With no
     * URL the network is not configured and the update check is skipped, but the driver check
     * still runs.
     */
    private boolean configureNetwork() {
        boolean vConfigureSuccessful = false;
        Optional<URL> vApplicationUpdateUrl = getUpdateApplicationHandlerService().getApplicationUpdateUrl();
        RepairClientProxyController vProxyCtrl = null;
        if (vApplicationUpdateUrl.isPresent()) {
            vProxyCtrl = new RepairClientProxyController();
            vConfigureSuccessful = aCoreStarter.configureNetwork(vProxyCtrl, true, null);
        }
        return vConfigureSuccessful;
    }

    /**
     * Runs the pre login methods: checks for and downloads an updated version of the client if such
     * one is found, then checks that the drivers are up to date.
     *
     * @param pProgress To represent the progress of the update
     * @return boolean shouldExit
     *
     * @throws InvalidSignatureException
     *             if the signature is not ok
     */
    private boolean runPreLoginMethods(ProgressMonitor pProgress) throws InvalidSignatureException {

        if (configureNetwork()) {
            // We've got a connection
            try {
                aLogger.debug("Got network!");
                Optional<ApplicationUpdater> vApplicationUpdater =
                    getUpdateApplicationHandlerService().getApplicationUpdater();

                if (vApplicationUpdater.isPresent()) {
                    UpdateStatus vStatus = vApplicationUpdater.get().checkForNewVersion();
                    if (vStatus == UpdateStatus.UPDATE_AVAILABLE) {
                        RepairClientStartupUpdater vRepairClientStartupUpdater =
                            new RepairClientStartupUpdater(vApplicationUpdater.get());

                        boolean vShutdownNeeded = vRepairClientStartupUpdater.synchApplication(pProgress, aDisplay);
                        if (vShutdownNeeded) {
                            aLogger.debug("A new update has been downloaded and the client needs to restart");
                            return true;
                        }
                    }
                }
            } finally {
                // Runs on every exit from the try block, including the early return after a
                // downloaded update and a thrown InvalidSignatureException.
                getSecurityService().enablePinning();
            }
        }

        // Reached when no update required a restart, whether or not the network was configured.
        if (!aCoreStarter.getApplicationEnvironment().isSwupDriversUpToDate()) {
            aLogger.error("Drivers not up to date.");
            RCMessageDialog.showMessage(aDisplay, Messages.LifeCycleManager_DriversMissingInfo);
            return true;
        }
        return false;

    }

    /**
     * Returns buffered result values. <b>Do not call until the {@link #join()} method has returned.</b>
     *
     * @return a result object with result values.
     */
    PreloginResult getResult() {
        // Returns a fresh view on each call; its getters read this thread's fields at the moment
        // they are called, not a copy taken here.
        return new PreloginResult();
    }

    /**
     * Holds thread result values.
     */
    public class PreloginResult {

        /**
         *
         * @return if shutdown needed
         */
        public boolean isShutdownNeeded() {
            return aShutdownNeeded;
        }

        /**
         *
         * @return exception to throw
         */
        public EmmaException getException() {
            return aShutdownException;
        }
    }

    /**
     * Looks the service up once and caches it. A null lookup result is not cached, so the next
     * call looks it up again.
     */
    private SecurityService getSecurityService() {
        if (aSecurityService == null) {
            aSecurityService = LookupServices.getServiceFromBundle(getClass(), SecurityService.class);
        }
        return aSecurityService;
    }

}
