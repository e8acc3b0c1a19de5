package com.velnenor.cs.device.io.s1.servicelogic.api;

/**
 * Gives the service logics the one instance of their utilities.
 */
public final class S1ServiceLogicUtilsFactory {

    private static final S1ServiceLogicUtils S1_UTILS = new S1ServiceLogicUtils();
    private static final S1MTKServiceLogicUtils S1_MTK_UTILS = new S1MTKServiceLogicUtils();

    private S1ServiceLogicUtilsFactory() {
    }

    /**
     * @return the utilities of the S1 service logics
     */
    public static S1ServiceLogicUtils getS1SericeLogicUtility() {
        return S1_UTILS;
    }

    /**
     * @return the utilities of the S1 service logics of the MediaTek platforms
     */
    public static S1MTKServiceLogicUtils getS1MTKServiceLogicUtility() {
        return S1_MTK_UTILS;
    }
}
