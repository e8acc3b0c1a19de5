package com.velnenor.swup.ma.client.repair.progress;

import com.velnenor.cs.generic.progress.ProgressMonitor;

/**
 * Progress monitor whose cancellation and failure can be set from outside the running activity.
 */
public interface RepairClientProgressMonitor extends ProgressMonitor {

    /**
     *
     * Is set from outside the RC.
     * Indicates that the progress should be sent that the process was canceled by the user. After
     * the cancel has been done the listener is executed when all cleanup has been done
     *
     * @param pCancelListener listener executed when the cleanup after the cancel is done
     */
    void setCanceled(CancellationCompletedListener pCancelListener);

    /**
     * Is set from outside if the activity has failed.
     */
    void setFailed();
}
