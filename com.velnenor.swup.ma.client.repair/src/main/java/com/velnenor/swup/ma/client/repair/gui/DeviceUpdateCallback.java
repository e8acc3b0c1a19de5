package com.velnenor.swup.ma.client.repair.gui;

import com.velnenor.swup.ma.client.repair.events.UpdateDeviceCallback;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.util.RepairClientActivityCodes;
import com.velnenor.swup.ma.client.repair.util.RepairClientResultCodes;

/**
 * Implements the interface used for getting information about the status
 * of the ongoing repair.
 */
class DeviceUpdateCallback extends UpdateDeviceCallback {
    /**
     * The callback reads and writes the GUI state of this device category.
     */
    final DeviceBase aDeviceBase;

    /**
     * Creates the callback for the given device category.
     *
     * @param pDeviceBase
     *            Reference to the DeviceBase implementer.
     */
    DeviceUpdateCallback(DeviceBase pDeviceBase) {
        aDeviceBase = pDeviceBase;
    }

    @Override
    public void run() {
        // Nothing happens unless a repair is marked as running. The flag is cleared before
        // waiting, so a later failure report for the same repair is ignored.
        if (aDeviceBase.aGUI.aIsRepairing) {
            DeviceBase.aLogger.debug("Repair complete");
            aDeviceBase.aGUI.aIsRepairing = false;

            // Blocks the calling thread for up to about 305 s. The finish page appears only after
            // tracking ends or the wait gives up.
            waitForTrackingWork();

            aDeviceBase.aGUI.aDisplay.asyncExec(() -> {
                aDeviceBase.aGUI.nextStep();
            });
        }
    }

    @Override
    public void reportProgress(int pActivityCode, int pActivityProgress, int pTotalProgress) {
        DeviceBase.aLogger.debug("Progress: " + pActivityProgress);
        // Widgets are checked for disposal because the window can close while reports are still
        // queued.
        aDeviceBase.aGUI.aDisplay.asyncExec(() -> {
            switch (pActivityCode) {
            case RepairClientActivityCodes.DOWNLOADING_FILES:
                if (!aDeviceBase.aGUI.aDownloadProgress.isDisposed()) {
                    aDeviceBase.aGUI.aDownloadProgress.setSelection(pActivityProgress);
                }
                break;
            case RepairClientActivityCodes.PROGRAMMING_MEMORY:
                if (!aDeviceBase.aGUI.aRepairProgress.isDisposed()) {
                    // Only the first repair report finds the back button enabled. It disables the
                    // button once and fills the download bar to 100.
                    if (!aDeviceBase.aGUI.aRepairingBackButton.isDisposed()
                            && aDeviceBase.aGUI.aRepairingBackButton.isEnabled()) {
                        aDeviceBase.aGUI.aRepairingBackButton.setEnabled(false);
                        aDeviceBase.aGUI.aRepairingBackButton.redraw();

                        // Show the download progress bar as full once the
                        // repair progress begins.
                        if (!aDeviceBase.aGUI.aDownloadProgress.isDisposed()) {
                            aDeviceBase.aGUI.aDownloadProgress.setSelection(100);
                        }
                    }

                    if (aDeviceBase.aGUI.aRepairProgress.isFinalizing()) {
                        aDeviceBase.aGUI.setRepairingLabelText(Messages.Repair_Finalizing);
                    }

                    aDeviceBase.aGUI.aRepairProgress.setSelection(pActivityProgress);
                }
                break;
            default:
                DeviceBase.aLogger.debug("Unknown progress code: " + pActivityCode);
                break;
            }
        });
    }

    @Override
    public void reportFailure(int pErrorCode, String pMessage) {
        DeviceBase.aLogger.debug("Failure: " + pErrorCode);
        if (aDeviceBase.aGUI.aIsRepairing) {
            // The connection listener is removed first, which clears the tracked device and resets
            // the count to zero.
            aDeviceBase.removeEventListener();
            aDeviceBase.aGUI.aIsRepairing = false;

            waitForTrackingWork();

            aDeviceBase.aGUI.aDisplay.asyncExec(() -> {
                // Code 1402 returns the wizard to step 0 instead of showing the failure page.
                if (RepairClientResultCodes.ACTION_CANCELED_PERFORM_OPERATION == pErrorCode) {
                    aDeviceBase.aGUI.nextStep(0);
                } else {
                    aDeviceBase.aGUI.fail(Messages.Error_RepairTitleProblems, pMessage);
                }
            });
        }
    }

    /**
     * This synchronous call waits for the tracking service to finish its work before continuing.
     * It waits a *maximum* of 5 seconds for tracking to start. If it doesn't start working it gives up.
     * <p>
     * It will then wait for up to a maximum of 5 minutes for the tracking work to finish before it gives up.
     */
    public void waitForTrackingWork() {
        // Wait for tracking to start
        long maxTimeStart = 5000L; // Set an upper time limit for waiting to start tracking
        // Polls every 100 ms using the wall clock. An interruption is swallowed and waiting
        // continues.
        long startEpoch = System.currentTimeMillis();
        if (!aDeviceBase.getTrackingService().isWorking()) {
            while (!aDeviceBase.getTrackingService().isWorking()
                    && (System.currentTimeMillis() - startEpoch) < maxTimeStart) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Ignore
                }
            }

            if (!aDeviceBase.getTrackingService().isWorking()) {
                DeviceBase.aLogger.debug("Waiting for tracking to start... GIVING UP!");
            }
        }

        // Wait until the tracking work is finished
        long maxTimeFinish = 300000L; // Set 5 minute wait time limit
        // The second wait has its own start time: up to 5000 ms to start plus up to 300000 ms to
        // finish.
        long finishEpoch = System.currentTimeMillis();
        while (aDeviceBase.getTrackingService().isWorking()
                && (System.currentTimeMillis() - finishEpoch) < maxTimeFinish) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Ignore
            }
        }
        if (aDeviceBase.getTrackingService().isWorking()) {
            DeviceBase.aLogger.debug("Waiting for tracking to be finished... GIVING UP!");
        }
    }
}
