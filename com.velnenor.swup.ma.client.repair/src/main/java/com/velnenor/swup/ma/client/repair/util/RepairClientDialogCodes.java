package com.velnenor.swup.ma.client.repair.util;

/**
 * Codes to identify type of dialogs to be shown.
 */
public interface RepairClientDialogCodes {
    /**
     * Dialog identifiers are grouped by hundreds: 1xx phone power and PIN, 2xx SPC, 3xx user data
     * backup and restore.
     */
    int TURN_ON_PHONE_DIALOG = 100;
    /**
     * Same value as CONTACTING_PHONE and UNSPECIFIED_ERROR, which RepairClientCodes merges with
     * these, so the kind of code must come from context, not from the number.
     */
    int ENTER_PIN_DIALOG = 101;
    int TURN_ON_PHONE_AND_ENTER_PIN_DIALOG = 102;
    int TURN_OFF_PHONE_DIALOG = 103;
    int TURN_OFF_AND_ON_PHONE_DIALOG = 104;
    int TURN_OFF_AND_ON_PHONE_AND_ENTER_PIN = 105;
    
    int PROVIDE_SPC_DIALOG = 200;
    
    int SPC_INCORRECT_DIALOG = 201;
    
    int USER_DATA_BACKUP_PROBLEMS_DIALOG = 300;
    int USER_DATA_RESTORE_PROBLEMS_DIALOG = 301;
    
    // Custom Dialogs
    int CUSTOM_DIALOG = 1000;
    
    // Dialog types
    /** Information dialog. */
    public static final int DIALOG_TYPE_INFO = 0;
    /** Warning dialog. */
    public static final int DIALOG_TYPE_WARNING = 1;
    /** Error dialog. */
    public static final int DIALOG_TYPE_ERROR = 2;
    
    
    // Dialog choice sets
    /** The message box contains one push button: OK. */
    public static final int CHOICE_SET_OK = 0;
    /** The message box contains two push buttons: OK and Cancel. */
    public static final int CHOICE_SET_OK_CANCEL = 1;
    /** The message box contains three push buttons: Abort, Retry, and Ignore. */
    public static final int CHOICE_SET_ABORT_RETRY_IGNORE = 2;
    /** The message box contains two push buttons: Yes and No. */
    public static final int CHOICE_SET_YES_NO = 3;
    /** The message box contains three push buttons: Yes, No, and Cancel. */
    public static final int CHOICE_SET_YES_NO_CANCEL = 4;
    /** The message box contains two push buttons: Retry and Cancel. */
    public static final int CHOICE_SET_RETRY_CANCEL = 5;
    /** The message box contains three push buttons: Retry, Continue, and Cancel. */
    public static final int CHOICE_SET_RETRY_CANCEL_CONTINUE = 6;
}
