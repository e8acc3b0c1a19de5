package com.velnenor.cs.device.io.s1.servicelogic.api;

/**
 * The steps that the S1 service logics of the MediaTek platforms share; they are those of every
 * S1 platform.
 */
public class S1MTKServiceLogicUtils extends S1ServiceLogicUtils {

    /**
     * Use {@link S1ServiceLogicUtilsFactory}.
     */
    S1MTKServiceLogicUtils() {
    }
}
