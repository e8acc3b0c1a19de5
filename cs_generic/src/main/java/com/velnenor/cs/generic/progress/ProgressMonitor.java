package com.velnenor.cs.generic.progress;

/**
 * Follows the progress of a process and carries its cancel state. The process reports to the
 * monitor; whoever shows the progress reads it.
 */
public interface ProgressMonitor {

    /** Value for a total work, remaining work or time left that is not known. */
    int UNKNOWN_STATUS = -1;

    /**
     * Starts the task the monitor follows.
     *
     * @param pName
     *            task name.
     * @param pTotalWork
     *            an estimate of the work to be performed, or {@link #UNKNOWN_STATUS}.
     * @param pIsCancelable
     *            true if this process should be cancellable.
     */
    void beginTask(String pName, int pTotalWork, boolean pIsCancelable);

    /**
     * Tells that work has been done.
     *
     * @param pTicks
     *            the work done since the last call, in ticks.
     */
    void worked(int pTicks);

    /**
     * @return the ticks worked so far.
     */
    int getTotalWorked();

    /**
     * @return the total work, or {@link #UNKNOWN_STATUS}.
     */
    int getTotalWork();

    /**
     * Tells how much work remains until completion.
     *
     * @param pRemainingWork
     *            the remaining work, or {@link #UNKNOWN_STATUS}.
     */
    void setWorkRemaining(int pRemainingWork);

    /**
     * @return true if the process has been cancelled.
     */
    boolean isCanceled();

    /**
     * Sets the cancel state. A cancelled process is expected to stop at once.
     *
     * @param pIsCanceled
     *            true to cancel.
     */
    void setCanceled(boolean pIsCanceled);

    /**
     * @return true if the process can be cancelled.
     */
    boolean isCancelable();

    /**
     * @param pCancelable
     *            true if the process can be cancelled.
     */
    void setCancelable(boolean pCancelable);

    /**
     * Names the task shown to the user.
     *
     * @param pName
     *            task name.
     */
    void setTaskName(String pName);

    /**
     * Names a step of the task; the task goes on after the step.
     *
     * @param pName
     *            sub task name.
     */
    void subTask(String pName);

    /**
     * Tells how much time is left.
     *
     * @param pSecondsLeft
     *            the seconds left, or {@link #UNKNOWN_STATUS}.
     */
    void timeLeft(int pSecondsLeft);

    /**
     * Signals that the task has been completed.
     */
    void done();
}
