/*
 * Sets the hardware color id on an MSM8998 device. After the shared initialisation, the user picks
 * a color from the options in the SET_HW_COLOR_ID service file, the matching file inside that zip
 * is sent, and the device is shut down. Cancelling the choice ends the service early with
 * USER_CANCELED, and the device is not shut down.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Set HW color id for MSM8998 specific service logic implementation.
 *
 */
class FXTMSM8998SetHWColorId extends FXTMSM8998ServiceLogic {

    FXTMSM8998SetHWColorId(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMSM8998SetHWColorId() {
        super();
    }

    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException,
    SAXException, ParserConfigurationException {

        try {
            // This must run first because it binds the context, channel and identification result
            // that log and the later sends use. Both flags are false, so no diagnostics are stored
            // and no flash-in-progress mark is set.
            initService(pContext, false, false);

            log("Sending data to the device...");
            if(!sendMultiSelectFile(pContext, pConfig)){
                return new ServiceResult(ServiceResultType.USER_CANCELED);
            }
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());

            ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);

            log("...successfully finalized.");

            return vResult;
        } finally {
            setLoaderLogs(pConfig);
        }
    }

}
