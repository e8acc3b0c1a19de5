package com.velnenor.swup.ma.client.repair.progress;

/**
 * Polled by ProgressReporterRunner on its own thread. The getters are read every interval, and at
 * most one report hook is called per tick. Implementations are therefore read from a thread other
 * than the one doing the work.
 */
interface ProgressReporter {

    /**
     * Progress that is reported since the start of the current activity.
     *
     * @return the progress of the action (0-100)
     */
    int getActivityProgress();

    /**
     * Progress counted from a start pre-determined by the RC (can start at > 0)
     *
     * @return the progress of the RC action that's in progress (0-100)
     */
    int getTotalActionProgress();

    /**
     * Reports the progress if the progress is indeterminate or not.
     *
     * @return true if indeterminate
     */
    boolean isIndeterminate();

    /**
     * Hook for reporting indeterminate progress
     */
    void reportUnknownProgress();

    /**
     * Hook for reporting determinate progress
     *
     * @param pActivityProgress progress since the start of the current activity (0-100)
     * @param pTotalProgress progress counted from a start pre-determined by the RC (can start at > 0)
     */
    void reportProgress(int pActivityProgress, int pTotalProgress);

}
