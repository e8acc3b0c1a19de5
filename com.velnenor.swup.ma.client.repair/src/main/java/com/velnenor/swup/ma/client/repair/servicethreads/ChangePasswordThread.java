/*
 * Changes the backend password on a worker thread and reports the outcome in two ways. One is a
 * progress monitor for the network-server activity, created in the constructor. The other is an
 * OSGi event service, when one can be found. doWork begins the task with unknown total work and no
 * cancelling, calls the lifecycle controller, then finishes the monitor as succeeded or failed.
 * The event service is looked up anew for each report through the bundle context of this class.
 */
package com.velnenor.swup.ma.client.repair.servicethreads;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.PasswordChangedEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.fc.core.login.CredentialUpdateException;
import com.velnenor.cs.ma.fc.core.login.PasswordNotChangeableException;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ma.client.repair.lifecycle.RepairClientLifecycleController;
import com.velnenor.swup.ma.client.repair.progress.RepairClientProgressManager;
import com.velnenor.swup.ma.client.repair.progress.RepairClientProgressMonitor;
import com.velnenor.swup.ma.client.repair.util.RepairClientActivityCodes;
import com.velnenor.swup.ma.client.repair.util.RepairClientMessages;

import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 *
 * This class implements a thread that changes the backend password.
 *
 *
 */
public class ChangePasswordThread extends AbstractLoggedInWorkThread {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final String aNewPassword;
    private final RepairClientLifecycleController aRepairClientLifecycleController;
    //Call to start and stop the work, check for cancel status
    private final RepairClientProgressManager aProgressManager;
    //Progress monitor, call to set work remaining, canceled state, cancelable state or work done
    private final RepairClientProgressMonitor aProgress;

    /**
     * Creates a ChangePasswordThread object that changes the backend password.
     *
     * @param pNewPassword
     *            The new password to be set in backend.
     * @param pRepairClientLifecycleController
     *            The RepairClientLifecycleController used to change the password.
     * @param pProgressManager
     *            The {@link RepairClientProgressManager} to be notified of progress.
     */
    public ChangePasswordThread(String pNewPassword,
            RepairClientLifecycleController pRepairClientLifecycleController,
            RepairClientProgressManager pProgressManager) {
        aNewPassword = pNewPassword;
        aRepairClientLifecycleController = pRepairClientLifecycleController;
        aProgressManager = pProgressManager;
        // The monitor is created when the thread object is built, not when the thread runs, so it
        // exists before start is called.
        aProgress = aProgressManager.create(RepairClientActivityCodes.ACCESSING_NETWORK_SERVER, false);
    }

    /**
     * The work being done
     */
    @Override
    protected void doWork() {
        try {
            // Total work is UNKNOWN_STATUS because the change is a single call with no step
            // reporting here. Cancelable is false, so the change cannot be aborted through this
            // monitor.
            aProgress.beginTask(RepairClientMessages.PROGRESS_CHANGING_PASSWORD, RepairClientProgressMonitor.UNKNOWN_STATUS, false);
            aRepairClientLifecycleController.changePassword(aNewPassword);
            // Success is recorded only when changePassword returns without throwing, and the
            // monitor is finished before the SUCCESS event is posted.
            aProgressManager.done(aProgress, true);
            getEventService().ifPresent(pEventService -> pEventService.
                postEvent(new PasswordChangedEvent(UBType.USER, PasswordChangedEvent.Status.SUCCESS)));
        } catch (PasswordNotChangeableException pPnce) {
            // A password that cannot be changed and a failed credential update are handled alike:
            // the progress ends as failed and a FAIL event is posted.
            aLogger.debug("PasswordNotChangeableException caught: ", pPnce);
            aProgressManager.done(aProgress, false);
            getEventService().ifPresent(pEventService -> pEventService.
                postEvent(new PasswordChangedEvent(UBType.USER, PasswordChangedEvent.Status.FAIL)));
        } catch (CredentialUpdateException pEx) {
            aLogger.debug("CredentialUpdateException caught: ", pEx);
            aProgressManager.done(aProgress, false);
            getEventService().ifPresent(pEventService -> pEventService.
                postEvent(new PasswordChangedEvent(UBType.USER, PasswordChangedEvent.Status.FAIL)));
        } catch (BackendCommunicationException pEx) {
            // A communication failure ends the progress as failed but posts no
            // PasswordChangedEvent, unlike the two cases above.
            aLogger.debug("BackendCommunicationException caught: ", pEx);
            aProgressManager.done(aProgress, false);
            aLogger.debug("ChangePasswordThread finishing.");
        }
    }


    private Optional<BundleContext> getContext() {
        // FrameworkUtil.getBundle returns null when this class was not loaded by an OSGi bundle.
        // Both that case and a bundle without a context, such as one not started, give an empty
        // result.
        Bundle vBundle = FrameworkUtil.getBundle(getClass());

        if (vBundle == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(vBundle.getBundleContext());
    }

    /**
     * Nothing is cached: each call resolves the bundle context and the service again, so a service
     * registered after the thread was created is still found.
     */
    private Optional<EventService> getEventService() {
        Optional<BundleContext> vContext = getContext();
        if (vContext.isPresent()) {
            // ofNullable covers a lookup that finds no registered EventService, which makes
            // ifPresent in doWork skip the event.
            return Optional.ofNullable(new OSGiServiceLookUpUtil(vContext.get()
                ).getService(EventService.class));
        }

        return Optional.empty();
    }
}
