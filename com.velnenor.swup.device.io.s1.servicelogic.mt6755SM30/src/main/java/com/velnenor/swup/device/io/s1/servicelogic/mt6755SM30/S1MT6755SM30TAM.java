/*
 * Writes the type approval mode setting to an MT6755SM30 phone and closes the S1 session. One
 * class serves both enable and disable. runService has no branch, so which one happens depends on
 * pConfig alone.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755SM30;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * Type Approval Mode (enable and disable) for S1 MT6755SM30: the service's TA file is written and the
 * session closed.
 */
class S1MT6755SM30TAM extends S1MT6755SM30ServiceLogic {

    S1MT6755SM30TAM() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {
        initService(pContext, pConfig, false, false);
        log("Sending data to the device...");
        sendTypeApprovalMode(pConfig);
        log("...data sent successfully.");
        log("Finalizing service...");
        // The session is closed without finalizeService, so no flash timestamp is recorded and no
        // build properties are sent.
        closeS1();
        log("...successfully finalized.");
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
