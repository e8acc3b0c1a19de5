package com.velnenor.swup.ma.client.repair.progress;

import com.velnenor.cs.generic.progress.ProgressMonitor;

/**
 * A progress monitor that forwards to another monitor but ignores sub tasks and done signals.
 *
 */
public class TaskSuppressingProgressMonitor implements ProgressMonitor {
    /**
     * Every call except subTask and done is passed to this monitor, so the wrapped monitor is
     * never told through this wrapper that its work is done.
     */
    private final ProgressMonitor aProgressMonitor;

    /**
     * Constructor.
     * @param pProgressMonitor the {@link ProgressMonitor} to forward to
     */
    public TaskSuppressingProgressMonitor(ProgressMonitor pProgressMonitor) {
        // Stored as given; a null monitor fails with a NullPointerException on the first forwarded
        // call.
        aProgressMonitor = pProgressMonitor;
    }

    /**
     * Instructs the {@link ProgressMonitor} that one step of the connected process has
     * been completed.
     * <p>
     * If not implemented, nothing will happen.
     * </p>
     * @param pTicks task progress, in ticks. Returned value should be the
     *                 {@link ProgressMonitor#getTotalWorked()} value after the tick has been added.
     */
    @Override
    public void worked(int pTicks) {
        // Ticks are passed on unchanged, so work reported here adds to the wrapped monitor's own
        // totals.
        aProgressMonitor.worked(pTicks);
    }
    /**
     * Get the relative progress of the certain process.
     * <p>
     * If not implemented, 0 will be returned.
     * </p>
     * @return total worked cycles. -1 if not implemented
     */
    @Override
    public int getTotalWorked() {
        return aProgressMonitor.getTotalWorked();
    }
    /**
     * Get the total number of work in a certain process.
     * <p>
     * If not implemented, -1 will be returned.
     * </p>
     * @return total work cycles. -1 if not implemented
     */
    @Override
    public int getTotalWork() {
        return aProgressMonitor.getTotalWork();
    }
    /**
     * Check if the task has been cancelled.
     * <p>
     * If not implemented, false will be returned.
     * </p>
     * @return True if this has been cancelled.
     */
    @Override
    public boolean isCanceled() {
        return aProgressMonitor.isCanceled();
    }
    /**
     * Make this monitor request to be cancelled. A monitor that has a cancel state can request
     * to have the state updated. The provider should then get hold of a ProgressManager that can
     * accept this request, see {@link com.velnenor.cs.generic.progress.ProgressStateCallback}, and perform a
     * cancellation. After a cancellation the affected process is expected to stop its
     * execution immediately.
     * <p>
     * If not implemented, nothing will happen
     * </p>
     * @param pIsCancelled True if this process should be considered to be cancelled.
     */
    @Override
    public void setCanceled(boolean pIsCancelled) {
        // The cancel state lands on the wrapped monitor, so isCanceled here and on the wrapped
        // monitor always agree.
        aProgressMonitor.setCanceled(pIsCancelled);
    }
    /**
     * Return true if this task can be cancelled.
     * By default, a task is not cancellable without a {@link com.velnenor.cs.generic.progress.ProgressStateCallback}
     * that can cancel the process.
     * <p>
     * If not implemented, false will be returned.
     * </p>
     * @return True if this task is cancellable
     */
    @Override
    public boolean isCancelable() {
        return aProgressMonitor.isCancelable();
    }
    /**
     * Tell if this progress monitor can be cancelled.
     *
     * @param pCancelable true if this monitor can be cancelled.
     */
    @Override
    public void setCancelable(boolean pCancelable) {
        aProgressMonitor.setCancelable(pCancelable);
    }

    /**
     * Inform the provider of how much work remains until completion
     * <p>
     * If not implemented, nothing will happen
     * </p>
     * @param pRemainingWork Current remaining work. If remaining work is not known, use
     *                     {@link ProgressMonitor#UNKNOWN_STATUS}.
     */
    @Override
    public void setWorkRemaining(int pRemainingWork) {
        aProgressMonitor.setWorkRemaining(pRemainingWork);
    }
    /**
     * Description of the task the established link will be used for.
     * This typically is the same as {@link ProgressMonitor#setTaskName} unless the implementation
     * need to differ between the connected process and the actual process.
     * <p>
     * If not implemented, nothing will happen
     * </p>
     * @param pName Task name.
     * @param pTotalWork an estimate of the work to be performed.
     * @param pIsCancelable True if this process should be cancellable.
     */
    @Override
    public void beginTask(String pName, int pTotalWork, boolean pIsCancelable) {
        // beginTask is not forwarded as such; it becomes three setters so the wrapped monitor
        // keeps its own task running. The total work is passed on as remaining work, e.g.
        // beginTask("x", 100, true) sets remaining work to 100, the task name to "x" and
        // cancelable to true.
        aProgressMonitor.setWorkRemaining(pTotalWork);
        aProgressMonitor.setTaskName(pName);
        aProgressMonitor.setCancelable(pIsCancelable);
    }
    /**
     * A short description is expected to be displayed to the user while executing a connected process.
     * The connected process will be executed immediately after a call to this method.
     * <p>
     * If not implemented, nothing will happen
     * </p>
     * @param pName Task name.
     */
    @Override
    public void setTaskName(String pName) {
        aProgressMonitor.setTaskName(pName);
    }
    /**
     * Tell how much time that is left of the action that is executed.
     * <p>
     * If not implemented, nothing will happen
     * </p>
     * @param pSecondsLeft Current seconds left. If seconds left is not known, use
     *                     {@link ProgressMonitor#UNKNOWN_STATUS}.
     */
    @Override
    public void timeLeft(int pSecondsLeft) {
        aProgressMonitor.timeLeft(pSecondsLeft);
    }
    /**
     * A short description is expected to be displayed to the user while executing a sub process of the
     * connected process. The wider connected process will continue to execute after a call to this method.
     * <p>
     * If not implemented, nothing will happen
     * </p>
     * @param pName Sub task name.
     */
    public void subTask(String pName) {
        //Intentionally left blank
    }
    /**
     * Signals that the job has been completed.
     */
    @Override
    public void done() {
        //Intentionally left blank
    }


    /**
     * Only the wrapped monitor is shown, as that is the only state this class holds.
     */
    @Override
    public String toString() {
        return "TaskSuppressingProgressMonitor [aProgressMonitor=" + aProgressMonitor + "]";
    }



}
