package com.velnenor.cs.device.io.generic.servicelogic;

import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * The logic that runs one kind of backend (ESS) service on a device of one hardware platform.
 * A new instance runs each service.
 */
public abstract class GenericESSServiceLogic {

    /**
     * Runs the service.
     *
     * @param pContext the device and the program around the run
     * @param pConfig the service's files and settings
     * @return how the run ended
     * @throws Exception if the run failed
     */
    public abstract ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws Exception;
}
