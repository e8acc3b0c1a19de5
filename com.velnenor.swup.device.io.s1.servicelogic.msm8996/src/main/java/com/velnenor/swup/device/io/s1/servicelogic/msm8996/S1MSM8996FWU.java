/*
 * Runs the firmware update service on an MSM8996 device. It sends the partition image and the
 * boot, then the application software minus those files and a fixed FWU exclusion list, and
 * finalizes the service. No FSP, MSCDF or e-label data is sent.
 */
package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * S1 Service Logic for Qualcomm's MSM8996 Platform FWU Service.
 */
class S1MSM8996FWU extends S1MSM8996ServiceLogic {

    S1MSM8996FWU(S1Protocol pProtocol, S1ServiceLogicUtils pUtils) {
        super(pProtocol, pUtils);
    }

    S1MSM8996FWU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException,
            SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // The flags are true and false, where the customize logic passes true and true.
        initService(pContext, pConfig, true, false);
        log("Sending data to the device...");
        /* Firmware update */
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        String vBootDeliveryFileName = updateBoot(pConfig);
        separateHeaderAndPayload(true);
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        // Besides the two files already handled above, every name in
        // S1MSM8996Constants.FWU_EXCLUDE_FILES_APPSW is skipped during the application software
        // send.
        vExcludeFilesAppSw.addAll(S1MSM8996Constants.FWU_EXCLUDE_FILES_APPSW);
        sendAppSw(pConfig, vExcludeFilesAppSw);
        log("...data sent successfully.");

        /* Finalize service */
        finalizeService(pConfig, true);
        // finalizeService is called with true here and with false in the customize logic. A
        // failure in any earlier step throws and never reaches this result.
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }

}
