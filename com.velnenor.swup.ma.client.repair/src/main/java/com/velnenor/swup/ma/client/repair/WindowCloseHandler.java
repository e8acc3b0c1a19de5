/*
 * Decides whether the main window may close, vetoing the close while a repair is running. close
 * reads RepairClientUtils.REPAIR_ONGOING. When it is set, it shows a message and returns false;
 * otherwise it sets RepairClientUtils.SHUTTING_DOWN and returns true.
 */
package com.velnenor.swup.ma.client.repair;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.ma.client.repair.dialogs.RCMessageDialog;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;

import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.IWindowCloseHandler;
import org.eclipse.swt.widgets.Display;

public class WindowCloseHandler implements IWindowCloseHandler {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public boolean close(MWindow window) {
        Display vDisplay = Display.getDefault();

        boolean vPerformShutdown;
        boolean vIsServiceRunning = RepairClientUtils.REPAIR_ONGOING;

        if (vIsServiceRunning) {
            // Tells the user why the window stays open.
            RCMessageDialog.showMessage(vDisplay, Messages.Repair_Repairing, true);
            aLogger.debug("Shutdown event. Running services, so not shutting down.");
            vPerformShutdown = false;
        } else {
            aLogger.debug("Shutdown event. No running services, so shutting down.");
            vPerformShutdown = true;
            // Set only on the path that returns true, so code reading this flag sees a shutdown
            // only when the close was allowed.
            RepairClientUtils.SHUTTING_DOWN = true;
        }

        return vPerformShutdown;
    }
}
