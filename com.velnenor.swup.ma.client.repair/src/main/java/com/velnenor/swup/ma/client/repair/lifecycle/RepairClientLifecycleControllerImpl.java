/*
 * Drives the repair client's session lifecycle. A daemon thread loops: whenever no user is logged
 * in it starts pre-login, polls until login() sets the logged-in flag, then runs post-login
 * synchronization and registers the phone listener. Login requests, device work, password and
 * email dialogs arrive as events on the OSGi event service, and one listener registered in the
 * constructor dispatches them, mostly onto worker threads or the SWT display thread. Login
 * outcomes reach callers through LoginChangeListener callbacks. Connected device sessions are
 * tracked in a shared set, so stopLifecycle can wait for them, up to a timeout, before ending the
 * core session.
 */
package com.velnenor.swup.ma.client.repair.lifecycle;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.login.LoginErrorStatus;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.generic.progress.NullProgressMonitor;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.UpdateStatus;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.ChangePasswordEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.EmailExpirationEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.InvalidCredentialsEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.LogoutRequestEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineCheckEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.PasswordExpirationEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.RequestEmailTokenEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.DeviceIdentifiedEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.StateMachineFinishedEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ValidDeviceConnectedEvent;
import com.velnenor.cs.ma.download.product.ProductSynchException;
import com.velnenor.cs.ma.download.securitystate.SecurityStateSynchException;
import com.velnenor.cs.ma.fc.core.adapter.LSPermissionsOfflineException;
import com.velnenor.cs.ma.fc.core.adapter.LSPermissionsOnlineException;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitModel;
import com.velnenor.cs.ma.fc.core.login.CoreUserRegistrator;
import com.velnenor.cs.ma.fc.core.login.CredentialExpiredException;
import com.velnenor.cs.ma.fc.core.login.CredentialUpdateException;
import com.velnenor.cs.ma.fc.core.login.LoginContext;
import com.velnenor.cs.ma.fc.core.login.LoginFactory;
import com.velnenor.cs.ma.fc.core.login.LoginFailedException;
import com.velnenor.cs.ma.fc.core.login.PasswordNotChangeableException;
import com.velnenor.cs.ma.fc.core.login.ServerAliasLoginContext;
import com.velnenor.cs.ma.fc.core.login.ServerLoginContext;
import com.velnenor.cs.ma.fc.core.login.UserAliasId;
import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.cs.ma.fc.core.startup.CoreStarter;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.cs.ma.fc.domain.filedownload.factory.HttpFileDownloaderFactory;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.CommunicationException;
import com.velnenor.swup.ma.client.repair.dialogs.DialogBase;
import com.velnenor.swup.ma.client.repair.dialogs.ProLoginDialog;
import com.velnenor.swup.ma.client.repair.dialogs.ProLoginUpdatePasswordDialog;
import com.velnenor.swup.ma.client.repair.dialogs.RCMessageDialog;
import com.velnenor.swup.ma.client.repair.events.CancelDownloadEvent;
import com.velnenor.swup.ma.client.repair.events.DeviceManagementEvent;
import com.velnenor.swup.ma.client.repair.events.GetAllConnectionsEvent;
import com.velnenor.swup.ma.client.repair.events.GetDeviceInfoEvent;
import com.velnenor.swup.ma.client.repair.events.LoginEvent;
import com.velnenor.swup.ma.client.repair.events.UpdateDeviceEvent;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.phone.PhoneListener;
import com.velnenor.swup.ma.client.repair.phone.PhoneManager;
import com.velnenor.swup.ma.client.repair.progress.RepairClientProgressManager;
import com.velnenor.swup.ma.client.repair.servicethreads.CancelActionThread;
import com.velnenor.swup.ma.client.repair.servicethreads.GetAllConnectionsThread;
import com.velnenor.swup.ma.client.repair.servicethreads.GetPhoneInfoThread;
import com.velnenor.swup.ma.client.repair.servicethreads.LoginThread;
import com.velnenor.swup.ma.client.repair.servicethreads.UpdatePhoneThread;
import com.velnenor.swup.ma.client.repair.util.RepairClientErrorCodes;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * This is the class managing the main lifecycle of the RC.<br>
 * {@link #startLifecycle()} starts the main thread for the application.
 * <p>
 * The startLifecycle call will handle the lifecycle of the product, i.e.
 * logins, preLogin, synchronization, error handling.
 * <p>
 * When this product shall shut down, {@link #stopLifecycle(long)} is called.
 * It waits up to the given timeout for connected devices to finish before
 * ending the core session.
 *
 */
public class RepairClientLifecycleControllerImpl implements RepairClientLifecycleController
{
  private static LoggerInterface aLogger = LoggingHandler.createLogger();
  /**
   * Used as the log message for every post-login failure in doPostLogin; the error code passed
   * alongside it tells the failures apart.
   */
  private static final String XC_EXCEPTION = "XCException";

  /**
   * Guarded by this object's monitor: add and remove are synchronized, and notifyLoginListeners
   * copies the list under the same lock before calling out. Duplicates are allowed, so a listener
   * added twice is notified twice.
   */
  private final List<LoginChangeListener> aLoginListeners;

  /**
   * Alias used for the password-less login when the user name is empty or equals it. setAccessPath
   * only switches paths for a user logged in with this alias.
   */
  private static final String REPAIR_CLIENT_USER_ALIAS = "US";
  /**
   * Polling interval in milliseconds, used both by the main loop in start and by waitForLogin.
   */
  private static final int MAIN_THREAD_WAIT = 100;

  /**
   * The URL path used to request a new email verification token at the server.
   */
  public static final String REQUEST_EMAIL_VERIFICATION_TOKEN_PATH =
                                                                   "/public/web/users/request_email_verification_token";

  private final String[] aApplicationArgs;
  private final CoreStarter aCoreStarter;
  private final PhoneManager aPhoneManager;
  private LoginFactory aLoginFactory;
  /**
   * Written by whichever thread calls login or logOut, and polled by the lifecycle thread. Being
   * volatile, each write becomes visible to that loop, together with the fields written before it.
   */
  private volatile boolean aIsLoggedIn;
  /**
   * -1 means no expiration notice is pending. login sets a real value only when the server expects
   * a notification; alias login and logOut reset it to -1.
   */
  private volatile long aPasswordExpiresInSeconds;
  private CoreServices aCoreServices;
  private PhoneListener aPhoneListener;
  /**
   * Count of one, so only the first of its two countDown calls has an effect: the lifecycle
   * thread's finally block or stopLifecycle, whichever runs first.
   */
  private final CountDownLatch aLifecycleLatch;
  private final UpdateApplicationHandlerService aApplicationUpdaterHandlerService;
  private LoginContext aLoginContext;
  /**
   * Condition of the main loop in start. It is set true on the lifecycle thread and false by
   * stopLifecycle, and doPostLogin checks it before synchronizing.
   */
  private boolean aIsLifecycleRunning;
  private UserName aUserName;
  /**
   * Non-null only after a successful alias login with a recognised alias. A non-null value blocks
   * changePassword and makes isProUserLoggedIn return false.
   */
  private UserAliasId aUserAliasId;
  /**
   * Holds the path returned by the last alias login or chosen by setAccessPath. setAccessPath
   * compares against it to decide whether a relogin is needed.
   */
  private String aLatestUsedAccessPath = "/public";
  private EventListener aEventListener;
  /**
   * Holds the sessions of devices that are connected but not yet identified or finished. It is
   * also the monitor that waitForDevice waits on and the event listener notifies.
   */
  private Set<String> aDeviceSessionIDs = new HashSet<>();
  private RepairClientProgressManager aProgressManager;
  /**
   * Created on the first successful post-login and kept across later logouts and logins. It is
   * shut down only in stopLifecycle, and stays null if post-login never completed.
   */
  private BackgroundOnlineRetryer aBackgroundOnlineRetryer;

  /**
   * Single permit shared by both password dialogs. tryAcquire drops a request while another
   * password dialog is queued or open. The permit is released in the UI runnable's finally block,
   * or at once if no display exists.
   */
  private Semaphore aUpdatePasswordSemaphore = new Semaphore(1);
  /**
   * Same single-permit scheme for the two email verification dialogs, so at most one of them is
   * queued or open at a time.
   */
  private Semaphore aEmailVerificationSemaphore = new Semaphore(1);


  /**
   * Initializes an instance of the RepairClientLifecycleControllerImpl.
   *
   * @param pCoreStarter The instance of {@link CoreStarter}.
   * @param pApplicationArgs The application arguments
   * @param pUpdateApplicationHandlerService the handler service for updating the application
   */
  public RepairClientLifecycleControllerImpl(CoreStarter pCoreStarter, String[] pApplicationArgs,
                                             UpdateApplicationHandlerService pUpdateApplicationHandlerService)
  {
    aCoreStarter = pCoreStarter;
    // The array is cloned, so later changes to the caller's array do not affect the flag checks in
    // isApplicationArgumentPresent.
    aApplicationArgs = pApplicationArgs.clone();
    aApplicationUpdaterHandlerService = pUpdateApplicationHandlerService;
    aPhoneManager = new PhoneManager();
    aLifecycleLatch = new CountDownLatch(1);
    aIsLifecycleRunning = false;
    aIsLoggedIn = false;
    aPasswordExpiresInSeconds = -1;
    aLoginListeners = new LinkedList<>();
    aUserAliasId = null;
    aUserName = null;
    aProgressManager = new RepairClientProgressManager();
    // Registers at construction time, so events are handled even before startLifecycle runs.
    // Without an event service only a warning is logged and no event is ever dispatched.
    addListener();
  }

  @Override
  public void changePassword(String pNewPassword) throws CredentialUpdateException, PasswordNotChangeableException
  {
    // Alias users are rejected before the new password is even validated.
    if (aUserAliasId != null)
    {
      throw new PasswordNotChangeableException("Not possible to change password for user alias users");
    }
    // Validity is judged against the current user name, which is set by the last login attempt and
    // cleared by logOut.
    Password vPassword = getValidPasswordForUser(pNewPassword, aUserName);
    if (vPassword == null)
    {
      throw new CredentialUpdateException("Password not valid", null);
    }
    CoreUserRegistrator vCoreUserRegistrator = aCoreStarter.getUserRegistrator();
    // The registrator performs the actual change; any failure it raises propagates to the caller
    // unchanged.
    vCoreUserRegistrator.changePassword(vPassword);
  }

  private static Password getValidPasswordForUser(String pPassword, UserName pUserName)
  {
    // Returns null instead of throwing, so changePassword can report an invalid password as a
    // CredentialUpdateException.
    return Password.isValid(pPassword, pUserName) ? new Password(pPassword) : null;
  }

  /**
   * * @see
   * com.velnenor.swup.ma.client.repair.lifecycle.RepairClientLifecycleController
   * #addLoginListener(com.velnenor
   * .swup.ma.client.repair.lifecycle.LoginChangeListener)
   */
  @Override
  public synchronized void addLoginListener(LoginChangeListener pLoginListener)
  {
    aLoginListeners.add(pLoginListener);
  }

  /**
   * * @see
   * com.velnenor.swup.ma.client.repair.lifecycle.RepairClientLifecycleController
   * #removeLoginListener(com.velnenor
   * .swup.ma.client.repair.lifecycle.LoginChangeListener)
   */
  @Override
  public synchronized boolean removeLoginListener(LoginChangeListener pLoginListener)
  {
    // LinkedList.remove drops only the first matching occurrence, so a listener added twice stays
    // registered once.
    return aLoginListeners.remove(pLoginListener);
  }

  /**
   * Gets the current bundle context.
   *
   * @return the optional context instance
   */
  private Optional<BundleContext> getContext()
  {
    // FrameworkUtil.getBundle returns null when the class was not loaded from an OSGi bundle.
    // Every event-service lookup then yields empty.
    Bundle vBundle = FrameworkUtil.getBundle(this.getClass());
    if (vBundle == null)
    {
      return Optional.empty();
    }
    return Optional.ofNullable(vBundle.getBundleContext());
  }

  /**
   * Gets the optional event service instance part of the OSGi fabric.
   *
   * @return the event service instance
   */
  private Optional<EventService> getEventService()
  {
    Optional<BundleContext> vContext = getContext();

    if (vContext.isPresent())
    {
      // Builds a fresh lookup on each call. A null lookup result becomes an empty Optional, so
      // callers use ifPresent rather than null checks.
      return Optional.ofNullable(new OSGiServiceLookUpUtil(vContext.get()).getService(EventService.class));
    }
    return Optional.empty();
  }

  /**
   * Get the corresponding message for the logout reason and display it
   * in a message dialog, or the email verification dialog if the email
   * is not verified. Afterwards a login event is posted.
   * @param pEvent The logout request event.
   */
  private void handleLogoutRequestEvent(LogoutRequestEvent pEvent)
  {
    // Stays empty only in the EMAIL_NOT_VERIFIED case, where the email dialog is shown instead of
    // a message.
    String vMessage = "";
    boolean vShowEmailVerificationMessage = false;

    switch (pEvent.getLogoutCause())
    {
      case NO_CONNECTION:
        vMessage = Messages.Pro_LogIn_Error_NoNetwork;
        break;

      case PRODUCT_SYNC_FAILED:
        vMessage = Messages.Pro_LogIn_Error_ProductSynchronizationError;
        break;

      case LOCKED_OUT:
        vMessage = Messages.Pro_LogIn_Error_AccountLockedOut;
        break;

      case DISABLED:
        vMessage = Messages.Pro_LogIn_Error_AccountDisabled;
        break;

      case DELETED:
        vMessage = Messages.Pro_LogIn_Error_AccountDeleted;
        break;
      case EMAIL_NOT_VERIFIED:
        vShowEmailVerificationMessage = true;
        break;
      case PENDING_APPROVAL:
        vMessage = Messages.Pro_LogIn_Error_AccountPendingApproval;
        break;
      // Any cause not listed above still produces a dialog, showing the generic internal-error
      // text.
      default:
        aLogger.error("Message text missing for logout request reason. Pls add!");
        vMessage = Messages.Pro_LogIn_Error_Internal;
        break;
    }

    Display vDisplay = Display.getDefault();
    // Without a usable display the method returns before posting LoginEvent, so no new login
    // attempt is triggered.
    if (vDisplay == null || vDisplay.isDisposed())
    {
      return;
    }
    if (vShowEmailVerificationMessage)
    {
      // true selects the variant that opens the web request page straight away on confirm, without
      // first asking the server for a token.
      showRequestEmailVerificationTokenDialog(true);
    }
    else
    {
      RCMessageDialog.showMessage(vDisplay, vMessage);
    }
    // Handled by the LoginEvent branch of this class's listener, which starts a LoginThread for
    // the next attempt.
    getEventService().ifPresent((pEventService) -> pEventService.postEvent(new LoginEvent()));
  }

  /**
   * Display a warning that the password will expire in the near future.
   * This can be informative only or also let the user change the password directly.
   *
   * @param pLongValue
   *          The number of seconds until the password expires.
   */
  private void showPasswordExpirationWarning(final Long pLongValue)
  {
    // If a password dialog is already queued or open, this warning is dropped rather than stacked.
    if (!aUpdatePasswordSemaphore.tryAcquire())
    {
      return;
    }
    Display vDisplay = Display.getDefault();
    if (vDisplay == null || vDisplay.isDisposed())
    {
      aUpdatePasswordSemaphore.release();
      return;
    }
    // The permit stays held until this runnable runs on the UI thread, so a second warning
    // arriving in between is also dropped.
    vDisplay.asyncExec(() -> {
      int vResponse;
      try
      {
        // TimeUnit.toDays truncates. For example, 200000 seconds is about 2.3 days and is shown as
        // 2.
        vResponse = RCMessageDialog.showQuestion(vDisplay,
                        String.format(Messages.Pro_LogIn_Error_PasswordExpirationWarningDays,
                              TimeUnit.SECONDS.toDays(pLongValue)),
                        new String[] {Messages.Global_NavigationCancel,
                                      Messages.Pro_UpdatePassword_Update},
                        true, DialogBase.ALWAYS_ON_TOP_AND_MODAL);
      }
      finally
      {
        // Released before the answer is acted on, so the update-password dialog started through
        // ChangePasswordEvent can acquire the permit for itself.
        aUpdatePasswordSemaphore.release();
      }
      // Index 1 is the second button in the array, the update choice.
      if (vResponse == 1)
      {
        aLogger.info("Password expires soon. User wants to change.");
        // An empty reason list makes the ChangePasswordEvent branch keep its default
        // expiration-warning text.
        getEventService().ifPresent((pEventService) -> pEventService
                      .postEvent(new ChangePasswordEvent(Collections.emptyList())));
        }
    });
  }

  /**
   * Displays a change password dialog.
   *
   * @param pMessage
   *          The message to display in the dialog.
   */
  private void showUpdatePasswordDialog(final String pMessage)
  {
    if (!aUpdatePasswordSemaphore.tryAcquire())
    {
      return;
    }
    Display vDisplay = Display.getDefault();
    if (vDisplay == null || vDisplay.isDisposed())
    {
      aUpdatePasswordSemaphore.release();
      return;
    }

    vDisplay.asyncExec(() -> {
      try
      {
        // The dialog is pre-filled with the user name and password held in the session properties.
        SessionProperties vSessionProperties = SessionProperties.getInstance();
        ProLoginUpdatePasswordDialog vDialog =
                                     new ProLoginUpdatePasswordDialog(vDisplay
                        .getActiveShell(), vSessionProperties
                              .getUserName(),
                                       vSessionProperties
                              .getUserPassword(), pMessage);
        vDialog.open();
        // close is called once open returns; the finally block then frees the permit for the next
        // password dialog.
        vDialog.close();
      }
      finally
      {
        aUpdatePasswordSemaphore.release();
      }
    });
  }

  /**
   * Shared by two paths. pOpenWebRequest is true when the account could not log in: on confirm the
   * web request page opens directly. It is false for a logged-in user: the server is asked to send
   * a token first, and the page opens only if no email address comes back.
   */
  private void showRequestEmailVerificationTokenDialog(final boolean pOpenWebRequest)
  {
    final Display vDisplay = Display.getDefault();
    if (vDisplay == null || vDisplay.isDisposed())
    {
      return;
    }
    // The display is checked before acquiring, so this early return never leaks a permit.
    if (!aEmailVerificationSemaphore.tryAcquire())
    {
      return;
    }
    final String vDialogMessage = (pOpenWebRequest) ? Messages.Email_Verification_Expired_Text
                                                     : Messages.Email_Verification_Expires_Soon_Text;
    vDisplay.asyncExec(() -> {
      try
      {
        int vSendEmail =
                       RCMessageDialog.showQuestion(vDisplay,
                                                    vDialogMessage,
                                                    new String []{Messages.Global_NavigationCancel,
                                                                  Messages.Email_Verification_Send_Email_Button},
                                                    true,
                                                    DialogBase.ALWAYS_ON_TOP_AND_MODAL);

        if (vSendEmail == 1)
        {
          boolean vOpenWebRequest = pOpenWebRequest;
          if (!vOpenWebRequest)
          {
            // Runs on the UI thread, so the server request blocks the UI until it answers.
            vOpenWebRequest = requestEmailVerificationTokenLoggedInUser(vDisplay);
          }
          if (vOpenWebRequest)
          {
            Program.launch(RepairClientUtils.buildUrl(REQUEST_EMAIL_VERIFICATION_TOKEN_PATH));
          }
        }
      }
      finally
      {
        aEmailVerificationSemaphore.release();
      }
    });
  }

  /**
   * Displays a warning that the users email is about to expire.
   *
   * @param pRemainingTime
   *          Number of seconds until the email verification expire.
   */
  private void showEmailExpirationWarningDialog(final long pRemainingTime)
  {
    final Display vDisplay = Display.getDefault();
    if (vDisplay == null || vDisplay.isDisposed())
    {
      return;
    }
    if (!aEmailVerificationSemaphore.tryAcquire())
    {
      return;
    }

    vDisplay.asyncExec(() -> {
      try
      {
        int vSendEmail =
                       RCMessageDialog.showQuestion(vDisplay,
                                                    MessageFormat.format(Messages.Email_Verification_Expiring_Text,
                                                                         TimeUnit.SECONDS.toDays(pRemainingTime)),
                                                    new String[]
                                                    {Messages.Global_NavigationCancel,
                                                     Messages.Email_Verification_Send_Email_Button},
                                                    true, DialogBase.ALWAYS_ON_TOP_AND_MODAL);

        // Short-circuits, so the server is contacted only after the user chooses to send the
        // email.
        if (vSendEmail == 1 && requestEmailVerificationTokenLoggedInUser(vDisplay))
        {
          Program.launch(RepairClientUtils.buildUrl(REQUEST_EMAIL_VERIFICATION_TOKEN_PATH));
        }
      }
      finally
      {
        aEmailVerificationSemaphore.release();
      }
    });
  }

  /**
   * Requests an email verification token for the logged in user.
   *
   * @param pDisplay
   *          The active Display instance.
   * @return True if no email address was returned and the web request page should be opened instead.
   */
  private boolean requestEmailVerificationTokenLoggedInUser(Display pDisplay)
  {
    // Looks up the communication manager anew on each call and asks the server to send the token.
    String vEmail = getCommunicationManager().requestEmailVerificationToken();
    // A non-empty result is the address the token was sent to, and the user is told so. An empty
    // result makes the method return true, so the caller opens the web page instead.
    if (!vEmail.isEmpty())
    {
      RCMessageDialog.showMessage(pDisplay,
                                  MessageFormat.format(Messages.Email_Verification_Request_Sent_Text,
                                                       vEmail));
    }
    else
    {
      return true;
    }
    return false;
  }


  private void addListener()
  {
    // One listener receives every event. The instanceof chain picks the first matching branch, and
    // the branches run on whatever thread the event service delivers on.
    aEventListener = new EventListener() {
      @Override
      public void handleEvent(Event pEvent)
      {
        if (pEvent instanceof ValidDeviceConnectedEvent)
        {
          // Synchronized on the set because waitForDevice waits on the same monitor; notifyAll
          // wakes it so it can check the set again.
          synchronized (aDeviceSessionIDs)
          {
            ValidDeviceConnectedEvent vEvent = (ValidDeviceConnectedEvent) pEvent;
            String vDeviceSessionID = vEvent.getDeviceSessionID();

            aLogger.debug("ValidDeviceConnectedEvent received");
            aLogger.debug("Adding device session: " + vDeviceSessionID);
            aDeviceSessionIDs.add(vDeviceSessionID);
            aDeviceSessionIDs.notifyAll();
          }
        }
        else if (pEvent instanceof DeviceIdentifiedEvent)
        {
          synchronized (aDeviceSessionIDs)
          {
            DeviceIdentifiedEvent vEvent = (DeviceIdentifiedEvent) pEvent;
            String vDeviceSessionID = vEvent.getDeviceSessionID();

            aLogger.debug("DeviceIdentifiedEvent received");
            // Removing an ID that was never added is harmless. The waiter is still notified, and
            // it re-checks the set anyway.
            if (aDeviceSessionIDs.remove(vDeviceSessionID))
            {
              aLogger.debug("Removed device session: " + vDeviceSessionID);
            }
            aDeviceSessionIDs.notifyAll();
          }
        }
        else if (pEvent instanceof StateMachineFinishedEvent)
        {
          synchronized (aDeviceSessionIDs)
          {
            StateMachineFinishedEvent vEvent = (StateMachineFinishedEvent) pEvent;
            String vDeviceSessionID = vEvent.getDeviceSessionID();

            aLogger.debug("StateMachineFinishedEvent received");
            if (aDeviceSessionIDs.remove(vDeviceSessionID))
            {
              aLogger.debug("Removed device session: " + vDeviceSessionID);
            }
            aDeviceSessionIDs.notifyAll();
          }
        }
        else if (pEvent instanceof GetAllConnectionsEvent)
        {
          GetAllConnectionsEvent vEvent = (GetAllConnectionsEvent) pEvent;
          // Each request gets its own thread, so slow device work does not hold up event delivery.
          new GetAllConnectionsThread(aPhoneManager, vEvent.getCallback()).start();
        }
        else if (pEvent instanceof GetDeviceInfoEvent)
        {
          GetDeviceInfoEvent vEvent = (GetDeviceInfoEvent) pEvent;
          new GetPhoneInfoThread(
              vEvent.getConnection(),
              aProgressManager,
              "someCeParam",
              "ALL_CATEGORIES",
              RepairClientLifecycleControllerImpl.this,
              vEvent.getCallback())
            .start();
        }
        else if (pEvent instanceof UpdateDeviceEvent)
        {
          UpdateDeviceEvent vEvent = (UpdateDeviceEvent) pEvent;
          new UpdatePhoneThread(aPhoneManager.getPhone(vEvent.getConnection()),
                                vEvent.getServiceId(),
                                false,
                                false,
                                aProgressManager,
                                true,
                                true,
                                vEvent.getCallback()).start();
        }
        else if (pEvent instanceof CancelDownloadEvent)
        {
          new CancelActionThread(aProgressManager).start();
        }
        else if (pEvent instanceof LoginEvent)
        {
          LoginEvent vEvent = (LoginEvent) pEvent;
          LoginThread vLoginThread = new LoginThread(vEvent.getUserName(),
                                                     vEvent.getPassword(),
                                                     RepairClientLifecycleControllerImpl.this,
                                                     aProgressManager);
          // For a password update, the new password is handed to the thread before start, so the
          // thread sees it from its first step.
          if (vEvent.isPasswordUpdate())
          {
            vLoginThread.prepareForPasswordChange(vEvent.getNewPassword());
          }
          vLoginThread.start();
        }
        else if (pEvent instanceof DeviceManagementEvent)
        {
          DeviceManagementEvent vEvent = (DeviceManagementEvent) pEvent;
          if (vEvent.getNewState())
          {
            aPhoneManager.setDeviceManagementOn();
          }
          else
          {
            aPhoneManager.setDeviceManagementOff();
          }
        }
        else if (pEvent instanceof LogoutRequestEvent)
        {
          LogoutRequestEvent vEvent = (LogoutRequestEvent) pEvent;
          handleLogoutRequestEvent(vEvent);
        }
        else if (pEvent instanceof ChangePasswordEvent)
        {
          ChangePasswordEvent vEvent = (ChangePasswordEvent) pEvent;
          // Alias users never see the update-password dialog.
          if (isProUserLoggedIn())
          {
            String vMessage = Messages.Pro_LogIn_Error_PasswordExpirationWarning;

            if (vEvent.getReasons() != null && !vEvent.getReasons().isEmpty())
            {
              // EXPIRED_PASSWORD is checked first, so when both reasons are present the expired
              // text wins over the forced-change text.
              if (vEvent.getReasons().contains(LoginErrorStatus.EXPIRED_PASSWORD.name()))
              {
                vMessage = Messages.Pro_LogIn_Error_PasswordExpired;
              }
              else if (vEvent.getReasons().contains(LoginErrorStatus.FORCE_CHANGE.name()))
              {
                vMessage = Messages.Pro_LogIn_Error_PasswordExpiredForced;
              }
            }

            showUpdatePasswordDialog(vMessage);
          }
        }
        else if (pEvent instanceof InvalidCredentialsEvent)
        {
          // After the error message, a new login dialog is queued on the UI thread so the user can
          // try again.
          RCMessageDialog.showMessage(Display.getDefault(),
                                      Messages.Pro_LogIn_Error_IncorrectUserNamePassword);
          Display vDisplay = Display.getDefault();
          vDisplay.asyncExec(() -> {
            ProLoginDialog vDialog = new ProLoginDialog(vDisplay.getActiveShell(), true);
            vDialog.open();
          });
        }
        else if (pEvent instanceof PasswordExpirationEvent)
        {
          PasswordExpirationEvent vEvent = (PasswordExpirationEvent) pEvent;

          // Like ChangePasswordEvent, the warning is limited to pro users.
          if (isProUserLoggedIn())
          {
            showPasswordExpirationWarning(vEvent.getSecondsRemaining());
          }
        }
        else if (pEvent instanceof RequestEmailTokenEvent)
        {
          // false selects the logged-in variant, which asks the server for a token before falling
          // back to the web page.
          showRequestEmailVerificationTokenDialog(false);
        }
        else if (pEvent instanceof EmailExpirationEvent)
        {
          EmailExpirationEvent vEmailExpirationEvent = (EmailExpirationEvent) pEvent;
          showEmailExpirationWarningDialog(vEmailExpirationEvent.getSecondsRemaining());
        }
        else if (pEvent instanceof OnlineCheckEvent)
        {
          CommunicationManager vCommunicationManager = getCommunicationManager();

          vCommunicationManager.isOnline(false, false);
        }
      }
    };
    // Registered for AbstractEvent.class, so every event type that derives from it reaches
    // handleEvent above.
    getEventService().ifPresentOrElse(pEventService -> pEventService.addEventListener(aEventListener,
                                                                                      AbstractEvent.class),
                                      () -> aLogger.warn("Could not get EventService"));
  }

  private void removeListener()
  {
    // Uses the same aEventListener instance that addListener registered, so the matching
    // registration is removed.
    getEventService().ifPresent(pEventService -> pEventService.removeEventListener(aEventListener));
  }

  public void startLifecycle()
  {
    // Daemon thread, so it does not keep the JVM alive on its own.
    Thread vLifecycleThread = new Thread(() -> {
      try
      {
        aIsLifecycleRunning = true;
        start();
      }
      catch (EmmaException pEx)
      {
        aLogger.error("Got an exception so ending core session", pEx);
        aCoreStarter.endCoreSession(false, false);
      }
      finally
      {
        aLifecycleLatch.countDown();
      }
    }, "LifecycleThread");
    vLifecycleThread.setDaemon(true);
    vLifecycleThread.start();
  }

  private void start() throws EmmaException
  {
    // Each pass either runs a full pre-login, wait and post-login cycle, or, when already logged
    // in, just sleeps. After logOut clears the flag, the next pass starts pre-login again.
    while (aIsLifecycleRunning)
    {
      if (!isLoggedIn())
      {
        // The factory kept here is the one login() later uses to obtain the alias or server login
        // context.
        aLoginFactory = aCoreStarter.startPreLogin();
        waitForLogin();
        doPostLogin();
      }
      try
      {
        Thread.sleep(MAIN_THREAD_WAIT);
      }
      catch (InterruptedException pEx)
      {
        aLogger.debug("Got interrupted during sleep, but ignoring it");
        aLogger.trace(pEx);
        Thread.currentThread().interrupt();
      }
    }
  }

  @Override
  public void stopLifecycle(long pTimeoutSeconds)
  {
    // waitForDevice returns false only on timeout or interruption, so the second argument is true
    // exactly then. For example, a timeout of 0 skips waiting, returns true, and false is passed.
    aCoreStarter.endCoreSession(true, !waitForDevice(pTimeoutSeconds));

    // waitForLogin checks only isLoggedIn, so a thread waiting there notices this flag only after
    // a login. doPostLogin then skips post-login because the flag is false.
    aIsLifecycleRunning = false;
    aLifecycleLatch.countDown();
    removeListener();
    // Null when post-login never completed, since the retryer is created there.
    if (aBackgroundOnlineRetryer != null)
    {
      aBackgroundOnlineRetryer.shutDown();
    }
  }

  private boolean waitForDevice(long pTimeoutSeconds)
  {
    // A non-positive timeout means no waiting at all, and it counts as success.
    if (pTimeoutSeconds <= 0)
    {
      return true;
    }
    try
    {
      // The monitor is held for the whole loop; wait releases it, so the event listener can change
      // the set in the meantime.
      synchronized (aDeviceSessionIDs)
      {
        while (true)
        {
          if (aDeviceSessionIDs.isEmpty())
          {
            aLogger.debug("Done waiting");
            return true;
          }

          aLogger.debug("Waiting max " + pTimeoutSeconds + " seconds for devices");
          long vLastCheckTime = System.currentTimeMillis();

          // Each wait may last the full timeout, and the clock restarts after every wake-up. For
          // example, with 10 seconds and a notification at 4 seconds while sessions remain, a new
          // 10-second wait begins, so the total can exceed the timeout.
          aDeviceSessionIDs.wait(pTimeoutSeconds * 1000);

          // Only a wait that used its whole timeout counts as a timeout; earlier wake-ups loop
          // back and check the set again.
          if ((System.currentTimeMillis() - vLastCheckTime) >= pTimeoutSeconds * 1000)
          {
            aLogger.debug("Timeout while waiting for devices");
            // Cleared so that sessions left over from this wait do not hold up a later call.
            aDeviceSessionIDs.clear();
            return false;
          }
        }
      }
    }
    catch (InterruptedException e)
    {
      aLogger.debug("Inerrupted while waiting for device identifications. Waiting ended.");
      Thread.currentThread().interrupt();
      return false;
    }
  }

  private void waitForLogin()
  {
    aLogger.debug("Waiting for user to login.");
    // Polls every MAIN_THREAD_WAIT milliseconds until login() sets the flag; there is no timeout.
    while (!isLoggedIn())
    {
      try
      {
        Thread.sleep(MAIN_THREAD_WAIT);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }
  }

  @Override
  public boolean isApplicationUpdateRequired()
  {
    boolean vUpdateRequired;
    Optional<ApplicationUpdater> vApplicationUpdater =
                                             aApplicationUpdaterHandlerService.getApplicationUpdater();
    // With no updater available, the application is treated as not needing an update.
    if (!vApplicationUpdater.isPresent())
    {
      aLogger.debug("Could not check for new application update, no updater available");
      return false;
    }
    UpdateStatus vStatus =
                         vApplicationUpdater.get().checkForNewVersion(new String[0]);
    // Every status other than UPDATE_AVAILABLE counts as up to date.
    if (vStatus == UpdateStatus.UPDATE_AVAILABLE)
    {
      aLogger.info("Application needs to be updated.");
      vUpdateRequired = true;
    }
    else
    {
      aLogger.debug("Application version is up to date.");
      vUpdateRequired = false;
    }
    return vUpdateRequired;
  }

  private void doPostLogin() throws EmmaException
  {
    // When shutting down or stopped, the method returns normally, and start's loop then exits on
    // the cleared flag.
    if (!RepairClientUtils.SHUTTING_DOWN && aIsLifecycleRunning)
    {
      try
      {
        ProgressMonitor vProgressMonitor = new NullProgressMonitor();
        // aLoginContext is the alias or server context stored by the last successful login.
        aCoreStarter.startPostLogin(aLoginContext, vProgressMonitor);
        HttpFileDownloaderFactory vHttpFileDownloaderFactory = new HttpFileDownloaderFactory();
        // The returned services provide the device unit model here, and are used later for relogin
        // in setAccessPath.
        aCoreServices = aCoreStarter.postLoginSynchronize(vHttpFileDownloaderFactory, vProgressMonitor);

        // Register listeners
        aPhoneListener = new PhoneListener(aPhoneManager);
        DeviceUnitModel vDeviceUnitModel = aCoreServices.getDeviceUnitModel();
        // Device unit changes now reach the phone manager through the phone listener; logOut
        // removes this registration again.
        vDeviceUnitModel.addDeviceUnitChangeListener(aPhoneListener);
        // Created only once, so later logins keep the first instance, which was built with the
        // first login's CoreServices.
        if (aBackgroundOnlineRetryer == null)
        {
          aBackgroundOnlineRetryer = new BackgroundOnlineRetryer(getCommunicationManager(), aCoreServices);
        }
        // Listeners receive the remaining password seconds, or -1 when no expiration notice is
        // pending.
        notifyLoginListeners(LoginStatus.LOGGED_IN, getPasswordExpiresInSeconds());
        aLogger.info("Application startup complete.");
      }
      catch (ProductSynchException pEx)
      {
        // Each failure is logged with its own error code, mapped to a listener status, and
        // rethrown. startLifecycle then ends the core session when the exception is an
        // EmmaException.
        aLogger.error(RepairClientErrorCodes.EC_A5_060, XC_EXCEPTION, pEx);
        notifyLoginListeners(LoginStatus.PRODUCT_SYNC_FAILED);
        throw pEx;
      }
      catch (SecurityStateSynchException pEx)
      {
        aLogger.error(RepairClientErrorCodes.EC_A5_061, XC_EXCEPTION, pEx);
        notifyLoginListeners(LoginStatus.SECURITY_STATE_SYNC_FAILED);
        throw pEx;
      }
      catch (LSPermissionsOfflineException pEx)
      {
        aLogger.error(RepairClientErrorCodes.EC_A5_062, XC_EXCEPTION, pEx);
        notifyLoginListeners(LoginStatus.USER_PERMISSIONS);
        throw pEx;
      }
      catch (LSPermissionsOnlineException pEx)
      {
        aLogger.error(RepairClientErrorCodes.EC_A5_063, XC_EXCEPTION, pEx);
        notifyLoginListeners(LoginStatus.USER_PERMISSIONS);
        throw pEx;
      }
      catch (EmmaException pEx)
      {
        aLogger.error(RepairClientErrorCodes.EC_A5_064, XC_EXCEPTION, pEx);
        notifyLoginListeners(LoginStatus.UNKNOWN_INTERNAL_ERROR);
        throw pEx;
      }
      catch (Throwable pThrowable)
      {
        // Any other failure is reported as an internal error and rethrown; startLifecycle's catch
        // handles it only if it is an EmmaException.
        aLogger.error(RepairClientErrorCodes.EC_A5_065, "Unhandled exception", pThrowable);
        notifyLoginListeners(LoginStatus.UNKNOWN_INTERNAL_ERROR);
        throw pThrowable;
      }
    }
    else
    {
      aLogger.info("Lifecycle has been stopped. Login will not continue.");
    }
  }

  void notifyLoginListeners(LoginStatus pStatus)
  {
    // Uses -1 as the value for statuses that carry no number.
    notifyLoginListeners(pStatus, -1);
  }

  void notifyLoginListeners(LoginStatus pStatus, long pLongValue)
  {
    List<LoginChangeListener> vLoginChangeListeners;
    // A snapshot is taken under the lock, so the callbacks run without holding the monitor and may
    // add or remove listeners themselves.
    synchronized (this)
    {
      vLoginChangeListeners = new ArrayList<>(aLoginListeners.size());
      vLoginChangeListeners.addAll(aLoginListeners);
    }
    for (LoginChangeListener vListener : vLoginChangeListeners)
    {
      vListener.loginStatusChange(pStatus, pLongValue);
    }
  }

  @Override
  public void login(String pUserName, String pPassword)
  {
    // An empty password selects the alias login, regardless of what the user name holds.
    if ("".equals(pPassword))
    {
      try
      {
        UserAliasId vUserAliasId = null;
        // Only an empty name or the repair client alias builds an alias ID; any other name with an
        // empty password logs in with a null alias ID.
        if ("".equals(pUserName) || pUserName.equals(REPAIR_CLIENT_USER_ALIAS))
        {
          vUserAliasId = new UserAliasId(REPAIR_CLIENT_USER_ALIAS, UserAliasId.UserAliasType.RC_COMMERCIAL);
        }
        ServerAliasLoginContext vServerAliasLogin = aLoginFactory.getServerAliasLogin();
        // The returned access path becomes the baseline that setAccessPath compares against.
        aLatestUsedAccessPath = vServerAliasLogin.login(vUserAliasId);
        aUserName = new UserName(pUserName);
        aUserAliasId = vUserAliasId;
        aLoginContext = vServerAliasLogin;
        // State is stored only after login succeeds, and the volatile flag is written last, so the
        // polling loop sees the context once it sees the flag.
        aIsLoggedIn = true;
        // Alias users have no password expiry to report.
        aPasswordExpiresInSeconds = -1;
      }
      catch (LoginFailedException pEx)
      {
        aLogger.debug("User alias login failed.");
        aLogger.trace(pEx);
        notifyLoginListeners(LoginStatus.LOG_IN_FAILED);
      }
    }
    else if ("".equals(pUserName))
    {
      // A password without a user name fails without contacting the server.
      aLogger.debug("No user name provided.");
      notifyLoginListeners(LoginStatus.LOG_IN_FAILED);
    }
    else
    {
      ServerLoginContext vServerLogin = aLoginFactory.getServerLogin();
      UserName vUsername = new UserName(pUserName);
      // Set before the attempt, so a failed login still leaves this name in place.
      aUserName = vUsername;
      Password vPassword = new Password(pPassword);
      try
      {
        vServerLogin.login(vUsername, vPassword);
        aUserAliasId = null;
        aLoginContext = vServerLogin;
        // Updated only when the server expects a notification; otherwise the earlier value stays,
        // which is -1 after logOut or an alias login.
        vServerLogin.getPasswordExpiration().ifPresent(vPasswordExpiration -> {
          if (vPasswordExpiration.isIsNotificationExpected())
          {
            aPasswordExpiresInSeconds = vPasswordExpiration.getRemainingSeconds();
          }

        });
        aIsLoggedIn = true;
      }
      catch (CredentialExpiredException pCee)
      {
        // The cause decides the status. An AuthorizationException chooses between forced change
        // and plain expiry, network or IO causes report NO_NETWORK, and anything else counts as
        // expired.
        Throwable vCause = pCee.getCause();
        aLogger.debug("Login failed. Password expired");
        aLogger.trace(pCee);
        if (vCause != null && vCause instanceof AuthorizationException)
        {
          AuthorizationException vEx = (AuthorizationException) vCause;
          List<String> vReasons = vEx.getReasons();
          if (vReasons.contains(LoginErrorStatus.FORCE_CHANGE.name()))
          {
            notifyLoginListeners(LoginStatus.PASSWORD_EXPIRED_FORCE_CHANGE);
          }
          else
          {
            notifyLoginListeners(LoginStatus.PASSWORD_EXPIRED);
          }
        }
        else if (vCause != null
            && (CommunicationException.class.isInstance(vCause) || IOException.class.isInstance(vCause)))
        {
          notifyLoginListeners(LoginStatus.NO_NETWORK);
        }
        else
        {
          notifyLoginListeners(LoginStatus.PASSWORD_EXPIRED);
        }
      }
      catch (LoginFailedException pEx)
      {
        Throwable vCause = pEx.getCause();
        aLogger.debug("Login failed.", vCause);
        aLogger.trace(pEx);
        // Authorization failures are mapped to specific statuses by their reasons; network or IO
        // causes report NO_NETWORK; anything else is a generic failure.
        if (vCause != null && AuthorizationException.class.isInstance(vCause))
        {
          handleAuthorizationException((AuthorizationException) vCause);
        }
        else if (vCause != null
            && (CommunicationException.class.isInstance(vCause) || IOException.class.isInstance(vCause)))
        {
          notifyLoginListeners(LoginStatus.NO_NETWORK);
        }
        else
        {
          notifyLoginListeners(LoginStatus.LOG_IN_FAILED);
        }
      }
    }
  }

  private void handleAuthorizationException(AuthorizationException pAuthorizationException)
  {
    // Reasons are checked in a fixed order and the first match wins. For example, reasons
    // LOCKED_OUT and DISABLED together report LOG_IN_FAILED_DISABLED.
    List<String> vReasons = pAuthorizationException.getReasons();
    if (vReasons.contains(LoginErrorStatus.DISABLED.name()))
    {
      notifyLoginListeners(LoginStatus.LOG_IN_FAILED_DISABLED);
    }
    else if (vReasons.contains(LoginErrorStatus.DELETED.name()))
    {
      notifyLoginListeners(LoginStatus.LOG_IN_FAILED_DELETED);
    }
    else if (vReasons.contains(LoginErrorStatus.LOCKED_OUT.name()))
    {
      notifyLoginListeners(LoginStatus.LOG_IN_FAILED_LOCKED_OUT);
    }
    else if (vReasons.contains(LoginErrorStatus.INVALID_CREDENTIALS.name()))
    {
      notifyLoginListeners(LoginStatus.LOG_IN_FAILED_INVALID_CREDENTIALS);
    }
    else if (vReasons.contains(LoginErrorStatus.PENDING_APPROVAL.name()))
    {
      notifyLoginListeners(LoginStatus.LOG_IN_FAILED_PENDING_APPROVAL);
    }
    else if (vReasons.contains(LoginErrorStatus.EMAIL_NOT_VERIFIED.name()))
    {
      notifyLoginListeners(LoginStatus.LOG_IN_FAILED_EMAIL_NOT_VERIFIED);
    }
    else
    {
      notifyLoginListeners(LoginStatus.LOG_IN_FAILED);
    }
  }

  @Override
  public void logOut()
  {
    aUserName = null;
    aUserAliasId = null;

    aLogger.debug("Stopping device management.");

    // Null when post-login never ran, in which case there is no listener to remove.
    if (aCoreServices != null)
    {
      DeviceUnitModel vDeviceUnitModel = aCoreServices.getDeviceUnitModel();
      if (vDeviceUnitModel != null)
      {
        vDeviceUnitModel.removeDeviceUnitChangeListener(aPhoneListener);
        aPhoneListener.clear();
      }
    }
    // The core session is ended before the flag is cleared, so the lifecycle loop's next pre-login
    // starts after the old session is gone.
    aCoreStarter.endCoreSession(true, false);
    // Clearing the flag makes start run a new pre-login and wait cycle on its next pass.
    aIsLoggedIn = false;
    aPasswordExpiresInSeconds = -1;
    notifyLoginListeners(LoginStatus.LOGGED_OUT);
  }

  /**
   * Checks whether a user is currently logged in.
   *
   * @return True if a user is currently logged in.
   */
  @Override
  public boolean isLoggedIn()
  {
    return aIsLoggedIn;
  }

  /**
   * Checks whether a pro user is currently
   * logged in. This skips the user alias user.
   *
   * @return True if a pro user is currently logged in.
   */
  @Override
  public boolean isProUserLoggedIn()
  {
    // Alias users are logged in but do not count as pro users.
    if (isLoggedIn() && aUserAliasId == null)
    {
      return true;
    }
    return false;
  }

  /**
   * Check if the logged in user has a password that is about to expire.
   *
   * @return The number of seconds that the password lasts until it expires,
   *         or -1 if password do not expire soon.
   */
  @Override
  public long getPasswordExpiresInSeconds()
  {
    return aPasswordExpiresInSeconds;
  }

  /**
   * Check if the command line argument for using technical names for the services is present.
   *
   * @return Flag indicating if the command line argument for using technical names is present.
   */
  @Override
  public boolean isUseTechnicalNamesArgumentPresent()
  {
    return isApplicationArgumentPresent("-useTechnicalNames");
  }

  @Override
  public boolean isServiceFilteringDisabled()
  {
    return isApplicationArgumentPresent("-disableServiceFiltering");
  }

  boolean isApplicationArgumentPresent(String pArgument)
  {
    for (String vStartupArg : aApplicationArgs)
    {
      // Substring match, so for example "--useTechnicalNames" also counts as present.
      if (vStartupArg.contains(pArgument))
      {
        return true;
      }
    }

    return false;
  }

  @Override
  public PhoneManager getPhoneManager()
  {
    return aPhoneManager;
  }

  @Override
  public boolean setAccessPath(SecurityStateType pSecurityStateType)
  {
    // Only the repair client user alias switches access path.
    if (aUserAliasId != null && aUserAliasId.getAlias().compareTo(REPAIR_CLIENT_USER_ALIAS) == 0)
    {
      // Derive the new access path to use
      String vNewAccessPath;
      // A null type or COMMERCIAL maps to the public path; every other security state maps to the
      // non-commercial path.
      if (pSecurityStateType != null && !pSecurityStateType.equals(SecurityStateType.COMMERCIAL))
      {
        vNewAccessPath = "/noncom";
      }
      else
      {
        vNewAccessPath = "/public";
      }

      // Check if access path has been changed
      boolean vSwitchedPath = !vNewAccessPath.equals(aLatestUsedAccessPath);
      if (vSwitchedPath)
      {
        aLatestUsedAccessPath = vNewAccessPath;

        aLogger.info("Access path changed. Relogin user with access path: " + vNewAccessPath);
        // Relies on the core services set by doPostLogin.
        aCoreServices.reloginUser(vNewAccessPath);
      }
      return vSwitchedPath;
    }
    // Pro users and other aliases never switch paths.
    return false;
  }

  @Override
  public boolean isSwupDriversUpToDate() throws IOException
  {
    // Any IOException from the environment check propagates to the caller.
    return aCoreStarter.getApplicationEnvironment().isSwupDriversUpToDate();
  }

  private CommunicationManager getCommunicationManager()
  {
    // Looked up anew on each call rather than cached in a field.
    return LookupServices.getServiceFromBundle(getClass(), CommunicationManager.class);
  }
}
