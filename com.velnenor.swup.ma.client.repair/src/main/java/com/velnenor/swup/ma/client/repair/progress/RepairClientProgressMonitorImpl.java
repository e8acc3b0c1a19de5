/*
 * Tracks work done for one activity and converts it into an activity percentage and a share of an
 * overall action range, then hands both to the update callback. beginTask sets up the work amount
 * and starts a daemon thread running the ProgressReporterRunner. About once a second, that thread
 * reads the percentages back through the ProgressReporter methods and calls reportProgress. done
 * and setFailed end that reporting, and done also runs a cancel listener registered through
 * setCanceled. Work counters and percentages are updated by the caller's thread and read by the
 * report thread.
 */
package com.velnenor.swup.ma.client.repair.progress;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.ma.client.repair.events.UpdateDeviceCallback;

class RepairClientProgressMonitorImpl implements
                                     RepairClientProgressMonitor,
                                     ProgressReporter {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final int aActivityCode;

    private final ProgressReporterRunner aReportRunner;

    // Activity progress
    private long aCurrentProgress;
    private long aMaximumProgress;
    private String aActionMessage;
    private int aActivityProgress;
    private int aTotalProgress;
    private boolean aIsCancelable;
    private CancellationCompletedListener aCancelListener;
    private volatile boolean aIsCanceled;
    /**
     * Start of this activity's slice of the overall action, with aTotalInterval as its width. A
     * 20–60 range yields start 20 and width 40.
     */
    private final int aTotalStart;
    private final int aTotalInterval;

    private UpdateDeviceCallback aCallback;

    RepairClientProgressMonitorImpl(int pActivityCode, int pTotalActivityStart,
                                    int pTotalActivityEnd,
                                    boolean pOnlyReportWhenTotalProgressKnown,
                                    UpdateDeviceCallback pCallback) {
        aTotalStart = pTotalActivityStart;
        aTotalInterval = pTotalActivityEnd - pTotalActivityStart;
        aReportRunner =
            new ProgressReporterRunner(this, 1000, pOnlyReportWhenTotalProgressKnown);

        aActivityCode = pActivityCode;
        aCallback = pCallback;
    }

    @Override
    public void setFailed() {
        aReportRunner.terminate(false);
    }

    @Override
    public void beginTask(String pName, int pTotalWork, boolean pIsCancelable) {
            aIsCancelable = pIsCancelable;
            aActionMessage = pName;

            setWorkRemaining(pTotalWork);
            if (pTotalWork == UNKNOWN_STATUS) {
                // Indeterminate work starts at -1. While the maximum stays unknown, worked ignores
                // increments.
                aCurrentProgress = -1;
            } else {
                aCurrentProgress = 0;
            }
            recalculateProgress();

            // Reporting begins only here, so nothing reaches the callback before beginTask. The
            // daemon flag keeps this thread from holding the JVM open.
            Thread vReportThread = new Thread(aReportRunner, "RCProgressReportRunner");
            vReportThread.setDaemon(true);
            vReportThread.start();
    }

    @Override
    public synchronized void done() {

        // Reporting is ended first. A registered cancel listener then runs once and is cleared, so
        // a second done does not call it again.
        aReportRunner.terminate(true);

        // Execute listener if canceled.
        if (aIsCanceled) {
            if (aCancelListener != null) {
                aCancelListener.cancelDone();
                aCancelListener = null;
            }
        }
    }

    @Override
    public boolean isCancelable() {
        return aIsCancelable;
    }

    @Override
    public boolean isCanceled() {
        return aIsCanceled;
    }

    @Override
    public void setCanceled(boolean pIsCanceled) {
        aIsCanceled = pIsCanceled;
    }

    @Override
    public synchronized void setCanceled(CancellationCompletedListener pCancelListener) {
        aCancelListener = pCancelListener;
        setCanceled(true);
    }

    @Override
    public void setTaskName(String pName) {
        aActionMessage = pName;
    }

    public void subTask(String pName) {
        // Progress is not split into subtasks.
    }

    @Override
    public void setWorkRemaining(int pRemainingWork) {
        // When the maximum was unknown, done work is reset to 0 first, so the maximum becomes the
        // new remaining work.
        if (aMaximumProgress == UNKNOWN_STATUS) {
            aCurrentProgress = 0;
        }
        // Keeps the work already done and sets the maximum to done plus remaining. Example: with
        // 30 of 100 done, setWorkRemaining(50) gives a maximum of 80 and 38%.
        long vOldRemaining = aMaximumProgress - aCurrentProgress;
        aMaximumProgress = aMaximumProgress - vOldRemaining + pRemainingWork;
        recalculateProgress();
    }

    @Override
    public void timeLeft(int pSecondsLeft) {
        // Not used.
    }

    @Override
    public void worked(int pWork) {
        // Increments are dropped while the total is unknown.
        if (aMaximumProgress != UNKNOWN_STATUS) {
            aLogger.trace("IncreaseProgress with: " + pWork);

            aCurrentProgress += pWork;
            recalculateProgress();
        }
    }

    @Override
    public void setCancelable(boolean pCancelable) {
        aIsCancelable = pCancelable;
    }

    @Override
    public int getTotalWorked() {
        return (int) aCurrentProgress;
    }

    @Override
    public int getTotalWork() {
        return (int) aMaximumProgress;
    }

    void recalculateProgress() {
        // Skipped when the maximum is 0, which avoids a division by zero; the last computed
        // percentages stay.
        if (0 != aMaximumProgress) {
            // If the task is done, make sure it will show 100%. Rounding can cause misses...
            aActivityProgress =
                aCurrentProgress == aMaximumProgress ? 100
                    : (int) Math.round((100.0 * aCurrentProgress) / aMaximumProgress);

            // Never report more than 100.
            aActivityProgress = Math.min(aActivityProgress, 100);

            // Avoid rounding errors, and make sure that if it should be exactly 100%,
            // it will be.
            if (aTotalInterval != 100) {
                // Example: with range 20–60 and 3 of 10 done, activity is 30 and total is 20 +
                // round(0.3 × 40) = 32. Finished work gives exactly 60.
                aTotalProgress =
                    aTotalStart
                        + (aCurrentProgress == aMaximumProgress ? aTotalInterval
                            : (int) Math
                                .round(((double) aCurrentProgress / aMaximumProgress) * aTotalInterval));
            } else {
                // For a range 100 wide, such as the default 0–100, the total equals the activity
                // percentage.
                aTotalProgress = aActivityProgress;
            }

            // Never report more than 100.
            aTotalProgress = Math.min(aTotalProgress, 100);
        }
    }

    @Override
    public int getActivityProgress() {
        return aActivityProgress;
    }

    @Override
    public int getTotalActionProgress() {
        return aTotalProgress;
    }

    @Override
    public void reportProgress(int pActivityProgress, int pTotalProgress) {
        int vActivityProgress = Math.min(pActivityProgress, 100);
        int vTotalProgress = Math.min(pTotalProgress, 100);
        // Without a callback, the progress is dropped.
        if (aCallback != null) {
            aCallback.reportProgress(aActivityCode, vActivityProgress, vTotalProgress);
        }
    }

    @Override
    public boolean isIndeterminate() {
        if (aMaximumProgress == UNKNOWN_STATUS) {
            return true;
        }
        return false;
    }

    @Override
    public void reportUnknownProgress() {
        // not used
    }

    @Override
    public String toString() {
        return "RCProgressMonitorImpl";
    }
}
