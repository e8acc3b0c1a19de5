package com.velnenor.cs.generic.progress;

/**
 * The role of whoever manages the processes behind progress monitors (for example a progress
 * manager): it accepts a monitor's request to change its cancel state and performs the
 * cancellation. A monitor without one is by default not cancelable. Named by the
 * {@link ProgressMonitor} implementations' documentation; it has no members yet because no caller
 * uses any.
 */
public interface ProgressStateCallback {
}
