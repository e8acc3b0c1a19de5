package com.velnenor.swup.ma.client.repair.progress;

/**
 * Run from the monitor's done() when its activity was canceled.
 */
public interface CancellationCompletedListener {

    /**
     *
     * Is executed when all cleanup has been done after a cancel.
     *
     */
    void cancelDone();
}
