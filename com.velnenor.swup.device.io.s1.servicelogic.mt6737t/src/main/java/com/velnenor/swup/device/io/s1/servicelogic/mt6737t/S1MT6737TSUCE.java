/*
 * Runs the content erase variant of software update. It sends the partition image and the boot
 * delivery first, then all application software except those two files, then the FSP files not
 * tagged SIMLOCK, and the e-label. It ends with finalizeService(true) and a success result.
 * Compared with the plain update, NOERASE-tagged files are not excluded, and here too no MSCDF is
 * sent.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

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
 * Used for interaction with Software Update Content Erase (SUCE) perspective.
 * Unlike software update, files tagged NOERASE are sent too; only FSP files
 * tagged SIMLOCK are left out.
 *
 */
class S1MT6737TSUCE extends S1MT6737TServiceLogic {

    S1MT6737TSUCE(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6737TSUCE() {
        super();
    }

    @Override
    public ServiceResult runService(
            ExecutingContext pContext, ExecutingServiceConfig pConfig
    ) throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException {

        initService(pContext, pConfig, true, false);
        log("Sending data to the device...");
        final String vPartitionImageFileName = sendPartitionImage(pConfig);
        final String vBootDeliveryFileName = updateBoot(pConfig);

        separateHeaderAndPayload(true);

        // Only the two files sent on their own are excluded; no tag lookup is done for the
        // application software.
        final ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);

        sendAppSw(pConfig, vExcludeFilesAppSw);

        final ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // SIMLOCK is the only excluded tag, so NOERASE-tagged FSP files are sent.
        final String[] vExcludeTags = new String[] {"SIMLOCK"};
        vExcludeFilesFSP.addAll(
                getUtils().getTagValues(pConfig, pConfig.getAttribute(ServiceFile.class,
                        FileKey.FSP), vExcludeTags)
        );

        // The third argument is false and the returned flag is ignored, so this flow never runs an
        // activation step.
        sendFSP(pConfig, vExcludeFilesFSP, false);

        sendELabel(pConfig);

        log("...data sent successfully.");

        finalizeService(true);
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
