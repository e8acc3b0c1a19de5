/*
 * Runs the ETS service on an MSM8996 device. It sends the partition image and the boot, the
 * application software without those two files, then FSP data, and closes the S1 session with a
 * successful result. Unlike the customize logic, it sends no MSCDF or e-label data. It calls
 * sendFSP with false and ignores the result, so no activation step follows.
 */
package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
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
 * S1 Service Logic for Qualcomm's MSM8996 Platform ETS Service.
 */
class S1MSM8996ETS extends S1MSM8996ServiceLogic {

    S1MSM8996ETS(S1Protocol pProtocol, S1ServiceLogicUtils pUtils) {
        super(pProtocol, pUtils);
    }

    S1MSM8996ETS() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException,
            SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException {
        initService(pContext, pConfig, false, false);
        log("Sending data to the device...");

        /* ETS */
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        String vBootDeliveryFileName = updateBoot(pConfig);
        // Called after the boot update and before the application software send, in the same order
        // as in the customize and FWU logics.
        separateHeaderAndPayload(true);
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        sendAppSw(pConfig, vExcludeFilesAppSw);
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        sendFSP(pConfig, vExcludeFilesFSP, false);

        log("...data sent successfully.");
        /* Post ETS */
        log("Finalizing service...");
        // Closes through the utilities directly rather than through finalizeService; the restart
        // argument comes from isRestartRequested.
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");
        return vResult;
    }

}
