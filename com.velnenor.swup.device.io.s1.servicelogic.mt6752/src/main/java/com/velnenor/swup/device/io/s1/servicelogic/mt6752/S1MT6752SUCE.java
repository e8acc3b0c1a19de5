/*
 * Runs the software update with content erase. It follows the plain update service's sequence:
 * partition image, boot delivery, application software, FSP and ELabel, then finalize. The
 * difference is that it applies no NOERASE filtering. Application software files are excluded only
 * if already sent, and FSP files only if tagged SIMLOCK.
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
 * Software update content erase implementation for S1 MT6752.
 */
class S1MT6752SUCE extends S1MT6752ServiceLogic {

    S1MT6752SUCE(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6752SUCE() {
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

        // Add all already sent files to the exclusion list
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        // Without a NOERASE filter, every application software file except the two sent above
        // stays eligible.
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // Exclude SIMLOCK tagged FSP files
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // Only SIMLOCK is passed here, so FSP files tagged NOERASE are sent, unlike in the plain
        // update service.
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class, FileKey.FSP), new String[] { "SIMLOCK" }));
        sendFSP(pConfig, vExcludeFilesFSP, false);

        // ELabel
        sendELabel(pConfig);

        log("...data sent successfully.");
        // Same flags as the plain update service: false, then true.
        finalizeService(pConfig, false, true);
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }

}
