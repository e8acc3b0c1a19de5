package com.velnenor.cs.device.io.fxtool.servicelogic.api;

/**
 * Gives the service logics the shared {@link FxToolServiceLogicUtils}.
 */
public final class FxToolServiceLogicUtilsFactory {

    private static final FxToolServiceLogicUtils UTILS = new FxToolServiceLogicUtils();

    private FxToolServiceLogicUtilsFactory() {
    }

    /**
     * @return the utility, one for all service logics
     */
    public static FxToolServiceLogicUtils getFxToolServiceLogicUtility() {
        return UTILS;
    }
}
