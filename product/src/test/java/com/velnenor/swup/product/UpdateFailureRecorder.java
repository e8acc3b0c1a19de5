package com.velnenor.swup.product;

import com.velnenor.swup.ma.client.repair.events.UpdateDeviceCallback;

import java.util.List;

/**
 * Takes the wizard's place for a repair: records the codes of the failures it is told of. Only
 * Equinox.defineIn loads it, in a class loader that takes UpdateDeviceCallback from com.velnenor.swup.ma.client.repair's bundle.
 */
public class UpdateFailureRecorder extends UpdateDeviceCallback {

    private final List<Integer> aCodes;

    /**
     * @param pCodes receives the codes.
     */
    public UpdateFailureRecorder(List<Integer> pCodes) {
        aCodes = pCodes;
    }

    @Override
    public void reportProgress(int pStage, int pComplete, int pTotal) {
        // no progress is expected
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
