package com.velnenor.cs.generic.progress;

/**
 * A monitor that keeps the work counts and the cancel state, and shows nothing. Names, time left
 * and the end of the task are dropped. The cancel state may be set from another thread.
 */
public class BasicProgressMonitor implements ProgressMonitor {

    private int aTotalWork = UNKNOWN_STATUS;
    private int aTotalWorked;
    private volatile boolean aCanceled;
    private volatile boolean aCancelable;

    @Override
    public synchronized void beginTask(String pName, int pTotalWork, boolean pIsCancelable) {
        aTotalWork = pTotalWork;
        aTotalWorked = 0;
        aCancelable = pIsCancelable;
    }

    @Override
    public synchronized void worked(int pTicks) {
        aTotalWorked += pTicks;
    }

    @Override
    public synchronized int getTotalWorked() {
        return aTotalWorked;
    }

    @Override
    public synchronized int getTotalWork() {
        return aTotalWork;
    }

    /**
     * The total work becomes the work done so far plus pRemainingWork, or unknown.
     */
    @Override
    public synchronized void setWorkRemaining(int pRemainingWork) {
        aTotalWork = pRemainingWork == UNKNOWN_STATUS ? UNKNOWN_STATUS : aTotalWorked + pRemainingWork;
    }

    @Override
    public boolean isCanceled() {
        return aCanceled;
    }

    @Override
    public void setCanceled(boolean pIsCanceled) {
        aCanceled = pIsCanceled;
    }

    @Override
    public boolean isCancelable() {
        return aCancelable;
    }

    @Override
    public void setCancelable(boolean pCancelable) {
        aCancelable = pCancelable;
    }

    @Override
    public void setTaskName(String pName) {
    }

    @Override
    public void subTask(String pName) {
    }

    @Override
    public void timeLeft(int pSecondsLeft) {
    }

    @Override
    public void done() {
    }
}
