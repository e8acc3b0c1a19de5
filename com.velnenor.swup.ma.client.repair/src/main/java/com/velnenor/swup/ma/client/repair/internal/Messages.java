/*
 * Holds the user interface texts of the repair client as public static String fields. When the
 * class is loaded, its static initializer calls NLS.initializeMessages, which reads the
 * rc_messages properties files for the current locale and assigns each field the value of the key
 * with the same name. Callers such as CollectLogFilesHandler read the fields directly, for example
 * Messages.CollectLogFilesAction_FileExist. A field with no matching key gets a placeholder text
 * from NLS rather than null, and renaming a field means renaming its key in every properties file.
 */
package com.velnenor.swup.ma.client.repair.internal;

import org.eclipse.osgi.util.NLS;

/**
 * This class contains all texts used in the internationalized repair client ui.
 */
public class Messages extends NLS {

    /**
     * Base name of the properties files; NLS looks for locale-specific variants of this base first
     * and falls back to the base file.
     */
    private static final String BUNDLE_NAME = "com.velnenor.swup.ma.client.repair.internal.rc_messages"; //$NON-NLS-1$

    /**
     * Internal usage..
     */
    private Messages() {
        super();
    }

    /** LifeCycleManager */
    public static String LifeCycleManager_PleaseRestart;
    /**
     * Fields must stay public, static and non-final, because NLS assigns them by reflection after
     * class loading.
     */
    public static String LifeCycleManager_UpdateRequired;
    public static String LifeCycleManager_DriversMissingInfo;
    public static String LifeCycleManager_UpdateSignatureError;
    public static String LifeCycleManager_AlreadyRunningInfo;
    public static String LifeCycleManager_Download;


    /** SettingsDialog Texts **/
    public static String SettingsDialog_ChangedLanguageInfo;
    /**
     * The field name is the lookup key, so its case must match the properties entry exactly.
     */
    public static String SettingsDialog_Language;
    public static String SettingsDialog_ButtonText;
    public static String SettingsDialog_Cache;
    public static String SettingsDialog_FreeDiskSpace;
    public static String SettingsDialog_ClearCache;
    public static String SettingsDialog_CacheCleared;

    /** Global Texts **/
    public static String Global_Help;
    public static String Global_Hint;
    /**
     * These texts are shared between screens, not tied to one dialog.
     */
    public static String Global_ImportantInformation;
    public static String Global_NavigationBack;
    public static String Global_NavigationNext;
    public static String Global_NavigationOK;
    public static String Global_NavigationCancel;
    public static String Global_NavigationExit;
    public static String Global_ConnectHelp;

    /** Welcome Text **/
    public static String Welcome_Heading;
    /**
     * The Welcome, Credentials, Backup, Connect and DeviceStatus groups follow the same order as
     * the Steppers labels further down.
     */
    public static String Welcome_Text;

    /** Credentials Text **/
    public static String Credentials_Text;
    public static String Credentials_Confirmation;

    /** Backup Text **/
    public static String Backup_Text;
    public static String Backup_Confirmation;

    /** Connect Texts **/
    public static String Connect_Help;
    public static String Connect_String1;
    public static String Connect_String2;
    /**
     * The volume and power variants are separate keys, so each can be translated on its own.
     */
    public static String Connect_String3_volume;
    public static String Connect_String3_power;
    public static String Connect_String4;

    /** Device Status Text **/
    public static String DeviceStatus_DeviceInformation;
    public static String DeviceStatus_Model;
    public static String DeviceStatus_CurrentSoftware;
    public static String DeviceStatus_NewSoftware;
    public static String DeviceStatus_Repair;
    public static String DeviceStatus_NoSoftware;
    public static String DeviceStatus_NotRecognized;

    /** Email Verification **/
    public static String Email_Verification_Expired_Text;
    /**
     * Separate keys for expired, expiring soon and expiring states let each state have its own
     * text.
     */
    public static String Email_Verification_Expires_Soon_Text;
    public static String Email_Verification_Expiring_Text;
    public static String Email_Verification_Request_Sent_Text;
    public static String Email_Verification_Send_Email_Button;

    /** Error Texts **/
    public static String Error_ConnectionTitleProblems;
    public static String Error_DeviceEOS;
    public static String Error_DeviceNotFound;
    public static String Error_DeviceNotRecognized;
    public static String Error_DeviceUnlocked;
    public static String Error_DeviceSoftwareModified;
    /**
     * Low disk space has one key per unit, so the unit word is part of each translation rather
     * than added by code.
     */
    public static String Error_DiskSpaceLowKB;
    public static String Error_DiskSpaceLowGB;
    public static String Error_DiskSpaceLowMB;
    public static String Error_InternalIdentification;
    public static String Error_NetworkProblem;
    public static String Error_OSVRestricted;
    public static String Error_RepairFailed;
    public static String Error_RepairFailedBatteryLow;
    public static String Error_RepairTitleProblems;

    /** Repair Texts **/
    public static String Repair_Xperia;
    /**
     * Each device family has its own repair text and, below, its own connect text.
     */
    public static String Repair_Bravia;
    public static String Repair_Camera;
    public static String Repair_NonCommercial_Device;
    public static String Repair_NoUpdates;
    public static String Repair_Downloading;
    public static String Repair_Finalizing;
    public static String Repair_Repairing;
    public static String Repair_NoDisconnect;
    public static String Repair_Finished;

    public static String Repair_Xperia_Connect;
    public static String Repair_Bravia_Connect;
    public static String Repair_Camera_Connect;

    /** Links **/
    public static String Links_AboutSony;
    /**
     * URLs are kept in the bundle next to their link labels, so each locale's properties file can
     * give its own link target.
     */
    public static String Links_AboutSonyUrl;
    public static String Links_Legal;
    public static String Links_LegalUrl;
    public static String Links_Support;
    public static String Links_SupportUrl;
    public static String Links_AboutApplication;
    public static String Links_Copyright;
    public static String Link_License;


    /** Device Types **/
    public static String DeviceType_Home;
    /**
     * Device type labels are loaded the same way as every other text and have no other behavior in
     * this class.
     */
    public static String DeviceType_PhoneTablet;
    public static String DeviceType_Other;
    public static String DeviceType_Touch;
    public static String DeviceType_Hello;
    public static String DeviceType_TV;
    public static String DeviceType_Camera;


    /** Steppers **/
    public static String Steppers_Welcome;
    /**
     * Step labels follow the order Welcome, Credentials, Backup, Connect, DeviceStatus, Repair,
     * Finish.
     */
    public static String Steppers_Credentials;
    public static String Steppers_Backup;
    public static String Steppers_Connect;
    public static String Steppers_DeviceStatus;
    public static String Steppers_Repair;
    public static String Steppers_Finish;

    /** Professional Texts **/
    public static String Pro_Header;
    public static String Pro_Info;
    public static String Pro_LogInUser;
    public static String Pro_LogInPassword;
    public static String Pro_ForgotPassword;
    public static String Pro_LogIn;
    public static String Pro_LogInToolTip;
    public static String Pro_LogOff;
    public static String Pro_LoggedInAs;

    /**
     * Login errors use one key per failure reason, so the screen that shows them needs one field
     * for each case.
     */
    public static String Pro_LogIn_Error_AccountDeleted;
    public static String Pro_LogIn_Error_AccountDisabled;
    public static String Pro_LogIn_Error_AccountLockedOut;
    public static String Pro_LogIn_Error_AccountNotVerified;
    public static String Pro_LogIn_Error_AccountPendingApproval;
    public static String Pro_LogIn_Error_IncorrectUserNamePassword;
    public static String Pro_LogIn_Error_Internal;
    public static String Pro_LogIn_Error_NoNetwork;
    public static String Pro_LogIn_Error_PasswordExpired;
    public static String Pro_LogIn_Error_PasswordExpiredForced;
    public static String Pro_LogIn_Error_PasswordExpirationWarning;
    public static String Pro_LogIn_Error_PasswordExpirationWarningDays;
    public static String Pro_LogIn_Error_ProductSynchronizationError;
    public static String Pro_LogIn_Error_SecurityStateSynchronizationError;
    public static String Pro_LogIn_Error_UserPermissions;

    /**
     * Password rule errors are kept apart from the update form texts that follow them.
     */
    public static String Pro_UpdatePassword_Error_InsufficientComplexity;
    public static String Pro_UpdatePassword_Error_RecentlyUsed;

    public static String Pro_UpdatePassword_Update;
    public static String Pro_UpdatePassword_OldPassword;
    public static String Pro_UpdatePassword_NewPassword;
    public static String Pro_UpdatePassword_ValidateNewPassword;
    public static String Pro_UpdatePassword_Header;
    public static String Pro_UpdatePassword_OldPasswordEmpty;
    public static String Pro_UpdatePassword_NewPasswordEmpty;
    public static String Pro_UpdatePassword_NewAndValidatePasswordNotSame;
    public static String Pro_UpdatePassword_ValidatePasswordEmpty;
    public static String Pro_UpdatePassword_PasswordRules;

    /** Settings **/
    public static String Settings_Save;
    /**
     * Save logs has its own error text next to its label.
     */
    public static String Settings_SaveLogs;
    public static String Settings_SaveLogsError;
    public static String Settings_SendAnonymousUsage;
    public static String Settings_ProxySettings;
    public static String Settings_ProxyAddress;
    public static String Settings_ProxyPort;
    public static String Settings_ProxyNoProxy;
    public static String Settings_ProxyUseSystem;
    public static String Settings_ProxyManual;
    public static String Settings_ProxyInvalidInput;
    public static String Settings_ProxyNoConnectionTest;
    public static String Settings_ShowInstalledFiles;

    /** Proxy Login Dialog */
    public static String ProxyLoginDialog_InvalidLoginMessage;
    /**
     * The proxy login dialog has a title and a message for an invalid login.
     */
    public static String ProxyLoginDialog_InvalidLoginTitle;
    public static String ProxyLoginDialog_PasswordLabel;
    public static String ProxyLoginDialog_ProxyAuthentication;
    public static String ProxyLoginDialog_UserName;

    /** Startup Dialog */
    public static String Startup_Progress_Dialog_Downloading;
    /**
     * Startup progress texts cover the download phase and the update phase.
     */
    public static String Startup_Progress_Dialog_Updating;

    /** Startup Error Messages **/
    public static String Repair_Startup_NetworkConnectUnable;
    /**
     * Startup errors cover being unable to connect and exiting when offline use is not supported.
     */
    public static String Repair_Startup_NoOfflineSupport_Exit;

    /** Unsupported OS **/
    public static String LifeCycle_Unsupported_OS;
    /**
     * There are two texts, one for an unsupported operating system and one for an unsupported
     * version of it.
     */
    public static String LifeCycle_Unsupported_OS_Version;

    /** LicenseAgreementDialog */
    public static String LicenseAgreementDialog_Title;
    public static String LicenseAgreementDialog_Agree;
    /**
     * The EULA text is read from the bundle like every other message, so each locale can supply
     * its own license document.
     */
    public static String LicenseAgreementDialog_EULA_HTML;

    /** CollectLogFilesAction */
    public static String CollectLogFilesAction_FileDialogTitle;
    /**
     * Read by CollectLogFilesHandler: FileExist is the title and OverwriteExistingFile the
     * question of the overwrite prompt, and LogFilesCollected comes before a blank line and the
     * archive path in the success message.
     */
    public static String CollectLogFilesAction_FileExist;
    public static String CollectLogFilesAction_LogFilesCollected;
    public static String CollectLogFilesAction_OverwriteExistingFile;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
