/*
 * Applies an available client update through an ApplicationUpdater and reports whether the client
 * must shut down. synchApplication passes a BasicExecController to update. The updater signals a
 * needed restart by calling the controller's shutdown method, and the recorded flag becomes the
 * return value once update returns. If update fails with an IOException or UnsupportedOsException,
 * the user is offered the latest installer download and true is returned. An
 * InvalidSignatureException is not caught and passes through to the caller.
 */
package com.velnenor.swup.ma.client.repair;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.os.UnsupportedOsException;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.security.InvalidSignatureException;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationExecutionController;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;
import com.velnenor.swup.ma.client.repair.dialogs.DialogBase;
import com.velnenor.swup.ma.client.repair.dialogs.RCMessageDialog;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.util.RepairClientErrorCodes;

import java.io.IOException;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

public class RepairClientStartupUpdater {

    /** Logger */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final ApplicationUpdater aApplicationUpdater;

    public RepairClientStartupUpdater(ApplicationUpdater pApplicationUpdater) {
        aApplicationUpdater = pApplicationUpdater;
    }

    /**
     * Execution controller that records whether a shutdown was requested.
     */
    private static class BasicExecController implements ApplicationExecutionController {
        /**
         * Starts false, so an update that finishes without calling shutdown means no restart.
         */
        private boolean aShutdownNeeded = false;

        @Override
        public void aboutToLaunchUpdate() {
            // Nothing needed here.
        }

        @Override
        public void shutdown() {
            aLogger.info("Shutdown needed");
            aShutdownNeeded = true;

        }
        public boolean getShutdownNeeded() {
            return aShutdownNeeded;
        }
    }

    public boolean synchApplication(ProgressMonitor pProgressMonitor, Display pDisplay) throws InvalidSignatureException {

        // A new controller for each call, so a flag from an earlier call cannot affect this
        // result.
        BasicExecController aBasicExecController = new BasicExecController();

        pProgressMonitor.setTaskName("TODO: Messages.ApplicationUpdateNgMethod_CheckingForApplicationUpdates");

        try {
            aApplicationUpdater.update(aBasicExecController, pProgressMonitor,
                    Messages.Startup_Progress_Dialog_Downloading);
        } catch (IOException | UnsupportedOsException pEx) {
            aLogger.warn(RepairClientErrorCodes.EC_A5_001,
                    "Failed to check for updates and update the application: " + pEx.getMessage(), pEx);
            // Blocks until the user answers; the returned value is the index of the chosen button
            // in the array.
            int vChoice = RCMessageDialog.showQuestion(
                pDisplay,
                Messages.LifeCycleManager_UpdateSignatureError,
                new String[] { Messages.Global_NavigationOK, "ICON:DOWNLOAD" },
                true, DialogBase.ALWAYS_ON_TOP_AND_MODAL);
            // Index 1 is the second button, so only that choice opens the latest installer link.
            if (vChoice == 1) {
                try {
                    String vLinkAddress = ClientInfoHelper.getClientInfo().getLatestInstaller();
                    Program.launch(vLinkAddress);
                } catch (IllegalArgumentException ex) {
                    aLogger.debug("Failed to open external browser. " + ex.getMessage());
                    aLogger.trace(ex);
                }
            }
            // shutdown after a failed update
            return true;
        }
        // Read after update has returned, so it reflects any shutdown call the updater made during
        // the update.
        return aBasicExecController.getShutdownNeeded();
    }
}
