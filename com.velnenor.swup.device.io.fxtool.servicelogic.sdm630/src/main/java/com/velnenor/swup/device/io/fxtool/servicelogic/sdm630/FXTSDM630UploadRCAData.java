/*
 * Uploads the device's RCA diagnostics to the backend immediately and turns the outcome into a
 * service result. runService initialises the service, calls setRCAOnline, and stores the
 * diagnostics over the current channel. It then passes the result, together with the channel and
 * protocol, through tryShutdownAndGetResult and returns whatever that gives back.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.swup.rca.api.exceptions.RCAHttpRequestException;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Upload RCA data service: sends the device's diagnostics for root cause analysis to the
 * backend at once, then powers the device off.
 */
class FXTSDM630UploadRCAData extends FXTSDM630ServiceLogic {

    FXTSDM630UploadRCAData(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSDM630UploadRCAData() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, RCAHttpRequestException, JAXBException, GeneralSecurityException {
        try {
            initService(pContext, false, false);
            // setRCAOnline runs before storeRCADiagnostics, so the store call is made with RCA
            // already set online.
            setRCAOnline();
            log("Sending data to the backend...");
            // Only RCAResult.SENT counts as success; any other outcome becomes SERVICE_FAILED in
            // the result built below.
            FxToolServiceLogicUtils.RCAResult vResult = storeRCADiagnostics(pContext, getChannel());
            log("...diagnostics " + vResult);
            return getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(),
                    new ServiceResult(vResult == FxToolServiceLogicUtils.RCAResult.SENT
                            ? ServiceResultType.SUCCESSFUL : ServiceResultType.SERVICE_FAILED));
        } finally {
            // Runs in finally, so the loader logs reach the config even when a step above throws.
            setLoaderLogs(pConfig);
        }
    }
}
