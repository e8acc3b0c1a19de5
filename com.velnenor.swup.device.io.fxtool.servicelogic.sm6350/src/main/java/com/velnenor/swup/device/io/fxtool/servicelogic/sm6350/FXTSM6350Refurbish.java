/*
 * Runs the SM6350 refurbish service, which the Activator registers under REFURBISH, through the
 * shared runRefurbish step; runService fixes the reported type, while runServiceInternal lets code
 * in this package run the same steps under another type.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6350;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Refurbish: writes all the software but the SIM lock, and the memory stick content.
 */
class FXTSM6350Refurbish extends FXTSM6350ServiceLogic {

    /**
     * Protocol and helpers pass straight up to FXTSM6350ServiceLogic.
     */
    FXTSM6350Refurbish(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6350Refurbish() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws Exception {
        return runServiceInternal(pContext, pConfig, ServiceType.REFURBISH);
    }

    /**
     * Refurbishes, reporting the result as the given type.
     */
    ServiceResult runServiceInternal(ExecutingContext pContext, ExecutingServiceConfig pConfig,
            ServiceType pServiceType) throws IOException, SAXException, ParserConfigurationException {
        // Only the service type varies between callers; context and config pass through untouched,
        // and the narrower checked exceptions are the ones runRefurbish declares.
        return runRefurbish(pContext, pConfig, pServiceType);
    }
}
