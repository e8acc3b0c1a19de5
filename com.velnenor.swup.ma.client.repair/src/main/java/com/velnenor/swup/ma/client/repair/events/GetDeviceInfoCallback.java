/*
 * Callback base for a device info request: notifyResult stores the result and starts run on a new
 * thread, while failures go straight to the subclass's reportFailure instead.
 */
package com.velnenor.swup.ma.client.repair.events;

import com.velnenor.swup.ma.client.repair.api.gui.GetPhoneInfoResult;

public abstract class GetDeviceInfoCallback implements Runnable {
    private GetPhoneInfoResult aGetPhoneInfoResult;


    public GetPhoneInfoResult getResult() {
        return aGetPhoneInfoResult;
    }

    public void notifyResult(GetPhoneInfoResult pResult) {
        aGetPhoneInfoResult = pResult;
        new Thread(this).start();
    }

    public abstract void reportFailure(int pCode, String pMessage);
}
