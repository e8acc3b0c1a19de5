package com.velnenor.cs.generic.progress;

/**
 * A monitor for processes whose progress nobody follows: every report is dropped, it is never
 * cancelled and never cancelable, and the work is unknown.
 */
public class NullProgressMonitor implements ProgressMonitor {

    @Override
    public void beginTask(String pName, int pTotalWork, boolean pIsCancelable) {
    }

    @Override
    public void worked(int pTicks) {
    }

    @Override
    public int getTotalWorked() {
        return 0;
    }

    @Override
    public int getTotalWork() {
        return UNKNOWN_STATUS;
    }

    @Override
    public void setWorkRemaining(int pRemainingWork) {
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void setCanceled(boolean pIsCanceled) {
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void setCancelable(boolean pCancelable) {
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
