/*
 * Runs the refurbish flow unchanged, but reports it under the B2B adjustment service type. All
 * behaviour comes from the inherited runServiceInternal; only the ServiceType argument differs.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6350;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Same as refurbish, reported as
 * B2B adjustment.
 */
class FXTSM6350B2BAdjustment extends FXTSM6350Refurbish {

    FXTSM6350B2BAdjustment(FxToolProtocol pProtocol,
                           FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6350B2BAdjustment() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext,
                                    ExecutingServiceConfig pServiceConfig)
            throws IOException, SAXException, ParserConfigurationException,
            ServiceMisconfiguredException {

        // Passing B2B_ADJUSTMENT is what makes the inherited refurbish steps report under this
        // service type.
        return runServiceInternal(pContext, pServiceConfig, ServiceType.B2B_ADJUSTMENT);
    }
}
