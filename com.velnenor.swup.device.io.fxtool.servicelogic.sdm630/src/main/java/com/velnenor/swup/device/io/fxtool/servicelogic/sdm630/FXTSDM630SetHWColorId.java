/*
 * Lets the user pick the connected device's color from the options listed in the SET_HW_COLOR_ID
 * service file, sends the matching file from inside that zip, then shuts the device down.
 * initService runs with flash-in-progress and diagnostics both off, and finalizeService is never
 * called, so no build properties, flash timestamp or synch step are involved.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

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

class FXTSDM630SetHWColorId extends FXTSDM630ServiceLogic {


    FXTSDM630SetHWColorId(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Relies on the base no-argument constructor, which looks the protocol up through OSGi.
     */
    FXTSDM630SetHWColorId() {

    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException {

        ServiceResult vResult;
        try {
            initService(pContext, false, false);
            log("Sending data to the device...");
            // A cancelled selection returns USER_CANCELED at once and skips the shutdown; the
            // finally block still runs.
            if (!sendMultiSelectFile(pContext, pConfig)) {
                return new ServiceResult(ServiceResultType.USER_CANCELED);
            }
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } finally {
            // Runs on success, on cancel and on exception alike.
            setLoaderLogs(pConfig);
        }
        return vResult;
    }
}
