package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * S1 Service Logic for Qualcomm's MSM8996 Platform Set HW Color Id Service: the user picks the
 * device's color, whose file is written; if the user picks none, nothing is.
 */
class S1MSM8996SetHWColorId extends S1MSM8996ServiceLogic {

    S1MSM8996SetHWColorId() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException {
        initService(pContext, pConfig, false, false);
        log("Sending data to the device...");
        if (!sendMultiSelectFile(pContext, pConfig)) {
            return new ServiceResult(ServiceResultType.USER_CANCELED);
        }
        log("...data sent successfully.");
        log("Finalizing service...");
        closeS1();
        log("...successfully finalized.");
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
