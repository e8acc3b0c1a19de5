/*
 * Periodically pushes progress from a ProgressReporter on its own thread until the activity has
 * finished. run loops, reporting and then waiting on a condition for the interval or a signal.
 * terminate, called from the activity's side, records success or failure, wakes the loop and
 * briefly waits for it. Flags are read and written under one lock, except the volatile terminated
 * flag, which the loop tests outside it. A successful determinate activity gets one final 100%
 * report before the loop stops, while a failed or indeterminate one stops without it.
 */
package com.velnenor.swup.ma.client.repair.progress;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class ProgressReporterRunner implements Runnable {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final ProgressReporter aProgressReporter;
    private final long aInterval;
    private boolean aIsCompleted;
    private boolean aIsFailed;
    private final Lock aLock;
    private final Condition aStopProgress;
    private volatile boolean aIsTerminated;
    private boolean aOnlyReportWhenTotalProgressKnown;
    private boolean aHasReportedCompleted;
    private long aLastSendTime;

    ProgressReporterRunner(ProgressReporter pProgressReporter, long pInterval,
                           boolean pOnlyReportWhenTotalProgressKnown) {
        aProgressReporter = pProgressReporter;
        aInterval = pInterval;
        aLock = new ReentrantLock();
        aStopProgress = aLock.newCondition();
        aIsTerminated = false;
        aHasReportedCompleted = false;
        aOnlyReportWhenTotalProgressKnown = pOnlyReportWhenTotalProgressKnown;
        aIsCompleted = false;
        aIsFailed = false;
    }

    void terminate(boolean pSuccessful) {
        aLock.lock();
        try {
            if (pSuccessful) {
                aIsCompleted = true;
            } else {
                aIsFailed = true;
            }
            // Waking the loop lets it act on the new flag now instead of after the rest of the
            // interval. The short wait, at most 100 ms, gives it time to report or stop, and the
            // loop signals back when it terminates.
            aStopProgress.signalAll();
            if (!aIsTerminated) {
                // wait for a while before terminating
                aStopProgress.await(Math.min(aInterval, 100), TimeUnit.MILLISECONDS);
            }

        } catch (InterruptedException e) {
            return;
        } finally {
            aLock.unlock();
        }
    }

    @Override
    public void run() {
        aLogger.debug("Starting progress reporting for " + aProgressReporter);
        while (!aIsTerminated) {
            aLock.lock();
            try {
                reportProgress();
                // The wait can also end early through terminate's signal, and an interrupt just
                // starts the next pass.
                aStopProgress.await(aInterval, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            } finally {
                aLock.unlock();
            }
        }
        aLogger.debug("Stopped progress reporting for " + aProgressReporter);
    }

    void reportProgress() {
        boolean vIndeterminate = aProgressReporter.isIndeterminate();
        // Failure stops the loop at once. Completion stops it once 100% has been sent, or right
        // away when progress is indeterminate and there is no percentage to finish.
        if (aIsFailed || (aIsCompleted && (vIndeterminate || aHasReportedCompleted))) {
            aIsTerminated = true;
            aStopProgress.signalAll();
        } else if (!vIndeterminate) {
            reportKnownProgress();
            aLastSendTime = System.currentTimeMillis();
        } else {
            // With this flag set, indeterminate phases send nothing and the loop just waits.
            if (!aOnlyReportWhenTotalProgressKnown) {
                aProgressReporter.reportUnknownProgress();
                aLastSendTime = System.currentTimeMillis();
            }
        }
    }

    void reportKnownProgress() {
        int vProgressToReport = aProgressReporter.getActivityProgress();
        int vTotalProgress = aProgressReporter.getTotalActionProgress();
        if (aIsCompleted) {
            // Keeps at least 100 ms between the previous report and the final 100% one.
            waitUntil(aLastSendTime + 100);
            vProgressToReport = 100;
            aHasReportedCompleted = true;
        } else {
            // Not 100%: make sure we don't report anything above 99
            vProgressToReport = Math.min(99, vProgressToReport);
        }
        // Make sure we don't stop reporting progress before the total action is complete
        if (vProgressToReport == 100 && vTotalProgress >= 100) {
            // Example: an unfinished activity at 100 with total 100 is sent as 99 and 99, and only
            // when completed do 100 and 100 go out. A monitor whose range ends at 80 finishes with
            // 100 and 80.
            vTotalProgress = Math.min(100, vTotalProgress);
        } else {
            vTotalProgress = Math.min(99, vTotalProgress);
        }
        aProgressReporter.reportProgress(vProgressToReport, vTotalProgress);
    }

    void waitUntil(long pTime) {
        // Uses wall-clock time and ignores interrupts, so it returns only once the time is
        // reached.
        while (System.currentTimeMillis() < pTime) {
            long vDelay = pTime - System.currentTimeMillis();
            if (vDelay > 0) {
                try {
                    Thread.sleep(vDelay);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
