/*
 * Performs a software update. After initService with true and false, it sends the partition image
 * and boot delivery, then the application software and FSP files, each with an exclusion list,
 * then the e-label data, and finalizes. The application software excludes the two files already
 * sent plus any file tagged NOERASE. The FSP excludes files tagged NOERASE or SIMLOCK, so those
 * files are left out of what sendFSP sends. No MSCDF is sent in this flow.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755SM30;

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
 * S1 software update
 */
class S1MT6755SM30SU extends S1MT6755SM30ServiceLogic {

    S1MT6755SM30SU(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
        * Default constructor used by the factory
        */
    S1MT6755SM30SU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException {

        initService(pContext, pConfig, true, false);

        log("Sending data to the device...");
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        separateHeaderAndPayload(true);
        String vBootDeliveryFileName = updateBoot(pConfig);

        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);

        ServiceFile vServiceFile;

        // vServiceFile is reused for the FSP lookup below, so each getTagValues call reads the
        // file fetched just before it.
        vServiceFile = pConfig.getAttribute(ServiceFile.class, FileKey.APP_SW);
        // Example: if NOERASE matches files a and b, the list ends as the partition image name,
        // the boot delivery name, a and b.
        vExcludeFilesAppSw.addAll(getUtils().getTagValues(pConfig, vServiceFile, new String[]{"NOERASE"}));

        sendAppSw(pConfig, vExcludeFilesAppSw);

        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();

        vServiceFile = pConfig.getAttribute(ServiceFile.class, FileKey.FSP);
        // Both tags are looked up in one call, and a file matching either tag goes into the
        // exclusion list.
        String[] vExcludeTags = {"NOERASE", "SIMLOCK"};
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig, vServiceFile, vExcludeTags));

        sendFSP(pConfig, vExcludeFilesFSP, false);

        sendELabel(pConfig);

        log("...data sent successfully.");

        finalizeService(pConfig, true);

        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
