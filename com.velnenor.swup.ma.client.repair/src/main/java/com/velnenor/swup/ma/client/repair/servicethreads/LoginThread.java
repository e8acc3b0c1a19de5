/*
 * Runs one login attempt on its own thread and turns the login status callbacks from the lifecycle
 * controller into a posted LoginResultEvent. run() logs out any current user, starts an
 * indeterminate progress task and checks for a required application update and current SWUP
 * drivers. It then registers this object as login listener and asks the controller to log in.
 * loginStatusChange sends each callback to the plain handler, or to the login-and-change-password
 * handler once prepareForPasswordChange has set a new password. That handler may change the
 * password and log in again, keeping the listener registered for the second callback.
 */
package com.velnenor.swup.ma.client.repair.servicethreads;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.login.PasswordErrorStatus;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.fc.core.login.CredentialUpdateException;
import com.velnenor.cs.ma.fc.core.login.PasswordNotChangeableException;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ma.client.repair.dialogs.DialogBase;
import com.velnenor.swup.ma.client.repair.dialogs.RCMessageDialog;
import com.velnenor.swup.ma.client.repair.events.LoginResultEvent;
import com.velnenor.swup.ma.client.repair.gui.ClientGUI;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.lifecycle.LoginChangeListener;
import com.velnenor.swup.ma.client.repair.lifecycle.LoginStatus;
import com.velnenor.swup.ma.client.repair.lifecycle.RepairClientLifecycleController;
import com.velnenor.swup.ma.client.repair.progress.RepairClientProgressManager;
import com.velnenor.swup.ma.client.repair.progress.RepairClientProgressMonitor;
import com.velnenor.swup.ma.client.repair.util.RepairClientActivityCodes;
import com.velnenor.swup.ma.client.repair.util.RepairClientMessages;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class LoginThread extends Thread implements LoginChangeListener {
    /**
     * Static, so one logger is shared by every login thread.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final RepairClientLifecycleController aLifecycleCtrl;
    /**
     * Not final: changePassword replaces it with the new password, so the re-login and the posted
     * LoginResultEvent carry the changed password.
     */
    private String aPassword;
    /**
     * Null means no change is pending. It is set by prepareForPasswordChange and cleared only
     * after the controller accepted the change, which lets handleLoggedInAndChangePassword tell a
     * first login from the re-login.
     */
    private String aNewPassword;
    private final String aUsername;
    private final RepairClientProgressManager aProgressManager;
    private final RepairClientProgressMonitor aProgress;
    /**
     * Chooses the handler in loginStatusChange; it becomes true only through
     * prepareForPasswordChange.
     */
    private boolean aLoginAndChangePassword;

    public LoginThread(String pUsername, String pPassword, RepairClientLifecycleController pRCLifecycleController,
            RepairClientProgressManager pProgressManager) {

        aLifecycleCtrl = pRCLifecycleController;
        aProgressManager = pProgressManager;
        setName("Xperia Companion Login");
        aUsername = pUsername;
        aPassword = pPassword;
        aNewPassword = null;
        // Created once here, so run can begin the task and whichever callback path ends the
        // attempt can finish the same monitor.
        aProgress = aProgressManager.create(RepairClientActivityCodes.NONE, false);
        aLoginAndChangePassword = false;
    }

    /**
     * This is where the login cycle begins... This starts the first input-event (feedback) of an attempt to log in.
     */
    @Override
    public void run() {
        // Log out previous user
        if (aLifecycleCtrl.isLoggedIn()) {
            // Starts from no session, so the status reported later belongs to this user only.
            aLifecycleCtrl.logOut();
        }
        aProgress.beginTask(RepairClientMessages.PROGRESS_LOGGING_IN, RepairClientProgressMonitor.UNKNOWN_STATUS, false);
        // Check if update needed before anything else
        if (aLifecycleCtrl.isApplicationUpdateRequired()) {
            // An update blocks login entirely: the listener is never registered, so no status
            // callback or LoginResultEvent follows this path.
            RCMessageDialog.showMessage(Display.getDefault(), Messages.LifeCycleManager_UpdateRequired,
                    DialogBase.ALWAYS_ON_TOP_AND_MODAL);
            aProgressManager.done(aProgress, true);

            // Stop the ECM, no need to close sessions and thus "no delay" ...
            aLifecycleCtrl.stopLifecycle(0L);
            // Session bindings are cleared on every way out of run, including before the process
            // exits.
            aLogger.removeSessionBindings();

            ClientGUI.restart();
            return;
        }

        // Before anything else the SWUP-drivers needs to be updated.
        try {
            // Outdated drivers end the whole process with exit code 0 after the dialog is closed.
            if (!aLifecycleCtrl.isSwupDriversUpToDate()) {
                aProgressManager.done(aProgress, true);
                aLogger.warn("Error: 1602");
                RCMessageDialog.showMessage(Display.getDefault(), Messages.LifeCycleManager_DriversMissingInfo);
                aLifecycleCtrl.stopLifecycle(0L);
                aLogger.removeSessionBindings();
                System.exit(0);
                return;
            }
        } catch (IOException pIOE) {
            // A driver version that cannot be read is handled like outdated drivers: same dialog,
            // same process exit.
            aLogger.error(
                    "The latest version of SWUP-drivers " + "cannot be read from file. SWUP-drivers may be old.",
                    pIOE);
            RCMessageDialog.showMessage(Display.getDefault(), Messages.LifeCycleManager_DriversMissingInfo);
            aLogger.removeSessionBindings();
            System.exit(0);
            return;
        }

        // Registered before login is called, so a status reported during the login call still
        // reaches loginStatusChange.
        aLifecycleCtrl.addLoginListener(this);
        aLifecycleCtrl.login(aUsername, aPassword);
        aLogger.removeSessionBindings();
    }

    /**
     * This is interface implementation for the login-status changed listener.
     */
    @Override
    public void loginStatusChange(LoginStatus pStatus, long pLongValue) {
        if (aLoginAndChangePassword) {
            handleLoginAndChangePasswordStatus(pStatus, pLongValue);
        } else {
            // In plain mode progress always finishes here, marked successful only for LOGGED_IN.
            // The change-password handler finishes progress itself on each of its paths.
            aProgressManager.done(aProgress, pStatus == LoginStatus.LOGGED_IN);
            handleLoginStatus(pStatus, pLongValue);
        }
    }

    private void handleLoginStatus(LoginStatus pStatus, long pLongValue) {
        boolean vFailed = false;
        boolean vChangePassword = false;
        switch (pStatus) {
            case LOGGED_IN:
                aLogger.info("Login successful.");
                // A non-negative value is taken as seconds until the password expires. For
                // example, 172800 gives 2 days, and 100000 gives 1 day because toDays truncates; a
                // negative value skips the warning.
                if (pLongValue >= 0) {
                    int vResponse = RCMessageDialog.showQuestion(Display.getDefault(),
                            String.format(Messages.Pro_LogIn_Error_PasswordExpirationWarningDays,
                                    TimeUnit.SECONDS.toDays(pLongValue)),
                            new String[] { Messages.Global_NavigationCancel, Messages.Pro_UpdatePassword_Update }, true,
                            DialogBase.ALWAYS_ON_TOP_AND_MODAL);
                    // Index 1 is the second button in the array, Update; Cancel (0) or any other
                    // answer keeps the plain LOGGED_IN result.
                    if (vResponse == 1) {
                        aLogger.info("Password expires soon. User wants to change.");
                        // Change the status to trigger a change password dialog
                        pStatus = LoginStatus.PASSWORD_EXPIRES_SOON;
                        vChangePassword = true;
                    }
                }
                break;
            // Account problems and a missing network all end as a failed result with the status's
            // own message.
            case LOG_IN_FAILED:
            case LOG_IN_FAILED_DISABLED:
            case LOG_IN_FAILED_DELETED:
            case LOG_IN_FAILED_LOCKED_OUT:
            case LOG_IN_FAILED_INVALID_CREDENTIALS:
            case LOG_IN_FAILED_PENDING_APPROVAL:
            case LOG_IN_FAILED_EMAIL_NOT_VERIFIED:
            case NO_NETWORK:
                aLogger.info("Login failed");
                vFailed = true;
                break;
            case PASSWORD_EXPIRED:
            case PASSWORD_EXPIRED_FORCE_CHANGE:
                aLogger.info("Password expired.");
                vChangePassword = true;
                break;
            case PRODUCT_SYNC_FAILED:
            case SECURITY_STATE_SYNC_FAILED:
            case UNKNOWN_INTERNAL_ERROR:
            case USER_PERMISSIONS:
                // avoid the dialog while shutting down
                if (!RepairClientUtils.SHUTTING_DOWN) {
                    RCMessageDialog.showMessage(Display.getDefault(), pStatus.getMessage());
                }
                System.exit(0);
                break;
            // Other statuses post an event with both flags false.
            default:
                aLogger.debug("Unhandled login state: " + pStatus);
                break;
        }
        getEventService().postEvent(new LoginResultEvent(
                vFailed,
                vChangePassword,
                aUsername,
                aPassword,
                pStatus.getMessage()));
        // Removed after posting, so in plain mode each login produces a single result.
        aLifecycleCtrl.removeLoginListener(this);
    }

    private void handleLoginAndChangePasswordStatus(LoginStatus pStatus, long pLongValue) {
        // Set when a password change was followed by a new login whose LOGGED_IN callback must
        // also come through here before a result is posted.
        boolean vExpectPostLogin = false;
        boolean vFailed = false;
        boolean vChangePassword = false;
        switch (pStatus) {
            case LOGGED_IN:
                // Any status other than LOGGED_IN means the pending password change failed. That
                // path shows the message, stops the lifecycle and restarts the GUI, returning
                // before any event is posted.
                pStatus = handleLoggedInAndChangePassword(pStatus);
                if (!pStatus.equals(LoginStatus.LOGGED_IN)) {
                    RCMessageDialog.showMessage(Display.getDefault(), pStatus.getMessage());
                    aProgressManager.done(aProgress, true);
                    // Stop the ECM, no need to close sessions and thus "no delay" ...
                    aLifecycleCtrl.stopLifecycle(0L);
                    aLogger.removeSessionBindings();
                    ClientGUI.restart();
                    return;
                }
                break;
            case LOG_IN_FAILED:
            case LOG_IN_FAILED_DISABLED:
            case LOG_IN_FAILED_DELETED:
            case LOG_IN_FAILED_LOCKED_OUT:
            case LOG_IN_FAILED_INVALID_CREDENTIALS:
            case LOG_IN_FAILED_PENDING_APPROVAL:
            case LOG_IN_FAILED_EMAIL_NOT_VERIFIED:
            case NO_NETWORK:
                aLogger.info("Login failed");
                vFailed = true;
                break;
            case PASSWORD_EXPIRED:
            case PASSWORD_EXPIRED_FORCE_CHANGE:
                // The expired password is replaced with aNewPassword and a new login starts. Its
                // LOGGED_IN callback then finds aNewPassword null and only finishes progress.
                try {
                    handlePasswordExpired(pStatus);
                    // Keep the login listener hanging for the second pass
                    vExpectPostLogin = true;
                } catch (CredentialUpdateException pEx) {
                    aLogger.debug("CredentialUpdateException", pEx);
                    // Stays empty unless the cause is a BadRequestException, so the reason checks
                    // below then leave the status unchanged.
                    List<String> vReasons = Collections.emptyList();
                    Throwable cause;
                    // A BadRequestException's reasons refine the status. For example, reasons
                    // ["RECENTLY_USED"] give CHANGE_PASSWORD_RECENTLY_USED. If both reasons are
                    // present, insufficient complexity wins because it is checked first; an
                    // IOException maps to NO_NETWORK.
                    if ((cause = pEx.getCause()) instanceof BadRequestException) {
                        BadRequestException vEx = (BadRequestException) cause;
                        vReasons = vEx.getReasons();
                    } else if (pEx.hasIOException()) {
                        pStatus = LoginStatus.NO_NETWORK;
                    }

                    if (vReasons.contains(PasswordErrorStatus.INSUFFICIENT_COMPLEXITY.name())) {
                        pStatus = LoginStatus.CHANGE_PASSWORD_INSUFFICIENT_COMPLEXITY;
                    } else if (vReasons.contains(PasswordErrorStatus.RECENTLY_USED.name())) {
                        pStatus = LoginStatus.CHANGE_PASSWORD_RECENTLY_USED;
                    }
                    aProgressManager.done(aProgress, true);
                } catch (BackendCommunicationException pEx) {
                    aLogger.debug("BackendCommunicationException", pEx);
                    aProgressManager.done(aProgress, true);
                    // With HTTP status 503 the logged text reads "HTTP = 503 :: Message = Failed
                    // to change password: " followed by the exception message.
                    String vErrMsg = "";
                    Integer vHttpStatusCode = pEx.getHttpStatusCode();
                    if (vHttpStatusCode != null) {
                        vErrMsg += "HTTP = " + vHttpStatusCode + " :: ";
                    }
                    vErrMsg += "Message = Failed to change password: " + pEx.getMessage();
                    aLogger.warn(vErrMsg);
                    pStatus = LoginStatus.NO_NETWORK;
                } catch (PasswordNotChangeableException pEx) {
                    aLogger.debug("PasswordNotChangeableException", pEx);
                    aProgressManager.done(aProgress, true);
                } finally {
                    // True exactly when an exception prevented the re-login, so the result event
                    // asks for another password change.
                    vChangePassword = !vExpectPostLogin;
                }
                break;
            case PRODUCT_SYNC_FAILED:
            case SECURITY_STATE_SYNC_FAILED:
            case UNKNOWN_INTERNAL_ERROR:
            case USER_PERMISSIONS:
                // Sync, internal and permission errors show their message and end the process.
                RCMessageDialog.showMessage(Display.getDefault(), pStatus.getMessage());
                System.exit(0);
                break;
            default:
                // Unhandled statuses finish progress as unsuccessful and post an event with both
                // flags false.
                aProgressManager.done(aProgress, false);
                break;
        }

        // While a re-login is pending, the listener stays registered and nothing is posted; the
        // next callback produces the result.
        if (!vExpectPostLogin) {
            aLifecycleCtrl.removeLoginListener(this);
            getEventService().postEvent(new LoginResultEvent(
                    vFailed,
                    vChangePassword,
                    aUsername,
                    aPassword,
                    pStatus.getMessage()));
        }
    }

    /**
     * Returns LOGGED_IN when no change was pending, when the change succeeded or when the password
     * cannot be changed. It returns an error status only when the change failed.
     */
    private LoginStatus handleLoggedInAndChangePassword(LoginStatus pStatus) {
        aLogger.info("Login successful.");
        LoginStatus vLoginStatus = pStatus;
        // Non-null means the old password logged in and the change is still to be made. Null means
        // this callback follows the re-login that handlePasswordExpired started after
        // changePassword cleared the field.
        if (aNewPassword != null) {
            try {
                // Second pass from change password
                changePassword(pStatus);
                aProgressManager.done(aProgress, true);

            } catch (CredentialUpdateException pEx) {
                aLogger.debug("CredentialUpdateException", pEx);
                // A failed change logs the user out. UNKNOWN_INTERNAL_ERROR is the fallback unless
                // the cause points to the network or a known password rule.
                aLifecycleCtrl.logOut();
                vLoginStatus = LoginStatus.UNKNOWN_INTERNAL_ERROR;
                List<String> vReasons = Collections.emptyList();
                Throwable cause;
                if ((cause = pEx.getCause()) instanceof BadRequestException) {
                    BadRequestException vEx = (BadRequestException) cause;
                    vReasons = vEx.getReasons();
                } else if (pEx.hasIOException()) {
                    vLoginStatus = LoginStatus.NO_NETWORK;
                }

                if (vReasons.contains(PasswordErrorStatus.INSUFFICIENT_COMPLEXITY.name())) {
                    vLoginStatus = LoginStatus.CHANGE_PASSWORD_INSUFFICIENT_COMPLEXITY;
                } else if (vReasons.contains(PasswordErrorStatus.RECENTLY_USED.name())) {
                    vLoginStatus = LoginStatus.CHANGE_PASSWORD_RECENTLY_USED;
                }
                aProgressManager.done(aProgress, true);
            } catch (BackendCommunicationException pEx) {
                aLogger.debug("BackendCommunicationException", pEx);
                aLifecycleCtrl.logOut();
                aProgressManager.done(aProgress, true);
                String vErrMsg = "";
                Integer vHttpStatusCode = pEx.getHttpStatusCode();
                if (vHttpStatusCode != null) {
                    vErrMsg += "HTTP = " + vHttpStatusCode + " :: ";
                }
                vErrMsg += "Message = Failed to change password: " + pEx.getMessage();
                aLogger.warn(vErrMsg);
                vLoginStatus = LoginStatus.NO_NETWORK;
            } catch (PasswordNotChangeableException pEx) {
                aLogger.debug("PasswordNotChangeableException", pEx);
                aProgressManager.done(aProgress, true);
            }
        } else {
            // Second login after an expired-password change
            aProgressManager.done(aProgress, true);
        }
        return vLoginStatus;
    }

    /**
     * The re-login with the new password starts only after changePassword returned without
     * throwing.
     */
    private boolean handlePasswordExpired(LoginStatus pStatus)
            throws CredentialUpdateException, PasswordNotChangeableException, BackendCommunicationException {
        aLogger.info("Password expired.");
        if (changePassword(pStatus)) {
            aLifecycleCtrl.login(aUsername, aPassword);
            return true;
        }
        return false;
    }

    /**
     * The fields change only after the controller call returns normally. An exception therefore
     * keeps aPassword at the old value and aNewPassword unchanged; the method either returns true
     * or throws.
     */
    private boolean changePassword(LoginStatus pStatus)
            throws CredentialUpdateException, PasswordNotChangeableException, BackendCommunicationException {

        aLogger.info("Changing password...");
        aLifecycleCtrl.changePassword(aNewPassword);
        aPassword = aNewPassword;
        aNewPassword = null;
        aLogger.info("... password successfully changed.");
        return true;
    }

    /**
     * Tells the thread that the login + change password is imminent.
     *
     * @param pNewPassword
     *            A new password to be set if the login succeeds
     */
    public void prepareForPasswordChange(String pNewPassword) {
        // Must happen before the status callback arrives; until then loginStatusChange uses the
        // plain handler.
        aNewPassword = pNewPassword;
        aLoginAndChangePassword = true;
    }

    private EventService getEventService() {
        // Looks the EventService up again on every call, through the bundle context of the bundle
        // that loaded this class.
        BundleContext vBundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(vBundleContext);
        return vOsGiServiceLookUp.getService(EventService.class);
    }
}
