/*
 * Cancels the running download-files activity from its own thread. It looks up that activity's
 * progress monitor and asks it to cancel, registering itself as the completion listener. It then
 * waits on a private lock until cancelDone is called or 20 seconds pass, and logs the outcome.
 * cancelDone sets aCancelPerformed under aLock and wakes the waiting loop.
 */
package com.velnenor.swup.ma.client.repair.servicethreads;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.ma.client.repair.progress.CancellationCompletedListener;
import com.velnenor.swup.ma.client.repair.progress.RepairClientProgressManager;
import com.velnenor.swup.ma.client.repair.progress.RepairClientProgressMonitor;
import com.velnenor.swup.ma.client.repair.util.RepairClientActivityCodes;

/**
 * A thread that cancels a running action
 *
 *
 */
public class CancelActionThread extends AbstractLoggedInWorkThread implements CancellationCompletedListener {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Each wait lasts at most 500 ms, so the deadline is checked at least that often even without
     * a notification; with no reply the loop runs about 40 times before the 20000 ms limit.
     */
    private static final int DEFAULT_ITERATION_WAIT_TIME = 500;
    /** Maximum time the thread should wait for a confirmation before returning:  20 seconds. */
    public static final long DEFAULT_MAX_WAIT_TIME = 20000;
    //Progress manager used to look up the action to cancel
    private final RepairClientProgressManager aProgressManager;
    //Lock for waiting
    private final Object aLock;
    /**
     * Set to true by cancelDone and reset to false at the start of each doWork attempt.
     */
    private boolean aCancelPerformed;

    /**
     * Constructor
     * @param pProgressManager the progress manager
     */
    public CancelActionThread(RepairClientProgressManager pProgressManager) {
        aProgressManager = pProgressManager;
        this.setName("CancelAction");
        aLock = new Object();
    }

    /**
     * Does the work of this thread
     */
    @Override
    public void doWork() {
        // The session binding made here is removed on every return path, including both early
        // exits.
        aLogger.bindToAllSessions();
        RepairClientProgressMonitor vProgress = aProgressManager.get(RepairClientActivityCodes.DOWNLOADING_FILES);
        // No monitor for the download activity means there is nothing to cancel.
        if (vProgress == null) {
            aLogger.info("Cancel Action failed. Target action not found.");
            aLogger.removeSessionBindings();
            return;
        }
        if (!vProgress.isCancelable()) {
            aLogger.info("Cancel Action failed. Not in cancelable state.");
            aLogger.removeSessionBindings();
            return;
        }

        // The flag is reset before setCanceled so that a cancelDone arriving during or right after
        // that call is recorded, not overwritten.
        aCancelPerformed = false;
        vProgress.setCanceled(this);

        // Example: started at t=1000 ms, the deadline is 21000 ms, and any check at 21000 or later
        // ends the loop.
        long vFutureTimeMillis = System.currentTimeMillis() + DEFAULT_MAX_WAIT_TIME;

        synchronized (aLock) {
            while (!aCancelPerformed) {
                if (System.currentTimeMillis() >= vFutureTimeMillis) {
                    break;
                }
                try {
                    aLock.wait(DEFAULT_ITERATION_WAIT_TIME);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored rather than swallowed; the loop still runs
                    // until confirmation or deadline.
                    Thread.currentThread().interrupt();
                }
            }
            if (!aCancelPerformed) {
                aLogger.info("Cancel Action failed. Unable to cancel.");
            } else {
                aLogger.info("Cancel Action successful.");
            }
        }
        aLogger.removeSessionBindings();
    }

    /**
     * This is the listener callback registered through setCanceled(this). notifyAll wakes the
     * waiting loop early instead of letting it sleep out the current 500 ms.
     */
    @Override
    public void cancelDone() {
        synchronized (aLock) {
            aCancelPerformed = true;
            aLock.notifyAll();
        }
    }

}
