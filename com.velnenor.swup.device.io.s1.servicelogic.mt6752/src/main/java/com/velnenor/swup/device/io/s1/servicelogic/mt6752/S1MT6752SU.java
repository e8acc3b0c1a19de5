/*
 * Runs the software update service. After init it writes the partition image and boot delivery,
 * then application software and FSP with NOERASE-tagged files left out. FSP files tagged SIMLOCK
 * are also left out, then the ELabel is written and the service finalizes. Unlike the refurbish
 * and customization services, it sends no diagnostics and no MSCDF data.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Software update implementation for S1 MT6752.
 */
class S1MT6752SU extends S1MT6752ServiceLogic {

    S1MT6752SU(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6752SU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException {

        initService(pContext, pConfig, true);
        log("Sending data to the device...");

        String vPartitionImageFileName = sendPartitionImage(pConfig);
        String vBootDeliveryFileName = updateBoot(pConfig);
        separateHeaderAndPayload(true);

        // Exclude already sent files and NOERASE tagged files
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        // Names tagged NOERASE in the APP_SW service file join the two already sent files in one
        // exclusion list for sendAppSw.
        vExcludeFilesAppSw.addAll(getUtils().getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class, FileKey.APP_SW), new String[] { "NOERASE" }));
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // Exclude NOERASE and SIMLOCK tagged FSP files
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // Both tags are passed in one call, so names tagged NOERASE or SIMLOCK end up in a single
        // list for sendFSP.
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class, FileKey.FSP),
                new String[] { "NOERASE", "SIMLOCK" }));
        sendFSP(pConfig, vExcludeFilesFSP, false);

        // ELabel
        sendELabel(pConfig);

        log("...data sent successfully.");
        // The first flag is false here, while the refurbish and customization services pass true.
        finalizeService(pConfig, false, true);
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }

}
