package com.velnenor.swup.product;

import com.velnenor.swup.ma.client.repair.events.GetDeviceInfoCallback;

import java.util.List;

/**
 * Takes the wizard's place for the phone information: records the codes of the failures it is
 * told of. Only Equinox.defineIn loads it, in a class loader that takes GetDeviceInfoCallback from
 * com.velnenor.swup.ma.client.repair's bundle.
 */
public class FailureRecorder extends GetDeviceInfoCallback {

    private final List<Integer> aCodes;

    /**
     * @param pCodes receives the codes.
     */
    public FailureRecorder(List<Integer> pCodes) {
        aCodes = pCodes;
    }

    @Override
    public void reportFailure(int pCode, String pMessage) {
        aCodes.add(pCode);
    }

    @Override
    public void run() {
        // no result is expected
    }
}
