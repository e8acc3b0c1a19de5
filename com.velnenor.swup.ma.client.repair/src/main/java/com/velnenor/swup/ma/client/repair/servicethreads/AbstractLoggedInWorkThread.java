package com.velnenor.swup.ma.client.repair.servicethreads;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.ma.client.repair.api.types.PhoneInformation;
import com.velnenor.swup.ma.client.repair.api.types.UpdateInformation;

/**
 *
 * This is the super class to all logged in worker threads. The actual work is done in the {@code
 * doWork()} method.
 *
 */
public abstract class AbstractLoggedInWorkThread extends Thread {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The empty string.
     */
    protected static final String UNKNOWN = "";

    /**
     * The string value of SUCR.
     */
    protected static final String SUCR = "SUCR";

    /**
     * The string value of SUCE.
     */
    protected static final String SUCE = "SUCE";

    /**
     * The constructor.
     */
    protected AbstractLoggedInWorkThread() {
        // Intentionally empty
    }

    /**
     * Provide phone information and update information when necessary. This function is supposed to
     * be overridden in subclasses to provide when necessary.
     *
     * @param pActionID
     *            the action id
     * @param pPhoneInfo
     *            the phone information
     * @param pUpdateInfo
     *            the update information
     * @param pUpdateInformationIncluded
     *            true if the update information is given, otherwise false
     */
    protected void deliverPhoneInfoResult(String pActionID, PhoneInformation pPhoneInfo,
            UpdateInformation pUpdateInfo, boolean pUpdateInformationIncluded) {

    }

    /**
     * Final, so subclasses put their work only in doWork. Nothing is caught here, so an exception
     * from doWork ends the thread.
     */
    @Override
    public final void run() {
        doWork();
    }

    /**
     * Do the work of the thread.
     */
    protected abstract void doWork();

    /**
     * If the supplied string is null, this function returns the UNKNOWN Value (the empty string),
     * i e if this is used to load the phone information. Everything else should return the
     * unmodified input.
     *
     * @param pValue
     *            the input value
     * @return the unmodified input parameter or UNKNOWN if the input is null
     */
    static String getValueOrDefault(final String pValue) {
        // Only null is replaced; an empty or blank input is returned as it is.
        if (pValue == null) {
            return UNKNOWN;
        }

        return pValue;
    }

    /**
     * Logs how many services will be delivered.
     *
     * @param pNbrOfServices
     *            the number of services
     */
    protected static void logGreetings(int pNbrOfServices) {
        StringBuilder vGreeting = new StringBuilder();
        // Any count below 1, negative ones too, is logged as 0, e.g. -3 gives "Sorry! 0 service(s)
        // ...".
        if (pNbrOfServices < 1) {
            vGreeting.append("Sorry! 0");
        } else {
            vGreeting.append("Congratulations! ");
            vGreeting.append(pNbrOfServices);
        }
        vGreeting.append(" service(s) will be sent to a fancy client somewhere out there");
        aLogger.info(vGreeting.toString());
    }
}
